package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to open a webpage or app store
 */
public abstract class ActivityLauncher {
    private static final Map imageExtensions = new HashMap<>();

    static {
        imageExtensions.put("png", "");
        imageExtensions.put("jpg", "");
        imageExtensions.put("gif", "");
        imageExtensions.put("bmp", "");
        imageExtensions.put("wbmp", "");
        imageExtensions.put("webp", "");
    }

    public static void warmUp(Context context) {
    }

    public static void openUrl(Context context, String url, boolean newTask) {
        if (context == null || TextUtils.isEmpty(url)) return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception ex) {

        }
    }

    public static void openInPlayStore(Context context, String url, boolean forceStore) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (forceStore || isHandledByPackage(context, intent, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            try {
                ActivityLauncher.openUrl(context, url, true);
            } catch (Exception ex2) {

            }
        }
    }

    public static boolean isActivityDead(Activity activity) {
        if (activity == null) return true;

        return activity.isDestroyed();
    }

    public static boolean isHandledByPackage(Context context, Intent intent, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo info : appList) {
            String pname = info.activityInfo.packageName;
            if (pname.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isImageUrl (String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        url = url.trim();

        int index = url.lastIndexOf(".");
        if (index == -1 || index == url.length() - 1) {
            return false;
        }

        String ext = url.substring(index + 1).toLowerCase();
        return !TextUtils.isEmpty(ext) && imageExtensions.containsKey(ext);
    }

}
