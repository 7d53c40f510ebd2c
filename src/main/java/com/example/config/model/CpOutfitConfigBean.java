package com.example.config.model;

import java.io.Serializable;

/**
 * The couple outfits on offer with a girl: the nickname and avatar items for sale, and whether the
 * couple nickname is opened (CpOutfitStatus) with the outfit it wears.
 */
public class CpOutfitConfigBean implements Serializable {
    private String cpNicknameStatus;
    private Integer cpNicknameOutfitId;
    private CpOutfitConfigItem cpNicknameConfig;
    private CpOutfitConfigItem cpAvatarConfig;

    public String getCpNicknameStatus() {
        return cpNicknameStatus;
    }

    public void setCpNicknameStatus(String cpNicknameStatus) {
        this.cpNicknameStatus = cpNicknameStatus;
    }

    public Integer getCpNicknameOutfitId() {
        return cpNicknameOutfitId;
    }

    public void setCpNicknameOutfitId(Integer cpNicknameOutfitId) {
        this.cpNicknameOutfitId = cpNicknameOutfitId;
    }

    public CpOutfitConfigItem getCpNicknameConfig() {
        return cpNicknameConfig;
    }

    public void setCpNicknameConfig(CpOutfitConfigItem cpNicknameConfig) {
        this.cpNicknameConfig = cpNicknameConfig;
    }

    public CpOutfitConfigItem getCpAvatarConfig() {
        return cpAvatarConfig;
    }

    public void setCpAvatarConfig(CpOutfitConfigItem cpAvatarConfig) {
        this.cpAvatarConfig = cpAvatarConfig;
    }
}
