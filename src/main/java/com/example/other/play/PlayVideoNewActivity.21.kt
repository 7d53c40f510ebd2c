package com.example.other.play

import app.network.ApiProvider
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.GirlList
import com.example.config.model.VideoCallBean
import com.example.config.setClickInterval
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.ActivityPlayNewBinding
import h2.KeyboardHeightListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import m9.PopupBuilder
import org.json.JSONObject
import app.constants.UiStateTypes

class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {
    internal var binding: ActivityPlayNewBinding? = null
    lateinit var adapter: ChatTipAdapter

    private var cardId: Int? = null

    private var videoCallType: String? = null

    private var videoCallGirlId = ""

    private var sourceChannel: String? = null

    private var pageUrl: String? = null

    private var fromSource: String? = null

    private var udid: String? = null

    private var isCallRechargeCountdownTipShowing = false

    // Loads other recommended girls for a busy girl and refreshes the list shown in the busy popup.
    private fun requestBusyGirls(
        activity: PlayVideoNewActivity,
        listView: RecyclerView?,
        title: TextView
    ) {
        val obs = ApiProvider.apiService.getRecommendGirlForBusy(
            activity.presenter.getAuthorId()
        )
        // The subscription is added to the activity's compositeDisposable. If that is null, the
        // subscription is not tracked.
        obs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { response: GirlList? ->
                val girList = response?.getItemList()

                // A missing or empty list leaves the popup unchanged. Nothing changes either when
                // the adapter is not a BusyPopGirlAdapter.
                if (girList != null && girList.isNotEmpty()) {
                    val oldAdapter = listView?.getAdapter() as? BusyPopGirlAdapter
                    oldAdapter?.onDestroy()
                    oldAdapter?.refreshData(response?.getItemList())
                }
            }, {
            }, {
                // RxJava never calls onComplete after onError, so onTryAnotherGirlComplete runs
                // only when the request succeeds.
                onTryAnotherGirlComplete()
            }, { disposable: Disposable -> activity.compositeDisposable?.add(disposable) }
        )
    }

    private var authorType: String? = null

    private var isTanchuang: Boolean = false

    // Shows the busy popup over the connect layout and reports that it was shown.
    private fun logBusyPopShown(
        popupWindow: PopupBuilder?,
        activity: PlayVideoNewActivity
    ) {
        // The outer catch also covers showAtLocation, including the !! on connectLayout. If
        // showing fails, the report below is skipped.
        try {
            if (popupWindow != null) {
                popupWindow.showAtLocation(
                    activity.binding?.connectLayout!!, Gravity.CENTER, 0, 0
                )
            }
            val props: JSONObject = JSONObject()
            try {
                // Mock authors are reported with the presenter's author id and all others with
                // udid. A missing value becomes "0".
                if ("mock" == activity.authorType) {
                    var chatPresenter = activity.presenter
                    var authorId = "0"
                    if (chatPresenter != null) {
                        authorId = chatPresenter.getAuthorId() ?: "0"
                    }
                    props.put("author_id_str", authorId)
                } else {
                    props.put("author_id_str", activity.udid ?: "0")
                }
                props.put("library", activity.videoCallType)
                props.put("source_channel", activity.sourceChannel)

                UiLogHandler.getInstance().reportTask(
                    SensorsLogConst.Tasks.AUTHOR_BUSY_POP,
                    props
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun updateCallRechargeCountdownTip() {
        val remainSeconds: Int = getSecondsUntilNextConsume()

        if (!shouldShowCallRechargeCountdownTip(remainSeconds)) {
            hideCallRechargeCountdownTipIfNeed()
            return
        }

        // Other UI is hidden only when the tip changes from hidden to shown, so later updates
        // while it is visible do not hide it again.
        if (!isCallRechargeCountdownTipShowing) {
            hideOtherUi(UiStateTypes.countdownTipType)
        }

        // With remainSeconds = 15, "15" is formatted into videocall_run_out_tip.
        binding?.freeRemainTimeTip?.text =
            resources.getString(R.string.videocall_run_out_tip, remainSeconds.toString())
        binding?.llFreeRemainTimeTip?.setVisibility(View.VISIBLE)
        binding?.llFreeRemainTimeTip?.postInvalidate()

        isCallRechargeCountdownTipShowing = true
    }

    private fun updateCancelGiftStatus(activity: PlayVideoNewActivity, msgEntity: ChatItem) {
        activity.hideLoading()

        // hideLoading always runs first. The chat list's adapter must be a PlayChatAdapter here,
        // or the cast throws.
        if (activity.binding?.chatList?.getAdapter() != null) {
            (activity.binding?.chatList?.adapter as PlayChatAdapter).updateCancelGiftStatus(msgEntity)
        }
    }

    // The free badge is shown only for free or subscription Zego calls.
    private fun updateFreeVisibility() {
        if (videoCallType == "freeZego" || videoCallType == "subZego") {
            binding?.isFree?.visibility = View.VISIBLE
        } else {
            binding?.isFree?.visibility = View.GONE
        }
    }

    private fun updateWhatsappFirst() {
    }

    private fun updateWhatsappSecond() {
    }

    private fun applySayHelloMsgShow(say: Boolean?, activity: PlayVideoNewActivity) {
        // A null flag is treated the same as false.
        if (say == true) {
            activity.binding?.sayHelloReplyInc?.sendHelloRootcl?.let {
                it.visibility = View.VISIBLE
            }
            activity.binding?.strategyReplyInc?.replyRootcl?.let {
                it.visibility = View.GONE
            }

            activity.binding?.chatTipRecyclerView?.visibility = View.GONE
            activity.binding?.msgTip?.visibility = View.GONE

            activity.binding?.chatLayout?.visibility = View.GONE
            activity.hideSoftInput()

            activity.binding?.sayHelloReplyInc?.sendHelloRootcl?.let {
                it.setClickInterval {
                    // The say-hello message carries pageUrl, and the strategy layout is hidden
                    // once it is sent.
                    activity.presenter?.sendSayHello(activity.pageUrl) //点击按钮发消息

                    activity.hideStrategyMsgLayout()

                }
            }
        } else {
            activity.hideStrategyMsgLayout()
        }
    }

    private fun applyStrategyMsgShow(
        strategy: Ref.ObjectRef<ChatContentModel?>,
        activity: PlayVideoNewActivity,
        say: Boolean?
    ) {

        // strategy.element must be non-null here. When the option list is empty, the say-hello
        // layout is shown instead.
        if (strategy.element!!.optionList != null && !strategy.element!!.optionList.isEmpty()) {
            activity.binding?.strategyReplyInc?.options1Tv?.let {
                // The click handlers read the option's text when clicked, so they send the text
                // assigned further down.
                it.setClickInterval {
                    val text = activity.binding?.strategyReplyInc?.options1Tv?.text.toString()
                    activity.sendMsg(text)

                    activity.hideStrategyMsgLayout()

                }
            }
            activity.binding?.strategyReplyInc?.options2Tv?.let {
                it.setClickInterval {
                    val text = activity.binding?.strategyReplyInc?.options2Tv?.text.toString()
                    activity.sendMsg(text)

                    activity.hideStrategyMsgLayout()

                }
            }

            activity.binding?.strategyReplyInc?.replyRootcl?.let {
                it.visibility = View.VISIBLE
            }
            activity.binding?.sayHelloReplyInc?.sendHelloRootcl?.let {
                it.visibility = View.GONE
            }


            activity.binding?.chatTipRecyclerView?.visibility = View.GONE
            activity.binding?.msgTip?.visibility = View.GONE

            // The fake input stays disabled while the strategy replies are shown.
            activity.binding?.editFake?.isEnabled = false

            activity.binding?.chatLayout?.visibility = View.GONE
            activity.hideSoftInput()


            if (!strategy.element?.text.isNullOrEmpty()) {
                activity.binding?.strategyReplyInc?.titleMsg.let {
                    it?.text = strategy.element!!.text
                }
            } else {
                activity.binding?.strategyReplyInc?.titleMsg.let {
                    it?.text = ""
                }
            }

            if (strategy.element!!.optionList.size > 0) {
                activity.binding?.strategyReplyInc?.options1Tv.let {
                    it?.text = strategy.element!!.optionList[0]
                }
            }

            // With a single option, options2Tv keeps whatever text it already had.
            if (strategy.element!!.optionList.size > 1) {
                activity.binding?.strategyReplyInc?.options2Tv.let {
                    it?.text = strategy.element!!.optionList[1]
                }
            }
        } else {
            activity.updateSayHelloMsgShow(say)
        }
    }

    private var isSendLogVideoCallEnd = false

    internal fun videoCall(girlId: String) {
        // A request for the girl already held in videoCallGirlId is ignored, so repeated calls for
        // the same id start no second request.
        if (videoCallGirlId == girlId) {
            return
        }

        // Cleared before every new call request.
        isSendLogVideoCallEnd = false

        CommonConfig.instance.prepareVideoCall()

        // The permission request does not block; the call request below is sent whether or not
        // permission is granted.
        if (!CommonConfig.instance.hasPermission()) {
            CommonConfig.instance.requestPermission()
        }

        // In RxJava the position of subscribeOn does not matter: the request still runs on the io
        // scheduler, and results arrive on the main thread because of observeOn.
        ApiProvider.apiService.getVideoCallGirl(
            girlId,
            isTanchuang,
            cardId,
            fromSource
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ currentBean: VideoCallBean ->
                onVideoCallBean(this, girlId, currentBean)
            }, { throwable: Throwable ->
                onVideoCallError(this, throwable)
            }, {
                onVideoCallComplete()
            }, { disposable: Disposable ->
                onVideoCallSubscribe(this, disposable)
            })
    }
}
