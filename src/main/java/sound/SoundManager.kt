package sound

import android.content.Context
import android.media.MediaPlayer

/** The background music of a screen: one track at a time, paused and resumed with the screen. */
object SoundManager {
    private var player: MediaPlayer? = null

    @JvmStatic
    fun playMusic(context: Context, rawRes: Int, loop: Boolean) {
        stopMusic()
        player = MediaPlayer.create(context.applicationContext, rawRes)?.apply {
            isLooping = loop
            setOnCompletionListener { if (!loop) stopMusic() }
            start()
        }
    }

    @JvmStatic
    fun pauseMusic() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    @JvmStatic
    fun resumeMusic() {
        player?.takeIf { !it.isPlaying }?.start()
    }

    @JvmStatic
    fun stopMusic() {
        player?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                // Not started yet; releasing is enough.
            }
            it.release()
        }
        player = null
    }
}
