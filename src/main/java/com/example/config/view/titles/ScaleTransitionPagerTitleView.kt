/*
 * A color transition title that also scales and changes typeface as pages move. onEnter grows the
 * scale from minScale toward 1, and onLeave shrinks it from 1 back to minScale. onSelected and
 * onDeselected switch to the configured typeface, or else a bundled font on API 26+ or a system
 * sans-serif font. They also apply a text size when one is set.
 */
package com.example.config.view.titles

import android.content.Context
import android.graphics.Typeface
import android.os.Build

import com.example.config.AppManager
import com.example.config.R

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class ScaleTransitionPagerTitleView : ColorTransitionPagerTitleView {
    private var normalTypeface: Typeface? = null
    private var selectedTypeface: Typeface? = null
    /**
     * The scale reached by a title that has fully left.
     */
    var minScale = 0.75f
    /**
     * When null, selection leaves the text size unchanged.
     */
    var selectedTextSize: Float? = null
    var deselectedTextSize: Float? = null

    constructor(context: Context?) : super(context) {}

    fun setNormalTypeface(tf: Typeface) {
        normalTypeface = tf
    }

    fun setSelectedTypeface(tf: Typeface) {
        selectedTypeface = tf
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        var tf = normalTypeface
        if (tf == null) {
            // Resources.getFont is only available from API 26, so older devices fall back to a
            // system sans-serif font.
            tf = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppManager.appContext.resources.getFont(R.font.metropolis_medium)
            } else {
                Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
            }
        }
        setTypeface(tf)
        deselectedTextSize?.let { setTextSize(it) }
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        super.onEnter(index, totalCount, enterPercent, leftToRight)
        // With minScale 0.75 and enterPercent 0.5, the scale is 0.75 + 0.25 × 0.5 = 0.875.
        scaleX = minScale + (1.0f - minScale) * enterPercent
        scaleY = minScale + (1.0f - minScale) * enterPercent
    }

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        var tf = selectedTypeface
        if (tf == null) {
            tf = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppManager.appContext.resources.getFont(R.font.metropolis_extrabold)
            } else {
                Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            }
        }
        setTypeface(tf)
        selectedTextSize?.let { setTextSize(it) }
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        super.onLeave(index, totalCount, leavePercent, leftToRight)
        // A leavePercent of 0 keeps the scale at 1 and 1 gives minScale; for example, 0.4 gives
        // 0.9.
        scaleX = (minScale - 1.0f) * leavePercent + 1.0f
        scaleY = (minScale - 1.0f) * leavePercent + 1.0f
    }
}
