package app.settings;

import com.example.config.MmkvPreferences;

/** Static access, for the config SDK's Java code, to its own preference store. */
public final class PrefsHelper {
    private static final String STORE = "sp_config_sdk";

    private PrefsHelper() {
    }

    private static MmkvPreferences store() {
        return MmkvPreferences.Companion.getOrCreate(STORE, 0);
    }

    public static boolean getBoolean(String key) {
        return store().getBoolean(key, false);
    }

    public static long getLong(String key) {
        return store().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        store().putLong(key, value, false);
    }

    /** The stored text, or "" when there is none. */
    public static String getString(String key) {
        String value = store().getString(key, "");
        return value == null ? "" : value;
    }

    public static void putString(String key, String value) {
        store().putString(key, value == null ? "" : value, false);
    }
}
