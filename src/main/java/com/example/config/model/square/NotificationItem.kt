package com.example.config.model.square

import com.example.config.model.CommentModelData
import com.example.config.model.MomentsModelList
import com.example.config.model.MomentsUser

/**
 * One notice about the user's moments: a like, follow, comment or reply, who did it, on which
 * moment and comment, and when.
 */
data class NotificationItem(
    var type: String? = null,
    var user: MomentsUser? = null,
    var moment: MomentsModelList? = null,
    var comment: CommentModelData? = null,
    var replyComment: CommentModelData? = null,
    var createTime: Long = 0,
)
