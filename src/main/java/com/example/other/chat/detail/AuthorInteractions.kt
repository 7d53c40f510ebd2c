package com.example.other.chat.detail

import android.content.Context
import app.constants.PrefKeys
import com.example.config.MmkvPreferences

/** The user's standing with an author, from what the app keeps on the device. */
object AuthorInteractions {
    /** Whether [authorId] is on the user's block list. */
    fun isAuthorBlocked(context: Context, authorId: String): Boolean =
        MmkvPreferences.getDefault().getList(PrefKeys.AdKeysHolder.blockListKey(), String::class.java)
            .contains(authorId)
}
