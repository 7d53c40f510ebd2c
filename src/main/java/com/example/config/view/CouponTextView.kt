package com.example.config.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.example.config.config.IEnum

/**
 * Price of a coupon. After the amount is set as text, [setCouponType] marks an amount-off
 * coupon with a half-size "$" in front of the number; a discount already reads "15%".
 */
class CouponTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setCouponType(type: String?) {
        val current = text?.toString() ?: ""
        if (type == IEnum.CouponType.REDUCE.type && !current.startsWith(CURRENCY)) {
            val priced = SpannableString(CURRENCY + current)
            priced.setSpan(RelativeSizeSpan(0.5f), 0, CURRENCY.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = priced
        }
    }

    private companion object {
        const val CURRENCY = "$"
    }
}
