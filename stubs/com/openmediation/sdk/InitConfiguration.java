// Stand-in for OpenMediation's InitConfiguration (the ad SDK can't be had here): the settings the
// app passes to OmAds.init.
package com.openmediation.sdk;

public class InitConfiguration {
    final String appKey;
    final OmAds.AD_TYPE[] preloadAdTypes;
    final boolean logEnable;

    private InitConfiguration(Builder builder) {
        appKey = builder.appKey;
        preloadAdTypes = builder.preloadAdTypes;
        logEnable = builder.logEnable;
    }

    public static class Builder {
        private String appKey;
        private OmAds.AD_TYPE[] preloadAdTypes = new OmAds.AD_TYPE[0];
        private boolean logEnable;

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder preloadAdTypes(OmAds.AD_TYPE... types) {
            this.preloadAdTypes = types;
            return this;
        }

        public Builder logEnable(boolean logEnable) {
            this.logEnable = logEnable;
            return this;
        }

        public InitConfiguration build() {
            return new InitConfiguration(this);
        }
    }
}
