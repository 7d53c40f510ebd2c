/*
 * Click callback that calls the fragment's initGiftPan from enoughClick only when the buy type is
 * exactly "coinsBuyGift"; the type argument is ignored.
 */
package com.example.other.author

import com.example.config.ViewUtils

class ShowBuyPopClickCallback(
    private val myBuyType: String,
    private val fragment: NewAuthorFragment,
) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        if (myBuyType == "coinsBuyGift") {
            fragment.initGiftPan()
        }
    }
}
