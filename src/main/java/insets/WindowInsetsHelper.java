/*
 * Distributes window insets from a container ViewGroup to its children and records a keyboard
 * height for the container. The constructor installs an insets listener on the group that asks the
 * weakly held IWindowInsetLayout callback to apply the insets and consumes them when it does.
 * dispatchWindowInsets picks the platform WindowInsets path or the WindowInsetsCompat path by the
 * same isNotchOfficialSupport check as the constructor, while dispatchPaddingInsets is a
 * padding-based path taking a Rect. Each path stores the bottom inset as keyboard height when it
 * reaches a 100dp threshold, and trims each child's insets on the sides where the child does not
 * sit against the parent edge.
 */
package insets;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.config.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUINotchHelper;
import com.qmuiteam.qmui.widget.INotchInsetConsumer;
import com.qmuiteam.qmui.widget.IWindowInsetLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Dispatches window insets of a {@link ViewGroup} to its children, consuming the keyboard area
 * at the bottom when the group supports it.
 */
public class WindowInsetsHelper {

    /**
     * Sentinel stored in the group's keyboard-area-consumer tag to mark that the group took the
     * keyboard inset; the tag is reset to null otherwise.
     */
    private static final Object KEYBOARD_CONSUMER_TAG = new Object();
    /**
     * Extra classes that shouldSkipInsets treats like the built-in skipped types; static, so
     * shared by every helper instance.
     */
    private static ArrayList ignoredViewTypes = new ArrayList<>();
    /**
     * Held weakly so the listener does not keep the callback alive; once it is collected, insets
     * pass through unchanged.
     */
    private final WeakReference<IWindowInsetLayout> callbackRef;
    /**
     * 100dp in pixels for the group's display; at a density of 3 this is 300, so a bottom inset of
     * 300 or more is treated as a keyboard.
     */
    private final int keyboardThreshold;
    /**
     * Counts active dispatchInsets calls so the tree walk runs only in the outermost one.
     */
    private int nestingDepth = 0;

    public WindowInsetsHelper(ViewGroup viewGroup, IWindowInsetLayout callback) {
        callbackRef = new WeakReference<>(callback);
        keyboardThreshold = QMUIDisplayHelper.dp2px(viewGroup.getContext(), 100);
        // The platform listener is used when the platform reports display cutouts, so the cutout can be
        // consumed too. dispatchWindowInsets relies on the same check to choose the insets type.
        if(QMUINotchHelper.isNotchOfficialSupport()){
            installLegacyInsetsListener(viewGroup);
        }else{
            ViewCompat.setOnApplyWindowInsetsListener(viewGroup, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    // Insets are returned untouched when the callback is gone or declines them.
                    if(callbackRef.get() == null || !callbackRef.get().applySystemWindowInsets21(insets)){
                        return insets;
                    }else{
                        if(insets.isConsumed()){
                            return insets;
                        }else {
                            // System window insets are consumed; stable insets are consumed as
                            // well only if that did not already mark the whole set consumed.
                            WindowInsetsCompat insetsCompat = insets.consumeSystemWindowInsets();
                            return insetsCompat.isConsumed() ? insetsCompat : insetsCompat.consumeStableInsets();
                        }
                    }
                }
            });
        }
    }

    // Walks the view tree; views that report notifyInsetMaybeChanged() stop the descent.
    private void forEachChildGroup(View v) {
        // A view that reports notifyInsetMaybeChanged() is not descended into, and neither are its children.
        if (v instanceof INotchInsetConsumer && ((INotchInsetConsumer) v).notifyInsetMaybeChanged()) {
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                forEachChildGroup(child);
            }
        }
    }


    /**
     * Callback layouts, CoordinatorLayout, DrawerLayout and any registered ignored type are
     * forwarded insets by dispatchPaddingInsets instead of receiving them as plain padding.
     */
    public static boolean shouldSkipInsets(View child) {
        if (child instanceof IWindowInsetLayout ||
                child instanceof CoordinatorLayout ||
                child instanceof DrawerLayout) {
            return true;
        }
        for (Class cls : (ArrayList<Class>) ignoredViewTypes) {
            if (cls.isInstance(child)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Both dispatch loops act only on children for which this is false, that is children with
     * fitsSystemWindows set or of a skipped type; other children are left alone.
     */
    public static boolean isInsetsTarget(View child) {
        return !child.getFitsSystemWindows() && !shouldSkipInsets(child);
    }

    private void installLegacyInsetsListener(ViewGroup viewGroup) {
        viewGroup.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets t) {
                if(callbackRef.get() == null || !callbackRef.get().applySystemWindowInsets21(t)){
                    return t;
                }else{
                    WindowInsets insets = t.consumeSystemWindowInsets();
                    // Besides system insets, a reported display cutout is consumed here, which the
                    // compat listener does not do.
                    if (insets.getDisplayCutout() != null) {
                        insets = insets.consumeDisplayCutout();
                    }
                    return insets.isConsumed() ? insets : insets.consumeStableInsets();
                }
            }
        });
    }

    private boolean supportsKeyboardInset(ViewGroup viewGroup) {
        // Keyboard handling is turned off for groups whose class carries NoKeyboardInset.
        return viewGroup.getClass().getAnnotation(NoKeyboardInset.class) == null;
    }


    /**
     * Constraint children are judged by their parent constraints, all others by frame gravity.
     */
    public void clearRectForChild(View child, Rect rect) {
        // when view's size is WRAP_CONTENT and the side in this edge is aligned, clear the inset.
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            clearRectForConstraint(child, rect, (ConstraintLayout.LayoutParams) layoutParams);
        } else {
            clearRectForFrame(child, rect, layoutParams);
        }
    }

    /**
     * A WRAP_CONTENT width with leftToLeft on the parent keeps only the left inset; if both
     * leftToLeft and rightToRight point at the parent, the left one wins and the right inset is
     * cleared. Heights work the same with top and bottom, and any other size keeps both sides of
     * that axis.
     */
    public void clearRectForConstraint(View child, Rect rect, ConstraintLayout.LayoutParams layoutParams) {
        if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (layoutParams.leftToLeft == ConstraintLayout.LayoutParams.PARENT_ID) {
                rect.right = 0;
            } else if (layoutParams.rightToRight == ConstraintLayout.LayoutParams.PARENT_ID) {
                rect.left = 0;
            }
        }

        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (layoutParams.topToTop == ConstraintLayout.LayoutParams.PARENT_ID) {
                rect.bottom = 0;
            } else if (layoutParams.bottomToBottom == ConstraintLayout.LayoutParams.PARENT_ID) {
                rect.top = 0;
            }
        }
    }

    /**
     * Non-frame params and unspecified gravity count as LEFT|TOP. Any size except MATCH_PARENT
     * trims the far side: a WRAP_CONTENT child with gravity RIGHT|BOTTOM keeps right and bottom
     * and gets left and top set to 0, while a centred axis matches no case and keeps both sides.
     */
    public void clearRectForFrame(View child, Rect rect, ViewGroup.LayoutParams layoutParams) {
        int gravity = (layoutParams instanceof FrameLayout.LayoutParams) ? ((FrameLayout.LayoutParams) layoutParams).gravity : FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            gravity = Gravity.LEFT | Gravity.TOP;
        }

        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    rect.right = 0;
                    break;
                case Gravity.RIGHT:
                    rect.left = 0;
                    break;
            }
        }

        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    rect.bottom = 0;
                    break;
                case Gravity.BOTTOM:
                    rect.top = 0;
                    break;
            }
        }
    }

    public boolean dispatchInsets(ViewGroup viewGroup, WindowInsets insets) {
        boolean consume = false;
        nestingDepth++;
        // On the platform-cutout path descendants are first told the insets may have changed, once
        // per outermost call, and the cutout is consumed before the insets reach any child.
        if (QMUINotchHelper.isNotchOfficialSupport()) {
            if(nestingDepth == 1) {
                forEachChildGroup(viewGroup);
            }
            insets = insets.consumeDisplayCutout();
        }
        // With a 300px threshold, a bottom inset of 900 records keyboard height 900 and children
        // get bottom 0; an inset of 120 records 0 and passes 120 through.
        boolean consumeKeyboardInset = insets.getSystemWindowInsetBottom() >= keyboardThreshold && supportsKeyboardInset(viewGroup);
        if (consumeKeyboardInset) {
            KeyboardAreaUtils.setKeyboardAreaHeight(viewGroup, insets.getSystemWindowInsetBottom());
            viewGroup.setTag(R.id.qmui_window_inset_keyboard_area_consumer, KEYBOARD_CONSUMER_TAG);
        } else {
            KeyboardAreaUtils.setKeyboardAreaHeight(viewGroup, 0);
            viewGroup.setTag(R.id.qmui_window_inset_keyboard_area_consumer, null);
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (!isInsetsTarget(child)) {
                Rect originPadding = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), consumeKeyboardInset ? 0 : insets.getSystemWindowInsetBottom());
                clearRectForChild(child, originPadding);
                // Each child gets its own trimmed copy through replaceSystemWindowInsets; the
                // group's insets are not changed.
                WindowInsets newInsets = child.dispatchApplyWindowInsets(insets.replaceSystemWindowInsets(originPadding));
                // The result becomes true once any child consumed, and later children are still
                // dispatched to.
                if (consume) {
                    continue;
                } else {
                    consume = newInsets.isConsumed();
                }
            }
        }
        nestingDepth--;
        return consume;
    }

    /**
     * Dispatches the insets of viewGroup to its children as padding.
     *
     * @param viewGroup     the group whose children receive the insets
     * @param originPadding the insets to dispatch
     * @return Whether a child of this {@link ViewGroup} consumed the insets
     */
    public boolean dispatchPaddingInsets(ViewGroup viewGroup, Rect originPadding) {
        boolean consume = false;
        // Unlike the WindowInsets paths, this zeroes the bottom on the caller's Rect itself, so
        // the caller sees bottom 0 afterwards.
        if (originPadding.bottom >= keyboardThreshold && supportsKeyboardInset(viewGroup)) {
            KeyboardAreaUtils.setKeyboardAreaHeight(viewGroup, originPadding.bottom);
            originPadding.bottom = 0;
            viewGroup.setTag(R.id.qmui_window_inset_keyboard_area_consumer, KEYBOARD_CONSUMER_TAG);
        } else {
            viewGroup.setTag(R.id.qmui_window_inset_keyboard_area_consumer, null);
            KeyboardAreaUtils.setKeyboardAreaHeight(viewGroup, 0);
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (!isInsetsTarget(child)) {
                // Each child works on a copy so trimming for one child does not affect its
                // siblings.
                Rect newPadding = new Rect(originPadding);
                clearRectForChild(child, newPadding);

                // Plain targets receive the insets as padding. Skipped types forward them instead,
                // and any that is not an IWindowInsetLayout is cast to ViewGroup.
                if (!shouldSkipInsets(child)) {
                    child.setPadding(newPadding.left, newPadding.top, newPadding.right, newPadding.bottom);
                } else {
                    boolean childConsume;
                    if (child instanceof IWindowInsetLayout) {
                        childConsume = ((IWindowInsetLayout) child).applySystemWindowInsets19(newPadding);
                    } else {
                        childConsume = dispatchPaddingInsets((ViewGroup) child, newPadding);
                    }
                    // Any consuming child makes the result true; every child is still visited.
                    consume = consume | childConsume;
                }
            }
        }
        return consume;
    }

    /**
     * insets must be a WindowInsets when the platform reports display cutouts and a WindowInsetsCompat
     * otherwise. Passing the wrong type throws ClassCastException.
     */
    public boolean dispatchWindowInsets(ViewGroup viewGroup, Object insets){
        // Same check as the constructor, so the insets type matches the listener installed there.
        if(QMUINotchHelper.isNotchOfficialSupport()){
            return dispatchInsets(viewGroup, (WindowInsets) insets);
        }else{
            return dispatchWindowInsetsCompat(viewGroup, (WindowInsetsCompat) insets);
        }
    }
    public boolean dispatchWindowInsetsCompat(ViewGroup viewGroup, WindowInsetsCompat insets) {
        boolean consume = false;
        boolean consumeKeyboardInset = insets.getSystemWindowInsetBottom() >= keyboardThreshold && supportsKeyboardInset(viewGroup);
        if (consumeKeyboardInset) {
            KeyboardAreaUtils.setKeyboardAreaHeight(viewGroup, insets.getSystemWindowInsetBottom());
            viewGroup.setTag(R.id.qmui_window_inset_keyboard_area_consumer, KEYBOARD_CONSUMER_TAG);
        } else {
            KeyboardAreaUtils.setKeyboardAreaHeight(viewGroup, 0);
            viewGroup.setTag(R.id.qmui_window_inset_keyboard_area_consumer, null);
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (!isInsetsTarget(child)) {
                int left = insets.getSystemWindowInsetLeft();
                int right = insets.getSystemWindowInsetRight();
                // For a landscape notch with a left inset of 0 and a safe inset of 80, left
                // becomes 80.
                if(QMUINotchHelper.hasNotch(viewGroup) &&
                        viewGroup.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    // in landscape, widen left and right to at least the notch's safe insets
                    left = Math.max(left, QMUINotchHelper.getSafeInsetLeft(viewGroup));
                    right = Math.max(right, QMUINotchHelper.getSafeInsetRight(viewGroup));
                }
                Rect originPadding = new Rect(left, insets.getSystemWindowInsetTop(),
                        right, consumeKeyboardInset ? 0 : insets.getSystemWindowInsetBottom());
                clearRectForChild(child, originPadding);
                WindowInsetsCompat newInsets = ViewCompat.dispatchApplyWindowInsets(child, insets.replaceSystemWindowInsets(originPadding));
                if (consume) {
                    continue;
                } else {
                    // A null result counts as not consumed.
                    consume = newInsets != null && newInsets.isConsumed();
                }
            }
        }
        return consume;
    }

}
