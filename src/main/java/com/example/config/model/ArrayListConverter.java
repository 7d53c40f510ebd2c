package com.example.config.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a list of strings in one TEXT column as a JSON array, and reads it back.
 */
public class ArrayListConverter implements PropertyConverter<ArrayList<String>, String> {
    private final Gson gson = new Gson();

    @Override
    public ArrayList<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        ArrayList<String> list = gson.fromJson(databaseValue, new TypeToken<ArrayList<String>>() {}.getType());
        return list != null ? list : new ArrayList<>();
    }

    @Override
    public String convertToDatabaseValue(ArrayList<String> entityProperty) {
        return entityProperty == null ? null : gson.toJson(entityProperty);
    }
}
