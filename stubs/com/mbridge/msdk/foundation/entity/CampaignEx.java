// Stand-in for Mintegral's CampaignEx (the Mintegral ad SDK isn't served here): a campaign with
// its native-video settings.
package com.mbridge.msdk.foundation.entity;

import com.mbridge.msdk.out.Campaign;

public class CampaignEx extends Campaign {
    private int nvT2;
    private NativeVideoTracking nativeVideoTracking;

    public int getNvT2() {
        return nvT2;
    }

    public NativeVideoTracking getNativeVideoTracking() {
        return nativeVideoTracking;
    }

    public static class NativeVideoTracking {
        private String[] videoClickUrls;

        public String[] getVideoClickUrls() {
            return videoClickUrls;
        }
    }
}
