package com.example.other.pkcall

import android.os.Bundle
import android.view.View
import app.analytics.FeatureKeys
import app.constants.AnimTypeKeys
import app.constants.ContextProvider
import app.constants.EventKeys
import app.constants.LiveMessageKeys
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.KeyboardHelper
import com.example.config.R
import com.example.config.TextHelper
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.GiftImageLoader
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.model.CommonResponse
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.GiftMessage
import com.example.config.model.liveroom.LiveMessage
import com.example.config.model.liveroom.TextMessage
import com.example.config.model.liveroom.UserInfo
import com.example.config.model.threesome.ThreesomeJoinedResult
import com.tencent.bugly.crashreport.CrashReport
import keyboard.KeyboardHeightListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PKCallFragment : BaseViewPagerFragment(), KeyboardHeightListener {

    private var roomId: String? = null
    private var tCallId: String? = null

    private var threesomeJoinedResult: ThreesomeJoinedResult? = null

    // 发送文字消息时@的女郎
    private var selectedGirl: UserInfo? = null
    var giftPanDialog: GiftPanDialog2? = null
    private var currentToGiftUserInfo: UserInfo? = null

    companion object {
        val ARG_ROOMID = app.constants.ArgKeys.roomId
        val ARG_STREAMID = app.constants.ArgKeys.streamId
        val ARG_TCALLID = app.constants.ArgKeys.tCallId
        val ARG_USERUDID = app.constants.ArgKeys.userUdid
        val ARG_AVATAR1 = app.constants.ArgKeys.avatar1
        val ARG_AVATAR2 = app.constants.ArgKeys.avatar2

        val ARG_1V1_REMAIN_TIME = app.constants.ArgKeys.remainTime

        /**
         * The bundle is used as arguments unchanged; the ARG_ keys above name its entries.
         */
        fun newInstance(bundle: Bundle): PKCallFragment {
            val fragment = PKCallFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun sendMsg() {
        // The filter sees a lowercased copy, but the text actually sent is rebuilt from the input
        // with its original case, only trimmed.
        var msg = binding?.inputMsg?.text.toString().trim()
        msg = msg.lowercase()
        if (!TextHelper.isClean(msg)) {
            ToastUtils.showToast("Contains illegal vocabulary.")
            return
        }
        val textMessage = binding?.inputMsg?.text?.toString()?.let { TextMessage(0, it.trim()) }
        // 发送消息流程：1.组装消息对象 2.调用发送消息接口 3.成功后展示本地消息
        //第1步 组装消息对象
        val textMessageTemp = CommonConfig.AccountManager.getInstance().getGson()?.toJson(textMessage)
        val message = LiveMessage()
        message.messageType = LiveMessageKeys.text
        if (threesomeJoinedResult?.userInfo != null) {
            // This is the same UserInfo object held by threesomeJoinedResult, so the nickname set
            // below also changes it there.
            message.senderInfo = threesomeJoinedResult?.userInfo
            message.senderInfo?.nickname =
                CommonConfig.AccountManager.getInstance().getUserNickname()
        } else {
            message.senderInfo = UserInfo()
            message.senderInfo?.udid =
                UserIdManager.userId
            message.senderInfo?.nickname =
                CommonConfig.AccountManager.getInstance().getUserNickname()
            message.senderInfo?.avatar =
                CommonConfig.AccountManager.getInstance().getUserAvatar()
        }
        // The @ target travels with the message and is reset after sending.
        message.atUserInfo = selectedGirl
        message.textMessage = textMessage
        //第2步 调用发送消息接口
        if (textMessageTemp != null) {
            // Local copies let the nullable vars smart-cast; either being null skips the request
            // silently, yet the input is still cleared below.
            val roomId = this.roomId
            val tCallId = this.tCallId
            if (roomId != null && tCallId != null) {
                ApiProvider.getApi().threesomeSendMsg(
                    tCallId, roomId,
                    CommonConfig.AccountManager.getInstance().getUserNickname(), selectedGirl?.udid ?: "",
                    LiveMessageKeys.text, textMessageTemp
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: CommonResponse ->
                        if (result.code == 0) {
                            // The local copy is shown only after the server returns code 0; a
                            // nonzero code shows the server's msg instead.
                            insertMsg(message, true)
                        } else {
                            result.msg?.let { ToastUtils.showToast(it) }
                        }
                    }) { throwable: Throwable? ->

                    }
            }
        } else {
            ToastUtils.showToast("empty msg")
        }
        // 清空输入框
        binding?.inputMsg?.setText("")
        binding?.tvGirlSelect?.visibility = View.GONE
        selectedGirl = null
    }

    /**
     * The Disposable from subscribe is not kept, hence the suppression.
     */
    @SuppressWarnings("CheckResult")
    private fun sendGift(gift: GiftModel, sourceChannel: String) {
        val giftMessage = GiftMessage()
        giftMessage.giftId = gift.id.toInt()
        giftMessage.giftName = gift.name
        giftMessage.coins = gift.coins
        giftMessage.giftNum = 1
        giftMessage.costType = gift.costType
        // giftNum is fixed at 1, so totalCoins equals coins, e.g. 99 × 1 = 99.
        giftMessage.totalCoins = giftMessage.coins * giftMessage.giftNum
        // 礼物消息转 json
        val giftMessageTemp =
            CommonConfig.AccountManager.getInstance().getGson()?.toJson(giftMessage)
        // 构建消息对象
        val message = LiveMessage()
        message.messageType = LiveMessageKeys.gift
        if (threesomeJoinedResult?.userInfo != null) {
            // Unlike sendMsg, the joined UserInfo is used as is, without replacing its nickname.
            message.senderInfo = threesomeJoinedResult?.userInfo
        } else {
            message.senderInfo = UserInfo()
            message.senderInfo?.udid = UserIdManager.userId
            message.senderInfo?.nickname =
                CommonConfig.AccountManager.getInstance().getUserNickname()
            message.senderInfo?.avatar =
                CommonConfig.AccountManager.getInstance().getUserAvatar()
        }
        message.giftMessage = giftMessage
        message.receiverInfo = currentToGiftUserInfo

        val roomId = this.roomId
        val tCallId = this.tCallId
        if (giftMessageTemp != null && roomId != null && tCallId != null) {
            ApiProvider.getApi().threesomeSendMsg(
                tCallId, roomId,
                CommonConfig.AccountManager.getInstance().getUserNickname(), currentToGiftUserInfo?.udid ?: "",
                LiveMessageKeys.gift, giftMessageTemp
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ commonResponse: CommonResponse ->
                    if (commonResponse.code == 0) {
                        consumeLogModel.source_channel = EventKeys.threesomeCallGift
                        // num records one gift's coins, which matches totalCoins only while
                        // giftNum stays 1.
                        consumeLogModel.num = gift.coins

                        SensorLogReporter.reportConsume(consumeLogModel)

                        // 展示礼物动画
                        showGiftAnimation(message)
                        // 展示礼物消息
                        insertMsg(message, true)
                    } else {
                        commonResponse.msg?.let { ToastUtils.showToast(it) }
                    }
                })
                { }
        }

        // 埋点 发送礼物
        val receiver = currentToGiftUserInfo
        // The gift event is logged on every call, even when the request was skipped or later
        // fails.
        SensorLogReporter.logGiftDuringThreesome(
            receiver?.udid ?: "",
            receiver?.country ?: "",
            gift.name ?: "",
            sourceChannel
        )

        // message.receiverInfo was already set, so clearing this does not change what the success
        // handler shows.
        currentToGiftUserInfo = null
    }

    fun showGiftPanDialog(userInfo: UserInfo? = null) {
        // A null userInfo means no chosen recipient, which selects the generic panel text below.
        currentToGiftUserInfo = userInfo
        activity?.let {
            KeyboardHelper.hideKeyboard(it)
        }
        // 初始化礼物面板
        giftPanDialog = GiftPanDialog2.newInstance(
            ContextProvider.giftPanelType()
        )

        giftPanDialog?.cgName = userInfo?.nickname
        giftPanDialog?.cgAvatar = userInfo?.avatar

        giftPanDialog?.giftClickListener = object : GiftLiveAdapter.GiftClickListener {
            /**
             * 礼物点击处理逻辑
             */
            override fun onGiftSelected(gift: GiftModel) {
                checkAvailableNumSendGift(gift, FeatureKeys.giftPanel, true)
                // The panel closes right after the gift is handed to checkAvailableNumSendGift.
                giftPanDialog?.dismissAllowingStateLoss()
            }
        }

        if (userInfo != null) {
            giftPanDialog?.sendToGirlText =
                String.format(
                    resources.getString(R.string.popu_gift_pan_tv3),
                    userInfo.nickname
                )
        } else {
            giftPanDialog?.sendToGirlText =
                resources.getString(R.string.popu_gift_pan_tv1)
        }

        giftPanDialog?.updateCoins("")
        giftPanDialog?.show(
            childFragmentManager,
            "GiftPanDialog2 PKCallFragment"
        )
    }

    /**
     * 展示礼物动画
     */
    private fun showGiftAnimation(message: LiveMessage) {
        if (message.messageType == LiveMessageKeys.gift) {
            val giftMessage =
                message.giftMessage
            if (giftMessage != null) {
                val giftModel: GiftModel? =
                    giftMessage.giftName?.let {
                        // Copies the gift by name; an unknown name yields null and no animation.
                        GiftImageLoader.copyGiftByName(it)
                    }

                giftModel?.realLuckyGiftIds = giftMessage.realLuckyGiftIds
                // A missing count defaults to 1.
                giftModel?.giftNum = message.giftMessage?.giftNum ?: 1
                giftModel?.let {
                    showBigGiftMp4Animation(it)
                }
            }
        }
    }

    /**
     * 播放大礼物 mp4 动画
     */
    internal fun showBigGiftMp4Animation(giftModel: GiftModel?): Boolean {
        // Plays only for a non-empty name whose animation is already cached; otherwise returns
        // false and nothing is shown.
        if (giftModel?.name?.isNotEmpty() == true && GiftImageLoader.isGiftCached(giftModel.name ?: "")) {
            // Comparing with false also fails when activity is null, i.e. the fragment is
            // detached.
            if (this.activity?.isFinishing == false && this.activity?.isDestroyed == false) {
                try {
                    val giftAnimDialog = GiftAnimDialog.newInstance(
                        giftModel.name!!
                    )
                    giftAnimDialog.show(childFragmentManager, "GiftAnimDialog showBigGiftMp4Animation")
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashReport.postCatchedException(e)
                }
                // Returns true even if show threw, since the exception is only reported.
                return true
            }
        }
        return false
    }

    /**
     * 播放大 Lucky 礼物动画
     */
    private fun showBigLuckyAnimation(message: LiveMessage, giftModel: GiftModel?): Boolean {
        // Only the three big lucky gift names qualify.
        if (giftModel?.name?.isNotEmpty() == true &&
            (giftModel.name == AnimTypeKeys.firstBigLuckyGiftName() || giftModel.name == AnimTypeKeys.secondBigLuckyGiftName() ||
                    giftModel.name == AnimTypeKeys.thirdBigLuckyGiftName())
        ) {
            // Lucky 礼物气泡，大lucky礼物
            if (this.activity?.isFinishing == false && this.activity?.isDestroyed == false) {
                val giftAnimDialog = GiftAnimDialog.newInstance(
                    giftModel.name!!
                )
                // The listener receives the gift, the message and this fragment.
                giftAnimDialog.listener = GiftAnimListener(
                    giftModel,
                    message, this
                )
                try {
                    giftAnimDialog.show(childFragmentManager, "GiftAnimDialog showBigLuckyAnimation")
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashReport.postCatchedException(e)
                }
                return true
            }
        }
        return false
    }
}
