package com.example.config.model

import app.constants.PaymentMethods

/**
 * Whether this pay channel is Google Play: "gp" as the pay page names it, or
 * PaymentMethods.googlePay.
 */
fun String.isGooglePlay(): Boolean = this == "gp" || this == PaymentMethods.googlePay
