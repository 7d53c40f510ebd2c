package stats;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds the attribute map of a counter event; a null value is stored as "". */
public class EventParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public EventParams put(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public Map<String, String> build() {
        return params;
    }
}
