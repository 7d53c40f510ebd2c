package app.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.connectivity.NetworkStatus;
import app.info.AppInfo;

/** Collects the device facts that the config SDK sends with its device report. */
public final class InfoCollector {
    private static InfoCollector instance;
    private final Context context;

    private InfoCollector(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized InfoCollector getInstance(Context context) {
        if (instance == null) {
            instance = new InfoCollector(context);
        }
        return instance;
    }

    public Map<String, String> collect() {
        Map<String, String> info = new HashMap<>();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        AppInfo app = AppInfo.fromContext(context);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os", "android");
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        info.put("density", String.valueOf(metrics.density));
        info.put("language", Locale.getDefault().getLanguage());
        info.put("country", Locale.getDefault().getCountry());
        info.put("timeZone", TimeZone.getDefault().getID());
        info.put("network", NetworkStatus.check(context).first);
        info.put("appId", app.appId);
        info.put("appVersion", app.appVersionName);
        return info;
    }
}
