/*
 * Accepts click notifications from the popup and ignores every click type.
 */
package com.example.other.play

import com.example.config.ViewUtils

class NoCoinPopupClickCallback : ViewUtils.ClickCallBack {

    override fun enoughClick(type: Int) {
    }
}
