package com.example.config.model;

import java.io.Serializable;

/**
 * One entry of the chat's more-features panel: which feature it opens (a ChatFeatureKeys value)
 * and, for the assist entry, the user's assist allowance.
 */
public class ChatMoreFeature implements Serializable {
    private String feature;
    private AssistGirlInfo assistGirlInfo;

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public AssistGirlInfo getAssistGirlInfo() {
        return assistGirlInfo;
    }

    public void setAssistGirlInfo(AssistGirlInfo assistGirlInfo) {
        this.assistGirlInfo = assistGirlInfo;
    }
}
