package com.example.other.chat.detail

import android.content.Context
import com.example.config.LinkClickUtils

/**
 * Opens the landing page of a station-wide notice: url() names the notice's type, the page opens
 * through the app's link handler, and afterLanding runs the caller's bookkeeping once it has.
 */
object GoogleService {
    private var linkType: String? = null

    /** The type of the notice whose landing page opens next. */
    fun url(type: Any?) {
        linkType = type?.toString()
    }

    /** Opens [link] as a link of the type set by url(); [source] names the opener. */
    fun verloadUrl2Landingpage(context: Context, link: String?, source: String) {
        if (link.isNullOrEmpty()) return
        LinkClickUtils.handleLink(linkType, link, from = source)
    }

    fun afterLanding(block: () -> Unit) {
        block()
    }
}
