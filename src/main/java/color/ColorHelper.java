/*
 * Gathers static helpers that scale alpha, read colors through ThemeResolver with an optional
 * fallback, test brightness and composite one ARGB color over another. blendViewColors chains
 * them: it looks up two theme colors, scales the overlay's alpha in blendWithAlpha, then draws it
 * over the background in blendColors.
 */
package color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import theme.ThemeResolver;

public abstract class ColorHelper {
    /**
     * Multiplies the existing alpha by alpha/255 instead of replacing it. Alpha 255 keeps the old
     * value, and alpha 128 on a color with alpha 128 gives 128*128/255 = 64 after integer
     * division.
     */
    public static int withAlpha(int color, int alpha) {
        int oldAlpha = Color.alpha(color);
        int newAlpha = (oldAlpha * alpha / 255);
        return ColorUtils.setAlphaComponent(color, newAlpha);
    }

    public static int resolveColorAttr(Context context, int themeAttr, int fallbackColor) {
        TypedValue typedValue = ThemeResolver.resolve(context, themeAttr);
        // A null lookup result selects fallbackColor; otherwise the resolved data word is returned
        // as the color.
        if (typedValue != null) {
            return typedValue.data;
        }
        return fallbackColor;
    }

    public static int resolveNamedColor(Context context, int themeAttr, String fallback) {
        return ThemeResolver.resolveColor(context, themeAttr, fallback);
    }

    public static int resolveViewAttrColor(View view, int themeAttr) {
        return ThemeResolver.resolveViewColor(view, themeAttr);
    }

    public static int resolveViewColorOrDefault(View view, int themeAttr, int fallbackColor) {
        return resolveColorAttr(view.getContext(), themeAttr, fallbackColor);
    }

    public static boolean isLightColor(int color) {
        // Color.TRANSPARENT never counts as light; every other color counts as light only above
        // half luminance.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int blendColors(int backgroundColor, int overlayColor) {
        // ColorUtils takes the foreground first, so the arguments are swapped to draw overlayColor
        // on top of backgroundColor.
        return ColorUtils.compositeColors(overlayColor, backgroundColor);
    }

    public static int blendWithAlpha(int backgroundColor, int overlayColor, float alphaLevel) {
        // Scales the overlay's own alpha before compositing, e.g. alpha 200 with alphaLevel 0.5
        // becomes 100.
        int alpha = Math.round(Color.alpha(overlayColor) * alphaLevel);
        int withAlpha = ColorUtils.setAlphaComponent(overlayColor, alpha);
        return blendColors(backgroundColor, withAlpha);
    }

    public static int blendViewColors(View view, int themeBackgroundAttr, int themeOverlayAttr, float alphaLevel) {
        int backgroundColor = resolveViewAttrColor(view, themeBackgroundAttr);
        int overlayColor = resolveViewAttrColor(view, themeOverlayAttr);
        return blendWithAlpha(backgroundColor, overlayColor, alphaLevel);
    }
}
