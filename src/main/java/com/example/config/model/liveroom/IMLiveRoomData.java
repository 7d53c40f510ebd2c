package com.example.config.model.liveroom;

import java.io.Serializable;

/**
 * The data of a live room or threesome IM message: its kind and content as a LiveMessage carries
 * them (text, gift, sender, receiver, mentioned user, follow and action), the member whose role
 * changed (roleInfo), and in a PK the nickname of the other girl, the seconds left, the result and both sides'
 * gift totals; in a threesome room the girl who asks for a gift and the gift; the room's free gift ticket.
 */
public class IMLiveRoomData implements Serializable {
    private String messageType;
    private TextMessage textMessage;
    private GiftMessage giftMessage;
    private UserInfo senderInfo;
    private UserInfo receiverInfo;
    private UserInfo atUserInfo;
    private UserInfo roleInfo;
    private String actionUdid;
    private String actionNickname;
    private String followUdid;
    private String followNickname;
    private String anotherGirlNick;
    private Integer curPkLeftSec;
    private String pkResult;
    private Integer myTotalPkGiftValues;
    private Integer herTotalPkGiftValues;
    private String girlId;
    private Integer giftId;
    private Integer luckyBoxId;
    private FreeTicketInfoBean freeTicketInfoBean;

    /** The room's free gift ticket: whether the next one is still to come (counting down) or ready now. */
    public static class FreeTicketInfoBean implements Serializable {
        private Boolean nextAvailable;

        public Boolean getNextAvailable() {
            return nextAvailable;
        }
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public TextMessage getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(TextMessage textMessage) {
        this.textMessage = textMessage;
    }

    public GiftMessage getGiftMessage() {
        return giftMessage;
    }

    public void setGiftMessage(GiftMessage giftMessage) {
        this.giftMessage = giftMessage;
    }

    public UserInfo getSenderInfo() {
        return senderInfo;
    }

    public void setSenderInfo(UserInfo senderInfo) {
        this.senderInfo = senderInfo;
    }

    public UserInfo getReceiverInfo() {
        return receiverInfo;
    }

    public void setReceiverInfo(UserInfo receiverInfo) {
        this.receiverInfo = receiverInfo;
    }

    public UserInfo getAtUserInfo() {
        return atUserInfo;
    }

    public void setAtUserInfo(UserInfo atUserInfo) {
        this.atUserInfo = atUserInfo;
    }

    public UserInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(UserInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public String getActionUdid() {
        return actionUdid;
    }

    public void setActionUdid(String actionUdid) {
        this.actionUdid = actionUdid;
    }

    public String getActionNickname() {
        return actionNickname;
    }

    public void setActionNickname(String actionNickname) {
        this.actionNickname = actionNickname;
    }

    public String getFollowUdid() {
        return followUdid;
    }

    public void setFollowUdid(String followUdid) {
        this.followUdid = followUdid;
    }

    public String getFollowNickname() {
        return followNickname;
    }

    public void setFollowNickname(String followNickname) {
        this.followNickname = followNickname;
    }

    public String getAnotherGirlNick() {
        return anotherGirlNick;
    }

    public void setAnotherGirlNick(String anotherGirlNick) {
        this.anotherGirlNick = anotherGirlNick;
    }

    public Integer getCurPkLeftSec() {
        return curPkLeftSec;
    }

    public void setCurPkLeftSec(Integer curPkLeftSec) {
        this.curPkLeftSec = curPkLeftSec;
    }

    public String getPkResult() {
        return pkResult;
    }

    public void setPkResult(String pkResult) {
        this.pkResult = pkResult;
    }

    public Integer getMyTotalPkGiftValues() {
        return myTotalPkGiftValues;
    }

    public void setMyTotalPkGiftValues(Integer myTotalPkGiftValues) {
        this.myTotalPkGiftValues = myTotalPkGiftValues;
    }

    public Integer getHerTotalPkGiftValues() {
        return herTotalPkGiftValues;
    }

    public void setHerTotalPkGiftValues(Integer herTotalPkGiftValues) {
        this.herTotalPkGiftValues = herTotalPkGiftValues;
    }

    public String getGirlId() {
        return girlId;
    }

    public Integer getGiftId() {
        return giftId;
    }

    /** The treasure box a message announces (its "join" opens the box), or null. */
    public Integer getLuckyBoxId() {
        return luckyBoxId;
    }

    public void setLuckyBoxId(Integer luckyBoxId) {
        this.luckyBoxId = luckyBoxId;
    }

    public FreeTicketInfoBean getFreeTicketInfoBean() {
        return freeTicketInfoBean;
    }
}
