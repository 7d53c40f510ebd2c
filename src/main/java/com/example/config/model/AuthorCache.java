package com.example.config.model;

import java.io.Serializable;

/**
 * Where a girl's avatar was last loaded from: her id, the URL that worked, the local file if one
 * was saved, and when (milliseconds). A greenDAO entity (table AUTHOR_CACHE).
 */
public class AuthorCache implements Serializable {
    private Long id;
    private String authorId;
    private String url;
    private String path;
    private Long updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
