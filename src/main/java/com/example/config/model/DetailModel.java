package com.example.config.model;

import java.io.Serializable;

/**
 * One media item of a shared post; "__typename" picks the subclass (see DetailModelDeserializer).
 */
public class DetailModel implements Serializable {
    private String __typename;

    public String get__typename() {
        return __typename;
    }
}
