package com.example.config.model;

import java.io.Serializable;

/**
 * A store purchase kept on the device until the backend has verified it: the purchase JSON and its
 * signature, the order and product, the chat and girl it was made for, its status and times. A
 * greenDAO entity (table PURCHASE_RECORD).
 */
public class PurchaseRecord implements Serializable {
    private Long id;
    private String originalJson;
    private String sign;
    private String orderId;
    private String chatProductId;
    private String chatId;
    private String type;
    private String authorId;
    private int status;
    private String goodsId;
    private Long createTime;
    private String subRenewPriceType;
    private String purchaseToken;
    private Long purchaseTime;


    public PurchaseRecord() {
    }

    public PurchaseRecord(Long id, String originalJson, String sign, String orderId, String chatProductId,
            String chatId, String type, String authorId, int status, String goodsId, Long createTime,
            String subRenewPriceType, String purchaseToken, Long purchaseTime) {
        this.id = id;
        this.originalJson = originalJson;
        this.sign = sign;
        this.orderId = orderId;
        this.chatProductId = chatProductId;
        this.chatId = chatId;
        this.type = type;
        this.authorId = authorId;
        this.status = status;
        this.goodsId = goodsId;
        this.createTime = createTime;
        this.subRenewPriceType = subRenewPriceType;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getChatProductId() {
        return chatProductId;
    }

    public void setChatProductId(String chatProductId) {
        this.chatProductId = chatProductId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getSubRenewPriceType() {
        return subRenewPriceType;
    }

    public void setSubRenewPriceType(String subRenewPriceType) {
        this.subRenewPriceType = subRenewPriceType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(Long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }
}
