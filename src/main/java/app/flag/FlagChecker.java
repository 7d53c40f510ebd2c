package app.flag;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Pair;

/**
 * The two conditions under which the config SDK stays off: a debuggable build and a run driven by
 * an automated tester (monkey or test harness).
 */
public final class FlagChecker {
    private FlagChecker() {
    }

    public static Pair<Boolean, Boolean> check(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        boolean automated = ActivityManager.isUserAMonkey() || ActivityManager.isRunningInTestHarness();
        return new Pair<>(debuggable, automated);
    }
}
