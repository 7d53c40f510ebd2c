// Stand-in for MMKV (com.tencent:mmkv loads a native library that can't run on this JVM, so the
// served artifact is left out): each store id keeps its real values in one of the app's
// SharedPreferences files, "mmkv_<id>", read and written through the SharedPreferences interface.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class MMKV implements SharedPreferences {
    private static Context appContext;

    private final SharedPreferences store;

    private MMKV(SharedPreferences store) {
        this.store = store;
    }

    public static void initialize(Context context, MMKVLogLevel logLevel) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** The mode (single or multi process) makes no difference to a SharedPreferences file. */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(appContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    @Override
    public Map<String, ?> getAll() {
        return store.getAll();
    }

    @Override
    public String getString(String key, String defValue) {
        return store.getString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return store.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return store.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return store.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return store.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return store.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return store.contains(key);
    }

    @Override
    public Editor edit() {
        return store.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
