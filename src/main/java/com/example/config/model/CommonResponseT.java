package com.example.config.model;

import java.io.Serializable;

/**
 * A backend answer whose data has a known type: code 0 is success, msg is the server's text.
 */
public class CommonResponseT<T> implements Serializable {
    private int code;
    private String msg;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
