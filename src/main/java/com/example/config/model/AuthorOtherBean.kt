package com.example.config.model

import java.io.Serializable

/**
 * A row of the "other" section of a girl's profile: its kind (one of the constants below), its
 * icon and title, the text it shows and, for the rank row, the avatars of the top fans.
 */
class AuthorOtherBean(
    dataType: String,
    val icon: Int,
    val title: String?,
    var desc: String?,
    val rankUserAvatarList: List<String>? = null,
) : Serializable {
    val type: String = dataType

    companion object {
        const val guardGirl = "guardGirl"
        const val loveLevel = "loveLevel"
        const val girlRank = "girlRank"
        const val whatsApp = "whatsApp"
    }
}
