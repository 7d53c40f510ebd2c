// Replaces AndroidAutoSize's AutoSize (me.jessyan.autosize, not served). Density adaption is kept plain: the
// density it applies is the one the application had when it was initialised, so screens keep their set values.
package me.jessyan.autosize;

import android.app.Application;

public final class AutoSize {
    private static Application application;
    private static float calculateDensity;

    public static void checkAndInit(Application app) {
        if (application == null) {
            application = app;
            calculateDensity = app.getResources().getDisplayMetrics().density;
        }
    }

    /** Whether checkAndInit has run. */
    public static boolean checkInit() {
        return application != null;
    }

    /** The density that adaption applies, or 0 before checkAndInit. */
    public static float getCalculateDensity() {
        return calculateDensity;
    }
}
