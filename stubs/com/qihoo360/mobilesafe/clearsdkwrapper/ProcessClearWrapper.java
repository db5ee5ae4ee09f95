// Stand-in for the outside memory-clean SDK (com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper),
// which no registry serves. boot() asks the system to kill the background processes of other
// packages it may kill (needs KILL_BACKGROUND_PROCESSES) and counts them.
package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessClearWrapper {
    private final Context mContext;
    private int mCleared;

    public ProcessClearWrapper(Context context) {
        mContext = context;
    }

    public void boot() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs == null) {
            return;
        }
        String self = mContext.getPackageName();
        for (ActivityManager.RunningAppProcessInfo p : procs) {
            if (p.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE && p.pkgList != null) {
                for (String pkg : p.pkgList) {
                    if (!pkg.equals(self)) {
                        try {
                            am.killBackgroundProcesses(pkg);
                            mCleared++;
                        } catch (SecurityException e) {
                            return;
                        }
                    }
                }
            }
        }
    }
}
