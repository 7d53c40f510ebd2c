package com.example.config

import java.util.Locale

/** Intimacy values as shown in ranks and badges: 999, 1.2K, 3.4M. */
object LoveValueFormatter {
    fun format(value: Int): String = format(value.toLong())

    fun format(value: Long): String = when {
        value >= 999_950 -> trim(value / 1_000_000.0) + "M"
        value >= 1_000 -> trim(value / 1_000.0) + "K"
        else -> value.toString()
    }

    private fun trim(value: Double): String = String.format(Locale.US, "%.1f", value).removeSuffix(".0")
}
