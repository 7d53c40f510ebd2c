package com.example.config.model;

import java.io.Serializable;

/**
 * Outcome of a lucky-gift draw: the gift message the server sent for it (null when the draw
 * failed) and how many prizes it won.
 */
public class LuckyGiftPlay implements Serializable {
    private ChatItem messageBean;
    private Integer luckyOrderCount;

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
}
