package com.example.other.chat.fansContent

import com.example.config.model.Girl
import com.example.other.author.AuthorFansContentsAdapter

/** A tap on a fans content tile opens it in the image viewer, locked or not. */
class FansContentListener(private val fragment: FansContentFragment) :
    AuthorFansContentsAdapter.FansContentClickListener {
    override fun onContentClick(data: Girl.FansContentBean) {
        fragment.toImage(data)
    }
}
