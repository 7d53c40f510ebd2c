package com.example.config.model.liveroom;

import java.io.Serializable;

/**
 * A person in a live room, a PK call or a couple space, streamer or viewer: who they are (udid, and
 * deviceId for a user), how they show (name, avatar, age, gender, country, level, love level, guard
 * and badge, avatar frame, couple nickname and avatar), whether they are a user rather than a girl
 * (user), a buyer in the room (buyUser), followed, and the stream they push (streamerId).
 * messageShowType is how their messages are tagged (a UserTagKeys value), roleType their role in a
 * threesome call.
 */
public class UserInfo implements Serializable {
    private String udid;
    private String deviceId;
    private Boolean user = false;
    private String nickname;
    private String avatar;
    private int age;
    private String gender;
    private String country;
    private String countryCode;
    private String userLevel;
    private Integer loveLevel;
    private Boolean guarded;
    private Boolean vip;
    private String badgeType;
    private Integer avatarFrameOutfitId;
    private Integer cpAvatarOutfitId;
    private CpNicknameBean cpNicknameBean;
    private Boolean buyUser;
    private Boolean followed;
    private String streamerId;
    private String messageShowType;
    private String roleType;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Boolean getUser() {
        return user;
    }

    public void setUser(Boolean user) {
        this.user = user;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public Integer getLoveLevel() {
        return loveLevel;
    }

    public void setLoveLevel(Integer loveLevel) {
        this.loveLevel = loveLevel;
    }

    public Boolean getGuarded() {
        return guarded;
    }

    public void setGuarded(Boolean guarded) {
        this.guarded = guarded;
    }

    public String getBadgeType() {
        return badgeType;
    }

    public void setBadgeType(String badgeType) {
        this.badgeType = badgeType;
    }

    public Integer getAvatarFrameOutfitId() {
        return avatarFrameOutfitId;
    }

    public void setAvatarFrameOutfitId(Integer avatarFrameOutfitId) {
        this.avatarFrameOutfitId = avatarFrameOutfitId;
    }

    public Integer getCpAvatarOutfitId() {
        return cpAvatarOutfitId;
    }

    public void setCpAvatarOutfitId(Integer cpAvatarOutfitId) {
        this.cpAvatarOutfitId = cpAvatarOutfitId;
    }

    public CpNicknameBean getCpNicknameBean() {
        return cpNicknameBean;
    }

    public void setCpNicknameBean(CpNicknameBean cpNicknameBean) {
        this.cpNicknameBean = cpNicknameBean;
    }

    public Boolean getBuyUser() {
        return buyUser;
    }

    public void setBuyUser(Boolean buyUser) {
        this.buyUser = buyUser;
    }

    public Boolean getFollowed() {
        return followed;
    }

    public void setFollowed(Boolean followed) {
        this.followed = followed;
    }

    public String getStreamerId() {
        return streamerId;
    }

    public void setStreamerId(String streamerId) {
        this.streamerId = streamerId;
    }

    public String getMessageShowType() {
        return messageShowType;
    }

    public void setMessageShowType(String messageShowType) {
        this.messageShowType = messageShowType;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Boolean getVip() {
        return vip;
    }

    public void setVip(Boolean vip) {
        this.vip = vip;
    }
}
