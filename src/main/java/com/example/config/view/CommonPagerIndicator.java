package com.example.config.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab indicator that draws an image (a tab button background) behind the selected title of a
 * MagicIndicator navigator and slides it to the next title as the pager scrolls. Mode 0 sizes it
 * to the whole title, 1 to the title's text, 2 to drawableWidth centred on the title; its height
 * is drawableHeight, or the full height when 0.
 */
public class CommonPagerIndicator extends View implements IPagerIndicator {
    private int mode;
    private int drawableWidth;
    private int drawableHeight;
    private Drawable indicatorDrawable;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<PositionData> positions = new ArrayList<>();
    private final Rect bounds = new Rect();

    public CommonPagerIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicatorDrawable != null && !bounds.isEmpty()) {
            indicatorDrawable.setBounds(bounds);
            indicatorDrawable.draw(canvas);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions.isEmpty() || position < 0) {
            return;
        }
        PositionData current = positions.get(Math.min(position, positions.size() - 1));
        PositionData next = positions.get(Math.min(position + 1, positions.size() - 1));
        float fromLeft = left(current), fromRight = right(current);
        float toLeft = left(next), toRight = right(next);
        bounds.left = (int) (fromLeft + (toLeft - fromLeft) * startInterpolator.getInterpolation(positionOffset));
        bounds.right = (int) (fromRight + (toRight - fromRight) * endInterpolator.getInterpolation(positionOffset));
        int height = drawableHeight > 0 ? Math.min(drawableHeight, getHeight()) : getHeight();
        bounds.top = (getHeight() - height) / 2;
        bounds.bottom = bounds.top + height;
        invalidate();
    }

    private float left(PositionData p) {
        if (mode == 2) {
            return (p.left + p.right) / 2f - drawableWidth / 2f;
        }
        return mode == 1 ? p.contentLeft : p.left;
    }

    private float right(PositionData p) {
        if (mode == 2) {
            return (p.left + p.right) / 2f + drawableWidth / 2f;
        }
        return mode == 1 ? p.contentRight : p.right;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDrawableWidth() {
        return drawableWidth;
    }

    public void setDrawableWidth(int drawableWidth) {
        this.drawableWidth = drawableWidth;
    }

    public int getDrawableHeight() {
        return drawableHeight;
    }

    public void setDrawableHeight(int drawableHeight) {
        this.drawableHeight = drawableHeight;
    }

    public Drawable getIndicatorDrawable() {
        return indicatorDrawable;
    }

    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        this.indicatorDrawable = indicatorDrawable;
        invalidate();
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }
}
