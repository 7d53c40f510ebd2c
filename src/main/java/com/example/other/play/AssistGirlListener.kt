package com.example.other.play

import app.network.ApiProvider
import com.example.config.ChannelInfo
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.dialog.AssistGirlDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tracking.PageTracker

/**
 * The user assists the girl of the call (the assist dialog's confirm): once the server takes it,
 * an "assist" message goes into the call's chat with the ratio she earns extra.
 */
class AssistGirlListener(
    private val girlId: String,
    private val activity: PlayVideoNewActivity,
    private val ratio: Double
) : AssistGirlDialog.AssistListener {

    override fun onAssist() {
        val disposable = ApiProvider.getApi().assistGirl(girlId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code != 0) {
                    ToastUtils.showToast(response.msg ?: "")
                    return@subscribe
                }
                val item = ChatItem().apply {
                    msgType = "assistSuccess"
                    fromId = "-1"
                }
                val configured = CommonConfig.getInstance().getRoomStatusData()?.assistMsgText
                val content = ChatContentModel().apply {
                    this.girlId = this@AssistGirlListener.girlId
                    userId = ChannelInfo.getUserId()
                    text = if (configured.isNullOrEmpty()) activity.getString(R.string.assist_msg) else configured
                    assistRatio = ratio
                    assistHours = 24
                }
                item.setContentModel(content)
                item.content = CommonConfig.getInstance().getGson()?.toJson(content) ?: ""
                if (!activity.isFinishing) {
                    activity.presenter.sendCustomMessage(item)
                }
                SensorLogReporter.logAssistance(girlId, activity.girl?.locale ?: "", PageTracker.currentPage())
            }, { e ->
                e.printStackTrace()
                ToastUtils.showToast(e.message ?: "")
            })
        activity.compositeDisposable?.add(disposable)
    }
}
