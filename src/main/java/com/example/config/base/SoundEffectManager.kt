/*
 * A process-wide singleton plays call, hang-up, message-hint and random sounds through one
 * SoundPool of up to four streams. All play methods except playHungUpSound build the pool lazily,
 * loading three fixed samples keyed 1 to 3 and four random ones keyed 0 to 3. Each play first
 * auto-pauses all active streams and then posts "CP_SPACE_SOUND_PAUSE" on RxBus. pauseAll and
 * release do their pool work on a ThreadUtil pool thread.
 */
package com.example.config.base

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.example.config.ThreadUtil
import com.example.config.AppManager
import com.example.config.R
import com.hwangjr.rxbus.RxBus
import java.util.HashMap

class SoundEffectManager private constructor() {

    companion object {
        private val instance = SoundEffectManager()
        fun getInstance(): SoundEffectManager {
            return instance
        }
    }
    private var soundPool: SoundPool? = null
    private val soundIds = HashMap<Int, Int>()
    private val randomSoundIds = HashMap<Int, Int>()

    /**
     * Each call builds a fresh pool and reloads all seven samples, storing the sample ids that
     * load returns under fixed keys.
     */
    fun initSoundPool(context: Context) {
        soundPool = SoundPool.Builder().setMaxStreams(4)
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            ).build()

        soundPool?.let { pool ->
            soundIds[1] = pool.load(context, R.raw.call, 1)
            soundIds[2] = pool.load(context, R.raw.hung_up, 1)
            soundIds[3] = pool.load(context, R.raw.msg_hint, 1)

            // The keys must run contiguously from 0, because playRandomSound picks an index from 0
            // to size minus 1.
            randomSoundIds[0] = pool.load(context, R.raw.sexy_2, 1)
            randomSoundIds[1] = pool.load(context, R.raw.cute_1, 1)
            randomSoundIds[2] = pool.load(context, R.raw.electronic_1, 1)
            randomSoundIds[3] = pool.load(context, R.raw.electronic_2, 1)
        }
    }

    fun playCallSound() {
        if (soundPool == null) {
            initSoundPool(AppManager.appContext)
        }
        soundPool?.autoPause()
        soundIds[1]?.let {
            // A loop count of 100 repeats the call sound, so it plays 101 times unless paused.
            soundPool?.play(it, 1f, 1f, 0, 100, 1.0f)
        }
        RxBus.get().post("CP_SPACE_SOUND_PAUSE", true);
    }

    fun playRandomSound() {
        if (soundPool == null) {
            initSoundPool(AppManager.appContext)
        }
        soundPool?.autoPause()
        // With four entries, Math.random() times 4 falls in [0, 4), and toInt truncates it, so 2.7
        // gives index 2. With an empty map, index 0 fails the index < size check.
        val random = Math.random() * randomSoundIds.size
        val index = random.toInt()
        if (index >= 0 && index < randomSoundIds.size) {
            randomSoundIds[index]?.let { soundId ->
                soundPool?.play(soundId, 1f, 1f, 0, 100, 1.0f)
            }
        }
        RxBus.get().post("CP_SPACE_SOUND_PAUSE", true);
    }

    fun playHungUpSound() {
        // This method never builds the pool; with none present, only the RxBus event is posted.
        soundPool?.autoPause()
        soundIds[2]?.let {
            soundPool?.play(it, 1f, 1f, 0, 0, 1.0f)
        }
        RxBus.get().post("CP_SPACE_SOUND_PAUSE", true);
    }

    fun playMsgHintSound() {
        if (soundPool == null) {
            initSoundPool(AppManager.appContext)
        }
        soundPool?.autoPause()
        soundIds[3]?.let {
            soundPool?.play(it, 1f, 1f, 0, 0, 1.0f)
        }
        RxBus.get().post("CP_SPACE_SOUND_PAUSE", true);
    }

    fun pauseAll() {
        // The pause happens later on a pool thread, so this call returns before the streams stop.
        ThreadUtil.runOnPoolThread {
            soundPool?.autoPause()
        }
    }

    fun release() {
        // soundIds is cleared at once on the caller's thread, while the pool is released and
        // nulled later. The next call to playCallSound, playRandomSound or playMsgHintSound after
        // that rebuilds the pool through initSoundPool.
        soundIds.clear()
        ThreadUtil.runOnPoolThread {
            soundPool?.release()
            soundPool = null
        }
    }

}
