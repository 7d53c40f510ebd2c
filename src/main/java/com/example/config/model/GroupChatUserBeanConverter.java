/*
 * Converts a GroupChatUserBean to a JSON string for storage and back, using CommonConfig's shared
 * Gson. The Object overloads cast and delegate to the typed ones.
 */
package com.example.config.model;

import com.example.config.CommonConfig;
import com.google.gson.Gson;

import java.util.Objects;

public class GroupChatUserBeanConverter {

    /**
     * A non-GroupChatUserBean argument throws ClassCastException.
     */
    public Object convertToDatabaseValue(Object object) {
        return convertToDatabaseValue((GroupChatUserBean) object);
    }

    public Object convertToEntityProperty(Object object) {
        return convertToEntityProperty((String) object);
    }

    public String convertToDatabaseValue(GroupChatUserBean object) {
        Gson gson = CommonConfig.getInstance().getGson();
        // Fails fast with NullPointerException when CommonConfig has no Gson.
        Objects.requireNonNull(gson);
        return gson.toJson(object);
    }

    public GroupChatUserBean convertToEntityProperty(String string) {
        Gson gson = CommonConfig.getInstance().getGson();
        Objects.requireNonNull(gson);
        return gson.fromJson(string, GroupChatUserBean.class);
    }
}
