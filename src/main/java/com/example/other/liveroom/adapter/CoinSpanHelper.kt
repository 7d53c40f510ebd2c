/*
 * Appends a coin icon to styled text: a placeholder token is added to the builder, and an image
 * span covering exactly those characters draws a 16dp coin drawable aligned to the bottom of the
 * line.
 */
package com.example.other.liveroom.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import com.example.config.R

/**
 * 金币图标Span构建工具
 */
object CoinSpanHelper {
    fun appendCoinIcon(builder: SpannableStringBuilder) {
        val start = builder.length
        builder.append("[coins]")
        val context = AppContextHolder.appContext
        val drawable = context.resources.getDrawable(R.drawable.coins).apply {
            val imgSize = DensityUtils.dpToPx(16f)
            setBounds(
                0,
                0,
                DensityUtils.dpToPx(16f),
                imgSize
            )
        }
        // The span covers only the token's characters, so the image replaces that text; exclusive
        // bounds keep text appended later outside the icon.
        builder.setSpan(ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), start, start + "[coins]".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append("")
    }
}
