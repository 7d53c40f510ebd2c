package com.talnero.easysdk.entry;

import android.app.Application;
import android.util.Log;

import app.cache.DiskCache;
import app.context.AppContextHolder;
import app.spconfig.SpConfigHelper;
import app.spconfig.SpConfigManager;
import app.util.RuntimeGuard;
import app.util.TraceReporter;

import api.request.AccessDeviceRequest;
import config.PreloadConfig;

import com.talnero.easysdk.base.core.task.TaskScheduler;

import sdk.SdkSettings;

import java.util.HashMap;
import java.util.Map;

import initializer.EventInitializer;
import initializer.ServiceInitializer;

import stats.CounterTracker;

import app.log.Logger;

public class SPEasySDK {
    private static final String TAG = "SPEasySDK";
    private TaskScheduler.UiTask initUITask;
    private boolean initLog = false;
    private long initStartTime = 0;

    private static SPEasySDK instance;
    public SPEasySDK() {
    }
    public static SPEasySDK getInstance() {
        if (instance == null) {
            synchronized (SPEasySDK.class) {
                if (instance == null) {
                    instance = new SPEasySDK();
                }
            }
        }
        return instance;
    }
    /**
     * 引用方调用此接口初始化
     * @param application
     * @param merchantId
     */
    public static void init(final Application application, final String merchantId) {
        // Passes 0, so the first check waits for the configured update interval.
        getInstance().initInternal(application, merchantId, 0);
    }

    /**
     * 引用方调用此接口初始化
     * @param application
     * @param merchantId
     * @param waitTime  指定了等待时间
     */
    public static void init(final Application application, final String merchantId, final int waitTime) {
        getInstance().initInternal(application, merchantId, waitTime);
    }

    /**
     * Runs once per instance; later calls return early even with a different merchantId, and the
     * flag is never cleared, not even after the checks give up.
     */
    public synchronized void initInternal(final Application application, final String merchantId, final int waitTime) {
        if(initLog)
            return;
        initLog = true;
        initStartTime = System.currentTimeMillis();
        // An already held context is kept, so the passed application only fills an empty holder.
        if (AppContextHolder.getAppContext() == null) {
            AppContextHolder.setAppContext(application);
        }
        if (isProd()) {
            Logger.setLevel(5);
        } else {
            Logger.setLevel(2);
        }
        initUITask = new TaskScheduler.UiTask() {
            // This field shadows the waitTime parameter inside the callback; the schedule call at
            // the end of initInternal uses the caller's value instead.
            int waitTime = 5000;
            int retryCnt = 0;
            // Each failed check takes the next delay, so at most ten reschedules follow the first
            // run; the check after the last delay gives up.
            int retryTimes[] = {5000, 8000, 11000, 17000, 26000, 41000, 60000, 90000, 135000, 210000};   //multiple time sequence  retry 10 times ,total  603 sec
            @Override
            public void callback(Exception e) {
                Log.d(TAG, "init callback");

                // Required classes are registered only when none are registered yet, so repeated
                // checks do not add them again.
                if (RuntimeGuard.getRequiredClasses().size() == 0) {
                    Log.d(TAG, "initCheck checkedClass is empty");
                    RuntimeGuard.addRequiredClass(AccessDeviceRequest.class.getName());
                    RuntimeGuard.addRequiredClass(PreloadConfig.class.getName());
                }
                if (!RuntimeGuard.allClassesPresent(application)) {
                    // All delays are used up, so only the elapsed time since init is reported and
                    // doInit never runs.
                    if(retryCnt >= retryTimes.length) {
                        Log.d(TAG, "initCheck: failed. retryCnt=" + retryCnt);
                        long duration = System.currentTimeMillis() - initStartTime;
                        Map<String, String> data = new HashMap<>();
                        data.put("duration", "" + duration);
                        TraceReporter.report(null, data);
                        return;
                    }
                    waitTime = retryTimes[retryCnt++];
                    Log.d(TAG, "initCheck: loader is not ready. waitTime=" + waitTime);
                    TaskScheduler.schedule(initUITask, 0, waitTime);
                } else {
                    Log.d(TAG, "initCheck: loader is ready.");
                    doInit(application, merchantId);
                }
            }
        };
        // A waitTime of zero or less falls back to the configured update interval for the first
        // check.
        TaskScheduler.schedule(initUITask, 0, waitTime>0? waitTime: SpConfigManager.getInstance().getUpdateInterval());
    }

    private void doInit(Application application, String merchantId) {
        Log.d(TAG, "doInit begin");
        DiskCache.getInstance();
        SdkSettings.setMerchantId(merchantId);


        CounterTracker.getInstance().track("VE_Click", "/App/Start/0", null);
        // With a null application only the merchant id and start event are set up.
        if (application != null) {
            EventInitializer.init(application);
            Log.d(TAG, "call getConfig");
            SpConfigHelper.getInstance().initConfig(merchantId, 0);
            ServiceInitializer.init(application);
        }

        RuntimeGuard.killFinalizerWatchdog();
        Log.d(TAG, "doInit end");
    }

    public static void setBuildType(String type) {
        SpConfigManager.setBuildType(type);
    }

    public static String getBuildType() {
        return SpConfigManager.getBuildType();
    }

    private static void addHost(String host, String url, String backup) {
        SpConfigManager.getInstance().addUrl(host, url, backup);
    }

    public static boolean isProd() {
        return SpConfigManager.isProd();
    }
}
