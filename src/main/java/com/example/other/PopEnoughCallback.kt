package com.example.other

import com.example.config.ViewUtils

/**
 * Implements ViewUtils.ClickCallBack with an enoughClick that ignores every type value.
 */
class PopEnoughCallback : ViewUtils.ClickCallBack {


    override fun enoughClick(type: Int) {

    }
}
