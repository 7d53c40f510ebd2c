package app.constants

object NotificationType {
    @JvmStatic
    fun followType(): String = "follow_type"
    @JvmStatic
    fun praiseType(): String = "praise_type"
    @JvmStatic
    fun commentType(): String = "comment_type"
    @JvmStatic
    fun replyType(): String = "reply_type"
    @JvmStatic
    fun like(): String = "like"
    @JvmStatic
    fun follow(): String = "follow"
    @JvmStatic
    fun comment(): String = "comment"
    @JvmStatic
    fun reply(): String = "reply"
    @JvmStatic
    fun replyComment(): String = "reply_comment"
}
