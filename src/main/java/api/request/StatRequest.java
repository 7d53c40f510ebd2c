/*
 * Reports user access data. It sends version 2.1 in place of the base default, takes its bizType
 * from NameAliases applied to an aliased name, and uses the statUrl key.
 */
package api.request;

import app.util.NameAliases;

/**
 * 用户接入数据上报
 */
public class StatRequest extends BaseRequest {

    private String merchantId2;
    private String extraInfo;

    public StatRequest() {
        addParam("version", "2.1");
        setBizType(NameAliases.replaceAlias("ca@1abcUserAccess", "@1abc"));
    }

    @Override
    public String getUrlKey() {
        return "statUrl";
    }

    @Override
    public void setMerchantId(String merchantId) {
        addParam("merchantId", merchantId);
        this.merchantId2 = merchantId;
    }

    public void setExtraInfo(String extraInfo) {
        addParam("extraInfo", extraInfo);
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "[ merchantId: " + merchantId2
                + ", extra: " + extraInfo + "]";
    }
}
