package sdk;

import app.settings.PrefsHelper;

/**
 * Settings of the embedded config SDK: the merchant id it was started with and the version of
 * the preload config it last applied, kept across launches.
 */
public final class SdkSettings {
    private static final String MERCHANT_ID = "sdk_merchant_id";
    private static final String PRELOAD_CONFIG_VERSION = "sdk_preload_config_version";

    private SdkSettings() {
    }

    public static void setMerchantId(String merchantId) {
        PrefsHelper.putString(MERCHANT_ID, merchantId == null ? "" : merchantId);
    }

    public static String getMerchantId() {
        return PrefsHelper.getString(MERCHANT_ID);
    }

    public static void setPreloadConfigVersion(String version) {
        PrefsHelper.putString(PRELOAD_CONFIG_VERSION, version == null ? "" : version);
    }

    public static String getPreloadConfigVersion() {
        return PrefsHelper.getString(PRELOAD_CONFIG_VERSION);
    }
}
