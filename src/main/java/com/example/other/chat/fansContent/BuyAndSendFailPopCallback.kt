package com.example.other.chat.fansContent

import com.example.config.BillingRepository

/** The purchase result of that coin popup; the popup itself reports a failed purchase. */
open class BuyAndSendFailPopCallback : BillingRepository.BuyCallBack
