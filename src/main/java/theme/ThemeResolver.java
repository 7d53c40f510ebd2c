package theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

/** Reads attributes of the current theme. */
public final class ThemeResolver {
    private ThemeResolver() {
    }

    /** The attribute's value in the context's theme, or null when the theme doesn't set it. */
    public static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    /** The colour the attribute names, or the fallback colour string (like "#FF000000"). */
    public static int resolveColor(Context context, int attr, String fallback) {
        TypedValue value = resolve(context, attr);
        if (value != null) {
            if (value.resourceId != 0) {
                return context.getColor(value.resourceId);
            }
            return value.data;
        }
        return Color.parseColor(fallback);
    }

    /** The colour the attribute names in the view's theme; transparent when unset. */
    public static int resolveViewColor(View view, int attr) {
        TypedValue value = resolve(view.getContext(), attr);
        if (value == null) {
            return Color.TRANSPARENT;
        }
        return value.resourceId != 0 ? view.getContext().getColor(value.resourceId) : value.data;
    }
}
