// Replaces AndroidAutoSize's AutoSizeConfig (me.jessyan.autosize, not served): the stop switch and the call that
// applies AutoSize's density to an Activity's resources.
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private boolean stop;
    private boolean customFragment;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public boolean isStop() {
        return stop;
    }

    /** Stops adaption; the activity's resources go back to the density AutoSize started from. */
    public void stop(Activity activity) {
        stop = true;
        setDensity(activity, AutoSize.getCalculateDensity());
    }

    /** Whether fragments adapt on their own; kept for the caller, the plain adaption treats them alike. */
    public void setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
    }

    /** Applies AutoSize's density to the activity, unless adaption was stopped or never initialised. */
    public void applyAdapt(Activity activity, Object target) {
        if (!stop) {
            setDensity(activity, AutoSize.getCalculateDensity());
        }
    }

    private static void setDensity(Activity activity, float density) {
        if (density <= 0) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float fontScale = metrics.scaledDensity / metrics.density;
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
