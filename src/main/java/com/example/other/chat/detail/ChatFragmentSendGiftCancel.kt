package com.example.other.chat.detail

import com.example.config.BillingRepository

/** The purchase result of that coin popup; the popup itself reports a failed purchase. */
internal class ChatFragmentSendGiftCancel : BillingRepository.BuyCallBack
