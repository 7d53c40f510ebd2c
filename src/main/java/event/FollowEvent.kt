package event

/**
 * The FOLLOW_EVENT bus payload: the follow state of udid after a like or dislike, and the message
 * that was shown for it.
 */
data class FollowEvent(val isFollowed: Boolean, val message: String, val udid: String)
