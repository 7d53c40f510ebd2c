/*
 * Holds a list of ChatItem entries with count, index and remaining-message numbers, the latest
 * MsgList item, a reason text and several public flags. It is Serializable for Java object
 * streams.
 */
package com.example.config.model;

import java.io.Serializable;
import java.util.List;

public class HistoryListModel implements Serializable {
    public AssistGirlInfo assistGirlInfo;
    private int count;
    /**
     * Boxed, so it may be null, while the primitive flags default to false.
     */
    public Boolean fansContentShow;
    public boolean girlInputing;
    private int index;
    /**
     * Serializing this object requires ChatItem and MsgList.ItemList, when set, to be Serializable
     * as well.
     */
    private List<ChatItem> itemList;
    private MsgList.ItemList latestContent;
    public boolean playSound;
    private String reason;
    private int remainingMsgNum;
    public boolean sayHello;
    public boolean sendServerMode;
    public boolean vibrate;

    public int getCount() {
        return this.count;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show here. It is
     * null until set.
     */
    public List<ChatItem> getItemList() {
        return this.itemList;
    }

    public MsgList.ItemList getLatestContent() {
        return this.latestContent;
    }

    public String getReason() {
        return this.reason;
    }

    public int getRemainingMsgNum() {
        return this.remainingMsgNum;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItemList(List<ChatItem> itemList) {
        this.itemList = itemList;
    }

    public void setLatestContent(MsgList.ItemList latestContent) {
        this.latestContent = latestContent;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRemainingMsgNum(int remainingMsgNum) {
        this.remainingMsgNum = remainingMsgNum;
    }
}
