/*
 * Copies a cutout mode into the layout params; the field exists only from API level 28, and with
 * NewApi suppressed, callers must check the level.
 */
package com.example.config;

import android.annotation.SuppressLint;
import android.view.WindowManager;

public abstract class WindowCutoutHelper {
    @SuppressLint("NewApi")
    public static void setCutoutMode(WindowManager.LayoutParams lp, int layoutInDisplayCutoutMode) {
        lp.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

}
