// A small stand-in written for this project, replacing the unserved library com.bytedance.sdk.openadsdk
// (an ad service), with only the members the app calls. It shows nothing and uses no network.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    public final String codeId;
    public final TTAdLoadType adLoadType;

    private AdSlot(String codeId, TTAdLoadType adLoadType) {
        this.codeId = codeId;
        this.adLoadType = adLoadType;
    }

    public static class Builder {
        private String codeId;
        private TTAdLoadType adLoadType;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType adLoadType) {
            this.adLoadType = adLoadType;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId, adLoadType);
        }
    }
}
