package navigation

import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.model.Girl
import com.google.gson.Gson
import events.CallEventListener
import push.PushNavigator

/**
 * What the config module needs from the app module: the push navigator and the live-room event
 * bridge that App sets at start, the call and login state, and the girl info that a video-list
 * load brings back.
 */
object GirlInfoSaver {
    @JvmStatic
    var navigator: PushNavigator? = null

    @JvmStatic
    var liveRoomBridge: CallEventListener? = null

    private val gson = Gson()

    /**
     * Stores the girl as JSON under key, or under "key_index" when an index is given; flag writes
     * at once (commit) instead of in the background.
     */
    @JvmStatic
    fun save(girl: Girl, key: String, index: Int?, flag: Boolean) {
        val name = if (index == null) key else key + "_" + index
        MmkvPreferences.getDefault().putString(name, gson.toJson(girl), flag)
    }

    /** True while the user has turned incoming call banners off. */
    @JvmStatic
    fun getCallBlocked(): Boolean = CommonConfig.AccountManager.getInstance().isCallBlocked

    @JvmStatic
    fun isLogin(): Boolean = CommonConfig.AccountManager.getInstance().isLoggedIn()
}
