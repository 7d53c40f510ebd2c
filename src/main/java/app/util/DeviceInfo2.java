package app.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.device.InfoCollector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class DeviceInfo2 {

    public static String cachedCountry = "";

    public static String getCountryCode(Context context) {
        if (!TextUtils.isEmpty(cachedCountry)) {
            return cachedCountry;
        }
        cachedCountry = getSimCountry(context);
        if (TextUtils.isEmpty(cachedCountry)) {
            cachedCountry = getLocaleCountry(context);
        }
        return cachedCountry;
    }

    public static String getLocaleCountry(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return context.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                return context.getResources().getConfiguration().locale.getCountry();
            }
        } catch (Exception ex) {
            Log.v("SPDeviceUtils", "getDeviceCountryCode exception:" + ex.toString());
            return "";
        }
    }

    public static String getSimCountry(Context context) {
        String countryCode = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso().toUpperCase();
        } catch (Exception ex) {
            Log.v("SPDeviceUtils", "getSimCountryCode exception:" + ex.toString());
        }
        Log.v("SPDeviceUtils", "getSimCountryCode:" + countryCode);
        return countryCode;
    }

    public static String getDeviceInfoJson(Context context) {
        if (context == null) {
            return "";
        }
        try {
            Map deviceInfoMap = getDeviceInfoMap(context);
            return new JSONObject(deviceInfoMap).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static Map getDeviceInfoMap(Context context) {
        Map retMap = new HashMap();
        try {
            if (context != null) {
                return InfoCollector.getInstance(context).collect();
            } else {
                return retMap;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retMap;
    }

    public static String getLanguageCode(Context context) {
        if (context == null) {
            return "";
        }
        String languageCode = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                languageCode = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                languageCode = context.getResources().getConfiguration().locale.getLanguage();
            }
        } catch (Exception ex) {
        }
        return languageCode;
    }
}
