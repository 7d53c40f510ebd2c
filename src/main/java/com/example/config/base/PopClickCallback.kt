package com.example.config.base

/** What an unlock popup offers when the user cannot pay: the unlock purchase or VIP. */
interface PopClickCallback {
    fun showUnlockBuyDialog() {}

    fun showVipPopup() {}
}
