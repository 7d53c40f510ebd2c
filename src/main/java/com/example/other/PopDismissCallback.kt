package com.example.other

import com.example.config.ViewUtils

/**
 * Implements a dismiss listener whose onDismiss does nothing when a popup closes.
 */
class PopDismissCallback : ViewUtils.PopDismissListener {
    override fun onDismiss() {

    }
}
