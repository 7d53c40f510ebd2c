package com.example.config.base

/** The two buttons of the "not enough coins" popup. */
interface PopupButtonClickListener {
    fun onBuyVipClick() {}

    fun onBuyCoinClick() {}
}
