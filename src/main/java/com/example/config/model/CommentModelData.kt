package com.example.config.model

import java.io.Serializable

/**
 * A comment on a moment, with its replies: who wrote it to whom, when, its likes, and how many
 * replies there are in all.
 */
data class CommentModelData(
    val id: String = "",
    val parentId: String? = null,
    val rootParentId: String? = null,
    val content: String? = null,
    val createTime: Long = 0,
    val toUser: MomentsUser? = null,
    var likeCount: Int = 0,
    var liked: Boolean = false,
    val deleted: Boolean = false,
    val commentList: ArrayList<CommentModelData> = ArrayList(),
    var commentNum: Int = 0,
    val totalNumber: Int = 0,
) : Serializable {
    lateinit var fromUser: MomentsUser
}
