// Stand-in for OpenMediation's AdInfo (the ad SDK can't be had here): the texts of a native ad.
// The stand-in loads none, so no AdInfo is ever handed out.
package com.openmediation.sdk.nativead;

public class AdInfo {
    private String title;
    private String desc;
    private String callToActionText;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCallToActionText() {
        return callToActionText;
    }
}
