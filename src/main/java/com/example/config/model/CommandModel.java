/*
 * Carries a command as a type string plus a DataBean payload, both Serializable so a whole command
 * can go through Java object streams. DataBean is a flat bag of optional values. Some of its
 * fields are public and read directly, others are private behind plain getters and setters, and a
 * few public ones have accessors too. Only eventInfo needs special handling: writeObject and
 * readObject move it through the stream as a HashMap written after the default fields, then
 * rebuild an ArrayMap on read, so the two methods must stay in step.
 */
package com.example.config.model;

import android.util.ArrayMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Both fields start as null, and getData may return null, so callers reading a payload value must
 * check it first.
 */
public class CommandModel implements Serializable {

    private DataBean data;
    /**
     * The command kind. It is stored apart from DataBean.type, which is a separate field of its
     * own.
     */
    private String type;

    public DataBean getData() {
        return this.data;
    }

    public String getType() {
        return this.type;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Every field stays at its Java default (null, 0, false) until set, so an int field reading 0
     * cannot be told apart from one never set, while the boxed Boolean and Long fields show
     * absence as null. Default serialization writes every field here except eventInfo, which the
     * custom methods below handle.
     */
    public static class DataBean implements Serializable {
        public String adjustToken;
        public String adsEventTitle;
        private String anotherId;
        public String anotherNickname;
        public String avatar;
        public int awardCoins;
        public int betNum;
        private String bundleId;
        public String buttonTitle;
        private String callId;
        public String campaignId;
        public String campaignName;
        public String campaignType;
        public int cardId;
        public String cardType;
        private int chatId;
        /**
         * Boxed Boolean, so it may hold null besides true and false, and unboxing it in an if or a
         * boolean assignment throws NullPointerException when null. The same holds for
         * hideMsgWindow, ifRFM, isSpecial, mute and showTransBtn.
         */
        public Boolean clickClose;
        private int coins;
        private CouponModel coupon;
        private String desc;
        public String description;
        public String effectDay;
        /**
         * Set to null during default serialization and written separately as a HashMap copy. Its
         * values must themselves be Serializable, or writing the bean fails with
         * NotSerializableException.
         */
        public ArrayMap<String, Object> eventInfo;
        public String eventName;
        /**
         * Written by the default mechanism, as is printChannels, since HashMap and ArrayList are
         * Serializable.
         */
        public HashMap<String, Integer> extraInfos;
        private boolean free;
        public int freeCoins;
        public long gameId;
        public String gameType;
        public int giftId;
        /**
         * Boxed Long, so null stays distinct from zero; getGiftMsgId returns it as is.
         */
        private Long giftMsgId;
        public String girlAvatar;
        private String girlId;
        public String girlNickname;
        public String girlUdid;
        public String goodsId;
        public String groupId;
        public String groupOwnerAvatar;
        public String groupOwnerLocale;
        public String groupTitle;
        public String groupUdid;
        public Boolean hideMsgWindow;
        public String hostNickname;
        public int id;
        public Boolean ifRFM;
        public String imageUrl;
        public String inviteGirlUdid;
        public Boolean isSpecial;
        public int level;
        public BuyWealthLevelInfo levelInfo;
        public int loveLevel;
        public String loveTitle;
        public int loveValue;
        private String message;
        public String msg;
        public Boolean mute;
        public int noViewMessageCount;
        public String notifyMsg;
        public int orderNum;
        public int outfitId;
        public String outfitName;
        public String outfitType;
        public String partyCover;
        public String payType;
        private String phone;
        private String ppPaymentId;
        private String ppTxId;
        public ArrayList<String> printChannels;
        public int productId;
        private double revenue;
        public String rewardType;
        public String roomId;
        public Long showSec;
        public int showSeconds;
        private Boolean showTransBtn;
        public String source;
        public String streamerId;
        public int subVipType;
        public String taskName;
        public String taskType;
        public String tcallId;
        public String text;
        private String title;
        private String toastDesc;
        public int totalCoins;
        private String translateMessage;
        public String type;
        private String uri;
        public String userAvatar;
        public String userNickname;
        public int userNum;
        private String userStreamId;
        private String userType;
        public String userUdid;
        private long vipExpireTime;
        public String webUrl;
        public String windowBtnDesc;
        public String windowDesc;
        public int windowShowSec;
        public String windowTitle;

        public String getAnotherId() {
            return this.anotherId;
        }

        public String getBundleId() {
            return this.bundleId;
        }

        public String getCallId() {
            return this.callId;
        }

        public String getCampaignId() {
            return this.campaignId;
        }

        public String getCampaignName() {
            return this.campaignName;
        }

        public String getCampaignType() {
            return this.campaignType;
        }

        public int getCardId() {
            return this.cardId;
        }

        public String getCardType() {
            return this.cardType;
        }

        public int getChatId() {
            return this.chatId;
        }

        public int getCoins() {
            return this.coins;
        }

        public CouponModel getCoupon() {
            return this.coupon;
        }

        public String getDesc() {
            return this.desc;
        }

        public String getEffectDay() {
            return this.effectDay;
        }

        public int getFreeCoins() {
            return this.freeCoins;
        }

        public Long getGiftMsgId() {
            return this.giftMsgId;
        }

        public String getGirlId() {
            return this.girlId;
        }

        public String getGroupId() {
            return this.groupId;
        }

        /**
         * May return null, and assigning the result to a boolean unboxes it and throws in that
         * case.
         */
        public Boolean getIfRFM() {
            return this.ifRFM;
        }

        public String getMessage() {
            return this.message;
        }

        public int getNoViewMessageCount() {
            return this.noViewMessageCount;
        }

        public String getPhone() {
            return this.phone;
        }

        public String getPpPaymentId() {
            return this.ppPaymentId;
        }

        public String getPpTxId() {
            return this.ppTxId;
        }

        public int getProductId() {
            return this.productId;
        }

        public double getRevenue() {
            return this.revenue;
        }

        public String getRewardType() {
            return this.rewardType;
        }

        public Boolean getShowTransBtn() {
            return this.showTransBtn;
        }

        public String getTaskName() {
            return this.taskName;
        }

        public String getTaskType() {
            return this.taskType;
        }

        public String getTitle() {
            return this.title;
        }

        public String getToastDesc() {
            return this.toastDesc;
        }

        public String getTranslateMessage() {
            return this.translateMessage;
        }

        public String getUri() {
            return this.uri;
        }

        public String getUserType() {
            return this.userType;
        }

        public long getVipExpireTime() {
            return this.vipExpireTime;
        }

        /**
         * Reads the primitive free flag, which is false when never set.
         */
        public boolean isFree() {
            return this.free;
        }

        public void setAnotherId(String anotherId) {
            this.anotherId = anotherId;
        }

        public void setBundleId(String bundleId) {
            this.bundleId = bundleId;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }

        public void setCampaignId(String campaignId) {
            this.campaignId = campaignId;
        }

        public void setCampaignName(String campaignName) {
            this.campaignName = campaignName;
        }

        public void setCampaignType(String campaignType) {
            this.campaignType = campaignType;
        }

        public void setCardId(int cardId) {
            this.cardId = cardId;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public void setChatId(int chatId) {
            this.chatId = chatId;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public void setCoupon(CouponModel coupon) {
            this.coupon = coupon;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setEffectDay(String effectDay) {
            this.effectDay = effectDay;
        }

        public void setFree(boolean free) {
            this.free = free;
        }

        public void setFreeCoins(int freeCoins) {
            this.freeCoins = freeCoins;
        }

        public void setGiftMsgId(Long giftMsgId) {
            this.giftMsgId = giftMsgId;
        }

        public void setGirlId(String girlId) {
            this.girlId = girlId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setIfRFM(Boolean ifRFM) {
            this.ifRFM = ifRFM;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setNoViewMessageCount(int noViewMessageCount) {
            this.noViewMessageCount = noViewMessageCount;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPpPaymentId(String ppPaymentId) {
            this.ppPaymentId = ppPaymentId;
        }

        public void setPpTxId(String ppTxId) {
            this.ppTxId = ppTxId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public void setRevenue(double revenue) {
            this.revenue = revenue;
        }

        public void setRewardType(String rewardType) {
            this.rewardType = rewardType;
        }

        public void setShowTransBtn(Boolean showTransBtn) {
            this.showTransBtn = showTransBtn;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setToastDesc(String toastDesc) {
            this.toastDesc = toastDesc;
        }

        public void setTranslateMessage(String translateMessage) {
            this.translateMessage = translateMessage;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public void setVipExpireTime(long vipExpireTime) {
            this.vipExpireTime = vipExpireTime;
        }

        /**
         * Writes the default fields with eventInfo hidden, then appends eventInfo as one extra
         * object, so readObject must read exactly one object after defaultReadObject. For example,
         * a bean with eventInfo {a=1} is written as its other fields followed by a HashMap {a=1},
         * and a bean with no eventInfo is followed by a null.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            ArrayMap<String, Object> info = this.eventInfo;
            // Clearing the field makes defaultWriteObject write null for it instead of the
            // ArrayMap itself.
            this.eventInfo = null;
            try {
                out.defaultWriteObject();
            } finally {
                // Restored in finally so the live object keeps its map even if defaultWriteObject
                // throws midway.
                this.eventInfo = info;
            }
            // A null map is written as null, which readObject reads back and ignores, leaving
            // eventInfo null. Otherwise a HashMap copy holding the same entries is written.
            out.writeObject(info == null ? null : new HashMap<String, Object>(info));
        }

        /**
         * Reads the default fields first, where eventInfo is always null because writeObject
         * blanked it. It then reads the one extra object writeObject appended and turns it back
         * into an ArrayMap.
         */
        @SuppressWarnings("unchecked")
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            Object info;
            try {
                // If the next item in this class's data is not an object, for example when the
                // custom data ends right after the default fields, the stream throws
                // OptionalDataException. The bean is then returned with eventInfo null.
                info = in.readObject();
            } catch (OptionalDataException e) {
                return;
            }
            // A null or non-Map object fails this check, so eventInfo stays null rather than
            // causing an exception.
            if (info instanceof Map) {
                this.eventInfo = new ArrayMap<>();
                // The unchecked cast is not verified per entry. A map with non-String keys still
                // copies in, and the mismatch surfaces only when a key is used as a String.
                this.eventInfo.putAll((Map<String, Object>) info);
            }
        }
    }
}
