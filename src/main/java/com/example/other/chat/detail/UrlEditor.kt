package com.example.other.chat.detail

/** Checks on the links that notices carry. */
object UrlEditor {
    /** Whether [url] is a web address (http or https). */
    fun isHttpInfo(url: String?): Boolean =
        url != null && (url.startsWith("http://", true) || url.startsWith("https://", true))
}
