package com.brasabex.video.live.live

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.ScreenUtil
import com.example.config.StatusBarHelper
import com.example.config.base.BasePayActivity
import com.example.config.click
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.example.config.view.RoundOutlineProvider
import com.example.other.R
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import app.constants.EntryChannelKeys
import app.constants.RejectReason
import app.analytics.LogKeys
import app.gift.GiftAnimQueue
import app.gift.GiftBannerView
import app.gift.GiftPanel
import keyboard.KeyboardHeightListener
import org.json.JSONException
import org.json.JSONObject
import me.jessyan.autosize.utils.AutoSizeUtils

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {
    lateinit var adapter: ChatTipAdapter
    private var binding: ActivityLiveMatchxBinding? = null
    private var currentData: VideoCallBean? = null
    private var sudGaming = false
    private var firstGift: GiftBannerView? = null
    private var secondGift: GiftBannerView? = null
    private var giftInviteControl: GiftPanel? = null
    private var startMatchTime = 0L

    private var giftAnimator = GiftAnimQueue()
    private var inputMessageIsShow = true
    var videoCallType: String? = null


    companion object{
        fun getTag(): String {
            return TAG
        }
    }

    private fun initView(){

        // The cast needs a ConstraintLayout parent and a bound view; a null binding or another
        // parent type throws. The margin is the status bar height plus 30dp, set on the existing
        // params object.
        binding?.loading2Back?.layoutParams.apply {
            val lp = this as ConstraintLayout.LayoutParams
            lp.topMargin = ScreenUtil.getStatusBarHeight(AppManager.getContext()) + AutoSizeUtils.dp2px(AppManager.getContext(), 30F)
        }

        binding?.loadingBack?.layoutParams.apply {
            val lp = this as ConstraintLayout.LayoutParams
            lp.topMargin = ScreenUtil.getStatusBarHeight(AppManager.getContext()) + AutoSizeUtils.dp2px(AppManager.getContext(), 30F)
        }
        // This throws if the binding is null, so the binding must be set before initView runs.
        StatusBarHelper.fitStatusBar(this,binding?.infoLayout!!)

        // The first configured room group is used, or "All" when there is no list. An empty list
        // is not covered by this fallback, because it[0] throws.
        val curRoomGroupId = CommonConfig.getInstance().getRoomGroupList()?.let { it[0] } ?: "All"
        presenter?.setRoomGroup(curRoomGroupId)

        binding?.liveChatList?.apply {
            layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        }
        binding?.liveChatList?.setHasFixedSize(true)

        binding?.liveInputMsg?.setOnTouchListener { _, _ ->
            binding?.liveInputMsg?.isFocusable = true
            binding?.liveInputMsg?.isFocusableInTouchMode = true
            binding?.liveInputMsg?.requestFocus()
            // Returning false lets the EditText still handle the touch itself after focus is
            // enabled.
            false
        }

        binding?.liveGiftBox?.click {
            val eventValue = JSONObject()
            try {
                eventValue.put(LogKeys.getElementName(), "gift")
                eventValue.put(LogKeys.getElementType(), "BUTTON")
                eventValue.put(LogKeys.getAction(), "OPEN")
                eventValue.put("page_url", PAGE)
                UiLogHandler.getInstance().reportClick(eventValue)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            initGiftPan()
        }

        binding?.ivFollow?.click {
        }

        binding?.liveGiftBox2?.click {
            initGiftMenu()
        }

        binding?.ivMessageControl?.click {
            // inputMessageIsShow starts as true, so the first tap hides the chat.
            if (inputMessageIsShow) {
                controlHideChat()
            }else{
                controlShowChat()
            }
        }

        binding?.liveHungOut?.click {
            // While a sud game is running, the hang-up button closes the game and leaves the call
            // open.
            if (sudGaming){
                closeSudGame()
            }else {
                connectedHangOutConfirm()
            }
        }

        binding?.loadingBack?.click {
            this.exitNow()
        }

        binding?.loading2Back?.click {
            onBackPressedCompat()
        }

        binding?.liveUserCamera?.outlineProvider = RoundOutlineProvider(30F)
        binding?.liveUserCamera?.clipToOutline = true

        //上报开始通话的task
        val eventValue = JSONObject()
        try {
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_START,eventValue)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Match time is taken after the start task is reported, even if that report failed.
        startMatchTime = System.currentTimeMillis()


        binding?.chatTipRecyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
            adapter = ChatTipAdapter(R.layout.item_chat_tip_layout, null)
            recyclerView.adapter = adapter
            adapter.addData(CommonConfig.getInstance().getChatTipList())
            adapter.setOnItemClickListener { adapter, _, position ->
                //点击后填充并发送，不显示消息提示
                binding?.liveInputMsg?.text = adapter.data[position].toString()
                binding?.send?.performClick()
                binding?.msgTip?.visibility = View.GONE
                binding?.chatTipRecyclerView?.visibility = View.GONE
            }
        }
        binding?.msgTip?.click {
            binding?.chatTipRecyclerView?.visibility = View.VISIBLE
        }

        secondGift = GiftBannerView(findViewById(R.id.layout_second_gift))
        val first = GiftBannerView(findViewById(R.id.layout_first_gift))
        firstGift = first
        giftAnimator.addBanner(first)
        // The first banner is added before the second, so the queue receives them in that order.
        secondGift?.let { giftAnimator.addBanner(it) }
        binding?.hideBlurIv?.outlineProvider = RoundOutlineProvider(30F)
        binding?.hideBlurIv?.clipToOutline = true

        giftInviteControl = GiftPanel(findViewById(com.example.config.R.id.gift_invite_root))

        binding?.report?.click {
            // The report popup is shown only when there is a girl id and a non-empty report type
            // map. Otherwise the click does nothing.
            if (currentData?.girlId.isNullOrEmpty()){
                return@click
            }

            if (currentData?.reportTypeMap.isNullOrEmpty()){
                return@click
            }

            val girlId = currentData?.girlId?:""
            val videoCallType = currentData?.videoCallType?:""
            val callId = currentData?.roomInfo?.callId?:""
            val calltype = EntryChannelKeys.getLiveBoardcast()
            val locale = currentData?.locale?:""
            // The same entry channel value is passed as both calltype and context.
            val context = EntryChannelKeys.getLiveBoardcast()

            PopuWindowsHint.showCallContinuePopup(this,
                girlId,
              videoCallType,
                callId,
                calltype,
                locale,
                context,
                {
                 },
                {
                    // The two picture reasons take a report photo and leave the call open. Any
                    // other reason ends the call. The photo is always tagged with pictureReason,
                    // even for secondPictureReason.
                    if (it?.reason != RejectReason.pictureReason() && it?.reason != RejectReason.secondPictureReason()){
                        liveHungOutFinish()
                    }else{
                        //拍照上报
                        takeReportPic(currentData?.girlId?:"",  RejectReason.pictureReason(), currentData?.roomInfo?.callId?:"",  currentData?.videoCallType?:"")
                    }
                },
                {
                },
                currentData?.reportTypeMap,
                it,
                currentData?.userType?:""
            )

        }

        // initGiftMenu runs once here and again on each liveGiftBox2 click.
        initGiftMenu()
        initNotifyView()

        binding?.ivSkillClose?.click {
            binding?.clSkill?.visibility = View.GONE
        }
    }

}
