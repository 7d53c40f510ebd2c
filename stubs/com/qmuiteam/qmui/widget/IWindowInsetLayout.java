// Replaces QMUI 1.x's IWindowInsetLayout (com.qmuiteam.qmui.widget; absent from the served QMUI 2.x): a layout that
// applies the system window insets itself and says whether it consumed them.
package com.qmuiteam.qmui.widget;

import android.graphics.Rect;

public interface IWindowInsetLayout {
    /** insets as padding (the pre-Lollipop path). */
    boolean applySystemWindowInsets19(Rect insets);

    /** insets is a WindowInsets or a WindowInsetsCompat. */
    boolean applySystemWindowInsets21(Object insets);
}
