/*
 * Static string access to preferences through PrefsHelper, with empty values mapped to defaults
 * and a built-in cloud config JSON as the fallback for missing entries. SpConfigHelper uses it for
 * the stored config and the stored URL index.
 */
package app.spconfig;

import android.text.TextUtils;

import app.settings.PrefsHelper;
import app.log.Logger;

public abstract class SpConfigStore {

    private static String readPref(String key) {
        return PrefsHelper.getString(key);
    }

    private static void writePref(String key, String value) {
        PrefsHelper.putString(key, value);
    }

    /**
     * Empty keys are dropped, and null values are saved as "".
     */
    public static void putString(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        writePref(key, value);
    }

    /**
     * Missing and empty values both yield defValue.
     */
    public static String getString(String key, String defValue) {
        String value = readPref(key);
        Logger.log("SPConfig.Store", "key=" + key + " valInPref=" + value);
        return !TextUtils.isEmpty(value) ? value : defValue;
    }

    // Falls back to a built-in default cloud config when nothing is stored.
    public static String getStringWithDefault(String key) {
        return getString(key, "{\"configVersion\":\"0.0.0\",\"cloudCfg\":\"{\\\"policy\\\":[{\\\"interval\\\":86400,\\\"type\\\":0}],\\\"initTime\\\":20000}\"}");
    }

    /**
     * The value comes through getStringWithDefault, so a missing key yields the default JSON,
     * which fails to parse and returns defaultVal; a stored "1" returns 1.
     */
    public static int getIntOrDefault(String key, int defaultVal) {
        try {
            String ret = getStringWithDefault(key);
            return Integer.parseInt(ret);
        } catch (Exception e) {
            return defaultVal;
        }
    }
}
