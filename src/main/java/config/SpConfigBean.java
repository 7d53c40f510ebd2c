/*
 * Holds the Sp configuration: gateway URLs, stats reporting settings with a country blacklist,
 * cloud-control URLs and policies, timing values, a version string, and the nested PreloadSettings
 * and CrashConfig. Data enters either through parse, which lets BaseConfigBean unwrap the envelope
 * and then reads getData(), or through parseConfigJson for a raw JSON string; both feed the
 * private parseConfig. Preload and crash sections are delegated to their own classes, which read
 * their sub-objects from the same JSON object, and the getters here forward to them with fallbacks
 * when they were never created. UpdatePolicy is the shared record type for all three policy lists.
 */
package config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.context.AppContextHolder;
import app.util.DeviceInfo2;
import app.util.JsonUtils;
import bean.BaseConfigBean;

/**
 * Sp配置：网关地址、日志上报、预加载、崩溃及云控配置
 */
public class SpConfigBean extends BaseConfigBean {
    private ArrayList gatewayUrls;// 网关地址
    private boolean statsEnabled = true;// 日志开关
    private ArrayList statsUrls;// 日志上报地址
    private PreloadSettings preloadSettings;// 预加载配置
    private ArrayList cloudUrls;// 云控获取地址
    private ArrayList policies;
    private String configVersion;// 配置版本
    private CrashConfig crashConfig;
    /**
     * Upper-cased country codes mapped to true; only the keys are used.
     */
    private Map countryBlackList;
    /**
     * Defaults kept until a cloudCfg object supplies initTime and crashTime; this class fixes no
     * unit for them.
     */
    private int initTime = 60000;
    private int crashTime = 30000;

    /**
     * 解析配置，包括网关地址、预加载配置、崩溃配置、日志上报地址、配置版本、云控配置
     *
     * @param jsonObject 配置内容
     * @throws JSONException
     */
    private void parseConfig(JSONObject jsonObject) throws JSONException {
        // A null object changes nothing. Each URL list below is replaced only when its array is
        // present and non-empty, so re-parsing with a missing section keeps the previous list.
        if (jsonObject != null) {
            // 网关地址
            JSONArray array = jsonObject.optJSONArray("gatewayConfig");
            if (array != null && array.length() > 0) {
                gatewayUrls = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    // Entries are cast to String, so a non-string entry throws ClassCastException
                    // and stops the rest of the parse; empty strings are skipped.
                    String gatewayUrl = (String) array.get(i);
                    if (!TextUtils.isEmpty(gatewayUrl)) {
                        gatewayUrls.add(gatewayUrl);
                    }
                }
            }

            // Both nested configs are recreated on every parse, even when their sections are
            // absent, so they are non-null once parseConfig gets past the gateway step; their own
            // parse errors are swallowed inside them.
            preloadSettings = new PreloadSettings();
            preloadSettings.parseConfig(jsonObject);

            crashConfig = new CrashConfig();
            crashConfig.parseConfig(jsonObject);

            JSONObject statsCfgObject = JsonUtils.parseJson(jsonObject.optString("statsCfg"));
            // 日志上报获取地址
            if (statsCfgObject != null) {
                statsEnabled = statsCfgObject.optBoolean("enableStats", true);
                JSONArray statusArray = statsCfgObject.optJSONArray("urls");
                if (statusArray != null && statusArray.length() > 0) {
                    statsUrls = new ArrayList();
                    for (int i = 0; i < statusArray.length(); i++) {
                        String logsUrl = (String) statusArray.get(i);
                        if (!TextUtils.isEmpty(logsUrl)) {
                            statsUrls.add(logsUrl);
                        }
                    }
                }
                JSONArray countryBlackList = statsCfgObject.optJSONArray("countryBlackList");
                if (countryBlackList != null && countryBlackList.length() > 0) {
                    this.countryBlackList = new HashMap();
                    for (int i = 0; i < countryBlackList.length(); i++) {
                        String country = countryBlackList.getString(i);
                        if (!TextUtils.isEmpty(country)) {
                            // Stored upper-cased, so "us" becomes the key "US".
                            this.countryBlackList.put(country.toUpperCase(), true);
                        }
                    }
                }
            }

            // optString gives an empty string when the key is missing, replacing any earlier
            // version.
            configVersion = jsonObject.optString("configVersion");

            // 云控配置
            JSONObject cloudCfgObject = JsonUtils.parseJson(jsonObject.optString("cloudCfg"));
            if (cloudCfgObject != null) {
                JSONArray cloudsArray = cloudCfgObject.optJSONArray("urls");
                if (cloudsArray != null && cloudsArray.length() > 0) {
                    cloudUrls = new ArrayList();
                    for (int i = 0; i < cloudsArray.length(); i++) {
                        String cloud = (String) cloudsArray.get(i);
                        if (!TextUtils.isEmpty(cloud)) {
                            cloudUrls.add(cloud);
                        }
                    }
                }

                JSONArray policyArray = cloudCfgObject.optJSONArray("policy");
                // Cloud policies carry no netType, so the two-argument constructor leaves it 0.
                // Unlike the URL lists, an empty array still replaces the policy list with an
                // empty one.
                if (policyArray != null) {
                    policies = new ArrayList();
                    for (int i = 0; i < policyArray.length(); i++) {
                        JSONObject object = policyArray.getJSONObject(i);
                        UpdatePolicy policy = new UpdatePolicy(object.optInt("updateType", 0), object.optLong("interval", 0));
                        policies.add(policy);
                    }
                }

                // Without cloudCfg these keep their previous values; with it, missing keys reset
                // them to 60000 and 30000.
                initTime = cloudCfgObject.optInt("initTime", 60000);
                crashTime = cloudCfgObject.optInt("crashTime", 30000);
            }
        }
    }

    @Override
    public void parse(JSONObject jsonObject) throws JSONException {
        // The base class parses the envelope first; parseConfig runs only when it produced a data
        // object.
        super.parse(jsonObject);
        if (getData() != null) {
            parseConfig(getData());
        }
    }

    /**
     * Returns false for an empty string or for any exception during parsing, which is printed;
     * fields assigned before the exception stay changed.
     */
    public boolean parseConfigJson(String config) {
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                parseConfig(jsonObject);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Searches only the cloud-control policies, returning the first with a matching update type or
     * null.
     */
    public UpdatePolicy findPolicy(int policyType) {
        if (policies != null && policies.size() > 0) {
            for (int i = 0; i < policies.size(); i++) {
                if (((UpdatePolicy) policies.get(i)).getUpdateType() == policyType) {
                    return (UpdatePolicy) policies.get(i);
                }
            }
        }
        return null;
    }

    /**
     * False when preload settings were never created; otherwise the per-merchant rule of
     * PreloadSettings decides.
     */
    public boolean isPreloadEnabled(String merchanId){
        return preloadSettings != null && preloadSettings.isMerchantPreloadable(merchanId);
    }

    public UpdatePolicy getCrashPolicy(int netType){
        if(crashConfig != null){
            return crashConfig.getCrashPolicy(netType);
        }
        return null;
    }

    public UpdatePolicy getPreloadPolicy(int policyType){
        if(preloadSettings != null){
            return preloadSettings.getPolicy(policyType);
        }
        return null;
    }

    /**
     * An empty string, not null, when nothing was parsed; getPreloadReqMethod follows the same
     * rule.
     */
    public String getPreloadCfgUrl(){
        if(preloadSettings != null){
            return preloadSettings.getCfgUrl();
        }
        return "";
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public String getPreloadReqMethod(){
        if(preloadSettings != null){
            return preloadSettings.getReqMethod();
        }
        return "";
    }

    public int getCrashTime(){
        return crashTime;
    }

    public int getInitTime(){
        return initTime;
    }

    /**
     * Crash reporting counts as enabled when no crash config exists.
     */
    public boolean isCrashEnabled(){
        return crashConfig != null ? crashConfig.isEnabledFor(""): true;
    }

    /**
     * These lists are returned directly, so callers share them with this object and may receive
     * null.
     */
    public ArrayList getStatsUrls() {
        return statsUrls;
    }

    public ArrayList getGatewayUrls() {
        return gatewayUrls;
    }

    public ArrayList getCloudUrls(){
        return cloudUrls;
    }

    /**
     * When stats are on and a blacklist exists, the code returned by getCountryCode is looked up
     * as is; keys are upper-case, so only an upper-case code can match. A null or empty code
     * leaves stats enabled.
     */
    public boolean isStatsEnabled() {
        if(statsEnabled && countryBlackList != null && countryBlackList.size() > 0){
            String country = DeviceInfo2.getCountryCode(AppContextHolder.getAppContext());
            if(!TextUtils.isEmpty(country) && countryBlackList.containsKey(country)){
                return false;
            }
        }
        return statsEnabled;
    }

    /**
     * Debug string; list items each end with a comma, and the stats urls and blacklist sections
     * appear only when their fields are non-null.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("SPConfigBean: "+ "configVersion=" + configVersion);
        result.append(", "+ "enableStats=" + statsEnabled);
        result.append(", "+ "gatewayConfig=" +"[");
        if(gatewayUrls != null){
            for(int i = 0;i < gatewayUrls.size();i++){
                result.append((String)gatewayUrls.get(i)+",");
            }
        }
        result.append("],");
        result.append("statsCfg="+"{");
        result.append("enableStats="+ statsEnabled);
        if(statsUrls != null){
            result.append(", urls="+"[");
            for(int i = 0;i < statsUrls.size();i++){
                result.append((String)statsUrls.get(i)+",");
            }
            result.append("]");
        }
        if(countryBlackList != null){
            result.append(", countryBlackList=[");
            Iterator iterator = countryBlackList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                result.append((String)entry.getKey()+",");
            }
            result.append("]");
        }
        result.append("},");
        result.append("preload="+(preloadSettings != null ? preloadSettings.toString():""));
        result.append(", cloudCfg={");
        result.append("urls="+"[");
        if(cloudUrls != null){
            for(int i = 0;i < cloudUrls.size();i++){
                result.append((String)cloudUrls.get(i)+",");
            }
        }
        result.append("],");
        result.append("policy=[");
        if(policies != null && policies.size() > 0){
            for(int i = 0;i < policies.size();i++){
                result.append("{"+"updateType="+((UpdatePolicy)policies.get(i)).getUpdateType()+", "
                        +"interval="+((UpdatePolicy)policies.get(i)).getInterval()+"},");
            }
        }
        result.append("],");
        result.append("initTime="+ initTime);
        result.append(", crashTime="+ crashTime);
        result.append("}");
        return result.toString();
    }

    /*
     * 策略更新信息
     */
    public static class UpdatePolicy{
        /**
         * Matched against the lookup argument by findPolicy, getPolicy and getCrashPolicy.
         */
        private int updateType;// 更新类型
        private long interval;// 更新间隔
        /**
         * 0 when built with the two-argument constructor.
         */
        private int netType;// 支持的网络类型

        public UpdatePolicy(int type,long interval){
            this(type,interval,0);
        }
        public UpdatePolicy(int type,long interval,int netType){
            this.updateType = type;
            this.interval = interval;
            this.netType = netType;
        }
        public int getUpdateType() {
            return updateType;
        }
        public long getInterval() {
            return interval;
        }

        public int getNetType() {
            return netType;
        }

        @Override
        public String toString() {
            return "interval=" + interval +
                    ", updateType=" + updateType+", netType="+netType;
        }

    }
}
