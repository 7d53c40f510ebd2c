package player

import android.content.Context
import android.view.View
import com.shuyu.gsyvideoplayer.GSYVideoBaseManager

/**
 * A player of its own for each list item that plays video at the same time as others, kept by
 * the item's key (RoundVideoView builds it from its position and tag). The companion holds all of
 * them, so a list can pause, resume and release them together.
 */
class PlayerManager : GSYVideoBaseManager() {
    var playPosition = -1
    var playTag = ""
    /** Whether the list marked this player as the one playing. */
    private var markedPlaying = false

    fun setMute(mute: Boolean) {
        setNeedMute(mute)
    }

    fun setPlaying(playing: Boolean) {
        markedPlaying = playing
    }

    /** The players of the list items by key, for GSY's player views. */
    object VideoManager {
        private val fullId = View.generateViewId()
        private val smallId = View.generateViewId()

        fun getPlayer(key: String): PlayerManager = managers.getOrPut(key) { PlayerManager() }

        /** No item is ever shown full screen here, so there is nothing to come back from. */
        fun backFromFull(context: Context, key: String): Boolean = false

        fun fullId(): Int = fullId

        fun smallId(): Int = smallId

        fun releaseVideo(key: String) {
            releaseByKey(key)
        }
    }

    companion object {
        private val managers = LinkedHashMap<String, PlayerManager>()

        @JvmStatic
        val videoManager: VideoManager
            get() = VideoManager

        @JvmStatic
        fun getManagers(): MutableMap<String, PlayerManager> = managers

        @JvmStatic
        fun releaseByKey(key: String) {
            managers.remove(key)?.let {
                it.setPlaying(false)
                it.releaseMediaPlayer()
            }
        }

        @JvmStatic
        fun releaseAll() {
            managers.keys.toList().forEach { releaseByKey(it) }
        }

        @JvmStatic
        fun pauseAll() {
            managers.values.forEach {
                if (it.markedPlaying) {
                    it.pause()
                }
            }
        }

        @JvmStatic
        fun resumeAll() {
            managers.values.forEach {
                if (it.markedPlaying) {
                    it.start()
                }
            }
        }
    }
}
