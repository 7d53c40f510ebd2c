package com.brasabex.video.live.live

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.example.coin.ui.add.AddVipActivity
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.GiftImageLoader
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.ThreadUtil
import com.example.config.UserIdManager
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.other.call.GirlHistoryActivity
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveBinding
import keyboard.KeyboardHeightListener
import im.zego.zegoexpress.ZegoExpressEngine
import app.gift.AnimationUserInfo
import app.gift.GiftAnimQueue
import app.gift.GiftCommand
import app.gift.GiftInfo2
import app.constants.EntryChannelKeys
import app.constants.GiftTypeKeys
import app.constants.PrefKeys
import app.analytics.ItemTypes
import app.analytics.UserSession

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

  companion object {
    val TAG: String = "LiveActivity"

    // 上一次游戏动画展示的时间
    var gameAnimateLastShowTm: Long = 0L

    /**
     * 30 * 1000 = 30000 ms. Together with the last-shown time it lives in the companion, so it is
     * shared by every LiveActivity instance.
     */
    val gameAnimateShowMinInterval: Long = 30 * 1000L
  }

  var binding: ActivityLiveBinding? = null
  lateinit var adapter: ChatTipAdapter
  private var currentData: VideoCallBean? = null
  private var engine: ZegoExpressEngine? = null
  private var commonTimer: CountDownTimer? = null
  private var consumeTimer: CountDownTimer? = null
  private var timeCountTimer: CountDownTimer? = null
  private var startLeaveTimer: CountDownTimer? = null
  private var startBlurTimer: CountDownTimer? = null
  private var hungOutTimer: CountDownTimer? = null // 挂断显示相关

  /**
   * The id starts empty, so stopPullStream skips the engine call until an id is assigned.
   */
  private var pullStreamId: String? = ""
  private var hasStop: Boolean = false // 当弹出聊天历史页面时，为true
  private var giftAnimator: GiftAnimQueue = GiftAnimQueue()
  private var HISTORY_RESULT = 0

  // 加载页面显示的时候的时候匹配到的次数
  private var loadingShowCount = 0

  private var videoCallType: String? = null

  private var isShowedSpecialPop = false


  fun showSmallGiftAnimation(giftModel: GiftModel) {
    // Animations are not queued for an activity that is already destroyed.
    if (isDestroyed){
      return
    }

    val giftInfo = GiftInfo2(
        giftId = giftModel.id.toString(),
        name = giftModel.name,
        avatar = giftModel.imageUrl,
        exp = giftModel.giftNum,
        strongExp = giftModel.giftType == GiftTypeKeys.getNewLuckyType()
    )
    giftInfo.level = GiftImageLoader.getDrawableResId(giftInfo.avatar)

    //收到现在直播间的礼物动效
    val sender = AnimationUserInfo(
        userId = UserIdManager.getUserId(),
        roleId = currentData?.girlId,
        uId = CommonConfig.getInstance().getUid(),
        name = currentData?.nickname,
        headImg = CommonConfig.getInstance().getAvatar() ?: "",
        nobleName = "",
        nobleLevel = 0,
        giftCount = 0,
        outFitId = CommonConfig.getInstance().getRoomStatusData()?.avatarFrameOutfitId
    )

    val giftCommand = GiftCommand()
    giftCommand.info = giftInfo
    giftCommand.sender = sender

    giftAnimator.enqueue(giftCommand)
  }

  /**
   * 展示特别弹框
   */
  private fun showSpecialPop(): Boolean {

    // The flag is set on the first call whatever happens next, so the buy countdown and first-open
    // checks run at most once per activity; later calls go straight to the rebuy check.
    if (!isShowedSpecialPop) {
      isShowedSpecialPop = true

      if (CommonConfig.getInstance().getBuyCountDownInfo() != null) {
        openBuyCountDown2(
            from = EntryChannelKeys.getVideoChat(),
            page = UserSession.getCountDownPage()
        )
        return true
      }

      // A stored value of 0 means no first-open time was ever saved. Only the config flag is set
      // here, yet true is still returned, so callers treat it as a pop having been handled.
      val firstOpen = MmkvPreferences.getInstances().getLong(PrefKeys.getFirstOpenKey(), 0)
      if (firstOpen == 0L) {
        CommonConfig.getInstance().setFirstSpecialPop(true)
        return true
      }
    }


    // Reached on every call after the first, and on the first call when neither earlier branch
    // returned, so the rebuy pop can appear repeatedly.
    val findRebuySku = PayUtils.findRebuySku()

    if (findRebuySku != null) {

      ViewUtils.showRebuySkuPop(
          this,
          findRebuySku,
          EntryChannelKeys.getVideoChat(),
          videoCallType,
          currentData?.girlId ?: "",
          CommonConfig.getInstance().getRebuyPopConfig()
      ) {
      }
      return true
    }

    return false
  }

  private fun showStartAlertBuyPop(activity: LiveActivity) {
    activity.showBuyPop("coinsPerVideoCall", 1, true, true)
  }

  private fun showVipBuyPop(privilegeType: String) {
    SensorLogReporter.setSecondPageName(UserSession.getVipSecondPage())
    SensorLogReporter.setFirstPageName(UserSession.getVipFirstPage())
    val intent = Intent(this, AddVipActivity::class.java)
    intent.putExtra("PARAMS_ARG2", privilegeType)
    startActivity(intent)
  }


  /**
   * 设置倒计时前先取消之前的倒计时
   */
  private fun startBlurTimer(countDownInterval: Long, callback: () -> Unit) {
    // The previous timer is cancelled first so only one blur countdown is ever pending.
    startBlurTimer?.cancel()
    startBlurTimer = BlurCountDownTimer(countDownInterval, callback)
    startBlurTimer?.start()
  }

  private fun startHuntOutTimer() {
    hungOutTimer?.cancel()
    // A value of 0 or less shows the hang-up views at once; otherwise, for example, 5 seconds
    // gives a 5000 ms timer ticking every 1000 ms.
    if (CommonConfig.getInstance().getHangUpShowSeconds()>0){
      hungOutTimer = object : CountDownTimer(
          CommonConfig.getInstance().getHangUpShowSeconds() * 1000L, 1000
      ) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
          // The views are shown through runOnMainThread because they are touched from the timer's
          // onFinish.
          ThreadUtil.runOnMainThread {
            showHungOutViews(this@LiveActivity)
          }
        }
      }
      hungOutTimer?.start()
    }else{
      binding?.loadingHungOut?.visibility = View.VISIBLE
      binding?.loadingHungOut?.requestLayout()
      binding?.liveHungOut?.visibility = View.VISIBLE
    }

  }

  private fun showHungOutViews(activity: LiveActivity) {
    activity.binding?.loadingHungOut?.visibility = View.VISIBLE
    activity.binding?.liveHungOut?.visibility = View.VISIBLE
    activity.binding?.loadingHungOut?.requestLayout()
  }

  /**
   * 根据播放类型决定离开倒计时的时长
   */
  private fun startLeaveTimer() {

    startLeaveTimer?.cancel()

    // Zego play types wait 30000 ms before leaving, and every other type waits 15000 ms.
    val time = when (currentPlayType) {
      "freeZego", "payZego", "subZego" -> {
        30 * 1000L
      }

      else -> {
        15 * 1000L
      }
    }

    startLeaveTimer = LeaveCountDownTimer(time, this)
    startLeaveTimer?.start()
  }

  private fun startLoadReal() {
    DebugLogger.debug(TAG, "startLoadReal")
    val valueVideoCallBean = getPresenter()?.getVideoCallBean()
    // A null bean from the presenter leaves currentData unchanged and starts no leave timer.
    valueVideoCallBean?.let {
      currentData = valueVideoCallBean
      ThreadUtil.runOnMainThread {
        showLoading2(valueVideoCallBean)
      }
      startLeaveTimer()
    }

  }

  /**
   * 设置倒计时前先取消之前的倒计时
   */
  private fun startTimer(countDownInterval: Long, callback: () -> Unit) {
    cancelCommonTimer()
    commonTimer = CommonCountDownTimer(countDownInterval, callback)
    commonTimer?.start()
  }

  /**
   * 停止拉流
   */
  private fun stopPullStream() {
    DebugLogger.debug(TAG, "stopPullStream")
    // This is false for both null and empty, so the engine is only asked to stop a named stream.
    if (pullStreamId?.isNotEmpty() == true) {
      engine?.stopPlayingStream(pullStreamId)
    }
    // Free and sub calls get the blur layer fully opaque again once the stream stops; other types
    // keep their current alpha.
    when (videoCallType) {
      "freeZego", "subZego" -> {
        binding?.liveBlur?.alpha = 1f
      }

      else -> {}
    }
  }

  // app切换到后台时
  private fun toAppBackground() {
    // Billing timers are cancelled after the call-end log, and the match history is saved before
    // finish.
    stopVideoCall()
    logOutRoom(currentData?.roomInfo?.roomId)
    logVideoCallEnd(ItemTypes.getTypeZero())
    consumeTimer?.cancel()
    timeCountTimer?.cancel()
    saveRandomMatchCallHistory()
    finish()
  }

  private fun toHistory() {
    // This is set before the history page opens, matching the field's rule that it is true while
    // chat history is shown.
    hasStop = true
    val intent = Intent(this, GirlHistoryActivity::class.java)
    val bundle = Bundle()
    bundle.putSerializable(
        "column-count",
        presenter!!.getHistoryData()
    )
    intent.putExtras(bundle)
    startActivityForResult(intent, HISTORY_RESULT)
    realExit()
  }


  override fun updateCancelGiftStauts(msg: ChatItem) {
    ThreadUtil.runOnMainThread {
      hideLoading()
      if (binding?.liveChatList != null && binding?.liveChatList?.adapter != null) {
        (binding?.liveChatList?.adapter as LiveChatAdapter).updateCancelGiftStatus(msg)
      }
    }
  }


  private fun updateFreeVisibility() {
    // The free badge is shown only for free and sub calls.
    if (videoCallType == "freeZego" || videoCallType == "subZego") {
      binding?.isFree?.visibility = View.VISIBLE
    } else {
      binding?.isFree?.visibility = View.GONE
    }
  }

  /**
   * 展示打招呼回复面板，并隐藏策略回复和输入相关的控件
   */
  private fun showSayHelloMsgLayout(sayHello: Boolean?) {
    if (sayHello == true) {
      binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility = View.VISIBLE
      binding?.strategyReplyInc?.replyRootcl?.visibility = View.GONE
      binding?.chatTipRecyclerView?.visibility = View.GONE
      binding?.msgTip?.visibility = View.GONE
      binding?.editFake?.visibility = View.GONE
      binding?.chatLayout?.visibility = View.GONE
      hideSoftInput()
      return
    }
    hideStrategyMsgLayout()
  }

  /**
   * 有可选项时展示策略回复面板，否则交给打招呼面板处理
   */
  private fun showStrategyMsgLayout(model: ChatContentModel, sayHello: Boolean?) {
    if (!model.optionList.isNullOrEmpty()) {
      binding?.strategyReplyInc?.options1Tv?.singleClick {
        sendMsg(binding?.strategyReplyInc?.options1Tv?.text.toString())
        hideStrategyMsgLayout()
      }
      binding?.strategyReplyInc?.options2Tv?.singleClick {
        sendMsg(binding?.strategyReplyInc?.options2Tv?.text.toString())
        hideStrategyMsgLayout()
      }
      binding?.strategyReplyInc?.replyRootcl?.visibility = View.VISIBLE
      binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility = View.GONE
      binding?.chatTipRecyclerView?.visibility = View.GONE
      binding?.msgTip?.visibility = View.GONE
      binding?.editFake?.visibility = View.GONE
      binding?.chatLayout?.visibility = View.GONE
      hideSoftInput()
      // A missing text clears the title so an earlier message is not left showing.
      if (!model.text.isNullOrEmpty()) {
        binding?.strategyReplyInc?.titleMsg?.text = model.text
      } else {
        binding?.strategyReplyInc?.titleMsg?.text = ""
      }
      // At most two options are shown; any further entries are ignored.
      if (model.optionList.size > 0) {
        binding?.strategyReplyInc?.options1Tv?.text = model.optionList[0]
      }
      if (model.optionList.size > 1) {
        binding?.strategyReplyInc?.options2Tv?.text = model.optionList[1]
      }
      return
    }
    updateSayHelloMsgShow(sayHello)
  }

  override fun addMatchCountedTime() {
    loadingShowCount++
  }


}
