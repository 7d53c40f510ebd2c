package com.example.config.model;

import com.example.config.model.gift.GiftModel;

import java.io.Serializable;
import java.util.List;

/**
 * Outcome of a lucky-gift draw: the gift message the server sent for it (null when the draw
 * failed), how many prizes it won, the gifts it gave and the coins they are worth.
 */
public class LuckyGiftPlay implements Serializable {
    private ChatItem messageBean;
    private Integer luckyOrderCount;
    private List<GiftModel> itemList;
    private Integer awardCoins;

    public ChatItem getMessageBean() {
        return messageBean;
    }

    public void setMessageBean(ChatItem messageBean) {
        this.messageBean = messageBean;
    }

    public Integer getLuckyOrderCount() {
        return luckyOrderCount;
    }

    public void setLuckyOrderCount(Integer luckyOrderCount) {
        this.luckyOrderCount = luckyOrderCount;
    }

    public List<GiftModel> getItemList() {
        return itemList;
    }

    public Integer getAwardCoins() {
        return awardCoins;
    }
}
