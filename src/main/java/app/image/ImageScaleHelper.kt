/*
 * Computes, without touching any view, the uniform or per-axis scale and the translation that
 * place an image of size src inside a box of size drawable for each ImageView.ScaleType.
 * computeMatrix resets the fields and then fills them in. Callers then read the results through
 * offsetX, offsetY, getScaleX, getScaleY and isFitWidth, so these values mean something only after
 * a call with non-zero sizes. fitWidth is true when the applied ratio is drawableWidth / srcWidth.
 */
package app.image

import android.widget.ImageView.ScaleType
import kotlin.math.max

class ImageScaleHelper {
    var offsetX = 0f
        private set
    var offsetY = 0f
        private set
    private var scale = 1f
    private var scaleX = 1f
    private var scaleY = 1f
    private var fitWidth = false

    /**
     * Runs only after the zero-size check, so an early return leaves the previous results in
     * place.
     */
    private fun reset() {
        offsetX = 0f
        offsetY = 0f
        scaleX = 1f
        scaleY = 1f
        scale = 1f
        fitWidth = false
    }

    fun isFitWidth(): Boolean {
        return fitWidth
    }

    fun getScaleX(): Float {
        return scaleX
    }

    fun getScaleY(): Float {
        return scaleY
    }

    /**
     * 按 scaleType 计算图片在视图中的缩放比例和偏移量，任一尺寸为 0 时不做处理。
     */
    fun computeMatrix(
        drawableWidth: Float,
        drawableHeight: Float,
        srcWidth: Float,
        srcHeight: Float,
        scaleType: ScaleType
    ) {
        // A zero here would mean dividing by zero in the ratios below; returning also skips reset.
        if (drawableWidth == 0f || drawableHeight == 0f || srcWidth == 0f || srcHeight == 0f) {
            return
        }
        reset()
        // Half of the size difference centres the unscaled image; only CENTER and the small-image
        // CENTER_INSIDE case use it.
        val deltaX = (drawableWidth - srcWidth) / 2
        val deltaY = (drawableHeight - srcHeight) / 2
        val srcRatio = srcWidth / srcHeight
        val drawRatio = drawableWidth / drawableHeight
        // scaleWidth is the height ratio and scaleHeight the width ratio; each branch picks one of
        // them for both axes, so the image keeps its aspect.
        val scaleWidth = drawableHeight / srcHeight
        val scaleHeight = drawableWidth / srcWidth
        when (scaleType) {
            // A source wider than the box fills the height and overhangs to the sides, which makes
            // offsetX negative. Example: with drawable 1000x500 and src 200x200 the else path
            // runs, so scale = 1000/200 = 5 and offsetY = (500 - 1000)/2 = -250.
            ScaleType.CENTER_CROP -> if (srcRatio > drawRatio) {
                scale = scaleWidth
                fitWidth = false
                scaleX = scaleWidth
                scaleY = scaleWidth
                offsetX = (drawableWidth - srcWidth * scale) / 2
            } else {
                scale = scaleHeight
                fitWidth = true
                scaleX = scaleHeight
                scaleY = scaleHeight
                offsetY = (drawableHeight - srcHeight * scale) / 2
            }

            // A source at least as large as the box on either axis is fitted as in FIT_CENTER; a
            // smaller one keeps scale 1 and is only centred.
            ScaleType.CENTER_INSIDE -> if (srcWidth >= drawableWidth || srcHeight >= drawableHeight) {
                if (srcRatio > drawRatio) {
                    scale = scaleHeight
                    fitWidth = true
                    scaleX = scaleHeight
                    scaleY = scaleHeight
                    offsetY = (drawableHeight - srcHeight * scale) / 2
                } else {
                    scale = scaleWidth
                    fitWidth = false
                    scaleX = scaleWidth
                    scaleY = scaleWidth
                    offsetX = (drawableWidth - srcWidth * scale) / 2
                }
            } else {
                offsetX = deltaX
                offsetY = deltaY
            }

            ScaleType.CENTER -> {
                offsetX = deltaX
                offsetY = deltaY
            }

            // Works like FIT_CENTER, but all the leftover space goes before the image, which
            // pushes it to the bottom or right edge.
            ScaleType.FIT_END -> if (srcRatio > drawRatio) {
                scale = scaleHeight
                fitWidth = true
                scaleX = scaleHeight
                scaleY = scaleHeight
                offsetY = drawableHeight - srcHeight * scale
            } else {
                scale = scaleWidth
                fitWidth = false
                scaleX = scaleWidth
                scaleY = scaleWidth
                offsetX = drawableWidth - srcWidth * scale
            }

            // Leftover space stays after the image, so it sits at the top-left; the zero offsets
            // only repeat the values set by reset.
            ScaleType.FIT_START -> if (srcRatio > drawRatio) {
                scale = scaleHeight
                fitWidth = true
                scaleX = scaleHeight
                scaleY = scaleHeight
                offsetY = 0f
            } else {
                scale = scaleWidth
                fitWidth = false
                scaleX = scaleWidth
                scaleY = scaleWidth
                offsetX = 0f
            }

            // Each axis gets its own ratio, so the image stretches to fill the box with no offset;
            // scale and fitWidth report the larger of the two ratios.
            ScaleType.FIT_XY -> {
                scale = max(scaleHeight, scaleWidth)
                fitWidth = scaleHeight > scaleWidth
                scaleX = scaleHeight
                scaleY = scaleWidth
            }

            // Example: with drawable 1000x500 and src 200x200, srcRatio 1 is not above drawRatio
            // 2, so scale = 500/200 = 2.5 and offsetX = (1000 - 500)/2 = 250.
            ScaleType.FIT_CENTER ->
                if (srcRatio > drawRatio) {
                    scale = scaleHeight
                    fitWidth = true
                    scaleX = scaleHeight
                    scaleY = scaleHeight
                    offsetY = (drawableHeight - srcHeight * scale) / 2
                } else {
                    scale = scaleWidth
                    fitWidth = false
                    scaleX = scaleWidth
                    scaleY = scaleWidth
                    offsetX = (drawableWidth - srcWidth * scale) / 2
                }

            else -> {
                // Only MATRIX reaches this branch; it applies the width ratio to both axes and
                // adds no offset.
                scale = scaleHeight
                fitWidth = true
                scaleX = scaleHeight
                scaleY = scaleHeight
            }
        }
    }
}
