/*
 * A singleton plays slot-game effects from a four-stream SoundPool and runs a looping MediaPlayer
 * background track. playSoundByType maps a SoundIds type string to one of six samples keyed 1 to
 * 6, building the pool on first use. It records each returned stream id per sample so that
 * pauseSoundByType can pause that exact stream. Playing an effect here does not pause other
 * streams. releaseAll clears both maps at once and frees the pool and player on a ThreadUtil pool
 * thread, after which playSoundByType and playBgm recreate them.
 */
package com.example.config.base

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import app.constants.SoundIds
import com.example.config.ThreadUtil
import com.example.config.AppManager
import com.example.config.R
import java.util.HashMap

class TigerSoundManager private constructor() {

    companion object {
        private val instance = TigerSoundManager()
        fun getInstance(): TigerSoundManager {
            return instance
        }
    }

    private var soundPool: SoundPool? = null
    private var bgmPlayer: MediaPlayer? = null
    private val soundIds = HashMap<Int, Int>()

    // 存储当前正在播放的流ID，用于暂停
    private val streamIds = HashMap<Int, Int>()

    fun initSoundPool(context: Context) {
        soundPool = SoundPool.Builder().setMaxStreams(4)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            ).build()
        soundPool?.let { pool ->
            soundIds[1] = pool.load(context, R.raw.tiger_roll, 1)
            soundIds[2] = pool.load(context, R.raw.tiger_free_spin, 1)
            soundIds[3] = pool.load(context, R.raw.tiger_get_coins, 1)
            soundIds[4] = pool.load(context, R.raw.tiger_normal_win, 1)
            soundIds[5] = pool.load(context, R.raw.tiger_big_win, 1)
            soundIds[6] = pool.load(context, R.raw.tiger_jackpot, 1)
        }
    }

    // 播放并记录 Stream ID 的辅助方法
    private fun playAndTrack(soundId: Int?, loop: Int) {
        // play returns 0 on failure, and that value is not stored, so an older stream id survives.
        // A successful replay of the same sample overwrites the old id, so only its latest stream
        // can be paused.
        soundId?.let { id ->
            val streamId = soundPool?.play(id, 1f, 1f, 0, loop, 1.0f)
            if (streamId != null && streamId != 0) {
                streamIds[id] = streamId
            }
        }
    }


    /**
     * The player is created once and reused, so a call after pauseBgm resumes where the track
     * stopped. A null context is ignored, and if create returns null, the ?. calls do nothing.
     */
    fun playBgm(context: Context?) {
        if (context == null) return

        if (bgmPlayer == null) {
            bgmPlayer = MediaPlayer.create(context, R.raw.tiger_bgm)
            bgmPlayer?.isLooping = true
        }

        bgmPlayer?.start()
    }

    fun playSoundByType(type: String) {

        if (soundPool == null) {
            initSoundPool(AppManager.appContext)
        }

        // The when has no else branch, so an unrecognized type string plays nothing.
        soundIds?.let { ids ->
            when (type) {
                SoundIds.rollType() -> {
                    playAndTrack(ids[1], 0)
                }

                SoundIds.freeSpinType() -> {
                    playAndTrack(ids[2], 0)
                }

                SoundIds.getCoinsType() -> {
                    playAndTrack(ids[3], 0)
                }

                SoundIds.normalWinType() -> {
                    playAndTrack(ids[4], 0)
                }

                SoundIds.bigWinType() -> {
                    playAndTrack(ids[5], 0)
                }

                SoundIds.jackpotType() -> {
                    playAndTrack(ids[6], 0)
                }
            }
        }
    }

    /**
     * It pauses only the most recent stream recorded for that sample and does nothing when none is
     * recorded. It never builds the pool.
     */
    fun pauseSoundByType(type: String) {
        soundIds?.let { ids ->
            when (type) {
                SoundIds.rollType() -> pauseStream(ids[1])
                SoundIds.freeSpinType() -> pauseStream(ids[2])
                SoundIds.getCoinsType() -> pauseStream(ids[3])
                SoundIds.normalWinType() -> pauseStream(ids[4])
                SoundIds.bigWinType() -> pauseStream(ids[5])
                SoundIds.jackpotType() -> pauseStream(ids[6])
            }
        }
    }

    /**
     * 暂停指定 SoundPool ID 的音效。
     */
    private fun pauseStream(soundId: Int?) {
        soundId?.let { id ->
            streamIds[id]?.let { streamIdToPause ->
                soundPool?.pause(streamIdToPause)
            }
        }
    }

    fun pauseBgm() {
        try {
            // isPlaying and pause can throw in an invalid player state; the catch only logs, so
            // the caller carries on.
            if (bgmPlayer?.isPlaying == true) {
                bgmPlayer?.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike releaseAll, this runs synchronously on the caller's thread; autoPause stops every
     * active effect stream at once.
     */
    fun pauseAll() {
        pauseBgm()
        soundPool?.autoPause()
    }

    /**
     * The maps are cleared right away, while the pool and player are released later on a pool
     * thread.
     */
    fun releaseAll() {
        soundIds?.clear()
        streamIds?.clear()

        ThreadUtil.runOnPoolThread {
            releaseResources()
        }
    }

    /**
     * Nulling both fields is what lets playSoundByType and playBgm rebuild the pool and the player
     * on their next call.
     */
    private fun releaseResources() {
        soundPool?.release()
        soundPool = null
        bgmPlayer?.release()
        bgmPlayer = null
    }
}
