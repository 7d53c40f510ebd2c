/*
 * Handles confirmation of the assist dialog. It calls the assistGirl endpoint for the author on an
 * IO thread, then handles the response on the main thread. When the response code is 0, it posts
 * an "assistSuccess" chat message through the fragment's presenter and reports an analytics event.
 * Any other code does nothing, and errors are only printed.
 */
package com.example.other.chat.detail

import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ChannelInfo
import com.example.config.dialog.AssistGirlDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tracking.PageTracker
import app.network.ApiProvider

internal class AssistGirlListener(private val authorId: String, private val fragment: ChatFragment, private val assistRatio: Double) : AssistGirlDialog.AssistListener {
    override fun onAssist() {
        // The subscription's Disposable is added to the fragment's composite disposable through
        // the onSubscribe callback, so its lifetime is tied to that container.
        ApiProvider.getApi().assistGirl(authorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code == 0) {
                    val msg = ChatItem()
                    msg.msgType = "assistSuccess"
                    msg.fromId = "-1"
                    val model = ChatContentModel()
                    model.girlId = authorId
                    model.userId = ChannelInfo.getUserId()
                    val statusData = CommonConfig.getInstance().getRoomStatusData()
                    // Falls back to the bundled assist_msg string when room status data is missing
                    // or its assistMsgText is null or empty.
                    model.setText(if (statusData?.assistMsgText.isNullOrEmpty()) fragment.getString(R.string.assist_msg) else statusData?.assistMsgText)
                    model.assistRatio = assistRatio
                    model.assistHours = 24
                    val gson = CommonConfig.getInstance().getGson()
                    // If getGson returns null, content stays null while the model is still
                    // attached to the message through setContentModel.
                    val content = gson?.toJson(model)
                    msg.setContentModel(model)
                    msg.content = content
                    fragment.presenter?.sendMsgWithFlag(msg, true)

                    SensorLogReporter.logAssistance(
                        authorId,
                        fragment.girl?.locale ?: "",
                        PageTracker.currentPage()
                    )
                }
            }, { obj: Throwable -> obj.printStackTrace() }, {}
            ) { d: Disposable -> fragment.getmCompositeDisposable()?.add(d) }
    }
}
