package app.util;

import android.content.Context;
import android.util.Pair;

import app.context.AppContextHolder;
import app.event.EventTracker;
import app.flag.FlagChecker;

import java.util.Map;

public abstract class SdkState {

    public static boolean isDisabledForCurrentContext() {
        Context appContext = AppContextHolder.getAppContext();
        return isDisabled(appContext);
    }

    public static boolean isDisabled(Context context) {
        if (context == null) return true;
        Pair<Boolean, Boolean> flags = FlagChecker.check(context);
        return flags.first || flags.second;
    }

    public static void trackEvent(String title, String message, Map sharedMap, Map extra, String logTag, long seconds) {
        EventTracker.getInstance().flush();
    }
}
