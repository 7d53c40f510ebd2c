package com.example.config.model.square

import com.example.config.model.CommentModelData
import com.example.config.model.MomentsModelList
import com.example.config.model.MomentsUser

/**
 * One notice about the user's moments: a like, follow, comment or reply, who did it, on which
 * moment and comment, and when.
 */
data class NotificationItem(
    val type: String? = null,
    val user: MomentsUser? = null,
    val moment: MomentsModelList? = null,
    val comment: CommentModelData? = null,
    val replyComment: CommentModelData? = null,
    val createTime: Long = 0,
)
