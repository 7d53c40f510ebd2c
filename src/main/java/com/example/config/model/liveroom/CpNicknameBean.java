package com.example.config.model.liveroom;

import java.io.Serializable;

/**
 * A couple nickname: the outfit that draws it, the two names it joins (nickname1 the user's side,
 * nickname2 the partner's), and the udid of the partner.
 */
public class CpNicknameBean implements Serializable {
    private Integer outfitId;
    private String nickname1;
    private String nickname2;
    private String anotherUdid;

    public Integer getOutfitId() {
        return outfitId;
    }

    public void setOutfitId(Integer outfitId) {
        this.outfitId = outfitId;
    }

    public String getNickname1() {
        return nickname1;
    }

    public void setNickname1(String nickname1) {
        this.nickname1 = nickname1;
    }

    public String getNickname2() {
        return nickname2;
    }

    public void setNickname2(String nickname2) {
        this.nickname2 = nickname2;
    }

    public String getAnotherUdid() {
        return anotherUdid;
    }

    public void setAnotherUdid(String anotherUdid) {
        this.anotherUdid = anotherUdid;
    }
}
