/*
 * Picks a power-of-two decode sample size so that both halved image sides still reach the
 * requested size.
 */
package app.bitmap

import android.graphics.BitmapFactory

object SampleSizeCalculator {
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // A requested size of zero or less skips the loop and leaves 1.
        if ((height > reqHeight || width > reqWidth) && reqHeight > 0 && reqWidth > 0) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // For example, 4000x3000 to 1000x750 gives halves of 2000x1500, and the size grows
            // 1→2→4 before 500 falls below 1000, so the result is 4.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
