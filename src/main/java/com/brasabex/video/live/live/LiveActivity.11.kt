package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.example.config.BillingRepository
import com.example.config.AppManager
import com.example.config.AnalyticsEventLogger
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.UserIdManager
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.model.CallHistoryDaoUtils
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.view.ContextTransformation
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.onSingleClick
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveBinding
import com.tencent.bugly.crashreport.CrashReport
import app.constants.AnimTypeKeys
import app.constants.CallRecordTitles
import app.constants.CoinKeys
import app.constants.GiftSource
import app.analytics.AppInfoHolder
import app.analytics.GiftKeys
import app.analytics.LogKeys
import keyboard.KeyboardHeightListener
import org.json.JSONException
import org.json.JSONObject
import com.example.config.BlurTransformation

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {
    var binding: ActivityLiveBinding? = null
    var blurIndex = 0
    var currentData: VideoCallBean? = null
    lateinit var adapter: ChatTipAdapter
    var videoCallType: String? = null
    private var blurTimer: CountDownTimer? = null
    private var liveStartTime: Long = 0
    private val callHistoryGirlIdList = ArrayList<String>()
    private var buyPopType: Int? = null
    private var buyPopIndex: Int? = null
    private var buyPopBtnStr: String? = null
    private var buyPopNotEnoughStr: String? = null
    private var buyPopNotEnoughBtStr: String? = null
    private var buyPopBuyReason: String? = null
    private var buyPopAuthor_id: String? = null
    private var buyPopGirlIconUrl: String? = null
    private var buyPopCheckBoxStr: String? = null
    private var buyPopBuyLabelStr: String? = null
    private var buyPopBuyType: String? = null
    private var buyPopClickCallBack: ViewUtils.ClickCallBack? = null
    private var buyPopBuyCallBack: BillingRepository.BuyCallBack? = null
    private var buyPopAuthorCountry: String? = null
    /**
     * Records the call once per girlId with its length in whole seconds, and only when a duration
     * was measured: "realZego" and an unset liveStartTime both give 0 and skip saving.
     */
    private fun saveRandomMatchCallHistory() {
        val time = if (getCurrentPlayType() != "realZego") {
            val endTime = System.currentTimeMillis()
            if (liveStartTime > 0) endTime - liveStartTime else 0L
        } else 0L
        val data = currentData
        if (time > 0 && data != null) {
            // The id is added to the list before the name checks, so a girl with an empty id or
            // nickname is skipped for the rest of this activity too.
            if (callHistoryGirlIdList.contains(data.girlId)) return
            callHistoryGirlIdList.add(data.girlId)
            if (data.girlId.isNullOrEmpty() || data.nickname.isNullOrEmpty()) return
            val callHistory = Girl(data.girlId, data.nickname)
            callHistory.udid = data.girlId
            callHistory.age = data.age
            callHistory.avatar = data.avatar
            callHistory.avatarList = data.avatarList
            callHistory.type = data.userType
            // The free and sub play types are filed under the free random match title; all others
            // under the plain random match title.
            if (getCurrentPlayType() == "freeZego"
                || getCurrentPlayType() == "freeVideo"
                || getCurrentPlayType() == "subZego"
            ) {
                // Integer division truncates, e.g. 61500 ms is saved as "61".
                CallHistoryDaoUtils.insertDaoUtils(
                    callHistory,
                    CallRecordTitles.getFreeRandomMatch(),
                    (time / 1000).toString()
                )
            } else {
                CallHistoryDaoUtils.insertDaoUtils(
                    callHistory,
                    CallRecordTitles.getRandomMatch(),
                    (time / 1000).toString()
                )
            }
        }
    }

    /**
     * Keeps the arguments of the last call in the buyPop fields; nothing is shown here.
     */
    private fun saveShowBuyVipAndCoins(
        type: Int,
        index: Int,
        btnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        author_id: String,
        girlIconUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,
        buyType: String,
        clickCallBack: ViewUtils.ClickCallBack,
        buyCallBack: BillingRepository.BuyCallBack,
        author_country: String
    ) {
        buyPopType = type
        buyPopIndex = index
        buyPopBtnStr = btnStr
        buyPopNotEnoughStr = notEnoughStr
        buyPopNotEnoughBtStr = notEnoughBtStr
        buyPopBuyReason = buyReason
        buyPopAuthor_id = author_id
        buyPopGirlIconUrl = girlIconUrl
        buyPopCheckBoxStr = checkBoxStr
        buyPopBuyLabelStr = buyLabelStr
        buyPopBuyType = buyType
        buyPopClickCallBack = clickCallBack
        buyPopBuyCallBack = buyCallBack
        buyPopAuthorCountry = author_country
    }

    private fun scrollList() {
        // Only a LiveChatAdapter is counted; any other adapter gives size 0 and no scroll.
        if (binding?.liveChatList?.adapter != null) {
            var size =
                (if (binding?.liveChatList?.adapter is LiveChatAdapter) (binding?.liveChatList?.adapter as LiveChatAdapter).itemCount else 0)
            if (size > 0) {
                // The last position is itemCount - 1, e.g. 5 items scroll to index 4.
                size--
                binding?.liveChatList?.smoothScrollToPosition(size)
            }
        }
    }

    private fun sendGift(gift: GiftModel) {
        val result = presenter.sendGift(gift)
        val resultStr = if (result) "sucess" else "fail"
        // The send is logged whether or not the presenter reported success; the outcome goes into
        // the "library" field.
        AnalyticsEventLogger.logGiftSent(gift)
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.getGiftNameKey(), gift.name)
            jsonObject.put(LogKeys.getCardTypeKey(), "CARD")
            jsonObject.put(LogKeys.getStatusKey(), "OPEN")
            jsonObject.put(LogKeys.getGirlIdKey(), currentData?.girlId)
            jsonObject.put(LogKeys.getLocaleKey(), currentData?.locale)
            jsonObject.put("page_url", AppInfoHolder.getPageUrl())
            jsonObject.put("library", resultStr)
            jsonObject.put(
                "project_type",
                gift.id
            )
            // 1 when the gift is paid in coins, otherwise 0.
            val ifChargeValue = if (gift.costType == CoinKeys.getCoins()) 1 else 0
            jsonObject.put(
                "if_charge",
                ifChargeValue
            )
            val giftType = if (gift.giftSource == GiftSource.getExternalSource()) {
                GiftKeys.getSkillGift()
            } else {
                GiftKeys.getCommonGift()
            }
            jsonObject.put(
                LogKeys.getGiftTypeKey(),
                giftType
            )
            // A JSONException in any put above skips this report; the gift itself has already been
            // sent.
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun sendMsg(content: String) {
        val message = ChatItem()
        message.msgType = "text"
        message.fromId = UserIdManager.userId
        val chatModel = ChatContentModel()
        chatModel.type = "text"
        chatModel.text = content
        val gson = CommonConfig.instance.gson
        // With no Gson instance the content stays null while contentModel still carries the text.
        val json = gson?.toJson(chatModel)
        message.contentModel = chatModel
        message.content = json
        presenter?.sendMessage(message)
    }

    private fun onBlueTipBuyClick(tip: ConstraintLayout) {
        val title =
            resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv22)
        val message =
            resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv24)
        // The button text takes the coinsPerMin value, e.g. "60".
        val btnMsg = String.format(
            resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv40),
            coinsPerMin.toString()
        )
        val girlId = currentData?.girlId ?: ""
        val girlAvatar = currentData?.avatar ?: ""
        val uiFrom = resources.getString(com.example.config.R.string.Buy_Vip_And_Coins_tv28)
        val buyUiType = "free_videoCall_window"
        val buyReason = "coinsPerUnlockVideo"
        val clickCallBack = blueTipClickCallBack()
        val buyCallBack = blueTipBuyCallBack()
        val authorCountry = currentData?.locale ?: ""
        showBuyVipAndCoins(
            1,
            0,
            title,
            message,
            btnMsg,
            buyUiType,
            girlId,
            girlAvatar,
            "",
            uiFrom,
            buyReason,
            clickCallBack,
            buyCallBack,
            authorCountry
        )
    }

    private fun onBlueTipGiftClick(tip: ConstraintLayout) {
        initGiftPan()
    }

    /**
     * 显示礼物大动画，返回是否已展示
     */
    internal fun showBigGiftMp4Animation(gift: GiftModel?): Boolean {
        val giftName = gift?.name
        if (giftName.isNullOrEmpty() || !GiftImageLoader.isGiftCached(gift?.name ?: "") || isFinishing || isDestroyed) {
            return false
        }
        // Once the checks above pass this returns true, even if show throws; the exception is only
        // printed and reported.
        try {
            val dialog: GiftAnimDialog = GiftAnimDialog.newInstance(gift?.name!!)
            dialog.show(supportFragmentManager, "GiftAnimDialog showBigGiftMp4Animation")
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
        return true
    }

    private fun showBigLuckyAnimation(gift: GiftModel?): Boolean {
        val giftName = gift?.name
        if (giftName.isNullOrEmpty()) {
            return false
        }
        // Only the three lucky animation names get a dialog; any other name returns false.
        if ((gift?.name == AnimTypeKeys.getLuckyAnimOne()
                    || gift?.name == AnimTypeKeys.getLuckyAnimTwo()
                    || gift?.name == AnimTypeKeys.getLuckyAnimThree()) && !isFinishing && !isDestroyed
        ) {
            val dialog: GiftAnimDialog = GiftAnimDialog.newInstance(gift?.name!!)
            // The listener is set before show so it is in place when the dialog runs.
            dialog.setListener(GiftDialogListener(gift, this))
            try {
                dialog.show(supportFragmentManager, "GiftAnimDialog showBigLuckyAnimation")
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReport.postCatchedException(e)
            }
            return true
        }
        return false
    }

    private fun showBlur() {
        DebugLogger.debug("test_progress", "showBlur: ")
        if (currentData != null) {
            // The current girl is set before the early return, so it is updated even when the blur
            // is already shown.
            CommonConfig.instance.setCurrentGirl(currentData!!.girlId)
        }
        hideSoftInput()
        // Returns when the blur is already visible, so the click handlers and the timer below are
        // not set up again.
        if (binding?.liveBlurLayout?.visibility == View.VISIBLE) {
            return
        }
        // Hidden through post, so the change runs on a later pass of the view's message queue.
        binding?.llFreeRemainTimeTip?.post {
            binding?.llFreeRemainTimeTip?.visibility = View.GONE
        }
        binding?.liveBlurLayout?.visibility = View.VISIBLE
        var avatar: String = ""
        // Only the first avatar is blurred; with none, the local live_blur drawable is used
        // instead.
        if (currentData?.avatarList?.isNotEmpty() == true && currentData?.avatarList?.get(0) != null) {
            avatar = currentData?.avatarList?.get(0)?.url?:""
        }
        if (avatar.isEmpty()) {
            ImageLoader2.with(AppManager.appContext)
                .load(R.drawable.live_blur)
                .apply(
                    RequestOptions.bitmapTransform(
                        ContextTransformation(
                            AppManager.appContext
                        )
                    )
                )
                .into(binding?.liveBlur!!)
        } else {
            ImageLoader2.with(AppManager.appContext)
                .load(CacheKeyGlideUrl(avatar))
                .transform(
                    CenterCrop(),
                    BlurTransformation(25, 5)
                )
                .into(binding?.liveBlur!!)
            // The free and sub types keep the blur slightly see-through; other types are fully
            // opaque.
            if (videoCallType == "freeZego" || videoCallType == "subZego" || videoCallType == "freeVideo") {
                binding?.liveBlur?.alpha = 0.8f
            } else {
                binding?.liveBlur?.alpha = 1.0f
            }
        }
        binding?.liveBlurClickLayout?.let {
            onSingleClick(it) {
                buyPopGo(false)
            }
        }
        binding?.blurPrice?.text =
            " $coinsPerMin " + resources.getString(R.string.coins_min_label)
        if (currentData == null || currentData!!.blurBtnDesc.isNullOrEmpty()) {
            binding?.blurTip?.visibility = View.GONE
        } else {
            binding?.blurTip?.visibility = View.VISIBLE
            binding?.blurTip?.text =
                (if (currentData == null)  "" else currentData!!.blurBtnDesc)
        }
        binding?.freeTipLayout?.visibility = View.VISIBLE
        binding?.freeTipTv?.text =  resources.getString(R.string.activity_live_tv29)
        binding?.freeTipLayout?.let {
            // Only "freeZego" and "subZego" act on this click; both hand blurIndex to the next
            // screen and close this one.
            onSingleClick(it) { // free tip
                if (getCurrentPlayType() == "freeZego") {
                    presenter.logSkipVideo("freeVideo", null)
                    ZegoRealFreeVideoActivity.launch(this, videoCallType!!, blurIndex)
                    finish()
                } else if (getCurrentPlayType() == "subZego") {
                    val giftFreeBet = presenter?.giftListResponse?.giftFreeBet
                    HangOutGiftMatchActivity.launch(
                        this,
                        giftFreeBet,
                        currentData,
                        videoCallType!!,
                        blurIndex
                    )
                    finish()
                }
            }
        }
        // Only "freeZego" and "subZego" run a countdown; other types keep the blur without a time
        // limit.
        if (videoCallType != "freeZego" && videoCallType != "subZego") {
            return
        }
        // Cancels any earlier timer so two timers never both advance blurIndex.
        blurTimer?.cancel()
        blurTimer =
            object : CountDownTimer((currentData?.blurSec ?: 0) * 1000L, 1000) {
                // "subZego" only stops pulling the stream; "freeZego" also ends the call and shows
                // the ranking pop. Both log out of the room with "blurSec".
                override fun onFinish() {
                    if (videoCallType == "subZego") {
                        stopPullStream()
                    } else if (videoCallType == "freeZego") {
                        pauseStream()
                        stopVideoCall()
                        showFreeMatchRankingPop(true)
                    }
                    logOutRoom("blurSec")
                    showFreeFinishTipPop()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // blurIndex counts the ticks so far and is passed to the screen opened from
                    // the free tip.
                    blurIndex++
                    val remainTime = (currentData?.blurSec ?: 0) - blurIndex
                    binding?.freeTipTv?.text =  resources.getString(R.string.activity_live_tv29)
                }
            }.start()
    }

}
