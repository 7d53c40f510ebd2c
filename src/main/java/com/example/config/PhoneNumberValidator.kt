package com.example.config

import com.google.i18n.phonenumbers.PhoneNumberUtil

object PhoneNumberValidator {
    @JvmField
    val instance: PhoneNumberValidator = this

    fun isValidPhoneNumber(number: CharSequence, regionDialingFrom: String): Boolean {
        // The dialing region's country code is stripped as a text prefix, and the possible-length
        // check then uses regionDialingFrom.
        val countryCode = CommonConfig.AccountManager.getInstance().countryCodes[regionDialingFrom].toString()
        val strs = number.removePrefix(countryCode)
        val phoneUtil = PhoneNumberUtil.getInstance()
        return phoneUtil.isPossibleNumber(strs, regionDialingFrom)
    }

}
