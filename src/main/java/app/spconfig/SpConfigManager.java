/*
 * Holds gateway, stats and config URL lists per build type, a selected index into each config URL
 * list, and the process-wide build type name. The constructor seeds Test and Prod defaults.
 * SpConfigHelper later replaces the lists from the parsed cloud config and moves the config index
 * on failures. getUrl resolves a URL kind for a build type. The remaining getters read flags and
 * the init time from SpConfigHelper's cached config, falling back to fixed defaults when none
 * exists.
 */
package app.spconfig;

import android.text.TextUtils;
import android.util.Log;

import app.util.NameAliases;

import config.SpConfigBean;

import helper.ChannelHelper;
import app.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpConfigManager {
    private static SpConfigManager ins = null;
    /**
     * Static and shared by every caller; defaults to "Prod" until setBuildType runs.
     */
    private static String buildType = "Prod";
    /**
     * The maps below are keyed by build type name. Their values are URL lists, except in
     * urlIndexes, where the value is the selected config URL position.
     */
    private Map gateWayUrls = new HashMap();
    private Map statUrls = new HashMap();
    private Map configUrls = new HashMap();
    private Map urlIndexes = new HashMap();

    public static String getBuildType() {
        return buildType;
    }

    /**
     * Also sets the logger level: 5 for Prod, 2 otherwise.
     */
    public static synchronized void setBuildType(String type) {
        buildType = type;
        if (isProd()) {
            Logger.setLevel(5);
        } else {
            Logger.setLevel(2);
        }
    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized SpConfigManager getInstance() {
        if (ins == null) {
            synchronized (SpConfigManager.class) {
                ins = new SpConfigManager();
            }
        }
        return ins;
    }

    /**
     * A null-safe, exact, case-sensitive match on "Prod".
     */
    public static boolean isProd() {
        return buildType != null && buildType.equals("Prod");
    }

    public SpConfigManager() {
        initDefaults();
    }

    /**
     * Despite the name, key chooses the kind ("gateWay", "statUrl" or "configUrl") for the current
     * build type.
     */
    public String getGateWayUrl(String key) {
        return getUrl(key, buildType);
    }

    /**
     * Returns "" for a null build type, an unknown key, or a kind with no list for that build
     * type.
     */
    public String getUrl(String key, String buildType2) {
        if (buildType2 == null) {
            Log.e("SPConfig.Manager", "The buildType is null. You must set the value of SPBuildType .");
            return "";
        }
        List<String> url = null;
        // The gateway and stats kinds always use the first URL of the list.
        if ("gateWay".equals(key)) {
            if (this.gateWayUrls.containsKey(buildType2)) {
                url = (List) this.gateWayUrls.get(buildType2);
                if (url.size() > 0) {
                    return url.get(0);
                }
                return "";
            }
        } else if ("statUrl".equals(key)) {
            if (this.statUrls.containsKey(buildType2)) {
                url = (List) this.statUrls.get(buildType2);
                if (url.size() > 0) {
                    return url.get(0);
                }
                return "";
            }
        } else if ("configUrl".equals(key) && this.configUrls.containsKey(buildType2)) {
            url = (List) this.configUrls.get(buildType2);
            // The config kind uses the stored index, and a missing index counts as 0. An
            // out-of-range index, such as 3 for a two-URL list, is reset to 0 and stored.
            Integer storedIndex = (Integer) this.urlIndexes.get(buildType2);
            int index = storedIndex != null ? storedIndex.intValue() : 0;
            if (url != null && url.size() > 0) {
                if (index < 0 || index >= url.size()) {
                    this.urlIndexes.put(buildType2, 0);
                    index = 0;
                }
                return url.get(index);
            }
        }
        return "";
    }

    /**
     * Ignores negative indexes, indexes at or past the end of the list, and build types without
     * config URLs.
     */
    public synchronized void setUrlIndex(int index, String buildType2) {
        List<String> urlList = (List) this.configUrls.get(buildType2);
        if (urlList != null && index >= 0) {
            if (index < urlList.size()) {
                this.urlIndexes.put(buildType2, Integer.valueOf(index));
            }
        }
    }

    /**
     * Replaces rather than appends: the stored list becomes this one URL.
     */
    public void addUrl(String key, String buildType2, String url) {
        if (!TextUtils.isEmpty(buildType2) && !TextUtils.isEmpty(url)) {
            List<String> list = new ArrayList<>();
            list.add(url);
            putUrls(key, buildType2, list);
        }
    }

    /**
     * Unknown keys, empty build types and empty lists change nothing.
     */
    public void putUrls(String key, String buildType2, List<String> urls) {
        if (!TextUtils.isEmpty(buildType2) && urls != null && urls.size() != 0) {
            if ("gateWay".equals(key)) {
                this.gateWayUrls.put(buildType2, urls);
            } else if ("statUrl".equals(key)) {
                this.statUrls.put(buildType2, urls);
            } else if ("configUrl".equals(key)) {
                this.configUrls.put(buildType2, urls);
            }
        }
    }

    /**
     * Empty or null lists keep the previous URLs, so a config without URLs leaves the defaults in
     * place.
     */
    public void putConfigUrls(List<String> urlList, String buildType2) {
        if (urlList != null && urlList.size() > 0) {
            this.configUrls.put(buildType2, urlList);
        }
    }

    /**
     * Reads the index for the current static build type; returns 0 when none is stored.
     */
    public synchronized int getUrlIndex() {
        if (this.urlIndexes.containsKey(buildType)) {
            return ((Integer) this.urlIndexes.get(buildType)).intValue();
        }
        return 0;
    }

    public List<String> getConfigUrls(String buildType2) {
        return (List) this.configUrls.get(buildType2);
    }

    public void putGateWayUrls(List<String> gatewayUrls, String buildType2) {
        if (gatewayUrls != null && gatewayUrls.size() > 0) {
            this.gateWayUrls.put(buildType2, gatewayUrls);
        }
    }

    /**
     * Returns the init time from the cached cloud config, or 60000 when none is cached.
     */
    public int getUpdateInterval() {
        SpConfigBean config = SpConfigHelper.getInstance().getConfig();
        if (config != null) {
            return config.getInitTime();
        }
        return 60000;
    }

    public void putStatUrls(List<String> statUrls, String buildType2) {
        if (statUrls != null && statUrls.size() > 0) {
            this.statUrls.put(buildType2, statUrls);
        }
    }

    /**
     * Each map is filled only while empty, with Test and Prod entries. Config URLs get two entries
     * per build type, so the failover rotation has an alternative.
     */
    public void initDefaults() {
        if (this.gateWayUrls.size() == 0) {
            List<String> list = new ArrayList<>();
            list.add(NameAliases.replaceAlias("https://p^123-gate-uat.gateway-one.example/aggregate-p^123-gate/", "^123"));
            this.gateWayUrls.put("Test", list);
            List<String> list2 = new ArrayList<>();
            list2.add(NameAliases.replaceAlias("https://p^1abc-gate.gateway-one.example/aggregate-p^1abc-gate/", "^1abc"));
            this.gateWayUrls.put("Prod", list2);
        }
        if (this.statUrls.size() == 0) {
            List<String> list3 = new ArrayList<>();
            list3.add(NameAliases.replaceAlias("https://p^1abc-gate-uat.gateway-one.example/aggregate-p^1abc-gate/", "^1abc"));
            this.statUrls.put("Test", list3);
            List<String> list4 = new ArrayList<>();
            list4.add(NameAliases.replaceAlias("https://report.gateway-two.example/aggregate-p^1abc-gate/", "^1abc"));
            this.statUrls.put("Prod", list4);
        }
        if (this.configUrls.size() == 0) {
            List<String> list5 = new ArrayList<>();
            list5.add(NameAliases.replaceAlias("https://p^1abc-gate-uat.gateway-one.example/aggregate-p^1abc-gate/", "^1abc"));
            list5.add(NameAliases.replaceAlias("https://p^1abc-gate-uat.gateway-two.example/aggregate-p^1abc-gate/", "^1abc"));
            this.configUrls.put("Test", list5);
            List<String> list6 = new ArrayList<>();
            list6.add(NameAliases.replaceAlias("https://p^1abc-gate.gateway-one.example/aggregate-p^1abc-gate/", "^1abc"));
            list6.add(NameAliases.replaceAlias("https://p^1abc-gate.gateway-two.example/aggregate-p^1abc-gate/", "^1abc"));
            this.configUrls.put("Prod", list6);
        }
    }

    /**
     * Returns the preload flag for the app's channel, or true when no config is cached.
     */
    public boolean isChannelEnabled() {
        SpConfigBean config = SpConfigHelper.getInstance().getConfig();
        if (config != null) {
            return config.isPreloadEnabled(ChannelHelper.getChannel());
        }
        return true;
    }

    /**
     * Returns the config's stats flag, or true when no config is cached.
     */
    public boolean isPolicyEnabled() {
        SpConfigBean config = SpConfigHelper.getInstance().getConfig();
        if (config != null) {
            return config.isStatsEnabled();
        }
        return true;
    }
}
