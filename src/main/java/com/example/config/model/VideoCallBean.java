/*
 * Holds the data for one video call in a single Serializable object: the other party's profile,
 * coin and pricing figures, second counters, display switches, preview videos, and lists of games,
 * gifts, activities and paid clips. It contains no logic. Some fields are private with getter and
 * setter pairs, others are public and assigned directly, and a few public ones such as cgLibrary
 * and loveInfo have accessors as well, so both routes reach the same field. The four nested
 * classes implement Serializable too.
 */
package com.example.config.model;

import android.util.ArrayMap;

import com.example.config.model.game.LiveMoreItemModel;
import com.example.config.model.gift.GiftMenuModel;
import com.example.config.model.live.MatchUserRespModel;
import com.example.config.model.liveroom.CpNicknameBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoCallBean implements Serializable {

    private String alertUserDesc;
    private ArrayList<String> activeChatMsgList;
    private int age;
    private String avatar;

    /**
     * Field initializers run when the bean is constructed, so it starts with 0, 80, 0 and -1 in
     * these four; every other primitive field starts at 0 or false and every object field at null.
     */
    public int coinsPerMin = 0;

    public int oriCoinsPerMin = 80;

    public int priceDiscount = 0;

    public int discountMins = -1;

    /**
     * Java serialization needs each non-null object field's value to be serializable when written,
     * and that includes types declared elsewhere, such as Girl.AvatarBean here and CpNicknameBean
     * below.
     */
    private ArrayList<Girl.AvatarBean> avatarList;
    public String banHungUpDesc;
    public int banHungUpSec;
    public String callEndTips;
    private String blurBtnDesc;
    private int blurSec;
    private String busyDesc;
    private List<Girl> busyGirlList;
    private String callStartAlertMsg;
    private int coins;
    private int connectSec;
    private String desc;
    private String gender;
    private String girlId;
    public boolean ifAddHistory;
    public boolean allowHungupBeforeContinue;
    public int connectingHungupShowSec;
    public boolean ifShowFollow;
    private String likeCount;
    public boolean liked;
    private String locale;
    public Girl.LoveInfo loveInfo;
    /**
     * Boxed, so null is a third state next to true and false; assigning it to a boolean unboxes it
     * and throws NullPointerException when it is null. The same holds for showAppMsg, needUnlock,
     * callRemainTime, pk, localVideo and localAudio.
     */
    public Boolean showFreeWindow;
    private String nickname;
    private int playSec;
    private int remainSec;
    private int remainTimes;
    public boolean showRateWindow;
    private Boolean showAppMsg;
    private String userType;
    private MatchUserRespModel.DataBean.VideoCallInfoBean roomInfo;
    private VideoBean video;
    private String videoCallType;
    public int screenshotSec;
    public boolean freeMatch;
    /**
     * A second VideoBean next to the private video field; both use the nested VideoBean type
     * declared below.
     */
    public VideoBean connectingVideo;
    public int cardId;
    public String cgLibrary;
    public String cardType;
    /**
     * Public list fields like this are shared by reference, so any code holding the bean can
     * change their contents in place.
     */
    public ArrayList<LiveMoreItemModel> gameList;
    public ArrayMap<String, String> reportTypeMap;
    public List<PayVideoListItem> payVideoList;
    public ArrayList<TempActivityOption> tempActivityOptionList;
    public Long callRemainTime;
    public String wealthPerBonusString;
    public Boolean needUnlock;
    /**
     * A long, unlike the int counters playSec and matchPlaySec.
     */
    public long playMilSec;
    public int matchPlaySec;
    public int preReduceCoins;
    public int preCallMinutes;
    public boolean showMatchContinueTipsBtn;
    public boolean showWhatsapp;

    public boolean forceShowRateWindow;
    public CpNicknameBean cpNicknameBean;
    public long nextVcFreeChanceTime;
    public int showContinueTipsStartSec;
    public ArrayList<GiftMenuModel> giftServeList;
    public boolean showBlurScreen;
    /** A pk call: the gift surface takes the place of the chat. Boxed, null until the server sends it. */
    public Boolean pk;
    /** Whether the call shows the user's own camera and uses their microphone; null counts as off. */
    public Boolean localVideo;
    /**
     * Boxed like localVideo, so check for null before reading it as a boolean.
     */
    public Boolean localAudio;
    public boolean showBusyNotifyBtn;
    public ArrayList<GameOptionEntity> spinOptionList;


    /**
     * Returns the boxed value unchanged, so null reaches the caller;
     * Boolean.TRUE.equals(getShowAppMsg()) reads it without unboxing.
     */
    public Boolean getShowAppMsg() {
        return showAppMsg;
    }

    public void setShowAppMsg(Boolean showAppMsg) {
        this.showAppMsg = showAppMsg;
    }

    public String getAlertUserDesc() {
        return alertUserDesc;
    }

    public void setAlertUserDesc(String alertUserDesc) {
        this.alertUserDesc = alertUserDesc;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it appear in the
     * bean.
     */
    public ArrayList<String> getActiveChatMsgList() {
        return activeChatMsgList;
    }

    public void setActiveChatMsgList(ArrayList<String> activeChatMsgList) {
        this.activeChatMsgList = activeChatMsgList;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ArrayList<Girl.AvatarBean> getAvatarList() {
        return avatarList;
    }

    public void setAvatarList(ArrayList<Girl.AvatarBean> avatarList) {
        this.avatarList = avatarList;
    }

    public String getBlurBtnDesc() {
        return blurBtnDesc;
    }

    public void setBlurBtnDesc(String blurBtnDesc) {
        this.blurBtnDesc = blurBtnDesc;
    }

    public int getBlurSec() {
        return blurSec;
    }

    public void setBlurSec(int blurSec) {
        this.blurSec = blurSec;
    }

    public String getBusyDesc() {
        return busyDesc;
    }

    public void setBusyDesc(String busyDesc) {
        this.busyDesc = busyDesc;
    }

    public List<Girl> getBusyGirlList() {
        return busyGirlList;
    }

    public void setBusyGirlList(List<Girl> busyGirlList) {
        this.busyGirlList = busyGirlList;
    }

    public String getCallStartAlertMsg() {
        return callStartAlertMsg;
    }

    public void setCallStartAlertMsg(String callStartAlertMsg) {
        this.callStartAlertMsg = callStartAlertMsg;
    }

    /**
     * cgLibrary is also public, so setCgLibrary and direct assignment write the same field.
     */
    public String getCgLibrary() {
        return cgLibrary;
    }

    public void setCgLibrary(String cgLibrary) {
        this.cgLibrary = cgLibrary;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getConnectSec() {
        return connectSec;
    }

    public void setConnectSec(int connectSec) {
        this.connectSec = connectSec;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGirlId() {
        return girlId;
    }

    public void setGirlId(String girlId) {
        this.girlId = girlId;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * loveInfo is also public; the accessor pair and direct field access are interchangeable.
     */
    public Girl.LoveInfo getLoveInfo() {
        return loveInfo;
    }

    public void setLoveInfo(Girl.LoveInfo loveInfo) {
        this.loveInfo = loveInfo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getPlaySec() {
        return playSec;
    }

    public void setPlaySec(int playSec) {
        this.playSec = playSec;
    }

    public int getRemainSec() {
        return remainSec;
    }

    public void setRemainSec(int remainSec) {
        this.remainSec = remainSec;
    }

    public int getRemainTimes() {
        return remainTimes;
    }

    public void setRemainTimes(int remainTimes) {
        this.remainTimes = remainTimes;
    }

    public MatchUserRespModel.DataBean.VideoCallInfoBean getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(MatchUserRespModel.DataBean.VideoCallInfoBean roomInfo) {
        this.roomInfo = roomInfo;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public VideoBean getVideo() {
        return video;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }

    public String getVideoCallType() {
        return videoCallType;
    }

    public void setVideoCallType(String videoCallType) {
        this.videoCallType = videoCallType;
    }

    /**
     * Declared static, so it can be created and serialized without an enclosing VideoCallBean
     * instance.
     */
    public static class VideoBean implements Serializable {

        private String cover;
        private List<String> coverList;
        private int duration;
        private int height;
        private int id;

        /**
         * Accessors may come before the field they use; imageList is declared a few lines below.
         */
        public List<String> getImageList() {
            return imageList;
        }

        public void setImageList(List<String> imageList) {
            this.imageList = imageList;
        }

        private List<String> imageList;
        private int limitSec;
        private String link;
        private String originPlayUrl;
        private List<String> playUrlList;
        private String type;
        private int width;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public List<String> getCoverList() {
            return coverList;
        }

        public void setCoverList(List<String> coverList) {
            this.coverList = coverList;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLimitSec() {
            return limitSec;
        }

        public void setLimitSec(int limitSec) {
            this.limitSec = limitSec;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getOriginPlayUrl() {
            return originPlayUrl;
        }

        public void setOriginPlayUrl(String originPlayUrl) {
            this.originPlayUrl = originPlayUrl;
        }

        public List<String> getPlayUrlList() {
            return playUrlList;
        }

        public void setPlayUrlList(List<String> playUrlList) {
            this.playUrlList = playUrlList;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * Plain public-field holder; its three strings stay null until assigned.
     */
    public static class TempActivityOption implements Serializable {

        public String activityName;
        public String url;
        public String title;
    }

    /**
     * One entry of payVideoList; its payVideoTrickList holds PayVideoItemMsgList entries, each
     * pairing message text with an int actionTime.
     */
    public static class PayVideoListItem implements Serializable {
        public int coin;
        public int giftId;
        public int limitSec;
        public String playUrl;
        public String title;
        /**
         * Null until assigned; nothing in this class creates the list.
         */
        public List<PayVideoItemMsgList> payVideoTrickList;
    }

    /**
     * Holds one messageContent and one actionTime; lists of these live in
     * PayVideoListItem.payVideoTrickList.
     */
    public static class PayVideoItemMsgList implements Serializable {
        public String messageContent;
        public int actionTime;
    }

}
