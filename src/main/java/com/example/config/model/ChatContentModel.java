package com.example.config.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The content of a chat message, parsed from ChatItem.content with Gson: its type and text (with
 * its translation), the media it carries, the price to unlock it, and the extra data of the special
 * messages (assist, couple outfit, fans content, rich content options). A greenDAO entity as well:
 * ChatItem keeps it through contentId, and ChatContentModelDao stores its main columns.
 */
public class ChatContentModel implements Serializable {
    private Long id;
    private String type;
    private String text;
    private String translateStr;
    private String name;
    private String msg;
    private String imageUrl;
    private String playUrl;
    private String cover;
    private String link;
    private String resourceType;
    private int duration;
    private int coins;
    private String rechargeUrl;
    private String whatsappNum;
    private ArrayList<String> optionList;
    private String tipsType;
    private String momentId;
    private Long fansContentId;
    private Boolean free;
    private Boolean unlocked;
    private String askGiftId;
    private ThirdPayInfoBean thirdPayInfoBean;
    private Integer outfitId;
    private Long expireTime;
    private Integer girlAwardGems;
    private String girlId;
    private String userId;
    private double assistRatio;
    private int assistHours;

    /** Whether the content must still be paid for; public so Kotlin reads it as locked too. */
    public boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTranslateStr() {
        return translateStr;
    }

    public void setTranslateStr(String translateStr) {
        this.translateStr = translateStr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public void setRechargeUrl(String rechargeUrl) {
        this.rechargeUrl = rechargeUrl;
    }

    public String getWhatsappNum() {
        return whatsappNum;
    }

    public void setWhatsappNum(String whatsappNum) {
        this.whatsappNum = whatsappNum;
    }

    public ArrayList<String> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<String> optionList) {
        this.optionList = optionList;
    }

    public String getTipsType() {
        return tipsType;
    }

    public void setTipsType(String tipsType) {
        this.tipsType = tipsType;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public Long getFansContentId() {
        return fansContentId;
    }

    public void setFansContentId(Long fansContentId) {
        this.fansContentId = fansContentId;
    }

    public Boolean getFree() {
        return free;
    }

    public void setFree(Boolean free) {
        this.free = free;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    public String getAskGiftId() {
        return askGiftId;
    }

    public void setAskGiftId(String askGiftId) {
        this.askGiftId = askGiftId;
    }

    public ThirdPayInfoBean getThirdPayInfoBean() {
        return thirdPayInfoBean;
    }

    public void setThirdPayInfoBean(ThirdPayInfoBean thirdPayInfoBean) {
        this.thirdPayInfoBean = thirdPayInfoBean;
    }

    public Integer getOutfitId() {
        return outfitId;
    }

    public void setOutfitId(Integer outfitId) {
        this.outfitId = outfitId;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public Integer getGirlAwardGems() {
        return girlAwardGems;
    }

    public void setGirlAwardGems(Integer girlAwardGems) {
        this.girlAwardGems = girlAwardGems;
    }

    public String getGirlId() {
        return girlId;
    }

    public void setGirlId(String girlId) {
        this.girlId = girlId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getAssistRatio() {
        return assistRatio;
    }

    public void setAssistRatio(double assistRatio) {
        this.assistRatio = assistRatio;
    }

    public int getAssistHours() {
        return assistHours;
    }

    public void setAssistHours(int assistHours) {
        this.assistHours = assistHours;
    }
}
