package com.example.config.view

import android.content.Context
import android.graphics.Color
import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation

/**
 * Glide transformation that crops an image to a circle, optionally ringed by a border of
 * [borderWidth] pixels in [borderColor]. Without a border the ring is transparent.
 */
class CircleCropTransform @JvmOverloads constructor(
    context: Context?,
    borderWidth: Int = 0,
    borderColor: Int = Color.TRANSPARENT
) : CropCircleWithBorderTransformation(borderWidth, borderColor)
