package com.brasabex.video.live.live

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.LogKeys
import app.constants.VipPrivilegeKeys
import app.gift.GiftAnimQueue
import app.gift.GiftBannerView
import app.gift.GiftPanel
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.PayUtils
import com.example.config.StatusBarHelper
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.example.config.singleClick
import com.example.config.view.RoundOutlineProvider
import com.example.other.R
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveBinding
import keyboard.KeyboardHeightListener
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONException
import org.json.JSONObject

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {
    lateinit var adapter: ChatTipAdapter
    var binding: ActivityLiveBinding? = null
    private var giftInviteControl: GiftPanel? = null
    private var followModule: FollowModule? = null
    private var firstGift: GiftBannerView? = null
    private var secondGift: GiftBannerView? = null
    private val giftAnimator = GiftAnimQueue()
    private var hasClickBlurLike = false
    private var startMatchTime = 0L
    var currentData: VideoCallBean? = null
    private fun initView() {
        // The cast throws if binding is null, so the binding must be set first. The margin is the
        // status bar height plus 30dp, which keeps the back button below the status bar.
        val mgp = binding?.loading2Back?.layoutParams as ConstraintLayout.LayoutParams
        mgp.topMargin = DensityUtils.getStatusBarHeight(AppManager.appContext) + AutoSizeUtils.dp2px((AppManager.appContext), 30f)
        (binding?.loadingBack?.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            DensityUtils.getStatusBarHeight(AppManager.appContext) + AutoSizeUtils.dp2px((AppManager.appContext), 30f)

        // Throws if binding or infoLayout is null.
        StatusBarHelper.fitStatusBar(this, binding?.infoLayout!!)

        // Uses the first saved match filter, or "All" when the list or its first entry is null. An
        // empty list throws here.
        var t = CommonConfig.AccountManager.getInstance().getMatchFilters()?.get(0) ?: "All"
        presenter?.setMatchFilter(t)


        binding?.liveChatList?.apply{
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        }
        binding?.liveChatList?.setHasFixedSize(true)
        binding?.liveInputMsg?.apply{
            // Returning false lets the EditText still handle the touch itself. Focus is only
            // enabled here, when the field is touched.
            setOnTouchListener { _, _ ->
                binding?.liveInputMsg?.isFocusable = true
                binding?.liveInputMsg?.isFocusableInTouchMode = true
                binding?.liveInputMsg?.requestFocus()
                false
            }
        }

        binding?.liveGiftBox?.singleClick{
            val clickData = JSONObject()
            try {
                clickData.put(LogKeys.eventName(), "gift")//事件名
                clickData.put(LogKeys.clickArea(), "BUTTON")//点击区域
                clickData.put(LogKeys.clickResult(), "OPEN")//点击结果
                clickData.put("page_url", "live")
                UiLogHandler.getInstance().reportClick(clickData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            initGiftPan()
        }
        binding?.blurLike?.singleClick{
            hasClickBlurLike = true
            var follow: String = binding?.blurLike?.text.toString()
            // The follow direction comes from the button's current label. Any label other than
            // exactly "Followed" or "Follow" does nothing.
            if (follow == "Followed"){
                // A null field becomes the string "null" through toString().
                followModule?.follow(
                    FollowModule.FollowType.UNFOLLOW,
                    presenter?.getVideoCallBean()?.girlId.toString(),
                    presenter?.getVideoCallBean()?.locale.toString(),
                    presenter?.getVideoCallBean()?.nickname.toString()
                )
            }else if (follow == "Follow"){
                followModule?.follow(
                    FollowModule.FollowType.FOLLOW,
                    presenter?.getVideoCallBean()?.girlId.toString(),
                    presenter?.getVideoCallBean()?.locale.toString(),
                    presenter?.getVideoCallBean()?.nickname.toString()
                )
            }
        }
        // This logs the same click event as liveGiftBox, so both buttons report as one gift entry.
        binding?.liveGiftBox2?.singleClick {
            val clickData = JSONObject()
            try {
                clickData.put(LogKeys.eventName(), "gift")//事件名
                clickData.put(LogKeys.clickArea(), "BUTTON")//点击区域
                clickData.put(LogKeys.clickResult(), "OPEN")//点击结果
                clickData.put("page_url", "live")
                UiLogHandler.getInstance().reportClick(clickData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            initGiftPan()
        }
        binding?.ivGame?.singleClick {
            // When gameList is null, no popup is shown.
            currentData?.gameList?.apply {
                PopuWindowsHint.showGamePanPopup(this@LiveActivity, {
                    // A positive id opens that game. A null, zero or negative id closes any open
                    // game and opens the default one.
                    if ((it.id ?: 0) > 0) {
                        openSudGame(it.id ?: 0)
                    } else {
                        closeSudGame()
                        openGame()
                    }

                },this)
            }
        }
        binding?.ivCamera?.singleClick {
            // Flipping the camera needs the VIP privilege. Without it, the purchase popup is shown
            // instead.
            if (PayUtils.hasPrivilege(VipPrivilegeKeys.flipCamera)) {
                ZegoEngineHolder.switchCamera()
            } else {
                showVipBuyPop(VipPrivilegeKeys.flipCamera)
            }
        }
        binding?.ivMessageControl?.singleClick{
            onMessageControlClick(this, it)
        }
        binding?.liveHungOut?.singleClick {
            onHungOutClick(this, it)
        }
        binding?.loadingHungOut?.singleClick {
            onLoadingHungOutClick(this, it)
        }
        binding?.loadingBack?.singleClick {
            onLoadingBackClick(this, it)
        }
        binding?.loading2Back?.singleClick{
            onLoading2BackClick(this, it)
        }
        binding?.liveUserCamera?.outlineProvider = RoundOutlineProvider(30f)
        binding?.liveUserCamera?.clipToOutline = true
        // An empty payload is sent with the start task.
        val data = JSONObject()
        try {
            UiLogHandler.getInstance().reportTask(Tasks.VIDEO_CHAT_START, data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The match start time is taken after the start task is reported.
        startMatchTime = System.currentTimeMillis()
        binding?.chatTipRecyclerView?.apply {
            layoutManager = LinearLayoutManager(this@LiveActivity,LinearLayoutManager.HORIZONTAL, false)
            // Inside this apply, "adapter =" sets the RecyclerView's adapter. The line below also
            // stores it in the activity's lateinit field. The list starts null and the chat tips
            // are added afterwards.
            adapter = ChatTipAdapter(R.layout.item_chat_tip_layout, null).apply {
                this@LiveActivity.adapter = this
                addData(CommonConfig.AccountManager.getInstance().getChatTips())
                setOnItemClickListener { adapter, view, position ->
                    onChatTipItemClick(this@LiveActivity, adapter, view, position)
                }
            }
        }
        binding?.msgTip?.singleClick{
            onMsgTipClick(this, it)
        }
        secondGift = GiftBannerView(findViewById(R.id.layout_second_gift))
        // The first banner is queued before the second, even though it is built after it.
        firstGift = GiftBannerView(findViewById(R.id.layout_first_gift))?.apply {
            giftAnimator.addPending(this)
        }
        secondGift?.let{
            giftAnimator.addPending(it)
        }

        binding?.tipClose?.singleClick{
            onTipCloseClick(this, it)
        }
        binding?.showTipsLl?.singleClick{
            onShowTipsClick(this, it)
        }
        binding?.whatappNeedCoin?.singleClick{
            onWhatappNeedCoinClick(this, it)
        }

        binding?.hideBlurIv?.outlineProvider = RoundOutlineProvider(30f)
        binding?.hideBlurIv?.clipToOutline = true

        binding?.hideCamera?.setOnCheckedChangeListener { buttonView, isChecked ->
            onHideCameraChecked(this, buttonView, isChecked)

        }

        giftInviteControl = GiftPanel(findViewById(com.example.config.R.id.gift_invite_root))

        binding?.report?.singleClick{
            onReportClick(this, it)
        }
        initTimeRemainProgressBar()
        binding?.tvConnectedCoinNum?.text = CommonConfig.AccountManager.getInstance().getConnectedCoinNum().toString()

        binding?.ivGameResultClose?.singleClick{
            onGameResultCloseClick(this, it)
        }
        initGiftMenu()
        initNotifyView()

    }

    companion object{
        val TAG:String = LiveActivity::class.java.simpleName



        /**
         * This lives in the companion object, so it is shared by every LiveActivity instance and
         * survives the activity being recreated.
         */
        var gameAnimateLastShowTm = 0L

        /**
         * 100 * 1000L = 100,000 ms, so at least 100 seconds between game animation shows.
         */
        val gameAnimateShowMinInterval = 100 * 1000L
    }

}
