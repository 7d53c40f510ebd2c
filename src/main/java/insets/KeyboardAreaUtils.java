package insets;

import android.view.View;
import android.view.ViewGroup;

import com.example.config.R;

/**
 * Sizes the keyboard-area consumer of a group: the child with id
 * qmui_window_inset_keyboard_area_consumer takes the keyboard's height, so the content above it
 * stays visible; it is hidden while the keyboard is closed. A group without one is left alone.
 */
final class KeyboardAreaUtils {
    private KeyboardAreaUtils() {
    }

    static void setKeyboardAreaHeight(ViewGroup viewGroup, int height) {
        View area = viewGroup.findViewById(R.id.qmui_window_inset_keyboard_area_consumer);
        if (area == null || area.getParent() != viewGroup) {
            return;
        }
        ViewGroup.LayoutParams params = area.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            area.setLayoutParams(params);
        }
        area.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }
}
