// Stand-in for the anti-spam SDK's configuration (com.qihoo.antispam.holmes.config.HolmesConfig),
// which no registry serves: the fields the SDK sets.
package com.qihoo.antispam.holmes.config;

public class HolmesConfig {
    public boolean mDebugMode;
    public String mAppkey;
    public String mAppVersionCode;
}
