package com.example.config.model

/**
 * Whether message alerts by SMS are switched on for this account.
 */
class SMSStatus(private val smsNotify: Boolean = false) {
    fun getSmsNotify(): Boolean = smsNotify
}
