package app.comment

import com.example.config.model.CommentModelData

/** CommentAdapter's caller, asked to load the replies of a comment when its "more" link is tapped. */
interface ChatView {
    fun onLoadMoreReplies(groupPosition: Int, data: CommentModelData)
}
