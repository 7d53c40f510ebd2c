package app.analytics

import com.example.config.ChannelInfo

/** Click and action names of the Sensors click events. */
object ActionNames {
    /** The seven-day-task entry, wherever it is shown. */
    const val sevenDaysTask = "7days_task"
    const val showAction = "show"
    const val dismissAction = "dismiss"
    const val buyClick = "buy"
    const val closeClick = "close"
    const val likeAction = "like"
    const val profileAction = "profile"
    const val clickImage = "image_card"

    /** The id of the signed-in user, which the wealth-level clicks report as their target. */
    @JvmStatic
    val CURRENT_USER_ID: String
        get() = ChannelInfo.getUserId()

    @JvmStatic
    fun clickLevel(): String = "level"

    @JvmStatic
    fun sayHi(): String = "say_hi"

    @JvmStatic
    fun block(): String = "block"

    @JvmStatic
    fun videoJoint(): String = "video_joint"

    @JvmStatic
    fun enterRoom(): String = "enter_room"

    @JvmStatic
    fun messageAction(): String = "message"

    @JvmStatic
    fun callAction(): String = "call"

    @JvmStatic
    fun callClick(): String = "call_click"

    @JvmStatic
    fun spinClick(): String = "spin_click"

    @JvmStatic
    fun getClickAction(): String = "click"

    @JvmStatic
    fun getMoreClick(): String = "more"

    @JvmStatic
    fun getProductClick(): String = "product"
}
