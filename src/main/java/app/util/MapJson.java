package app.util;

import java.util.Map;

import org.json.JSONObject;

public abstract class MapJson {

    public static String mapToJsonString(Map params) {
        String jsonStr = "";
        try {
            JSONObject json = new JSONObject((Map) params);
            jsonStr = json.toString();
        } catch (Exception ex) {

        }

        return jsonStr;
    }
}
