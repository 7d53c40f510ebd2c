/*
 * Wraps one process-wide ZegoExpressEngine behind companion functions for room login, preview,
 * publishing, playback, CDN relays, muting, beauty effects and snapshots. Every call first goes
 * through getOrCreateEngine, so the engine is obtained lazily, and a call does nothing if that
 * returns null. The companion also holds shared state: the camera side, the last video mute flag,
 * per-stream player states, and a pending delayed preview stop that a new preview start cancels.
 * ScreenshotCallback turns a snapshot bitmap into a cached JPEG file uri.
 */
package com.example.config

import android.app.Application
import android.graphics.Bitmap
import android.util.ArrayMap
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoPublisherTakeSnapshotCallback
import im.zego.zegoexpress.constants.ZegoBeautifyFeature
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.constants.ZegoVideoConfigPreset
import im.zego.zegoexpress.entity.ZegoBeautifyOption
import im.zego.zegoexpress.entity.ZegoCDNConfig
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoPublisherConfig
import im.zego.zegoexpress.entity.ZegoRoomConfig
import im.zego.zegoexpress.entity.ZegoUser
import im.zego.zegoexpress.entity.ZegoVideoConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class ZegoEngineHolder {

    companion object {
        /**
         * Filled on the first getOrCreateEngine call; nothing in this class sets it back to null.
         */
        var engine: ZegoExpressEngine? = null
        val TAG: String = "ZegoEngine"
        val logger = ZegoEventRelay()
        /**
         * Holds only streams whose last recorded state is not NO_PLAY. A missing key reads back as
         * NO_PLAY.
         */
        var streamStates = ArrayMap<String, ZegoPlayerState>()
        /**
         * Used only around the video-config, preview and camera calls in startPreviewWithConfig.
         */
        var lock = ReentrantLock()
        /**
         * Last mute value passed to mutePublishVideo; null until that is first called.
         */
        var cachedFlag: Boolean? = null
        /**
         * Non-null only while a delayed stop from stopPreviewWithCountdown is pending.
         */
        private var timerDisposable: Disposable? = null

        /**
         * Mirrors the camera the engine was last told to use. Each preview start resets it to
         * true, and toggleFrontCamera flips it.
         */
        var isFrontCamera: Boolean = true

        /** Turns the camera's picture on or off in the published stream. */
        fun enableCamera(enable: Boolean) = mutePublishVideo(!enable)

        fun loginRoom(roomID: String, config: ZegoRoomConfig?) {
            // The same user id is passed as both the ZegoUser id and its name.
            getOrCreateEngine()?.loginRoom(roomID, ZegoUser(ChannelInfo.instance.userId,ChannelInfo.instance.userId),config)
        }

        fun startPreviewMain(canvas: ZegoCanvas?) {
            startPreviewOnChannel(canvas,  ZegoPublishChannel.MAIN)
        }

        fun startPreviewOnChannel(canvas: ZegoCanvas?, channel: ZegoPublishChannel?) {
            // Previews started without an explicit preset use 270p.
            startPreviewWithConfig(canvas, channel, ZegoVideoConfigPreset.PRESET_270P)
        }

        fun startPreviewWithConfig(canvas: ZegoCanvas?, channel: ZegoPublishChannel?, config: ZegoVideoConfigPreset?) {
            AppLogger.info(TAG, "开启预览")
            // Cancels a pending delayed stop, so a preview restarted within the 2-second window is
            // not stopped by the earlier countdown.
            if (timerDisposable != null) {
                timerDisposable?.dispose()
                timerDisposable = null
            }
            lock.withLock {
                // The video config is applied before startPreview, so the preview begins with the
                // requested preset.
                getOrCreateEngine()?.setVideoConfig(ZegoVideoConfig(config))
                getOrCreateEngine()?.startPreview(canvas, channel)
                // Records front before passing true, so isFrontCamera matches the camera after
                // every preview start.
                getOrCreateEngine()?.useFrontCamera(true.also { isFrontCamera = it })
            }
        }

        /**
         * 开始推流（视频）
         * @param streamId 流ID
         */
        fun startPublishing(streamId: String) {
            val publisherConfig = ZegoPublisherConfig().apply {
                 // The room id comes from the current account state, not from a parameter, unlike
                 // startPlaying.
                 roomID = CommonConfig.AccountManager.getInstance().getRoomId()
            }
            // Publishing always uses the MAIN channel.
            getOrCreateEngine()?.startPublishingStream(streamId, publisherConfig, ZegoPublishChannel.MAIN)
        }

        // 拉流并且播放
        fun startPlaying(streamId: String, canvas: ZegoCanvas, roomId: String) {
            AppLogger.info(TAG, "pullStream streamId:$streamId")
            val config = ZegoPlayerConfig().apply {
                this.roomID = roomId
            }
            getOrCreateEngine()?.startPlayingStream(streamId, canvas, config)  // play this stream
        }

        fun startPlayingFromCdn(streamId: String, canvas: ZegoCanvas, streamUrl: String, roomId: String) {
            AppLogger.info(TAG, "pullStream streamId:$streamId  streamUrl:$streamUrl")
            // Setting a CDN url here makes the player pull from that address instead of the
            // engine's default source.
            val cdnConfig = ZegoCDNConfig().apply { url = streamUrl }
            val config = ZegoPlayerConfig().apply {
                this.cdnConfig = cdnConfig
                this.roomID = roomId
            }
            getOrCreateEngine()?.startPlayingStream(streamId, canvas, config)
        }

        // 停止拉流
        fun stopPulling(streamId:String) {
            AppLogger.info(TAG, "stopPullStream streamId:$streamId")
            getOrCreateEngine()?.stopPlayingStream(streamId)
        }

        fun muteSpeaker(zegoEnabled: Boolean) {
            getOrCreateEngine()?.muteSpeaker(zegoEnabled)
        }

        /**
         * 停止推流
         */
        fun stopPublishing() {
            getOrCreateEngine()?.stopPublishingStream()
        }

        // 开启音量监测
        fun startSoundLevel(millisecond: Int) {
            getOrCreateEngine()?.startSoundLevelMonitor(millisecond)
        }

        // 停止音量监测
        fun stopSoundLevel() {
            getOrCreateEngine()?.stopSoundLevelMonitor()
        }

        // 控制是否禁用麦克风
        fun muteMicrophone(enable: Boolean){
            getOrCreateEngine()?.muteMicrophone(enable)
        }

        /**
         * 发布流静音（控制远端用户是否能听到本地推流音频）
         */
        fun mutePublishAudio(data: Boolean) {
            getOrCreateEngine()?.mutePublishStreamAudio(data)
        }

        // 关闭摄像头
        // 设置推流时视频通道的开关状态。
        fun mutePublishVideo(mute: Boolean) {
            // Stored before the engine call, so the flag changes even when no engine is returned.
            cachedFlag = mute
            getOrCreateEngine()?.mutePublishStreamVideo(mute)
        }

        /**
         * 添加CDN推流地址
         * @param steamUrl CDN地址
         */
        fun addPublishCdn(streamId: String, steamUrl: String) {
            AppLogger.info(TAG, "addPublishCDNURL streamId:$streamId")
            AppLogger.info(TAG, "addPublishCdnUrl targetURL:$steamUrl")
            // The result code is only logged; callers get no success or failure signal.
            getOrCreateEngine()?.addPublishCdnUrl(streamId, steamUrl) { code ->
                AppLogger.info(TAG, "addPublishCdnUrl code:$code")
            }
        }

        /**
         * 移除CDN推流地址
         * @param steamUrl 要移除的CDN地址
         */
        fun removePublishCdn(streamId: String, steamUrl: String) {
            AppLogger.info(TAG, "removePublishCdnUrl streamId:$streamId")
            AppLogger.info(TAG, "removePublishCdnUrl targetURL:$steamUrl")

            getOrCreateEngine()?.removePublishCdnUrl(streamId, steamUrl) { code ->
                AppLogger.info(TAG, "removePublishCdnUrl code:$code")
            }
        }

        /**
         * 切换前后摄像头
         */
        fun toggleFrontCamera() {
            // The flag flips only when an engine exists. Example: with true, the engine gets
            // useFrontCamera(false) and the flag becomes false.
            getOrCreateEngine()?.let { engine ->
                engine.useFrontCamera(!isFrontCamera)
                isFrontCamera = !isFrontCamera
            }
        }

        /**
         * 启用美颜功能
         */
        fun enableBeautify() {
            // 启用磨皮和美白特效
            getOrCreateEngine()?.enableBeautify(ZegoBeautifyFeature.POLISH.value() or ZegoBeautifyFeature.SKIN_WHITEN.value())
            val beautifyOption = ZegoBeautifyOption().apply {
                polishStep = 0.8       // 磨皮程度
                whitenFactor = 0.7     // 美白程度
            }
            getOrCreateEngine()?.setBeautifyOption(beautifyOption)
        }

        /**
         * With true, cancels any countdown and stops the preview at once. With false, starts a
         * 2-second timer unless one is already pending. Example: calls at 0s and 1s give a single
         * stop at 2s, not at 3s.
         */
        fun stopPreviewWithCountdown(isImmediate: Boolean) {
            if (isImmediate) {
                AppLogger.info(TAG, "立即停止预览倒计时")
                timerDisposable?.dispose()
                timerDisposable = null
                getOrCreateEngine()?.stopPreview()
            } else {
                if (timerDisposable == null) {
                    AppLogger.info(TAG, "停止预览倒计时开始")
                    timerDisposable = Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            AppLogger.info(TAG, "执行停止预览")
                            getOrCreateEngine()?.stopPreview()
                            // Cleared after firing, so a later call can start a new countdown.
                            timerDisposable = null
                        }, {
                        })
                } else {
                    AppLogger.info(TAG, "已经开始停止预览倒计时")
                }
            }
        }

        /**
         * 截图（当前推流画面）
         * @param callback 截图回调
         */
        fun takeSnapshot(callback: IZegoPublisherTakeSnapshotCallback) {
            // The bitmap and error code reach the callback, for example a ScreenshotCallback.
            getOrCreateEngine()?.takePublishStreamSnapshot(callback)
        }

        /**
         * 设置流状态
         */
        fun setStreamState(streamId: String, state: ZegoPlayerState) {
            // Storing NO_PLAY as a removal keeps the map limited to active streams; getStreamState
            // turns the missing key back into NO_PLAY.
            if (state == ZegoPlayerState.NO_PLAY) {
                streamStates.remove(streamId)
            } else {
                streamStates[streamId] = state
            }
        }

        /**
         * 获取流状态
         */
        fun getStreamState(streamId: String): ZegoPlayerState {
            return if (streamStates.containsKey(streamId)) {
                // A null value stored under the key also reads as NO_PLAY.
                streamStates[streamId] ?: ZegoPlayerState.NO_PLAY
            } else {
                ZegoPlayerState.NO_PLAY
            }
        }

        /**
         * The first engine is kept: the SDK's own, or one created with the config's ZEGO app id and
         * sign when no screen has created it yet.
         */
        fun getOrCreateEngine(): ZegoExpressEngine? {
            // On the first fill, an engine the SDK already holds is reused before a new one is
            // created. Later calls return the cached field without asking the SDK.
            if (engine == null) {
                engine = ZegoExpressEngine.getEngine()
                    ?: ZegoExpressEngine.createEngine(CommonConfig.getInstance().getZegoAppId(), CommonConfig.getInstance().getZegoAppSign(),
                        false, ZegoScenario.GENERAL, AppContextHolder.appContext.applicationContext as Application, null)
                // Logged only on the call that fills the field.
                AppLogger.info(TAG, " engine is null")
            }
            return engine
        }
    }

    /**
     * A snapshot of the published stream ([takeSnapshot]) kept as a JPEG in the cache folder; the
     * subclass gets its `file://` uri on the main thread. A failed snapshot or save reaches
     * [onResultFailed].
     */
    abstract class ScreenshotCallback : IZegoPublisherTakeSnapshotCallback {
        abstract fun onResultSuccess(result: String)

        /**
         * Gets the SDK error code, or -1 when the file could not be written. The default ignores
         * it.
         */
        open fun onResultFailed(errorCode: Int) {}

        override fun onPublisherTakeSnapshotResult(errorCode: Int, image: Bitmap?) {
            // A null bitmap also fails, and passes the SDK code as given. Example: code 0 with a
            // null image calls onResultFailed(0).
            if (errorCode != 0 || image == null) {
                ThreadUtil.runOnUiThread { onResultFailed(errorCode) }
                return
            }
            // Compressing and writing run off the UI thread; only the result callbacks return to
            // it.
            ThreadUtil.execute {
                val path = try {
                    // The file name uses the current time in milliseconds. Nothing here deletes
                    // earlier snapshots.
                    val file = File(AppContextHolder.appContext.cacheDir, "snapshot_${System.currentTimeMillis()}.jpg")
                    // JPEG quality 85. use closes the stream even when compress throws.
                    FileOutputStream(file).use { image.compress(Bitmap.CompressFormat.JPEG, 85, it) }
                    "file://" + file.absolutePath
                } catch (e: Exception) {
                    AppLogger.error(TAG, "snapshot not saved: ${e.message}")
                    null
                }
                // A null path means the save threw, which maps to failure code -1.
                ThreadUtil.runOnUiThread { if (path != null) onResultSuccess(path) else onResultFailed(-1) }
            }
        }
    }
}
