package com.example.config.model;

import java.io.Serializable;

/**
 * A greenDAO entity that only holds its row id (table CACHED_VIDEO_MODEL).
 */
public class CachedVideoModel implements Serializable {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
