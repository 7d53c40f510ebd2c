package com.example.other.pkcall

import app.analytics.ItemTypes
import android.os.Bundle
import android.view.View
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.model.Girl
import com.example.config.model.liveroom.UserInfo
import com.example.config.view.BuyEasyPopupNew
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.BackgroundModes
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoPublisherConfig
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider

class PKCallFragment : BaseViewPagerFragment(), KeyboardHeightListener {

  private var streamId: String? = null
  private val TAG = "PKCallFragment"
  private var isRelease = false

  var followModule: FollowModule? = null

  var keyboardHeightProvider: KeyboardHeightProvider? = null
  var xHeight = 0

  var hasPermission: Boolean = false
  var eventHandler: IZegoEventHandler? = null

  override fun onResume() {
    super.onResume()
    binding?.tvCoinNum?.text = "${CommonConfig.AccountManager.getInstance().getCoinNum()}"
    keyboardHeightProvider?.setKeyboardHeightListener(this)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    permissionCheck()
    initSDK()
    initData()
    initView()

    // Room login and camera preview run before publishing, and publishing is skipped when streamId
    // is null.
    loginRoom()
    previewUserCamera()
    streamId?.let { pushStream(it) }
  }

  /**
   * The keyboard height provider only starts once the window has focus.
   */
  fun onWindowFocusChanged(hasFocus: Boolean) {
    if (hasFocus) {
      keyboardHeightProvider?.start()
    }
  }

  fun pullStream(streamId: String, roomId: String, roleType: String) {
    DebugLogger.info(TAG, "pull StreamId:$streamId")
    val playView: ZegoCanvas
    // Only "g1" selects the first girl view. Any other roleType, including unknown ones, plays
    // into the second view.
    if (roleType == "g1") {
      playView = ZegoCanvas(binding?.textureGirl1!!)
      binding?.tvConnectStatusGirl1?.visibility = View.VISIBLE
    } else {
      playView = ZegoCanvas(binding?.textureGirl2!!)
      binding?.tvConnectStatusGirl2?.visibility = View.VISIBLE
    }
    playView.viewMode = ZegoViewMode.ASPECT_FILL
    val config = ZegoPlayerConfig()
    config.roomID = roomId
    // zegoVideoStreamType is lateinit and must be assigned before this call, or the next line
    // throws UninitializedPropertyAccessException.
    engine?.startPlayingStream(streamId, playView, config)
    // Important: Choose whether to play the first level bitrate or the second level bitrate
    engine?.setPlayStreamVideoType(streamId, zegoVideoStreamType)
    // Speaker and microphone are both unmuted once playback starts.
    engine?.muteSpeaker(false)
    engine?.muteMicrophone(false)
  }

  fun pushStream(streamId: String) {
    // An empty id publishes nothing and only shows a debug toast.
    if (streamId.isEmpty()) {
      ToastUtils.showIfDebug("push StreamId is empty")
      return
    }
    val config = ZegoPublisherConfig()
    // The publish room comes from the account, not from the roomId passed to pullStream.
    config.roomID = CommonConfig.AccountManager.getInstance().getRoomId()
    engine?.startPublishingStream(streamId, config, ZegoPublishChannel.MAIN)
    ToastUtils.showIfDebug("push StreamId:$streamId")
    DebugLogger.info(TAG, "push StreamId:$streamId")
  }

  fun showBuyPop(
    myBuyType: String, productType: Int, isVideoCall: Boolean, isInit: Boolean,
    author_id: String, girlIconUrl: String, isGiftPop: Boolean
  ) {

    // "coinsBuyGift" selects the gift texts. Every other type gets the video-unlock texts with an
    // empty notEnoughBtStr.
    showBuyVipAndCoins(
      productType, 0,
      if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv21) else resources.getString(
        R.string.Buy_Vip_And_Coins_tv22
      ),
      if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv23) else resources.getString(
        R.string.Buy_Vip_And_Coins_tv24
      ),
      if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv25) else "",
      if (myBuyType == "coinsBuyGift") "buy_live_gift" else "unlock_live_video",
      author_id, girlIconUrl, "",
      if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv27) else resources.getString(
        R.string.Buy_Vip_And_Coins_tv28
      ),
      myBuyType,
      ShowBuyPopClickCallBack(isGiftPop, this@PKCallFragment),
      ShowBuyPopBuyCallBack()
    )
  }

  override fun showError() {
  }

  fun showBuyVipAndCoins(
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
    buyCallBack: BillingRepository.BuyCallBack
  ) {
    // No popup is shown once the host activity is finishing or destroyed.
    if (activity?.isFinishing!! || activity?.isDestroyed!!) return

    val popup: BuyEasyPopupNew? = ViewUtils.showBuyEasyPopup(
      activity!!,
      "view_play",
      type,
      index,
      buyType,
      clickCallBack,
      object : ViewUtils.PopDismissListener {
        // Dismissal always restores the window, and it also ends the call when isRelease was set
        // while the popup was open.
        override fun onDismiss() {
          resetWindow()
          if (isRelease) {
            finish(BackgroundModes.manually, ItemTypes.typeThree)
          }
        }
      },
      buyCallBack,
      btnStr,
      notEnoughStr,
      notEnoughBtStr,
      buyReason,
      author_id,
      girlIconUrl,
      checkBoxStr,
      buyLabelStr,
      -1,
      extraInfo = ""
    )
    popup?.let {
      try {
        // Gravity 80 is Gravity.BOTTOM, so the popup is anchored to the bottom of the window. Any
        // failure to show it is swallowed, and then no popup appears.
        it.showAtLocation(binding?.ivTopBg!!, 80, 0, 0)
      } catch (e: Throwable) {
      }
    }
  }


  /**
   * Runs on the main thread. A null Girl is ignored, and only udid, avatar and nickname are
   * carried into the panel.
   */
  @Subscribe(tags = [Tag("LIVE_ROOM_SPECIFIES_SEND_GIRL_GIFT")], thread = EventThread.MAIN_THREAD)
  fun showSpecifyGiftPanAction(info: Girl?) {
    info?.let {
      showGiftPanDialog(
        UserInfo().apply {
          this.udid = it.udid
          this.avatar = it.avatar
          this.nickname = it.nickname
        })

    }
  }



  fun stopPushStream() {
    engine?.stopPublishingStream()
  }

  /**
   * The event payload is unused, and the count is re-read from the account.
   */
  @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
  fun updateCoin(i: String) {
    binding?.tvCoinNum?.text = "${CommonConfig.AccountManager.getInstance().getCoinNum()}"
  }

  companion object {
    @JvmStatic
    fun newInstance(bundle: Bundle?): PKCallFragment {
      val fragment = PKCallFragment()
      fragment.arguments = bundle
      return fragment
    }
    /**
     * Reading any of these before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var ARG_TCALLID: String
      private set
    lateinit var ARG_USERUDID: String
      private set
    lateinit var ARG_ROOMID: String
      private set
    lateinit var ARG_STREAMID: String
      private set
    lateinit var ARG_AVATAR1: String
      private set
    lateinit var ARG_AVATAR2: String
      private set
    lateinit var ARG_1V1_REMAIN_TIME: String
      private set
  }

  lateinit var zegoVideoStreamType: ZegoVideoStreamType
  var pageUrl: String = ""

  var consumeTime: Int = 0
  var consumeCount: Int = 0

  var giftPanDialog: GiftPanDialog2? = null
  var currentToGiftUserInfo: UserInfo? = null

  var isKeyboardShow: Boolean = false

  var engine: ZegoExpressEngine? = null

}
