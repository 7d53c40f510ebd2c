/*
 * Handles the user's confirmation in the assist dialog by calling the assist API for the chosen
 * girl, then updating the owning fragment on success. A success lowers the fragment's remaining
 * count and shows it. It builds an "assistSuccess" chat item whose content is the JSON of a
 * ChatContentModel, sends it through the fragment, marks the row as assisted and logs the event.
 * The subscription is added to the fragment's composite disposable; errors are only printed.
 */
package com.example.other.assistGirl

import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ChannelInfo
import com.example.config.dialog.AssistGirlDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import tracking.PageTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.network.ApiProvider

class AssistConfirmListener(
    private val girl: Girl,
    private val fragment: AssistGirlFragment,
    private val sourceGirl: Girl,
    private val position: Int
) : AssistGirlDialog.AssistListener {
    override fun onAssist() {
        ApiProvider.getApi().assistGirl(girl.authorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (data.code == 0) {
                    // The local count drops at once, so the next `assistGirl` check uses the new
                    // value without waiting for a reload.
                    fragment.left--
                    fragment.binding?.remainingCount?.text = fragment.left.toString()
                    val item = ChatItem().apply {
                        msgType = "assistSuccess"
                        fromId = "-1"
                    }
                    val assistLastTime = CommonConfig.getInstance().getRoomStatusData()

                    val contentModel = ChatContentModel().apply {
                        girlId = sourceGirl.authorId
                        userId = ChannelInfo.getUserId()
                        // A null or empty configured text falls back to the `assist_msg` string
                        // resource.
                        text = assistLastTime?.assistMsgText.let { text ->
                            if (text.isNullOrEmpty()) {
                                fragment.getString(R.string.assist_msg) // 默认值
                            } else {
                                assistLastTime?.assistMsgText
                            }
                        }
                        assistRatio = fragment.ratio
                        assistHours = 24
                    }
                    // If no Gson instance is returned, `json` is null and `sendAssistMsg` sends an
                    // empty string as content.
                    val json = CommonConfig.getInstance().getGson()?.toJson(contentModel)
                    item.setContentModel(contentModel)
                    item.content = json
                    // The message is sent only when the source girl has an author id.
                    sourceGirl.authorId?.let {
                        fragment.sendAssistMsg(item, it)
                    }
                    // The row at `position` is redrawn with the assisted flag set.
                    sourceGirl.isAssisted = true
                    fragment.adapter?.setData(position, sourceGirl)

                    SensorLogReporter.logAssistance(
                        sourceGirl.authorId ?: "",
                        sourceGirl.locale ?: "",
                        PageTracker.currentPage()
                    )
                }
            }, { e ->
                e.printStackTrace()
            }, { }, { disposable ->
                fragment.compositeDisposable?.add(disposable)
            })
    }
}
