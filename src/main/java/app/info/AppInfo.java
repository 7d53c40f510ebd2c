package app.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's identity as the config SDK reports it: package name and version. */
public class AppInfo {
    public final String appId;
    public final String appVersionName;
    public final long appVersionCode;

    private AppInfo(String appId, String appVersionName, long appVersionCode) {
        this.appId = appId;
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
    }

    /** Read from the package manager; a missing context or package gives empty values. */
    public static AppInfo fromContext(Context context) {
        if (context == null) {
            return new AppInfo("", "", 0);
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new AppInfo(context.getPackageName(), info.versionName == null ? "" : info.versionName,
                    info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return new AppInfo(context.getPackageName(), "", 0);
        }
    }
}
