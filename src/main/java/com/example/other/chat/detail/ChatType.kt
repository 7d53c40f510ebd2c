package com.example.other.chat.detail

/** The media kinds a chat tip message is about. */
object ChatType {
    const val PICTURE = "picture"
    const val VIDEO = "video"
}
