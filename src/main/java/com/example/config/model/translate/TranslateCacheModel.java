package com.example.config.model.translate;

import java.io.Serializable;

/**
 * A translation kept on the device: the message text, its MD5 (the lookup key) and the translated
 * text. A greenDAO entity (table TRANSLATE_CACHE_MODEL).
 */
public class TranslateCacheModel implements Serializable {
    private Long id;
    private String msg;
    private String msgMd5;
    private String translateStr;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgMd5() {
        return msgMd5;
    }

    public void setMsgMd5(String msgMd5) {
        this.msgMd5 = msgMd5;
    }

    public String getTranslateStr() {
        return translateStr;
    }

    public void setTranslateStr(String translateStr) {
        this.translateStr = translateStr;
    }
}
