package com.example.config

import android.content.Context
import android.util.TypedValue

/**
 * dp/sp to pixel conversion with the application's display metrics, plus screen and status bar
 * sizes. Results are rounded to whole pixels except [toPx], which keeps the fraction.
 */
object DensityUtils {
    private val metrics get() = AppContextHolder.appContext.resources.displayMetrics

    private fun dpValue(dp: Float, context: Context? = null): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, (context ?: AppContextHolder.appContext).resources.displayMetrics)

    private fun spValue(sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics)

    private fun round(px: Float): Int = if (px >= 0) (px + 0.5f).toInt() else (px - 0.5f).toInt()

    @JvmStatic fun dp2px(dp: Float): Int = round(dpValue(dp))
    @JvmStatic fun dp2px(dp: Int): Int = dp2px(dp.toFloat())
    @JvmStatic fun dpToPx(dp: Float): Int = dp2px(dp)
    @JvmStatic fun dpToPx(dp: Int): Int = dp2px(dp.toFloat())
    @JvmStatic fun dp(dp: Float): Int = dp2px(dp)
    @JvmStatic fun dp(dp: Int): Int = dp2px(dp.toFloat())
    @JvmStatic fun dp(context: Context?, dp: Double): Int = round(dpValue(dp.toFloat(), context))
    @JvmStatic fun dip2px(dp: Float): Int = dp2px(dp)
    @JvmStatic fun dip2px(context: Context?, dp: Double): Int = dp(context, dp)

    /** Pixels for [dp] without rounding. */
    @JvmStatic fun toPx(dp: Float): Float = dpValue(dp)

    /** The full screen height, for dialogs that cover the screen. */
    @JvmStatic fun toPx(context: Context): Int = getScreenHeight(context)

    @JvmStatic fun sp2px(sp: Float): Int = round(spValue(sp))
    @JvmStatic fun sp2px(sp: Int): Int = sp2px(sp.toFloat())
    @JvmStatic fun spToPx(sp: Float): Int = sp2px(sp)
    @JvmStatic fun spToPx(sp: Int): Int = sp2px(sp.toFloat())
    @JvmStatic fun sp(sp: Float): Int = sp2px(sp)
    @JvmStatic fun sp(sp: Int): Int = sp2px(sp.toFloat())

    @JvmStatic fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
    @JvmStatic fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
    @JvmStatic fun screenWidth(context: Context): Int = getScreenWidth(context)
    @JvmStatic fun screenHeight(context: Context): Int = getScreenHeight(context)

    @JvmStatic
    fun getStatusBarHeight(context: Context = AppContextHolder.appContext): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else dp2px(24f)
    }
}

/** Same conversions under the names some screens use. */
object DisplayUtils {
    @JvmStatic fun dp2px(dp: Float): Int = DensityUtils.dp2px(dp)
    @JvmStatic fun dp(context: Context?, dp: Double): Int = DensityUtils.dp(context, dp)
    @JvmStatic fun dip2px(context: Context?, dp: Double): Int = DensityUtils.dip2px(context, dp)
    @JvmStatic fun getStatusBarHeight(): Int = DensityUtils.getStatusBarHeight()
    @JvmStatic fun statusBarHeight(): Int = DensityUtils.getStatusBarHeight()
}

object ScreenUtil {
    @JvmStatic fun getStatusBarHeight(context: Context): Int = DensityUtils.getStatusBarHeight(context)
}

object ScreenUtils {
    @JvmStatic fun dpToPx(dp: Float): Int = DensityUtils.dpToPx(dp)

    /** Width and height in pixels. */
    @JvmStatic fun getScreenSize(context: Context): IntArray =
        intArrayOf(DensityUtils.getScreenWidth(context), DensityUtils.getScreenHeight(context))
}
