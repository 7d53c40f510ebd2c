/*
 * Turns an ImageView black-and-white by applying a colour filter whose matrix has zero saturation.
 */
package com.example.config.view

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView

object GrayscaleUtil {

    // 使用 ColorMatrix 将 ImageView 设置为黑白
    fun applyGrayscale(imageView: ImageView) {
        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0f)  // 设置饱和度为 0，变成灰度
        val filter = ColorMatrixColorFilter(colorMatrix)
        // This replaces any colour filter already set on the view.
        imageView.colorFilter = filter
    }
}
