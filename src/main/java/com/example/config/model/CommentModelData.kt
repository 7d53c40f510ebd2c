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
    var commentList: ArrayList<CommentModelData> = ArrayList(),
    var commentNum: Int = 0,
    val totalNumber: Int = 0,
) : Serializable {
    lateinit var fromUser: MomentsUser

    /** The moment the comment is on; set only through the full constructor below. */
    var momentId: String? = null

    /** Every field, in the order the moment notices build their samples with. */
    constructor(
        id: String, fromUser: MomentsUser, toUser: MomentsUser?, parentId: String?, rootParentId: String?,
        momentId: String?, content: String?, likeCount: Int, liked: Boolean, createTime: Long, commentNum: Int,
        totalNumber: Int, deleted: Boolean, commentList: ArrayList<CommentModelData>,
    ) : this(id, parentId, rootParentId, content, createTime, toUser, likeCount, liked, deleted, commentList, commentNum, totalNumber) {
        this.fromUser = fromUser
        this.momentId = momentId
    }
}
