package com.example.config.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * Round countdown of a call's remaining time: the seconds left in the middle, a ring that runs
 * out from the start angle, and an optional thumb image at the ring's moving end. Set the time
 * with setTimeSecond, then start(); the listener hears the seconds left, as text, on every change.
 */
public class CircleTextProgressbar extends AppCompatTextView {

    /** Told of each change of the countdown. */
    public interface OnProgressListener {
        /**
         * @param what    the number given to setCountdownProgressListener
         * @param leftMs  milliseconds left
         * @param content seconds left, as shown ("0" at the end)
         */
        void onProgress(int what, long leftMs, String content);
    }

    private final Paint outLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float startLocation = 270f;
    private int timeSecond;
    private long leftMs;
    private Drawable thumb;
    private int thumbWidth;
    private int thumbHeight;
    private int listenerWhat;
    private OnProgressListener listener;
    private CountDownTimer timer;
    private String shown = "";

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        outLinePaint.setStyle(Paint.Style.STROKE);
        outLinePaint.setColor(Color.TRANSPARENT);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.RED);
        progressPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setOutLineColor(int color) {
        outLinePaint.setColor(color);
        invalidate();
    }

    public void setOutLineWidth(int width) {
        outLinePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    /** Angle where the ring starts, in degrees clockwise from 3 o'clock (270 is the top). */
    public void setStartLocation(float degrees) {
        startLocation = degrees;
        invalidate();
    }

    /** Image drawn, [width] x [height] pixels, at the moving end of the ring. */
    public void setThumbDrawable(int resId, int width, int height) {
        thumb = ContextCompat.getDrawable(getContext(), resId);
        thumbWidth = width;
        thumbHeight = height;
        invalidate();
    }

    public void setCountdownProgressListener(int what, OnProgressListener listener) {
        this.listenerWhat = what;
        this.listener = listener;
    }

    public int getTimeSecond() {
        return timeSecond;
    }

    /** Length of the countdown; start() runs it from the full ring. */
    public void setTimeSecond(int timeSecond) {
        this.timeSecond = timeSecond;
    }

    /** Starts (or restarts) the countdown of getTimeSecond() seconds. */
    public void start() {
        stop();
        final long total = timeSecond * 1000L;
        leftMs = total;
        update(total);
        if (total <= 0) {
            return;
        }
        timer = new CountDownTimer(total, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                update(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                update(0);
            }
        }.start();
    }

    /** Stops the countdown where it is. */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Stops the countdown and shows the full, empty-text ring again. */
    public void reset() {
        stop();
        leftMs = timeSecond * 1000L;
        shown = "";
        setText("");
        invalidate();
    }

    private void update(long millisLeft) {
        leftMs = millisLeft;
        // Seconds are rounded up, so "1" shows until the very end and "0" only when done.
        String content = String.valueOf((millisLeft + 999) / 1000);
        if (!content.equals(shown)) {
            shown = content;
            setText(content);
            if (listener != null) {
                listener.onProgress(listenerWhat, millisLeft, content);
            }
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(progressPaint.getStrokeWidth(), Math.max(thumbWidth, thumbHeight) / 2f);
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (outLinePaint.getStrokeWidth() > 0) {
            canvas.drawOval(bounds, outLinePaint);
        }
        long total = timeSecond * 1000L;
        float sweep = total > 0 ? 360f * leftMs / total : 0f;
        canvas.drawArc(bounds, startLocation, sweep, false, progressPaint);
        if (thumb != null && sweep > 0) {
            double angle = Math.toRadians(startLocation + sweep);
            float cx = bounds.centerX() + (float) (bounds.width() / 2 * Math.cos(angle));
            float cy = bounds.centerY() + (float) (bounds.height() / 2 * Math.sin(angle));
            thumb.setBounds((int) (cx - thumbWidth / 2f), (int) (cy - thumbHeight / 2f),
                    (int) (cx + thumbWidth / 2f), (int) (cy + thumbHeight / 2f));
            thumb.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
