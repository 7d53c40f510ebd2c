package com.example.config.model;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the call history: the girl called (girls holds her, as its first item), the kind of
 * call (a CallRecordTitles value) and its length in seconds as text. A greenDAO entity (table
 * CALL_HISTORY).
 */
public class CallHistory implements Serializable {
    private Long id;
    private List<Girl> girls;
    private String contentType;
    private String time;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<Girl> getGirls() {
        return girls;
    }

    public void setGirls(List<Girl> girls) {
        this.girls = girls;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
