/*
 * Three callback adapters connect app behaviour to library and UI hooks. A popup click callback
 * logs a click event and opens the seven-day task screen. A Glide bitmap target waits for an image
 * to load, then shows a royal pass popup on the current activity. An RxJava observer stores the
 * girl info carried by each loaded video list. The three share no state, and each acts only when
 * its hook fires.
 */
package com.example.config

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.model.VideoListModel
import com.example.config.sevendaystask.SevenDaysTaskActivity
import com.example.config.view.TipTaskCompletePop
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import navigation.GirlInfoSaver
import app.analytics.ActionNames
import android.graphics.Bitmap

class SevenDaysClickCallback(val activity: AppCompatActivity): TipTaskCompletePop.ClickCallback{
    override fun onClick() {
        SensorLogReporter.logClickWithGirl(
            "task_rewards_pop",
            null,
            ActionNames.sevenDaysTask,
            "ICON",
            "REDIRECT",
            SensorsLogSender.Events.click_7days_task
        )
        // The screen is started from the activity given at construction, not from whichever
        // activity is current.
        activity.startActivity(Intent(activity,SevenDaysTaskActivity::class.java))
    }
}

class RoyalPassBitmapTarget(val model:CommandModel): SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // If no activity is current when the bitmap arrives, the image is dropped and no popup
        // appears.
        AppManager.getCurrentActivity()?.let {
            val string = it.resources.getString(R.string.next_time_str)
            // The first action opens the model's link and the second does nothing.
            val royalPassPopuWindow = PopuWindowsHint.royalPassTipsPop(
                it,
                resource,
                "Royal pass rewards", string,
                { openLink(model) },
                { doNothing() }
            )
            // If the window or its decor view is null, the popup is built but never shown.
            it.window?.decorView?.let { decorView ->
                royalPassPopuWindow?.show(decorView, it, "IM,showBuyRoyalPassTipsPopup")
            }
        }
    }

    private fun openLink(it:CommandModel){
        LinkClickUtils.openGame("", it.data.uri)
    }

    private fun doNothing(){

    }

}

/**
 * The key, index and flag are passed unchanged to GirlInfoSaver.save for each emitted list.
 */
class VideoListObserver(
    private val key:String,
    private val index: Int?,
    private val flag: Boolean
): Observer<VideoListModel> {

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: VideoListModel) {
        onVideoListLoaded(t)
    }

    private fun onVideoListLoaded(t: VideoListModel){
        val girlInfo: Girl? = t.girlInfo
        // Lists without girl info are skipped, so nothing is saved for them.
        if (girlInfo != null) {
            GirlInfoSaver.save(
                girlInfo,
                key,
                index,
                flag
            )
        }
    }

    override fun onError(e: Throwable) {

    }
}
