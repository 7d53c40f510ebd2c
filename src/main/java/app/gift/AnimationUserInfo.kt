package app.gift

/**
 * Who a gift banner shows: the sender (id, nickname, avatar and avatar frame) and the name of the
 * one who receives it.
 */
data class AnimationUserInfo(
    val userId: String?,
    val roleId: String?,
    val uId: String?,
    val name: String?,
    val headImg: String,
    val nobleName: String?,
    val nobleLevel: Int,
    val giftCount: Int,
    val outFitId: Int?
) {
    /** The sender's name as the banner shows it. */
    val nickname: String?
        get() = uId

    val avatarUrl: String
        get() = headImg

    /** The avatar frame outfit of the sender; -1 for none. */
    val level: Int
        get() = outFitId ?: -1
}
