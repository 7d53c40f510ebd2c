package app.util;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {

    public static class JsonBuilder {
        private JSONObject json;

        public JsonBuilder put(String key, Object value) {
            if (json == null) {
                json = new JSONObject();
            }

            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return this;
        }

        public String build() {
            return json != null ? json.toString() : "";
        }
    }

    public static JSONObject parseJson(String json) {
        if (TextUtils.isEmpty(json)) return null;

        try {
            return new JSONObject(json);
        } catch (Exception ex) {
            return null;
        }
    }

    public static JSONObject toJson(Map map) {
        return new JSONObject(map);
    }
}
