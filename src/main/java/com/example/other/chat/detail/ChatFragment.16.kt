package com.example.other.chat.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.config.AdManager
import com.example.config.AppExecutor
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.gift.GiftModel
import com.example.other.chat.ChatAdapter
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.FragmentChatBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import analytics.PageNames
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import app.constants.ActivityEntryKeys
import app.capture.UploadManager

class ChatFragment : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {

  private var _binding: FragmentChatBinding? = null
  lateinit var adapter: ChatTipAdapter
  private var assistCountDownTimer: CountDownTimer? = null
  private var chatId = 0
  private var girl: Girl? = null
  private var girlDatas: Girl? = null
  var isDiscountVip = false
  var isSendTips = false
  var isShowGiftHint = false
  var isVAccount = false
  private var momentsImageList: ArrayList<Video>? = null
  private var sendedMsgTip = false
  private var showGiftHintRb: Runnable? = null

  private val TAG = ChatFragment::class.java.simpleName
  private var launcher: ActivityResultLauncher<*>? = null
  private var presenter: ChatPresenter? = null
  private var authorId = "0"
  private var authorNickName = ""
  private var authorAvator = ""
  private var authorAge = 0
  private var entranceType: String? = null
  private var authorlocale = ""
  private var authorDesc = ""
  private var authorType = "mock"
  private var authorGender = "female"
  private var authorUdid = ""
  private var hello = ""
  private var from = "" //来源
  private var showCpAvatar = false // 是否显示cp形象

  private var consumptionSecondPreviousPageBak: String? = ""
  private var consumptionPreviousPageBak: String? = ""
  private var consumptionTriggerPageBak: String? = ""

  private var hideInputingRunnable: Runnable? = null
  // --- 键盘高度 ---
  private var keyboardHeightProvider: KeyboardHeightProvider? = null // 键盘监听器

  var isKeyboardShow by mutableStateOf(false)

  override fun insertLatestMsg(data: List<ChatItem>, isNeedArrange: Boolean) {
    // When the order must be rebuilt, the whole history is reloaded instead of inserting the new
    // items.
    if (isNeedArrange) {
      ToastUtils.showDebug("need arrange again")
      presenter?.loadHistory(authorType)
    } else {
      if (data.isNotEmpty()) {
        val checkSendTime = checkLastMsgSendTime(data)
        if (checkSendTime) {
          showGiftAnimation()
        }
        binding?.list?.run {
          adapter?.let {
            it as ChatAdapter
            // Only the list insert is posted to the main thread. The gift scan below runs on the
            // calling thread.
            AppExecutor.runOnMainThread {
              insertLatestMsgScroll(data, it, this@ChatFragment)
            }
          }
          //礼物动画
          for (i in data.indices.reversed()) {
            // Plays only the newest gift whose sendTime lies within (now - 20000 ms, now + 10000
            // ms], so older gifts loaded with the batch don't animate. The reversed loop walks
            // newest to oldest, and the break stops after the first match.
            if (data[i].msgType == "gift"
              && data[i].sendTime <= System.currentTimeMillis() + 10000
              && data[i].sendTime > System.currentTimeMillis() - 20000
            ) {
              // With empty content or JSON that fails to parse, the animation still runs with a
              // default GiftModel.
              var gift = GiftModel()
              if (data[i].content.isNotEmpty()) {
                try {
                  gift = CommonConfig.AccountManager.getInstance().getGson()!!
                    .fromJson(
                      data[i].content, GiftModel::class.java
                    )
                } catch (e: Exception) {
                  DebugLogger.errorWithThrowable("msg_error", data[i].content, e)
                }
              }
              showBigGiftMp4Animation(gift)
              break
            }
          }
        }
      }
    }
    DebugLogger.error("11", "insertLatestMsg")
  }

  override fun insertLatestMsg2(data: List<ChatItem>, isNeedArrange: Boolean) {
    if (isNeedArrange) {
      ToastUtils.showDebug("need arrange again")
      presenter?.loadHistory(authorType)
    } else {
      AppExecutor.runOnMainThread {
        insertLatestMsg2Ordered(data, this@ChatFragment)
      }
    }
    DebugLogger.error("11", "insertLatestMsg")
  }

  override fun insertList(historyList: ArrayList<ChatItem>) {
    val checkSendTime = checkLastMsgSendTime(historyList)
    if (checkSendTime) {
      // The runnable is kept in showGiftHintRb so onDestroy can cancel it if the fragment dies
      // within the 1000 ms delay.
      showGiftHintRb = Runnable {
        insertListDelayed(this@ChatFragment)
      }.apply {
        AppExecutor.runOnMainThreadDelayed(this, 1000)
      }
    }
    for (msgItem in historyList) {
      // isSendTips is only ever set to true here, never reset, so one own text message in any
      // loaded batch is enough.
      if ((msgItem.fromId == UserIdManager.getUserId() && msgItem.msgType == "text")) {
        isSendTips = true
      }
    }
    binding?.list?.let {
      it.adapter?.let { adapter ->
        adapter as ChatAdapter
        AppExecutor.runOnMainThread {
          insertListRefresh(adapter, historyList, this@ChatFragment)
        }
      }
    }
  }

  override fun insertMsg(msg: ChatItem, isSend: Boolean) {
    AppExecutor.runOnMainThread {
      insertMsgDelivered(this@ChatFragment, msg, isSend)
    }
  }

  @Subscribe(tags = [Tag("LIKE_GIRL")], thread = EventThread.MAIN_THREAD)
  fun likeSuccess(expireTime: String) {
    girl?.setLiked(true)
    ToastUtils.show("Like her success")
  }

  fun onBackPressed(): Boolean {
    // Always returns false after resetting the back-pressed state to -1.
    CommonConfig.AccountManager.getInstance().setBackPressedState(-1)
    return false
  }

  /** 获取最新消息  */
  @Subscribe(tags = [Tag("LOAD_LATEST_MSG")], thread = EventThread.MAIN_THREAD)
  fun loadMsg(content: String) {
    presenter?.loadLatestMsg()
  }

  fun msgTipShow() {
    val account = CommonConfig.AccountManager.getInstance()
    if (!account.getFriendList().isNullOrEmpty()
      && !isVAccount
      && authorId != CommonConfig.AccountManager.getInstance().getUserId()
      && authorId != CommonConfig.AccountManager.getInstance().getCoupleUserId()
      && authorId != CommonConfig.AccountManager.getInstance().getSecondUserId()) {
      // sendedMsgTip only stops the tip from being shown again. It does not hide a tip that is
      // already visible.
      if (!sendedMsgTip) {
        binding?.msgTip?.visibility = View.VISIBLE
      }
    } else {
      binding?.msgTip?.visibility = View.GONE
    }
  }

  override fun notifyLastItemChange(msg: ChatItem) {
    binding?.list?.adapter?.let {
      val adapter = it as ChatAdapter
      adapter.notifyLastItemChange(msg)
      // Scrolls to the last item, index size - 1, after the update.
      binding?.list?.smoothScrollToPosition(adapter.getData().size - 1)
    }
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // A play result unlocks that message in place and rebuilds the image list from the stored
    // data.
    if (requestCode == playRequestCode && data != null) {
      val result = data.getSerializableExtra("result") as ChatItem?
      if (result != null) {
        presenter?.updateMsg(result)
        binding?.also {
          it.list.adapter?.let { adapter ->
            adapter as ChatAdapter
            adapter.unlockMsg(result)
            updataImageList(girlDatas, momentsImageList)
          }
        }
      }
    } else if (requestCode == videoCallRequestCode && resultCode == Activity.RESULT_OK) {
      presenter?.let {
        initView()
        it.setNeedRefresh(true)
        it.refreshStatus()
        it.loadHistory(authorType)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    DebugLogger.info(TAG, "onCreate")

    launcher = SystemUtil.registerLauncher(this, 1) {
      onCreateListResult(this@ChatFragment, it)
    }
    CommonConfig.AccountManager.getInstance().refreshUserInfo()

    consumptionSecondPreviousPageBak = SensorLogReporter.getPreviousPageAlt()
    consumptionPreviousPageBak = SensorLogReporter.getPreviousPageDefault()
    consumptionTriggerPageBak = SensorLogReporter.getTriggerPageDefault()
    authorId = arguments?.getString(ARG_PARAM1) ?: "0"
    // "0" is also the default when no id argument was passed. Finishing returns before the
    // presenter is created, so later calls must tolerate a null presenter.
    if (authorId == "0") {
      ToastUtils.show("wrong id")
      if (entranceType != ActivityEntryKeys.ROOM_LIVE) {
        finish()
        return
      }
    }

    if (arguments != null && arguments!!.containsKey(ARG_PARAM5)) {
      girl = arguments?.getSerializable(ARG_PARAM5) as Girl?
    }
    if (arguments != null && arguments!!.containsKey(ARG_PARAM6)) {
      authorAge = arguments?.getInt(ARG_PARAM6, 0) ?: 0
    }
    if (arguments != null && arguments!!.containsKey(ARG_PARAM7)) {
      authorlocale = arguments?.getString(ARG_PARAM7) ?: ""
    }
    if (arguments != null && arguments!!.containsKey(ARG_PARAM8)) {
      authorDesc = arguments?.getString(ARG_PARAM8) ?: ""
    }

    if (arguments != null && arguments!!.containsKey(ARG_PARAM2)) {
      authorNickName = arguments?.getString(ARG_PARAM2) ?: ""
    }
    if (arguments != null && arguments!!.containsKey(ARG_PARAM3)) {
      authorAvator = arguments?.getString(ARG_PARAM3) ?: ""
    }
    if (arguments != null && arguments!!.containsKey(ARG_PARAM10)) {
      chatId = arguments?.getInt(ARG_PARAM10, 0) ?: 0
    }
    if (arguments != null && arguments!!.containsKey(ARG_PARAM11)) {
      authorType = arguments?.getString(ARG_PARAM11) ?: "mock"
    }
    if (arguments != null && arguments!!.containsKey(ARG_PARAM12)) {
      // A present key with a null value gives "" here, not the "female" default.
      authorGender = arguments?.getString(ARG_PARAM12) ?: ""
    }
    if (arguments != null && arguments!!.containsKey(ARG_PARAM13)) {
      authorUdid = arguments?.getString(ARG_PARAM13) ?: ""
    }
    if (arguments != null && arguments!!.containsKey(ARG_VACCOUNT_PARAM)) {
      isVAccount = arguments?.getBoolean(ARG_VACCOUNT_PARAM) ?: false
    }
    // Built before from and hello are read, so the presenter receives neither. setGirl below
    // supplies the Girl afterwards.
    presenter = ChatPresenterImpl(
      ChatSingleton.getInstance(),
      this@ChatFragment, authorId.toString(), authorNickName, authorAvator, chatId
    )
    if (arguments != null && arguments!!.containsKey(ARG_PARAM4)) {
      // "default" is used only when the key exists with a null value. A missing key leaves "".
      from = arguments?.getString(ARG_PARAM4) ?: "default"

    }
    if (arguments != null && arguments!!.containsKey(HELLO)) {
      // A blank greeting is ignored and hello stays "".
      if (!arguments?.getString(HELLO).isNullOrBlank()) {
        hello = arguments?.getString(HELLO).orEmpty()
      }
    }
    // Used when no serialized Girl was passed. It is assembled from the separate author arguments.
    if (girl == null) {
      girl = Girl(authorId, authorAvator, authorNickName, authorAge, authorlocale, authorDesc)
      girl!!.setGender(authorGender)
      girl?.setType(authorType)
    }
    presenter?.setGirl(girl!!)
    val room = CommonConfig.AccountManager.getInstance().getRoomStatus()
    if (room != null) {
      room.getCoupleOutfitBean()?.let {
        // The udid argument wins. The Girl's udid is used only when none was passed.
        val udid = if (authorUdid.isNotEmpty()) {
          authorUdid
        } else {
          girl?.getUdid()
        }
        // Elvis binds tighter than '>', so a null outfit id counts as 0. The avatar shows only
        // when the id is positive and the udid matches.
        if (it.getCurCpAvatarOutfitGirlUdid() == udid && it.getCurCpAvatarOutfitId() ?: 0 > 0) {
          showCpAvatar = true
        }
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    _binding = FragmentChatBinding.inflate(inflater, container, false)
    setRootView(binding?.root)
    return rootView
  }

  override fun onDestroy() {
    binding?.icon?.reset()
    (binding?.list?.adapter as? ChatAdapter)?.release()
    assistCountDownTimer?.cancel()
    assistCountDownTimer = null
    // The listener is cleared only when the ad SDK is initialized.
    if (AdManager.isSdkInitialized()) {
      AdManager.clearAdListener(onBannerAdListener)
    }
    super.onDestroy()
    keyboardHeightProvider?.close()
    showGiftHintRb?.let {
      AppExecutor.cancelMainTask(it)
      showGiftHintRb = null
    }
    UploadManager.getInstance().release()

  }

  override fun onDestroyView() {
    // Puts back the page values captured in onCreate before shifting them.
    SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
    SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
    SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
    SensorLogReporter.setFirstPageName(PageNames.getCurrentPage())
    SensorLogReporter.setSecondPageName(PageNames.getCurrentPage())
    // Order matters. Trigger takes previous before previous is overwritten with alt, and alt is
    // set to the current page last. This shifts the chain restored from the onCreate backups by
    // one page.
    SensorLogReporter.setTriggerPageDefault(SensorLogReporter.getPreviousPageDefault())
    SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getPreviousPageAlt())
    SensorLogReporter.setPreviousPageAlt(PageNames.getCurrentPage())
    super.onDestroyView()
    // Runs 10000 ms after the view is gone, so it must not touch binding views.
    AppExecutor.runOnMainThreadDelayed(hideInputingRunnable, 10000)
  }


}
