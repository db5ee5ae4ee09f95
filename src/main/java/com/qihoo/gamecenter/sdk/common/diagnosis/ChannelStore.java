package com.qihoo.gamecenter.sdk.common.diagnosis;

/**
 * The host groups a net diagnose checks: the account (openapi) hosts for login, the pay hosts for
 * pay.
 */
public class ChannelStore {

    public static final HostGroup openapiGroup = new HostGroup("openapi.example", "openapi.passport.example");

    public static final HostGroup payGroup = new HostGroup("pay.example", "mgame.example");

    public static class HostGroup {
        private final String[] domains;

        public HostGroup(String... domains) {
            this.domains = domains;
        }

        public String[] getDomains() {
            return domains;
        }
    }
}
