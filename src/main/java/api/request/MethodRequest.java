/*
 * Sends a request to an arbitrary URL, GET by default, and parses the response into a
 * PreloadConfig. getUrl returns only the field set by setUrl, ignoring any base URL and gateway
 * path, so it is null until setUrl is called. Params hold the inherited defaults plus the merchant
 * ID and, when stored locally, the preload config version.
 */
package api.request;

import android.text.TextUtils;

import config.PreloadConfig;

import org.json.JSONException;
import org.json.JSONObject;

import net.ApiResponse;
import sdk.SdkSettings;

public class MethodRequest extends BaseRequest {

    private String url;
    private String method = "GET";

    public MethodRequest() {
        String version = SdkSettings.getPreloadConfigVersion();//获取本地配置的 预加载配置-configVersion
        if (!TextUtils.isEmpty(version)) {
            addParam("configVersion", version);
        }
        setToken("YOUR_API_TOKEN");
        setMerchantId(SdkSettings.getMerchantId());
    }


    @Override
    protected ApiResponse parseResponse(JSONObject response) throws JSONException {
        PreloadConfig configModel = new PreloadConfig();
        configModel.parse(response);
        return configModel;
    }


    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getUrl() {
        return url;
    }


    /**
     * 设置请求方式
     */
    public void setMethod(String method) {
        // Null or empty input keeps the current method; "post" in any letter case gives POST and
        // any other value gives GET, e.g. "PUT" becomes GET.
        if (!TextUtils.isEmpty(method)) {
            if (method.toLowerCase().equals("post")) {
                this.method = "POST";
            } else {
                this.method = "GET";
            }
        }
    }

    /**
     * 设置请求 URL
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
