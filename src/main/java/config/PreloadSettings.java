/*
 * Parses the preload settings stored as a JSON string under preloadCfg: a global enable flag, a
 * config URL, update policies, a request method and a merchant list. parseConfig must run before
 * the getters return anything but their defaults. isMerchantPreloadable combines the flag with the
 * merchant list, which flips the flag for listed merchants.
 */
package config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonUtils;

/**
 * Sp配置中的预加载设置
 */
public class PreloadSettings {
    private String cfgUrl;
    private boolean enablePreload = true;
    /**
     * Raw list of SpConfigBean.UpdatePolicy, null until a policy array is parsed.
     */
    private ArrayList policies;
    /**
     * Merchant ids read as strings; being listed inverts enablePreload for that merchant.
     */
    private List merchantList;
    private String reqMethod;// 预加载请求类型

    /**
     * Returns the first policy whose update type equals policyType, or null when none matches or
     * nothing was parsed.
     */
    public SpConfigBean.UpdatePolicy getPolicy(int policyType){
        if(policies != null && policies.size() > 0){
            for(int i = 0; i < policies.size();i++){
                if(((SpConfigBean.UpdatePolicy)policies.get(i)).getUpdateType() == policyType){
                    return (SpConfigBean.UpdatePolicy)policies.get(i);
                }
            }
        }
        return null;
    }

    public String getCfgUrl(){
        return cfgUrl;
    }

    public void parseConfig(JSONObject jsonObject){
        if(jsonObject != null) {
            // Exceptions are swallowed; fields assigned before the failing step keep their new
            // values.
            try{
                JSONObject preload = JsonUtils.parseJson(jsonObject.optString("preloadCfg"));
                if(preload != null){
                    enablePreload = preload.optBoolean("enablePreload",true);

                    cfgUrl = preload.optString("cfgUrl");

                    JSONArray policyArray = preload.optJSONArray("policy");
                    if(policyArray != null){
                        policies = new ArrayList();
                        for(int i = 0; i < policyArray.length();i++){
                            JSONObject object = policyArray.getJSONObject(i);
                            // Unlike the crash policies, the type comes from the updateType key
                            // and netType defaults to 1.
                            SpConfigBean.UpdatePolicy policy = new SpConfigBean.UpdatePolicy(object.optInt("updateType",0),object.optLong("interval",0),object.optInt("netType",1));
                            policies.add(policy);
                        }
                    }

                    reqMethod = preload.optString("reqMethod");

                    JSONArray merchantListArray = preload.optJSONArray("merchantList");
                    if (merchantListArray != null) {
                        this.merchantList = new ArrayList();
                        for (int i = 0; i < merchantListArray.length(); i++) {
                            this.merchantList.add(merchantListArray.getString(i));
                        }
                    }
                }
            }catch(Exception e){

            }
        }
    }


    /**
     * Listed merchants get the opposite of the global flag, so the list works as an exception
     * list: with enablePreload true and merchantList ["m1"], "m1" gives false and "m2" gives true;
     * with the flag false, "m1" gives true. An empty id or an empty list returns the flag as is.
     */
    public boolean isMerchantPreloadable(String merchanId){
        boolean result = enablePreload;
        if(!TextUtils.isEmpty(merchanId) && merchantList != null && merchantList.size() != 0){
            for (int i = 0;i < this.merchantList.size(); i++){
                if(merchanId.equals(merchantList.get(i))){
                    return !enablePreload;
                }
            }
        }
        return result;
    }

    public String getReqMethod(){
        return reqMethod;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[");
        result.append("enablePreload="+enablePreload);
        result.append(", cfgUrl=["+cfgUrl+"]");
        result.append(", policy="+"[");
        if(policies != null){
            for(int i = 0;i < policies.size(); i++){
                result.append("{"+((SpConfigBean.UpdatePolicy)policies.get(i)).toString()+"}"+",");
            }
        }
        result.append("]");
        result.append(", reqMethod="+reqMethod);
        result.append(", merchantList="+"[");
        if(merchantList != null){
            for (int i = 0; i < merchantList.size();i++){
                result.append((String)merchantList.get(i)+",");
            }
        }
        result.append("]");
        return result.toString();
    }
}
