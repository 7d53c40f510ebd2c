package lover.heart.date.sweet.sweetdate.login

/**
 * The part of an Instagram profile page's shared data (window._sharedData) that the web login
 * reads, parsed with Gson: the signed-in viewer's id, user name and avatar.
 */
data class InsModel(val config: Config? = null) {
    data class Config(val viewer: Viewer? = null)

    data class Viewer(
        val id: String? = null,
        val username: String? = null,
        val profile_pic_url_hd: String? = null
    )
}
