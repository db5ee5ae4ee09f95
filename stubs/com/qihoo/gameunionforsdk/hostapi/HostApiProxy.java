// Stand-in for the game-union plugin SDK's holder of the host API
// (com.qihoo.gameunionforsdk.hostapi.HostApiProxy), which no registry serves.
package com.qihoo.gameunionforsdk.hostapi;

public class HostApiProxy {
    private static final HostApiProxy INSTANCE = new HostApiProxy();
    private IHostApi mHostApi;

    public static HostApiProxy getInstance() {
        return INSTANCE;
    }

    public void init(IHostApi hostApi) {
        mHostApi = hostApi;
    }

    public IHostApi getHostApi() {
        return mHostApi;
    }
}
