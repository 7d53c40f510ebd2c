package app.popup

import com.example.config.model.Girl
import com.example.config.model.VideoCallBean

/**
 * What a call confirmation popup shows about the one to be called, taken from a girl of a list
 * or from the video call in progress.
 */
class CallPopupData {
    private var uid: String? = null
    private var nickname: String? = null
    private var gender: String? = null
    private var age = 0
    private var country: String? = null
    private var avatars: List<Girl.AvatarBean>? = null
    private var price: Int? = null
    private var title: String? = null
    private var tags: List<String>? = null

    fun bindGirl(girl: Girl) {
        uid = girl.udid.ifEmpty { girl.authorId }
        nickname = girl.nickname
        gender = girl.gender
        age = girl.age
        country = girl.country ?: girl.locale
        avatars = girl.avatarList
        price = girl.coinsPerMin
        title = girl.freeDesc
        tags = listOfNotNull(girl.label?.takeIf { it.isNotEmpty() })
    }

    fun bindVideoCall(bean: VideoCallBean) {
        uid = bean.getGirlId()
        nickname = bean.getNickname()
        gender = bean.getGender()
        age = bean.getAge()
        country = bean.getLocale()
        avatars = bean.getAvatarList()
        price = bean.getCoins()
        title = bean.getDesc()
    }

    fun getUid(): String? = uid

    fun getNickname(): String? = nickname

    fun getGender(): String? = gender

    fun getAge(): Int = age

    fun getCountry(): String? = country

    fun getAvatars(): List<Girl.AvatarBean>? = avatars

    /** Coins per minute of the call; null when the default applies. */
    fun getPrice(): Int? = price

    fun getTitle(): String? = title

    fun getTags(): List<String>? = tags
}
