package com.example.config.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation that crops an image to a circle, optionally ringed by a border of
 * [borderWidth] pixels in [borderColor], or running from [borderColor] (top left) to
 * [borderEndColor] (bottom right) when that differs. Without a border nothing is drawn around it.
 */
class CircleCropTransform @JvmOverloads constructor(
    context: Context?,
    private val borderWidth: Int = 0,
    private val borderColor: Int = Color.TRANSPARENT,
    private val borderEndColor: Int = borderColor
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        if (borderWidth <= 0) return circle
        val width = circle.width.toFloat()
        val height = circle.height.toFloat()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = borderWidth.toFloat()
            if (borderEndColor == borderColor) {
                color = borderColor
            } else {
                shader = LinearGradient(0f, 0f, width, height, borderColor, borderEndColor, Shader.TileMode.CLAMP)
            }
        }
        // The ring lies inside the circle's edge, so it is not cut off.
        val radius = minOf(width, height) / 2f - borderWidth / 2f
        Canvas(circle).drawCircle(width / 2f, height / 2f, radius, paint)
        return circle
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$borderWidth,$borderColor,$borderEndColor".toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean =
        other is CircleCropTransform && other.borderWidth == borderWidth &&
            other.borderColor == borderColor && other.borderEndColor == borderEndColor

    override fun hashCode(): Int = ID.hashCode() + borderWidth * 31 + borderColor * 17 + borderEndColor

    private companion object {
        const val ID = "com.example.config.view.CircleCropTransform"
    }
}
