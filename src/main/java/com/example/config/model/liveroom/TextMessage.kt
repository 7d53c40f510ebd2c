package com.example.config.model.liveroom

import java.io.Serializable

/**
 * The text of a live room message: its id (above 0 once the server has stored it, so the user can
 * hide it) and text, its translation when shown translated, the message it replies to, and the
 * room title shown with a welcome message.
 */
data class TextMessage(
    var id: Int = 0,
    var text: String? = null,
) : Serializable {
    var isTranslate: Boolean = false
    var translate: String? = null
    var replyNickname: String? = null
    var replyContent: String? = null
    var liveTitle: String? = null
}
