// Replaces RollingText's RollingTextView (com.yy.mobile.rollingtextview, not served): a text view that keeps and
// shows its text; when both the old and the new text are numbers made of the added char orders, the number rolls
// from the old value to the new one over the animation duration, with the animator listeners told of it.
package com.yy.mobile.rollingtextview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.yy.mobile.rollingtextview.strategy.CharOrderStrategy;

public class RollingTextView extends TextView {
    private ValueAnimator animator;
    private final StringBuilder charOrder = new StringBuilder();
    private CharOrderStrategy charStrategy;
    private boolean rolling;

    public RollingTextView(Context context) {
        this(context, null);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(750);
        animator.setInterpolator(new LinearInterpolator());
    }

    public void setAnimationDuration(long duration) {
        animator.setDuration(duration);
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    /** The characters that may roll, in rolling order. */
    public void addCharOrder(CharSequence order) {
        charOrder.append(order);
    }

    /** Kept for the caller; numbers here roll evenly from the old value to the new one. */
    public void setCharStrategy(CharOrderStrategy strategy) {
        charStrategy = strategy;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (animator == null || rolling) {
            super.setText(text, type);
            return;
        }
        animator.cancel();
        animator.removeAllUpdateListeners();
        final Long from = number(getText());
        final Long to = number(text);
        final CharSequence target = text;
        if (from != null && to != null) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    float f = a.getAnimatedFraction();
                    show(f >= 1f ? target : String.valueOf(from + Math.round((to - from) * (double) f)));
                }
            });
        } else {
            super.setText(text, type);
        }
        animator.start();
    }

    private void show(CharSequence text) {
        rolling = true;
        setText(text);
        rolling = false;
    }

    /** The text as a number when every character is a digit of the char orders, else null. */
    private Long number(CharSequence text) {
        if (text == null || text.length() == 0 || text.length() > 18) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isDigit(c) || charOrder.indexOf(String.valueOf(c)) < 0) {
                return null;
            }
        }
        return Long.parseLong(text.toString());
    }
}
