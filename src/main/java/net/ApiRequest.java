package net;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import app.http.result.HttpResult;

/**
 * A request of the config SDK: headers and params collected by the subclasses, sent by
 * RequestExecutor to getUrl() (base URL plus path) as a JSON body for POST or as a query for GET.
 * The subclass turns the answer's JSON into its response model in parseResponse.
 */
public abstract class ApiRequest {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParam(String name, Object value) {
        params.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getMethod() {
        return "GET";
    }

    public String getPath() {
        return "";
    }

    /** Key of the URL list this request's base URL is chosen from; "" when it has none. */
    protected String getUrlKey() {
        return "";
    }

    /** The gateway URL of this request's URL key (the general gateway when it names none). */
    public String getBaseUrl() {
        String key = getUrlKey();
        return app.spconfig.SpConfigManager.getInstance().getGateWayUrl(key == null || key.isEmpty() ? "gateWay" : key);
    }

    public String getUrl() {
        String base = getBaseUrl();
        if (base == null) {
            base = "";
        }
        String path = getPath();
        if (path == null || path.isEmpty()) {
            return base;
        }
        return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
    }

    /** The URL the request goes to, for the logs. */
    public String getRequestUrl() {
        return getUrl();
    }

    /** The params as the JSON body of a POST. */
    public String getBody() {
        return new JSONObject(params).toString();
    }

    protected abstract ApiResponse parseResponse(JSONObject object) throws JSONException;

    /** Parses the answer's text; a blank or broken answer gives null. */
    public ApiResponse convertResponse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return parseResponse(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public ApiResponse parseResponse(HttpResult result) {
        return result == null ? null : convertResponse(result.getJson());
    }
}
