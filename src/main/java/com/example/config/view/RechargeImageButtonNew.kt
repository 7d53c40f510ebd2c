package com.example.config.view

import android.content.Context
import android.util.AttributeSet

/** The home screen's recharge button; it behaves as [RechargeImageButton]. */
class RechargeImageButtonNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RechargeImageButton(context, attrs, defStyleAttr)
