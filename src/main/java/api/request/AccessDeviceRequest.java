/*
 * Builds a POST request that uploads device, language, user and exception details under the
 * business type userAccessDevice, with a token header set at construction. Its URL is the
 * inherited one unless a base URL has been supplied.
 */
package api.request;

import app.spconfig.SpConfigManager;

/**
 * 上传访问设备信息
 */
public class AccessDeviceRequest extends BaseRequest {

    private String baseUrl;

    public AccessDeviceRequest() {
        setBizType("userAccessDevice");
        setToken("YOUR_API_TOKEN");
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        // Once setBaseUrl has been called, the URL is rebuilt from the config manager's entry for
        // the URL key, passing baseUrl, plus the gateway path. Mock builds also append the bizType
        // param as a last segment, e.g. ".../api/gateway/userAccessDevice".
        if (baseUrl != null) {
            url = SpConfigManager.getInstance().getUrl(getUrlKey(), baseUrl) + getPath();
            if ("Mock".equals(SpConfigManager.getBuildType())
                    && getParams() != null) {
                url += "/" + getParams().get("bizType");
            }
        }
        return url;
    }

    @Override
    public void setMerchantId(String merchantId) {
        addParam("merchantId", merchantId);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setDeviceInfo(String deviceInfo) {
        addParam("deviceInfo", deviceInfo);
    }

    public void setLanguage(String language) {
        addParam("language", language);
    }

    public void setUserInfo(String userInfo) {
        addParam("userInfo", userInfo);
    }

    public void setExceptionInfo(String exceptionInfo) {
        addParam("exceptionInfo", exceptionInfo);
    }
}
