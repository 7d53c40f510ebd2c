package com.example.other.play

import android.net.Uri
import com.example.config.dialog.HalfScreenWebDialog

/**
 * The sheet in which the user edits what a fake or half-fake author shows during a call: the
 * configured page, opened half-screen for that author.
 */
object EditFakeInfoBottomSheet {
    fun newInstance(url: String?, authorId: String, authorType: String): HalfScreenWebDialog {
        val page = Uri.parse(url ?: "").buildUpon()
            .appendQueryParameter("authorId", authorId)
            .appendQueryParameter("authorType", authorType)
            .build()
            .toString()
        return HalfScreenWebDialog.newInstance(page)
    }
}
