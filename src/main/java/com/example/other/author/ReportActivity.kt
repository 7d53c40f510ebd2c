/*
 * Feedback screen where the user picks a topic in the first radio group and a contact channel in
 * the second, types a message and sends it through the report API. Sending is rate-limited by the
 * stored last-feedback time and interval. Topic buttons come from the layout or are rebuilt from a
 * question list. That list is shown from the local cache and replaced when a fresh copy arrives
 * from the network, which is also cached. A quick tap run on spaceView flips the stored
 * test-environment flag and switches the API base URL.
 */
package com.example.other.author

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.get
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.StatusBarHelper
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.base.BaseActivity
import com.example.config.singleClick
import com.example.other.R
import com.example.other.databinding.ActivityReportBinding
import app.constants.PrefKeys
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.constants.ZegoRoomMode
import im.zego.zegoexpress.constants.ZegoScenario
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.network.ApiProvider

class ReportActivity : BaseActivity() {

    private var binding: ActivityReportBinding? = null

    /**
     * Timestamps of the current run of quick taps on spaceView; index is the next free slot, and a
     * zero first slot means no run is in progress.
     */
    private var mHits = LongArray(20)
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReportBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        StatusBarHelper.setStatusBarColor(this, Color.WHITE, 0)
        StatusBarHelper.setStatusBarLightMode(this)
        initView()
    }

    /**
     * Turns a checked radio button id into the text sent to the server: layout ids map to the
     * button label or a fixed channel word, and generated buttons are looked up by their position
     * in checkGroup1. checkedRadioButtonId is -1 when nothing is checked, which ends in an empty
     * string.
     */
    private fun getCheckedMsg(checkedId:Int):String{
        return when(checkedId){
            R.id.help1, R.id.help2, R.id.help3, R.id.bug, R.id.suggestions, R.id.lost_account ->{
               binding?.checkGroup1?.findViewById<RadioButton>(checkedId)?.text.toString()
            }
            R.id.whatsapp -> "whatsapp"
            R.id.email -> "email"
            R.id.phone -> "phone"
            else ->{
                // Buttons added by updateQuestionList use their position as id
                if(checkedId >= 0 && checkedId < binding?.checkGroup1!!.childCount)
                {
                    (binding?.checkGroup1?.get(checkedId) as RadioButton).text.toString()
                }
                else
                {
                    ""
                }
            }
        }
    }
    @SuppressLint("CheckResult")
    private fun initView() {
        binding?.let { views ->
            views.back.singleClick {
                finish()
            }

            views.spaceView.setOnClickListener { onDisplaySettingButton() }
            // Only the lost-account topic gets the order-number hint; any other button, including
            // generated ones, restores the generic hint.
            views.checkGroup1.setOnCheckedChangeListener { group, checkedId ->

                if(checkedId == R.id.lost_account)
                {
                    views.edit1.hint = "Plz tell us your Google Play Order Number starting with GPA (such as GPA.xxxx-xxxx), you may find it in your email of Google Play Account"
                }
                else views.edit1.hint = "Please write your feedback here"
            }
            views.send.singleClick {
                // With an interval of, say, 60000 ms, a send 30 s after the last success is
                // refused; the time is stored only on success, so failed sends start no wait.
                if (System.currentTimeMillis() - CommonConfig.getInstance()
                        .lastFeedbackTime() < CommonConfig.getInstance()
                        .feedbackInterval()
                ) {
                    ToastUtils.showToast("Sending feedback too frequently~")
                    return@singleClick
                }
                // Checks run in order, empty first and then under 10 characters, so a 9-character
                // message gets the length warning; null text reaches the elvis branch and gets the
                // same toast as empty input.
                views.edit1.text?.toString()?.let { msg ->
                    if (msg.isEmpty()) {
                        ToastUtils.showToast("Please input your feedback~")
                        return@singleClick
                    }
                    if (msg.length < 10) {
                        ToastUtils.showToast("Enter at least 10 characters in feedback")
                        return@singleClick
                    }
                    val checkedId1 = views.checkGroup1.checkedRadioButtonId
                    val checkedId2 = views.checkGroup2.checkedRadioButtonId
                    val checkedMsg1 = getCheckedMsg(checkedId1)
                    val checkedMsg2 = getCheckedMsg(checkedId2)
                    // The arguments are the topic text, the message, the channel text and the
                    // second edit field's text; the request runs on the io scheduler and the
                    // toasts and finish run on the main thread.
                    ApiProvider.getApi().report(checkedMsg1, msg,checkedMsg2,views.edit2.text.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            CommonConfig.getInstance()
                                .setLastFeedbackTime(System.currentTimeMillis())
                            ToastUtils.showToast("Thanks!")
                            finish()
                        }, {
                            ToastUtils.showToast("Submit feedback failed, please try again")
                        })
                } ?: ToastUtils.showToast("Please input your feedback~")

            }
        }

        // Fetches the topics for this user; the onSubscribe callback adds the disposable to
        // compositeDisposable, and a received list is cached under questionListKey before it
        // replaces the buttons.
        ApiProvider.getApi().getQuestionList(ChannelInfo.userId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({model ->
                model.itemList.let {
                    MmkvPreferences.getDefault()
                        .putList(PrefKeys.AdKeysHolder.questionListKey(), it)
                    updateQuestionList(it)
                }
            }, {
              // On error the cached or layout buttons stay as they are.
              it.printStackTrace()
            }, {

            }, { d -> compositeDisposable?.add(d) })
        // Runs right after the request is issued, so cached topics usually appear first and the
        // network reply rebuilds the group again.
        MmkvPreferences.getDefault()
            .getList(PrefKeys.AdKeysHolder.questionListKey(),String::class.java)?.let {  updateQuestionList(it) }
    }

    // Twenty taps, each within 500 ms of the previous one, toggle the test environment
    private fun onDisplaySettingButton() {
        val now = System.currentTimeMillis()
        // Slot 0 is zero, so this tap starts a new run.
        if (mHits[0] == 0L) {
            mHits[0] = now
            index = 1
        } else if (now - mHits[index - 1] <= 500) {
            mHits[index] = now
            index++

            if (index == 20) {
                // Clearing the array makes the next tap start a fresh run through the first
                // branch, which also resets index.
                mHits = LongArray(20)
                val prefs = MmkvPreferences.getDefault()
                // env holds the old value, so true means the test environment was on and is now
                // being switched off.
                val env = prefs.getBoolean(PrefKeys.EnvKeys.testEnvKey(), false)
                prefs.putBoolean(PrefKeys.EnvKeys.testEnvKey(), !env)
                if (env) {
                    ToastUtils.showToast("Close the test environment")
                    ApiProvider.switchBaseUrl(ApiProvider.releaseBaseUrl())
                } else {
                    ToastUtils.showToast("Open the test environment")
                    ApiProvider.switchBaseUrl(ApiProvider.testBaseUrl())
                }
            }
        } else {
            mHits = LongArray(20)
            mHits[0] = now
            index = 1
        }
    }

    private fun uploadZegoLog() {
        ZegoExpressEngine.setRoomMode(ZegoRoomMode.MULTI_ROOM)
        ZegoExpressEngine.createEngine(
            CommonConfig.getInstance().getAppId(),
            CommonConfig.getInstance().getAppSign(), false,
            ZegoScenario.GENERAL, application, null
        ).uploadLog()
    }


    /**
     * Rebuilds checkGroup1 with each button's list position as its id, so getCheckedMsg can map
     * the id back by index; an empty list keeps the current buttons.
     */
    fun updateQuestionList(list: List<String>) {
        if (list.isNotEmpty()) {
            binding?.checkGroup1?.removeAllViews()
            for ((index, question) in list.withIndex()) {
                val button = RadioButton(ContextThemeWrapper(this, com.example.config.R.style.CheckBox))
                val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                button.id = index
                button.layoutParams = layoutParams
                button.text = question
                button.setTextColor(Color.BLACK)
                // Checking the first button before addView lets the RadioGroup take it as its
                // checked id when it is added.
                button.isChecked = index == 0
                binding?.checkGroup1?.addView(button)
            }
        }
    }
}
