// Stand-in for the CSJ ad SDK's AdSlot: which ad slot (code id) a load asks for.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private String codeId;

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /** Accepted; the stand-in's ads open no deep links. */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        /** Accepted; the stand-in's ads have no images to size. */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
