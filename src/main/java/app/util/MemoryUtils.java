package app.util;

import android.app.ActivityManager;
import android.content.Context;

public abstract class MemoryUtils {

    /**
     * Get the whole memory usage information
     * @return true - low memory, false - not low
     */
    public static boolean isRuntimeMemoryLow() {
        try {
            long totalMemory = Runtime.getRuntime().totalMemory();
            long freeMemory = Runtime.getRuntime().freeMemory();
            long maxMemory = Runtime.getRuntime().maxMemory();

            return maxMemory > 0 && totalMemory > 0 && maxMemory - totalMemory + freeMemory < maxMemory * 0.1F;
        } catch (Exception ex) {

        }

        return false;
    }

    public static boolean isMemoryLow(Context context) {
        return isSystemMemoryLow(context) || isRuntimeMemoryLow();
    }

    /**
     * Get the whole system memory usage information.
     * @return true - low memory, false - not low
     */
    public static boolean isSystemMemoryLow(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.lowMemory;
        } catch (Exception ex) {

        }

        return false;
    }
}
