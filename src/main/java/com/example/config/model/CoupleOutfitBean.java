package com.example.config.model;

import java.io.Serializable;

/**
 * The couple outfits the user wears now: the couple avatar frame and couple nickname, with the girl
 * each is shared with.
 */
public class CoupleOutfitBean implements Serializable {
    private Integer curCpAvatarOutfitId;
    private String curCpAvatarOutfitGirlUdid;
    private String curCpAvatarOutfitGirlImage;
    private Integer curCpNicknameOutfitId;
    private String curCpNicknameOutfitGirlUdid;
    private String curCpNicknameOutfitGirlName;

    public Integer getCurCpAvatarOutfitId() {
        return curCpAvatarOutfitId;
    }

    public void setCurCpAvatarOutfitId(Integer curCpAvatarOutfitId) {
        this.curCpAvatarOutfitId = curCpAvatarOutfitId;
    }

    public String getCurCpAvatarOutfitGirlUdid() {
        return curCpAvatarOutfitGirlUdid;
    }

    public void setCurCpAvatarOutfitGirlUdid(String curCpAvatarOutfitGirlUdid) {
        this.curCpAvatarOutfitGirlUdid = curCpAvatarOutfitGirlUdid;
    }

    public String getCurCpAvatarOutfitGirlImage() {
        return curCpAvatarOutfitGirlImage;
    }

    public void setCurCpAvatarOutfitGirlImage(String curCpAvatarOutfitGirlImage) {
        this.curCpAvatarOutfitGirlImage = curCpAvatarOutfitGirlImage;
    }

    public Integer getCurCpNicknameOutfitId() {
        return curCpNicknameOutfitId;
    }

    public void setCurCpNicknameOutfitId(Integer curCpNicknameOutfitId) {
        this.curCpNicknameOutfitId = curCpNicknameOutfitId;
    }

    public String getCurCpNicknameOutfitGirlUdid() {
        return curCpNicknameOutfitGirlUdid;
    }

    public void setCurCpNicknameOutfitGirlUdid(String curCpNicknameOutfitGirlUdid) {
        this.curCpNicknameOutfitGirlUdid = curCpNicknameOutfitGirlUdid;
    }

    public String getCurCpNicknameOutfitGirlName() {
        return curCpNicknameOutfitGirlName;
    }

    public void setCurCpNicknameOutfitGirlName(String curCpNicknameOutfitGirlName) {
        this.curCpNicknameOutfitGirlName = curCpNicknameOutfitGirlName;
    }
}
