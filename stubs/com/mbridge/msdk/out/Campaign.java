// Stand-in for Mintegral's Campaign (the Mintegral ad SDK isn't served here): an ad campaign.
package com.mbridge.msdk.out;

public class Campaign {
    private String clickURL;
    private String campaignUnitId;

    public String getClickURL() {
        return clickURL;
    }

    public String getCampaignUnitId() {
        return campaignUnitId;
    }
}
