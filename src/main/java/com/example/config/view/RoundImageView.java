package com.example.config.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to a rounded rectangle ({@link #setCornerRadius}, 8 dp until set) or, after
 * isCircle(true), to a circle. Along the edge it draws an outer ring ({@link #setBorderWidth},
 * {@link #setBorderColor}, or a two-colour gradient after isGradient(true)) and, inside it, an
 * inner ring ({@link #setInnerBorderWidth}, {@link #setInnerBorderColor}). Widths are pixels; a
 * transparent colour or a zero width draws no ring.
 */
public class RoundImageView extends AppCompatImageView {
    private boolean circle = false;
    private float cornerRadius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderColor = Color.TRANSPARENT;
    private int innerBorderColor = Color.TRANSPARENT;
    private int borderWidth;
    private int innerBorderWidth = 0;
    private boolean gradient = false;
    private int gradientStart = Color.TRANSPARENT;
    private int gradientEnd = Color.TRANSPARENT;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        cornerRadius = 8f * density;
        borderWidth = Math.round(2f * density);
        borderPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStyle(Paint.Style.STROKE);
    }

    /** Clips the image to a circle when circle is true, to the rounded rectangle otherwise. */
    public void isCircle(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    /** Corner radius in pixels; 0 draws square corners. */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /** Colour of the outer ring; transparent (the default) draws none unless a gradient is on. */
    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public int getInnerBorderColor() {
        return innerBorderColor;
    }

    public void setInnerBorderColor(int color) {
        innerBorderColor = color;
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int width) {
        borderWidth = Math.max(0, width);
        invalidate();
    }

    public int getInnerBorderWidth() {
        return innerBorderWidth;
    }

    public void setInnerBorderWidth(int width) {
        innerBorderWidth = Math.max(0, width);
        invalidate();
    }

    /** While on, the outer ring is drawn with the colours of {@link #setGradientColor}. */
    public void isGradient(boolean gradient) {
        this.gradient = gradient;
        invalidate();
    }

    /** The outer ring's gradient runs from start at the top left to end at the bottom right. */
    public void setGradientColor(int start, int end) {
        gradientStart = start;
        gradientEnd = end;
        invalidate();
    }

    private void shape(Path path, RectF bounds, float inset) {
        path.reset();
        RectF r = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        if (circle) {
            path.addCircle(r.centerX(), r.centerY(), Math.min(r.width(), r.height()) / 2f, Path.Direction.CW);
        } else {
            float radius = Math.max(0f, cornerRadius - inset);
            path.addRoundRect(r, radius, radius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0f, 0f, getWidth(), getHeight());
        shape(clipPath, rect, 0f);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();

        boolean outer = borderWidth > 0 && (gradient || borderColor != Color.TRANSPARENT);
        if (outer) {
            borderPaint.setStrokeWidth(borderWidth);
            if (gradient) {
                borderPaint.setShader(new LinearGradient(0f, 0f, getWidth(), getHeight(),
                        gradientStart, gradientEnd, Shader.TileMode.CLAMP));
            } else {
                borderPaint.setShader(null);
                borderPaint.setColor(borderColor);
            }
            Path ring = new Path();
            shape(ring, rect, borderWidth / 2f);
            canvas.drawPath(ring, borderPaint);
        }
        if (innerBorderWidth > 0 && innerBorderColor != Color.TRANSPARENT) {
            innerPaint.setStrokeWidth(innerBorderWidth);
            innerPaint.setColor(innerBorderColor);
            Path ring = new Path();
            shape(ring, rect, (outer ? borderWidth : 0) + innerBorderWidth / 2f);
            canvas.drawPath(ring, innerPaint);
        }
    }
}
