/*
 * Shows one Video from the intent as a still image or as a playing video, and lets users with the
 * right privilege save the shown picture to the gallery. onCreate reads the Video and Girl extras
 * and closes early when the Video is missing. It then wires the close and download buttons and
 * calls loadMedia, which picks the visible views from the Video's type. Saving needs the
 * savePhotos privilege; without it a VIP hint is shown whose action opens AddVipActivity. The
 * player set up by loadMedia is paused in onPause and released in onDestroy.
 */
package com.example.other.play

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AnimFileManager
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.DebugLogger
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.runOnMainThread
import com.example.config.runOnPoolThread
import com.example.config.singleClick
import com.example.config.view.BuyEasyVipPopup
import com.example.other.databinding.PlayActivityUserImageBinding
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import org.json.JSONObject
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.MediaTypes
import app.constants.VipPrivilegeKeys

class PlayUserVideoActivity : BasePayActivity() {
    /**
     * Null until onCreate inflates the layout; every view access goes through it with safe calls.
     */
    private var binding: PlayActivityUserImageBinding? = null
    private var videoCallPopu: BuyEasyVipPopup? = null
    /**
     * Set from the DATA_ARG extra; loadMedia dereferences it with !!, so it must be non-null
     * before that call.
     */
    var data: Video? = null
    /**
     * Optional; only read to fill the download analytics event.
     */
    var girl: Girl? = null

    private fun loadMedia() {
        // Picks the view setup from the type; a text item changes no view, so the layout stays as
        // declared.
        when (data!!.type) {
            MediaTypes.text -> {

            }
            "image" -> {
                binding?.closeIv?.visibility = View.VISIBLE
                val cover = data!!.cover
                DebugLogger.debug("test", "$cover")
                binding?.player?.visibility = View.GONE
                binding?.img?.visibility = View.VISIBLE
                // Loads through the application context, so the request is not bound to this
                // activity's lifecycle.
                Glide.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(cover))
                    .into(binding?.img!!)
            }
            MediaTypes.picture -> {
                // Only chat-girl pictures expose the download button; no other code here makes it
                // visible.
                if (data?.userType == "chatGirl") {
                    binding?.ivDownload?.visibility = View.VISIBLE
                }
                binding?.closeIv?.visibility = View.VISIBLE
                val cover = data!!.cover
                DebugLogger.debug("test", "$cover")
                binding?.player?.visibility = View.GONE
                binding?.img?.visibility = View.VISIBLE
                Glide.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(cover))
                    .into(binding?.img!!)
            }
            MediaTypes.video -> {
                // Video mode hides the close button and the image view, showing only the player.
                binding?.closeIv?.visibility = View.GONE
                GSYVideoType.setShowType(0)
                binding?.player?.visibility = View.VISIBLE
                binding?.img?.visibility = View.GONE
                val gsyVideoOption = GSYVideoOptionBuilder()
                val url = data!!.playUrl
                // Player configuration and start run on the main thread: touch gestures off,
                // caching while playing, no looping, and release when audio focus is lost.
                runOnMainThread({
                    gsyVideoOption.setIsTouchWiget(false)
                        .setUrl(url)
                        .setCacheWithPlay(true)
                        .setRotateViewAuto(false)
                        .setLockLand(false)
                        .setPlayTag("test")
                        .setShowFullAnimation(false)
                        .setNeedShowWifiTip(false)
                        .setNeedLockFull(false)
                        .setLooping(false)
                        .setThumbPlay(true)
                        .setReleaseWhenLossAudio(true)
                        .build(binding?.player!!)
                    // The callback is attached before startPlayLogic so errors from the first
                    // playback reach it.
                    binding?.player?.setVideoAllCallBack(PlaybackCallback())
                    binding?.player?.startPlayLogic()
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PlayActivityUserImageBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        supportActionBar?.hide()

        // as? turns a missing extra, or one of another type, into null instead of throwing.
        data = (intent.getSerializableExtra(DATA_ARG)  as? Video)
        girl = intent.getSerializableExtra(ART_GIRL_DATA) as? Girl
        // Without a Video there is nothing to show and loadMedia would throw on data!!, so the
        // screen closes here.
        if (data == null) {
            ToastUtils.showToast("wrong data")
            finish()
            return
        }

        binding?.closeIv?.singleClick { finish() }
        loadMedia()
        // Saves the bitmap currently in img; nothing is saved unless img holds a BitmapDrawable,
        // for example before Glide has set one.
        binding?.ivDownload?.singleClick {//保存
            if (PayUtils.hasPrivilege(VipPrivilegeKeys.savePhotos)) {
                val jsonObject = JSONObject()
                jsonObject.put(LogKeys.girlUdid, girl?.udid)
                jsonObject.put(LogKeys.girlLocale(), girl?.locale)
                jsonObject.put(LogKeys.girlCgLibrary(), girl?.cgLibrary)
                // A failure while reporting analytics is caught so the save still goes ahead.
                try {
                    UiLogHandler.getInstance()
                        .reportEvent(SensorsLogSender.Events.download_picturevideo, jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val bitmapDrawable = binding?.img?.drawable
                if (bitmapDrawable is BitmapDrawable) {
                    bitmapDrawable.bitmap?.let {
                        ToastUtils.showToastRes(R.string.saving)
                        // The gallery write runs off the main thread, using the bitmap taken
                        // above.
                        runOnPoolThread {
                            AnimFileManager.saveBitmapToGallery(this, it)
                            ToastUtils.showToastRes(R.string.save_success)
                        }
                    }
                }
            } else {
                // Without the privilege a hint is shown with the cover image; its action leads to
                // the VIP screen.
                PopuWindowsHint.showVipHint(
                    this@PlayUserVideoActivity,
                    data?.cover.orEmpty(),
                    {
                        showVideoCallNewPopup(page_url)
                    }
                )
            }
        }
    }

    fun getVideoCallPopu(): BuyEasyVipPopup? {
        return null
    }

    fun setVideoCallPopu(videoCallPopup: BuyEasyVipPopup?) {
    }
    override fun onPause() {
        // Pauses playback when the screen leaves the foreground.
        binding?.player?.onVideoPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // The player is released when the activity goes away so its decoder does not outlive it.
        binding?.player?.release()
        super.onDestroy()
    }
    /**
     * Page name passed to the VIP hint action.
     */
    val page_url = "MomentsImage"
    private fun showVideoCallNewPopup(pageurl: String) {
        // Copies the current first and second page names from the session into the log reporter
        // before opening the VIP screen.
        SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
        SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
        val intent: Intent = Intent(this@PlayUserVideoActivity,
            com.example.coin.ui.add.AddVipActivity::class.java)
        // Passes the savePhotos privilege key under PARAMS_ARG2.
        intent.putExtra(
            "PARAMS_ARG2",
            VipPrivilegeKeys.savePhotos
        )
        startActivity(intent)

    }

    /**
     * Intent extra keys callers must use: DATA_ARG for the Video, ART_GIRL_DATA for the Girl.
     */
    companion object {
        const val ART_GIRL_DATA: String = "ART_GIRL_DATA"
        const val DATA_ARG: String = "DATA_ARG"
    }
}
