/*
 * Reads the crash-reporting part of the Sp configuration from a JSON string held under crashCfg,
 * keeping an on/off flag and a list of SpConfigBean.UpdatePolicy entries. parseConfig fills both
 * fields and the getters read them afterwards; before any parse the flag is true and no policy is
 * found.
 */
package config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonUtils;

/**
 * Sp配置中的崩溃上报部分
 */
public class CrashConfig {
    private boolean crashEnabled = true;
    private ArrayList crashPolicies;

    /**
     * The argument is not consulted; the result is whatever enable value was last parsed, true by
     * default.
     */
    public boolean isEnabledFor(String config){
        return crashEnabled;
    }

    /**
     * Linear search returning the first policy whose update type equals netType, or null when no
     * list was parsed or nothing matches.
     */
    public SpConfigBean.UpdatePolicy getCrashPolicy(int netType){
        if(crashPolicies != null && crashPolicies.size() > 0){
            for (int i = 0; i < crashPolicies.size(); i++) {
                if (((SpConfigBean.UpdatePolicy) crashPolicies.get(i)).getUpdateType() == netType) {
                    return (SpConfigBean.UpdatePolicy) crashPolicies.get(i);
                }
            }
        }
        return null;
    }

    public void parseConfig(JSONObject jsonObject){
        if(jsonObject != null) {
            // Any exception from parsing is swallowed, so fields assigned before it keep their new
            // values and the rest keep their old ones.
            try{
                JSONObject object = JsonUtils.parseJson(jsonObject.optString("crashCfg"));
                if(object != null){
                    crashEnabled = object.optBoolean("enable",true);
                    JSONArray policyArray = object.optJSONArray("policy");
                    if (policyArray != null) {
                        crashPolicies = new ArrayList();
                        for (int i = 0; i < policyArray.length(); i++) {
                            JSONObject o = policyArray.getJSONObject(i);
                            // The update type comes from the type key; missing keys default to 0.
                            SpConfigBean.UpdatePolicy policy = new SpConfigBean.UpdatePolicy(o.optInt("type", 0), o.optLong("interval", 0),o.optInt("netType",0));
                            crashPolicies.add(policy);
                        }
                    }
                }
            }catch(Exception e){

            }
        }
    }

}
