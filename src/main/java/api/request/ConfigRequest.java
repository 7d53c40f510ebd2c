/*
 * Fetches host configuration with a POST whose bizType is hostConfig and which carries the stored
 * config version, an SDK version, a token and the merchant ID, sent to api/gateway/config. The
 * response is parsed into an SpConfigBean instead of a plain ApiResponse.
 */
package api.request;

import android.text.TextUtils;

import app.spconfig.SpConfigHelper;
import app.spconfig.SpConfigManager;

import config.SpConfigBean;

import org.json.JSONException;
import org.json.JSONObject;

import net.ApiResponse;
import sdk.SdkSettings;

/**
 * 拉取配置
 */
public class ConfigRequest extends BaseRequest {

    private String hostUrl;

    public ConfigRequest(String hostUrl) {
        this.hostUrl = hostUrl;
        setBizType("hostConfig");
        // Read when the request is constructed, so the value sent is whatever was stored at that
        // moment.
        addParam("configVersion", SpConfigHelper.getInstance().getConfigVersion());
        addParam("sdkVersion", "1.0.08");
        setToken("YOUR_API_TOKEN");
        setMerchantId(SdkSettings.getMerchantId());
    }

    @Override
    public String getBaseUrl() {
        // The base URL is looked up under the configUrl key, passing hostUrl, or the build type
        // name when hostUrl is null or empty.
        return SpConfigManager.getInstance().getUrl(getUrlKey(), TextUtils.isEmpty(hostUrl) ? SpConfigManager.getBuildType() : hostUrl);
    }

    @Override
    protected ApiResponse parseResponse(JSONObject response) throws JSONException {
        SpConfigBean responseModel = new SpConfigBean();
        responseModel.parse(response);
        return responseModel;
    }

    @Override
    protected String getUrlKey() {
        return "configUrl";
    }

    @Override
    public String getPath() {
        return "api/gateway/config";
    }

    public void setAppId(String appId) {
        addParam("appId", appId);
    }

    public void setAppVerName(String verName) {
        addParam("appVerName", verName);
    }
}
