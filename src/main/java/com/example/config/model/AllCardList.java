package com.example.config.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A card in the user's backpack (free call, discount, coupon, extra coins or VIP days): its type
 * and status (CardTypes / CouponStates values), its terms in configDetail, and when it was made and
 * expires against the server's current time, all in milliseconds.
 */
public class AllCardList implements Serializable {
    private int id;
    private String cardType;
    private String cardName;
    private String cardStatus;
    private String desc;
    private String questionDesc;
    private String restrictionTip;
    private ConfigDetail configDetail;
    private long createTime;
    private long expiredTime;
    private long currentTime;
    private ArrayList<Girl> recommendGirlList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getQuestionDesc() {
        return questionDesc;
    }

    public void setQuestionDesc(String questionDesc) {
        this.questionDesc = questionDesc;
    }

    public String getRestrictionTip() {
        return restrictionTip;
    }

    public void setRestrictionTip(String restrictionTip) {
        this.restrictionTip = restrictionTip;
    }

    public ConfigDetail getConfigDetail() {
        return configDetail;
    }

    public void setConfigDetail(ConfigDetail configDetail) {
        this.configDetail = configDetail;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public ArrayList<Girl> getRecommendGirlList() {
        return recommendGirlList;
    }

    public void setRecommendGirlList(ArrayList<Girl> recommendGirlList) {
        this.recommendGirlList = recommendGirlList;
    }
}
