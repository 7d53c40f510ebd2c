package com.example.config.model;

import java.io.Serializable;

/**
 * A greenDAO entity that only holds its row id (table USER_AUTHOR_INFO).
 */
public class UserAuthorInfo implements Serializable {
    private Long id;


    public UserAuthorInfo() {
    }

    public UserAuthorInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
