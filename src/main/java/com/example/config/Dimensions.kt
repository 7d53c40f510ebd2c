package com.example.config

/*
 * Short dp/sp conversions for Kotlin callers, all through [DensityUtils]. The function forms,
 * the Int receivers and Float.dp2px give whole pixels; Float.dpToPx keeps the float, for
 * float-typed sizes such as stroke widths.
 */

fun dp(value: Float): Int = DensityUtils.dp2px(value)

fun dp(value: Int): Int = DensityUtils.dp2px(value)

fun dp2px(value: Float): Int = DensityUtils.dp2px(value)

fun dp2px(value: Int): Int = DensityUtils.dp2px(value)

fun dpToPx(value: Float): Int = DensityUtils.dp2px(value)

fun dpToPx(value: Int): Int = DensityUtils.dp2px(value)

fun sp(value: Float): Int = DensityUtils.sp2px(value)

fun sp(value: Int): Int = DensityUtils.sp2px(value)

val Float.dp: Int get() = DensityUtils.dp2px(this)

val Int.dp: Int get() = DensityUtils.dp2px(this)

val Float.sp: Int get() = DensityUtils.sp2px(this)

val Int.sp: Int get() = DensityUtils.sp2px(this)

@JvmName("floatDp2px")
fun Float.dp2px(): Int = DensityUtils.dp2px(this)

@JvmName("intDp2px")
fun Int.dp2px(): Int = DensityUtils.dp2px(this)

fun Float.dpToPx(): Float = DensityUtils.toPx(this)

@JvmName("intDpToPx")
fun Int.dpToPx(): Int = DensityUtils.dp2px(this)

/** Logs [message] at debug level under this tag. */
fun String.d(message: String) {
    AppLogger.debug(this, message)
}
