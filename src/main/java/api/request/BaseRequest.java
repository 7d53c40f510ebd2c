/*
 * Shared base for gateway requests. The constructor sets a JSON content-type header and the
 * version, timestamp and accessWay params, and subclasses then add bizType, merchantId, a token
 * header and their own params. Requests default to POST on api/gateway, and responses are parsed
 * into a plain ApiResponse.
 */
package api.request;

import app.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import net.ApiRequest;
import net.ApiResponse;

public abstract class BaseRequest extends ApiRequest {
    private String bizType;
    private String merchantId;
    private String version = "1.0";
    private String accessWay = "WEB";
    /**
     * Taken once, in seconds, when the object is created, so reusing one request keeps its first
     * timestamp.
     */
    private String timestamp = "" + TimeUtils.currentTimeSeconds();

    public BaseRequest() {
        addHeader("Content-Type", "application/json; charset=UTF-8");

        addParam("version", version);
        addParam("timestamp", timestamp);
        addParam("accessWay", accessWay);
    }

    @Override
    protected ApiResponse parseResponse(JSONObject object) throws JSONException {
        ApiResponse result = new ApiResponse();
        result.parse(object);
        return result;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "api/gateway";
    }

    public void setBizType(String bizType) {
        // Stored both as a request param and in a field.
        addParam("bizType", bizType);
        this.bizType = bizType;
    }

    public void setMerchantId(String merchantId) {
        addParam("merchantId", merchantId);
        this.merchantId = merchantId;
    }

    public void setToken(String token) {
        addHeader("token", token);
    }
}
