package com.example.config.model;

import java.io.Serializable;

/**
 * The plain backend answer: code 0 is success, msg is the server's text for the user, data is
 * whatever the call returns (read loosely by the few callers that look at it).
 */
public class CommonResponse implements Serializable {
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
