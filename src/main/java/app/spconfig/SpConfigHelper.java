/*
 * Loads, caches and refreshes a cloud configuration kept per build type and persisted as JSON in
 * preferences. The singleton parses the stored JSON, or the built-in JSON, when it is created, and
 * pushes its gateway, stats and config URL lists into SpConfigManager. fetchConfig schedules a
 * task that waits out low memory and asks SpConfigPolicy whether the last fetch is old enough. It
 * then requests the config, rotating through the config URLs by SpConfigManager's stored index
 * until one answers or each has failed once. Results are persisted through SpConfigStore, cached,
 * counted through CounterTracker, and finally passed to PreloadManager.
 */
package app.spconfig;

import android.text.TextUtils;

import com.talnero.easysdk.base.util.task.TaskRunner;

import config.SpConfigBean;

import api.request.ConfigRequest;

import app.context.AppContextHolder;
import app.preload.PreloadManager;
import app.util.MemoryUtils;
import app.util.UrlUtils;
import app.util.WebViewUtil;

import net.RequestExecutor;
import app.http.result.HttpResult;
import app.settings.PrefsHelper;
import stats.CounterTracker;
import stats.EventParams;
import app.info.AppInfo;
import app.log.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpConfigHelper {
    /**
     * Singleton instance, volatile so that the double-checked creation in getInstance publishes a
     * fully built object.
     */
    private static volatile SpConfigHelper ins;
    /**
     * Parsed config keyed by build type name, written only through updateCache.
     */
    private Map configCache = new ConcurrentHashMap();

    // Moves to the next config URL of the build type, wrapping around at the end.
    private int changeUrlIndex(int index, String buildType) {
        List<String> urls = SpConfigManager.getInstance().getConfigUrls(buildType);
        // With two URLs, index 1 gives (1+1)%2 = 0 and index 0 gives 1. An index past the end,
        // such as 5, restarts at 0. With no list, the index comes back unchanged.
        if (urls != null && urls.size() > 0) {
            if (index > urls.size() - 1) {
                index = 0;
            } else {
                index = (index + 1) % urls.size();
            }
        }
        // Stored only if the index is in range for the list; SpConfigManager.getUrl reads it when
        // it picks the config URL.
        SpConfigManager.getInstance().setUrlIndex(index, buildType);
        return index;
    }

    /**
     * Always returns a parsed bean, because the built-in JSON stands in when nothing is stored.
     * Every call also refreshes the cache and the manager's URL lists.
     */
    private SpConfigBean loadConfig(String buildType) {
        String json = SpConfigStore.getStringWithDefault(getPrefKey("spEsCloudConfig", buildType));
        SpConfigBean config = new SpConfigBean();
        config.parseConfigJson(json);
        updateCache(config, buildType);
        return config;
    }

    /**
     * Keys are made per build type by plain concatenation: "spEsCloudConfig" with "Prod" gives
     * "spEsCloudConfigProd".
     */
    private String getPrefKey(String key, String buildType) {
        return key + buildType;
    }

    private void updateCache(SpConfigBean config, String buildType) {
        // The index is saved as a string. When it is absent, the default JSON fails to parse as an
        // int, so 0 is used.
        int urlIndex = SpConfigStore.getIntOrDefault(getPrefKey("spEsCloudConfigUrlIndex", buildType), 0);
        Logger.log("SPConfig.Helper", "buildType=" + buildType + " read configUrlIndex=" + urlIndex);
        // The put methods ignore empty or null lists, so earlier or default URLs stay in place.
        SpConfigManager.getInstance().putGateWayUrls(config.getGatewayUrls(), buildType);
        SpConfigManager.getInstance().putStatUrls(config.getStatsUrls(), buildType);
        // Config URLs must be installed before the index, because setUrlIndex drops any index that
        // is out of range for the current list.
        SpConfigManager.getInstance().putConfigUrls(config.getCloudUrls(), buildType);
        SpConfigManager.getInstance().setUrlIndex(urlIndex, buildType);
        this.configCache.put(buildType, config);
    }

    private void triggerPreload(String url, int loadType, SpConfigBean config) {
        PreloadManager.getInstance().tryPreload(url, loadType, config);
    }

    /**
     * Reports a status string on the same counter path as the fetch loop's per-attempt events.
     */
    private void sendCounter(String status) {
        Map params = new EventParams().put("status", status).build();
        CounterTracker.getInstance().track(AppContextHolder.getAppContext(), "VE_Stub", "/Counter/Config/0", params);
    }

    /**
     * Prod always fetches; other build types fetch only when the preference flag is set.
     */
    private boolean isNeedCloudConfig() {
        if ("Prod".equals(SpConfigManager.getBuildType())) {
            return true;
        }
        return PrefsHelper.getBoolean("key_es_enable_cloud_config");
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
     */
    public static SpConfigHelper getInstance() {
        if (ins == null) {
            synchronized (SpConfigHelper.class) {
                if (ins == null) {
                    ins = new SpConfigHelper();
                }
            }
        }
        return ins;
    }

    private SpConfigHelper() {
        // Reading the config here fills configCache and the manager's URL lists before any getter
        // runs; PreloadManager is also created here.
        String buildType = SpConfigManager.getBuildType();
        SpConfigBean config = loadConfig(buildType);
        PreloadManager.getInstance();
        Logger.log("SPConfig.Helper", "buildType=" + buildType + " SPConfigHelper configBean " + (config != null ? config.toString() : "null"));
    }

    /**
     * Serves the cached bean for the current build type. On a miss it parses the stored or
     * built-in JSON and caches the result.
     */
    public SpConfigBean getConfig() {
        String buildType = SpConfigManager.getBuildType();
        SpConfigBean config = (SpConfigBean) this.configCache.get(buildType);
        if (config == null) {
            String json = SpConfigStore.getStringWithDefault(getPrefKey("spEsCloudConfig", SpConfigManager.getBuildType()));
            if (!TextUtils.isEmpty(json)) {
                config = new SpConfigBean();
                config.parseConfigJson(json);
                updateCache(config, SpConfigManager.getBuildType());
            }
        }
        return config;
    }

    public void initConfig(String url, int loadType) {
        // Same as fetchConfig, with a fixed 5000 ms delay.
        fetchConfig(url, loadType, 5000L);
    }

    public void fetchConfig(final String url, final int loadType, long delayMillis) {
        // Returns at once when cloud config is off. Otherwise it hands a task to TaskRunner with
        // delayMillis; url and loadType reach the preload step and the counter events.
        if (!isNeedCloudConfig()) {
            Logger.log("SPConfig.Helper", "disable cloud config buildType=" + SpConfigManager.getBuildType());
            return;
        }
        Logger.log("SPConfig.Helper", "init config tid＝" + Thread.currentThread().getId() + " type=" + loadType);
        TaskRunner.run(new TaskRunner.Task() {
            // Per-task state: an attempt counter, and a wait in ms that doubles after each sleep.
            private int retryCount = 0;
            long delay = 40000L;

            @Override
            public void callback(Exception e) {
            }

            @Override
            public void execute() {
                // Without a network the task ends with no preload and no counter event.
                if (!WebViewUtil.isNetworkAvailable()) {
                    Logger.log("SPConfig.Helper", "network is no available");
                    return;
                }
                // Wait with growing delays while memory is low, at most three times.
                boolean isLowMemory = MemoryUtils.isMemoryLow(AppContextHolder.getAppContext());
                // The waits are 40000, 80000 and 160000 ms; an interrupted sleep still counts as
                // an attempt.
                while (isLowMemory && this.retryCount < 3) {
                    Logger.log("SPConfig.Helper", "low memory");
                    try {
                        Thread.sleep(this.delay);
                        this.delay *= 2;
                    } catch (Exception e) {
                    }
                    this.retryCount++;
                    isLowMemory = MemoryUtils.isMemoryLow(AppContextHolder.getAppContext());
                    Logger.log("SPConfig.Helper", "retryCnt" + this.retryCount + " isLowMemory=" + isLowMemory);
                }
                // Stopping depends on the count alone, so after three waits the task ends here
                // whatever the last memory reading was.
                if (this.retryCount >= 3) {
                    Logger.log("SPConfig.Helper", "lowMemory stop requesting CloudConfig. retryCnt=" + this.retryCount);
                    SpConfigHelper.this.sendCounter("lowMemory: " + this.retryCount);
                    return;
                }
                String buildType = SpConfigManager.getBuildType();
                // Reloads from preferences so that the policy check and the URL index reflect the
                // latest stored state.
                SpConfigBean config = SpConfigHelper.this.loadConfig(buildType);
                // Category 0 selects the cloud config timestamp key. If the bean has no policy for
                // loadType, SpConfigPolicy builds a fallback.
                SpConfigPolicy spConfigPolicy = new SpConfigPolicy(0, loadType, config.findPolicy(loadType));
                Logger.log("SPConfig.Helper", "getConfig configBean " + config.toString());
                // When the config is fresh enough, the request is skipped and the preload uses the
                // stored config.
                if (!spConfigPolicy.needsUpdate()) {
                    Logger.log("SPConfig.Helper", "doesn't need request config");
                    SpConfigHelper.this.sendCounter("noNeedRefresh");
                    SpConfigHelper.this.triggerPreload(url, loadType, config);
                    return;
                }
                Logger.log("SPConfig.Helper", "start get config tid=" + Thread.currentThread().getId());
                // The loop stops when rotation brings the index back to its start. With two URLs
                // and a start of 0, a failure moves to 1, and a second failure moves to 0, which
                // equals the start, so the loop ends. With no config URLs the index never moves,
                // so one failure ends the loop.
                int startIndex = SpConfigManager.getInstance().getUrlIndex();
                int retryCnt = startIndex;
                boolean isFinished = false;
                // Try the config URLs in turn until one answers or all have failed once.
                while (!isFinished) {
                    try {
                        // Each attempt builds a fresh request tagged with the app id and version
                        // name from the context.
                        ConfigRequest request = new ConfigRequest(buildType);
                        AppInfo info = AppInfo.fromContext(AppContextHolder.getAppContext());
                        request.setAppId(info.appId);
                        request.setAppVerName(info.appVersionName);
                        HttpResult result = RequestExecutor.execute(request);
                        SpConfigBean response = (SpConfigBean) request.convertResponse(result.getJson());
                        boolean isRequestSuccess = false;
                        // A valid reply ends the loop even without data, and the update time is
                        // still marked, so the policy waits a full interval before asking again.
                        if (response.isValid()) {
                            if (response.hasData()) {
                                // The JSON and the index of the URL that answered are persisted,
                                // so the next load resumes from that URL.
                                SpConfigStore.putString(SpConfigHelper.this.getPrefKey("spEsCloudConfig", buildType), response.toJson().toString());
                                SpConfigStore.putString(SpConfigHelper.this.getPrefKey("spEsCloudConfigUrlIndex", buildType), "" + retryCnt);
                                SpConfigHelper.this.updateCache(response, buildType);
                                Logger.log("SPConfig.Helper", "get config success: " + response.toString());
                                isRequestSuccess = true;
                                config = response;
                            } else {
                                Logger.log("SPConfig.Helper", "get config no data. " + response.toString());
                            }
                            SpConfigPolicy.markUpdated(0, loadType);
                            isFinished = true;
                        } else {
                            // An invalid reply moves to the next URL and saves that index.
                            retryCnt = SpConfigHelper.this.changeUrlIndex(retryCnt, buildType);
                            Logger.log("SPConfig.Helper", "get config failed. nextIndex: " + retryCnt + " msg: " + result.toString());
                            if (retryCnt == startIndex) {
                                isFinished = true;
                            }
                        }
                        // One counter event per attempt, recording the start and current index and
                        // whether the attempt succeeded and finished.
                        Map map = new EventParams().put("configVersion", SpConfigHelper.getInstance().getConfigVersion()).put("cur_index", "" + retryCnt).put("start_index", "" + startIndex).put("is_download_success", isRequestSuccess ? "true" : "false").put("is_finish", isFinished ? "true" : "fase").put("is_enable", "" + response.isPreloadEnabled(url)).put("bizCode", response.getBizCode()).build();
                        // The request URL is sent without its query part.
                        map.put("url", UrlUtils.stripQuery(request.getRequestUrl()));
                        CounterTracker.getInstance().track(AppContextHolder.getAppContext(), "VE_Stub", "/Counter/Config/0", map);
                    } catch (Exception e) {
                        e.printStackTrace();
                        retryCnt = SpConfigHelper.this.changeUrlIndex(retryCnt, buildType);
                        Logger.log("SPConfig.Helper", "get config failed for exception. nextIndex: " + retryCnt + " msg: " + e.getMessage());
                        if (retryCnt == startIndex) {
                            isFinished = true;
                        }
                    }
                }
                Logger.log("SPConfig.Helper", "getConfig finish " + (SpConfigHelper.this.getConfig() != null ? SpConfigHelper.this.getConfig().toString() : " empty"));
                // Preloads with the new config on success, otherwise with the one loaded before
                // the request.
                SpConfigHelper.this.triggerPreload(url, loadType, config);
            }
        }, delayMillis);
    }

    /**
     * Returns an empty string when nothing is cached for the current build type.
     */
    public String getConfigVersion() {
        String buildType = SpConfigManager.getBuildType();
        SpConfigBean config = (SpConfigBean) this.configCache.get(buildType);
        return config != null ? config.getConfigVersion() : "";
    }
}
