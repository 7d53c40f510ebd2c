package com.example.other.chat.detail

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import androidx.lifecycle.lifecycleScope
import app.notify.NoticeBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.config.CommonConfig
import com.example.config.AdManager
import com.example.config.PayUtils
import com.example.config.PopuWindows
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.adapter.ChatMoreFeaturesAdapter
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.AssistGirlDialog
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AssistGirlInfo
import com.example.config.model.CallLimitInfo
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.gift.GiftMenuModel
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.BuyGuardGirlPopup
import com.example.other.author.AuthorLiveController
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.FragmentChatBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.widget.popup.b_2
import app.constants.MedalLevels
import app.constants.MsgType
import app.constants.OpenedMarker
import java.util.ArrayList
import java.util.HashMap
import java.util.TimeZone
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import notice.AllStationNotifyController
import org.json.JSONObject
import popup.AnchorPopup

class ChatFragment : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {
    private val TAG = ChatFragment::class.java.simpleName
    private var index = 0
    private var authorAge = 0
    private var authorId = "0"
    private var authorType = "mock"
    private var authorGender = "female"
    private var authorUdid: String = ""
    private var authorNickName = ""
    private var authorAvator = ""
    private var authorDesc = ""
    private var authorlocale = ""
    private var hello = ""
    private var from = ""
    private var entranceType: String? = null
    private var girlDatas: Girl? = null
    private var freeTime = -1
    private var callLimitInfo = mutableStateOf<CallLimitInfo?>(null)
    @JvmField
    var adapter: ChatTipAdapter? = null
    val PAGE_URL = "Dialogue"

    init {
        PAGE = "Dialogue"
    }

    private var _binding: FragmentChatBinding? = null
    private val binding get() = _binding
    private var chatMoreFeaturesAdapter: ChatMoreFeaturesAdapter? = null
    private var notifyRootView: View? = null
    private var editCpPop: PopuWindows.HintPopup? = null
    private var cpOutfit: CpOutfitConfigBean? = null
    private var animator: AnimatorSet? = null
    private var iconGifg: ImageView? = null
    private var iconPhoto: ImageView? = null
    private var iconVideo: ImageView? = null
    private var iconTranslate: ImageView? = null
    private var giftMenuList: ArrayList<GiftMenuModel>? = null
    private var tipTv: TextView? = null
    private var showCpAvatar = false
    private var buyEasyVipPopup: BuyEasyVipPopup? = null
    private var buyVipAndCoinEasyPopupNew: BuyEasyPopupNew? = null
    private var blocked = false
    private var isVAccount = false
    private var isDiscountVip = false
    private var isUpdateChatList = true
    private var consumptionSecondPreviousPageBak = ""
    private var consumptionPreviousPageBak = ""
    private var consumptionTriggerPageBak = ""
    private var liveController: AuthorLiveController? = null
    private var girl: Girl? = null

    private var replyMsgId = ""
    private var  replyMsgStr = ""

    private var assistGirlInfo: AssistGirlInfo? = null

    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    private var lastTimeSmsAnim = 0L

    private var launcher: ActivityResultLauncher<*>? = null

    private var adChoicesContainer: LinearLayout? = null
    private var adView: View? = null
    private var allStationNotifyController: AllStationNotifyController? = null
    private var assistCountDownTimer: CountDownTimer? = null
    private var buyTip: AppCompatTextView? = null
    private var cancelBtn: Button? = null
    private var chatId = 0
    private var emojiPopup: b_2? = null
    private var giftHintRightEdge = 0
    private var giftPanDialog: GiftPanDialog2? = null
    private var giftPopu: b_2? = null
    private var giftView: ImageView? = null
    private var hasAddGiftView = false
    private var isSendTips = false
    private var isShowGiftHint = false
    private var lastInputingShowTime = 0L
    private var loadingDialog: Dialog? = null
    private var mGiftPopup: PopupWindow? = null
    private var menuPop: BottomSheetDialog? = null
    private var momentsImageList: ArrayList<Video>? = null
    private var moveConfirmPop: AnchorPopup? = null
    private var presenter: ChatDetailPresenter? = null
    private var resendBtn: Button? = null
    private var sendPopup: AnchorPopup? = null
    private var sendTip: TextView? = null
    private var sendedMsgTip = false
    private var showGiftHintRb: Runnable? = null
    private var xHeight = 0

    // Hides the "typing" indicator
    private var hideInputingRunnable = Runnable {
        binding?.tvInputing?.visibility = View.GONE
    }

    private var mHits = LongArray(10)

    private val onBannerAdListener: AdManager.AdCallback =
        object : AdManager.AdCallback {
            override fun onAdLoaded() {
                val parent = if (binding != null && binding!!.bannerAdContainer != null) {
                    binding!!.bannerAdContainer.parent
                } else {
                    null
                }

                // bannerAdContainer is inflated like a ViewStub, and once inflated it leaves its
                // parent. The parent check stops later ad loads from inflating it a second time.
                if (parent != null) {
                    if (binding != null) {
                        binding!!.bannerAdContainer.inflate()
                    }
                }
                // After inflation the container is looked up again by id. The !! throws if
                // rootView has no view with banner_ad_container.
                val conn = rootView?.findViewById<RelativeLayout>(com.example.other.R.id.banner_ad_container)
                AdManager.showBannerAd(conn!!)
            }
        }

    private var emojiPopupDimiss = true

    /**
     * Ranks the medal levels as low=1, middle=2 and high=3 so they can be compared as numbers.
     */
    private val levelMap: Map<String, Int> = mapOf(
        MedalLevels.lowLevel() to 1,
        MedalLevels.middleLevel() to 2,
        MedalLevels.highLevel() to 3
    )

    private var playRequestCode = 2322
    private val RESULT_PICK_IMAGE = 232
    private val RESULT_PICK_VIDEO = 233
    private val videoCallRequestCode = 666

    /**
     * Compose state: composables that read this recompose when it changes.
     */
    private var isKeyboardShow by mutableStateOf(false)

    /**
     * Builds a fresh fragment; the receiver's own fields are not used. isVAccount is stored as an
     * Int, and initData treats only 1 as true.
     */
    fun newInstance(item: Girl, from: String?, entranceType: String, hello: String): ChatFragment {
        val fragment = ChatFragment()
        val args = Bundle()
        item.authorId?.let {
            args.putString(ARG_PARAM1, it)
        }
        item.nickname?.let {
            args.putString(ARG_PARAM2, it)
        }
        item.coverImg?.let {
            args.putString(ARG_PARAM3, it.url)
        }
        args.putString(ARG_PARAM4, from)
        args.putParcelable(ARG_PARAM5, item)
        item.age?.let {
            args.putInt(ARG_PARAM6, it)
        }
        args.putString(ARG_PARAM7, item.locale)
        args.putString(ARG_PARAM8, item.desc)
        args.putString(ARG_PARAM11, item.type)
        args.putString(ARG_PARAM12, item.gender)
        args.putString(ARG_PARAM13, item.udid)
        args.putInt(ARG_PARAM10, item.isVAccount)
        args.putString(Constants.ENTRANCE_TYPE_KEY, entranceType)
        args.putString(HELLO, hello)
        fragment.arguments = args
        return fragment
    }

    @SuppressLint("NewApi")
    override fun initData() {
        // Every string read here with !! must be present. newInstance puts ARG_PARAM1-3 only when
        // authorId, nickname and coverImg are non-null, so a Girl missing any of them makes this
        // throw. A missing age reads as 0.
        arguments?.let { it ->
            authorId = it.getString(ARG_PARAM1)!!
            authorNickName = it.getString(ARG_PARAM2)!!
            authorAvator = it.getString(ARG_PARAM3)!!
            from = it.getString(ARG_PARAM4)!!
            girlDatas = it.getParcelable(ARG_PARAM5)
            authorAge = it.getInt(ARG_PARAM6)
            authorDesc = it.getString(ARG_PARAM8)!!
            authorType = it.getString(ARG_PARAM11)!!
            authorUdid = it.getString(ARG_PARAM13)!!
            isVAccount = it.getInt(ARG_PARAM10, 0) == 1
            authorGender = it.getString(ARG_PARAM12)!!
            authorlocale = it.getString(ARG_PARAM7)!!
            hello = it.getString(HELLO, "")

        }
        girl = girlDatas
        entranceType = arguments?.getString(Constants.ENTRANCE_TYPE_KEY)

        // A failure while saving the entrance bar is printed and does not stop the rest of the
        // setup.
        try {
            hello.let {
                if (it.isNotEmpty()) {
                    RegisterAbManager.saveEntranceBar(authorId, entranceType)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (ChatTipAdapter.isProfileOpen) {
            binding!!.openProfile.visibility = View.GONE
        } else {
            binding!!.openProfile.visibility = View.VISIBLE
            // delay is the cancellation point, so the 10-second text refresh stops when
            // lifecycleScope is cancelled.
            lifecycleScope.launch(Dispatchers.IO) {
                while (true) {
                    binding!!.openProfile.text = app.notifyList.getText()
                    delay(10 * 1000L)
                }
            }
        }

        binding!!.statusBar.apply {
            // statusBar must sit in a LinearLayout, or this cast throws.
            val lp = layoutParams as LinearLayout.LayoutParams
            lp.height = StatusBarUtil.KT(requireContext())
            layoutParams = lp
        }

        // -1 means no free call time was passed in, including when arguments are null.
        freeTime = arguments?.getInt(CALL_FREE_TIME_KEY, -1) ?: -1
        callLimitInfo.value = CallAvailabilityChecker.getCallLimitInfo(girlDatas)

        authorNickName?.let {
            binding!!.authorName.text = it
        }
        binding!!.authorName.requestFocus()
        authorAvator?.let {
            Glide.with(requireContext())
                .load(it)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.mipmap.`दपेरपेच`)
                .into(binding!!.devider)
        }

        initMore()
        initListener()

        // Both fields are filled asynchronously. Until this coroutine finishes, liveController is
        // null and blocked is false.
        lifecycleScope.launch(Dispatchers.IO) {
            liveController = AuthorLiveController.create(authorId)
            blocked = AuthorInteractions.isAuthorBlocked(requireContext(), authorId)
        }


        val type: String? = arguments?.getString(CALL_TYPE_KEY)
        val timeLimitType: String? = arguments?.getString(CALL_TIME_LIMIT_TYPE_KEY)
        // The call system message is added only for the normal time-limit type, and only when a
        // call type was passed.
        if (timeLimitType == CALL_TIME_LIMIT_TYPE_NORMAL) {
            type?.let {
                callMsg() //通话生成系统消息
            }
        }
        notifyRootView = view?.findViewById(R.id.all_station_notify_root)
        val notifyNewRoot: ConstraintLayout? = view?.findViewById(R.id.all_station_notify_new)
        view?.findViewById<TextView>(R.id.all_station_url)?.setOnClickListener {
            if (!UrlEditor.isHttpInfo(allStationNotifyController?.url)) {
                return@setOnClickListener
            }
            // Both checks must pass before the landing page opens and the release id is recorded.
            if (!checkNoCheckBusiness(this@ChatFragment.javaClass.name)) {
                return@setOnClickListener
            }
            GoogleService.url(allStationNotifyController?.fragmentType)
            GoogleService.verloadUrl2Landingpage(
                requireContext(),
                allStationNotifyController?.landLink,
                "AllStationNotify"
            )
            GoogleService.c {
                releaseId = allStationNotifyController?.id
            }
        }

        lifecycleScope.launch {
            val fb = CommonConfig.AccountManager.getHolder().getAllStationNotifyData(NoticeBar.AFTER_SEND_MSG.toString(),
                authorId)
            // Only a Left result sets up the notify controller. A Right result or a null response
            // leaves allStationNotifyController unset.
            fb?.fold(
                ifLeft = {
                    allStationNotifyController = it.apply {
                        setGetTextView(null, notifyNewRoot)
                        init(requireActivity(),
                            this@ChatFragment,
                            lifecycleScope,
                            null,
                            this@ChatFragment.lifecycleScope)
                    }
                },
                ifRight = {

                }
            )
        }
    }

    private fun assistClick() {
        if (assistGirlInfo != null) {
            // A used-up count shows a toast and returns before the click event is logged. Every
            // other path reports the event, including a null assistGirlInfo.
            if (assistGirlInfo!!.assistLeftCount <= 0) {
                ToastUtils.showToast(getString(R.string.assist_use_up))
                return
            } else if (assistGirlInfo!!.assistExpireTime < System.currentTimeMillis()) {
                assistGirl(authorId, assistGirlInfo!!.assistRatio, assistGirlInfo!!.assistLeftCount)
            } else {
                ToastUtils.showToast(getString(R.string.assist_msg))
            }
        }
        val jsonObject = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_msg_detail_assistGodCard, jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun assistGirl(girlId: String, ratio: Double, leftCount: Int) {
        if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) {
            return
        }
        // childFragmentManager throws when the fragment is not attached, so the dialog is shown
        // only while isAdded is true and the activity is still alive.
        if (!isAdded) {
            return
        }
        val dialog = AssistGirlDialog.newInstance(ratio, leftCount)
        dialog.setListener(AssistGirlListener(girlId,this,ratio))
        dialog.show(childFragmentManager, "AssistGirlDialog ChatFragment")
    }

    private fun checkCreateWelcome() {
        // A chat with the current user gets a local welcome message. It also gets a WhatsApp tip
        // when the room status has a non-empty admin number.
        if (authorId == CommonConfig.AccountManager.getHolder().getCurrentUserId()) {
            val item = ChatItem()
            item.id = 0L
            item.dbAuthorId = authorId
            item.msgType = "text"
            item.fromId = authorId
            val model = ChatContentModel()
            model.setType("text")
            val content =
                activity?.getString(R.string.fragment_chat_assistant_welcome) ?: ""
            model.setText(content)
            val jsonText: String? =
                CommonConfig.AccountManager.getHolder().getGson()?.toJson(model)

            item.contentModel = model
            item.content = jsonText
            insertMsg(item, false)
            val type: String = MsgType.whatsappType()
            if (CommonConfig.AccountManager.getHolder()
                    .getRoomStatus()?.adminWs?.isNotEmpty() == true
            ) {
                val item2 = ChatItem()
                item2.id = 0L
                item2.msgType = type
                item2.fromId = authorId
                item2.dbAuthorId = authorId
                val model = ChatContentModel()
                model.setType(type)
                model.text = activity?.getString(R.string.admin_whatsapp_tips)

                val whats = CommonConfig.AccountManager.getHolder().getRoomStatus()?.adminWs ?: "123456789"
                model.whatsappNum= whats
                val jsonText = CommonConfig.AccountManager.getHolder().getGson()?.toJson(model)

                item2.contentModel = model
                item2.content = jsonText
                insertMsg(item2, false)
            }
        } else if (authorId == CommonConfig.AccountManager.getHolder().getFeedbackUserId() && CommonConfig.AccountManager.getHolder()
                .isFeedbackEnabled().not()
        ) {
            CommonConfig.AccountManager.getHolder().getConfigData()?.feedbackDefaultMsg?.let {
                val item = ChatItem()
                item.id = 0L
                item.dbAuthorId = authorId
                item.msgType = "text"
                item.fromId = authorId
                val model = ChatContentModel()
                model.setType("text")
                model.text= it
                val jsonText: String? =
                    CommonConfig.AccountManager.getHolder().getGson()?.toJson(model)

                item.contentModel = model
                item.content = jsonText
                insertMsg(item, false)
            }

            // Work hours 10:00-20:00 (UTC+9) shifted into the device's time zone
            val offset = 9 - TimeZone.getDefault().rawOffset / TimeUtils.getHourMillis()
            // On a UTC device the offset is 9, so the window is 01:00-11:00. On a UTC+9 device the
            // offset is 0 and the window stays 10:00-20:00.
            var start = 10 - offset
            var end = 20 - offset
            // Wraps the result back into 0..23 by adding or subtracting 24. On a UTC-5 device the
            // offset is 14, so start becomes 34 - 14 = 20 and end becomes 20 - 14 = 6. The line
            // then reads "20:00-06:00".
            if (start < 0) {
                start = 34 - offset
            } else if (start >= 24) {
                start = -14 - offset
            }
            if (end < 0) {
                end = 44 - offset
            } else if (end >= 24) {
                end = -4 - offset
            }
            val item1 = ChatItem()
            item1.id = 0L
            item1.msgType = "systemType"
            item1.content = "Work time: " + String.format("%02d", start) + ":00-" +
                String.format("%02d", end) + ":00 \nAverage response time:2h"
            insertMsg(item1, false)
        }
    }

    override fun onGetMockSeconds(data: MockSecondsModel) {
        binding!!.tvFriendsTime.text = "${data.subtitle}!"
    }

    override fun onGetFreeSmsTimesFailed() {
    }

    override fun onGiveFreeMsgTimes(data: GiveFreeidioItem) {
    }

    override fun onErrorGiveFreeMsgTimes() {
    }

    override fun onGiveFreeCallTimes(data: GiveFreeidioItem) {
    }

    override fun onErrorGiveFreeidioTimes() {
    }

    override fun onUpdateUserInteract(data: UserInteractModel) {
        if (data.isCallIsFree) {
            binding!!.layoutCallLimitTip.root.visibility = View.VISIBLE

            if (ChatTipAdapter.isProfileOpen.not()) {
                binding!!.layoutChatDetailBottom.root.visibility = View.GONE
                binding!!.facebookChatFreetiptext.visibility = View.VISIBLE
                binding!!.facebookChatFreetiptext.text = "Go to Sample Talk app for higher-quality communication"
            }

            if (data.isCallLimit) {
                binding!!.layoutChatDetailBottom.ivBtnVideoCall.setColorFilter("#BCBCBC".toColorInt())
                if (ChatTipAdapter.isProfileOpen) {
                    binding!!.layoutChatDetailBottom.layoutCall.isEnabled = false
                }
                binding!!.tvFreeCall.visibility = View.GONE
            } else {
                binding!!.layoutChatDetailBottom.ivBtnVideoCall.clearColorFilter()
                binding!!.layoutChatDetailBottom.layoutCall.isEnabled = true
                binding!!.tvFreeCall.visibility = View.VISIBLE
            }
        } else {
            // Without an open profile this hides the whole call area and returns early. The
            // call-switch setup below therefore runs only when isProfileOpen is true.
            if (ChatTipAdapter.isProfileOpen.not()) {
                binding!!.layoutChatDetailBottom.root.visibility = View.GONE
                binding!!.facebookChatFreetiptext.visibility = View.GONE
                binding!!.layoutCallSwitch.root.visibility = View.GONE
                binding!!.layoutCallLimitTip.root.visibility = View.GONE
                return
            }

            binding!!.tvFreeCall.visibility = View.GONE
            binding!!.layoutCallSwitch.root.visibility = View.VISIBLE
            binding!!.layoutCallLimitTip.root.visibility = View.GONE
            binding!!.layoutChatDetailBottom.ivBtnVideoCall.clearColorFilter()
            binding!!.layoutChatDetailBottom.layoutCall.isEnabled = true
            binding!!.videoCallLimitText.text = data.callLimitText

            binding!!.isCallIsFree = data.isCallIsFree
            // The popup is shown 500 ms after the trigger, on the main thread. The coroutine
            // belongs to lifecycleScope, so it is cancelled together with the fragment's
            // lifecycle.
            data.setCallLimitTiggerListener {
                lifecycleScope.launch(Dispatchers.Main + ignoreThrowable) {
                    delay(500)
                    ViewUtils.showCallLimitPopup(requireActivity(),
                        authorId,
                        authorNickName,
                        authorAvator,
                        authorDesc,
                        authorGender)
                }
            }

        }
    }

    override fun onGiveFreeTimes(data: GiveFreeidioItem) {
    }

    override fun onGiveFreeQuestions(data: GiveFreeidioItem) {
    }

    private fun clickGuard(showView: View? = null, privilegeType: String = "") {
        val activity = activity
        activity?.let {
            girl?.let { girl ->
                val skuModels = PayUtils.getAvailableSkus()
                // With no SKUs no guard popup is shown at all. Otherwise the first SKU is the one
                // passed to the popup.
                if (skuModels.isNullOrEmpty()) {
                    return  // Exit early if no SKU models are available
                }

                val basePopup = ViewUtils.createBuyGuardGirlPopup(activity, skuModels[0], PAGE, "-1", BuyGuardGirlCallback(girl, skuModels, this), null, null, girl, authorId, "message_detail", object : BuyGuardGirlPopup.LoveLevelClickListener {}, privilegeType)

                if (showView != null) {
                    basePopup?.onShowAsDropDown(showView, Gravity.BOTTOM, 0, 0)
                } else {
                    // Falls back to anchoring on levelLl, which needs the binding to be present.
                    basePopup?.onShowAsDropDown(
                        binding?.levelLl!!,
                        Gravity.BOTTOM,
                        0,
                        0
                    )
                }
            }
        }
    }

    private fun closeGiftMenu() {
        binding?.let {
            binding!!.rvGiftMenu.visibility = View.GONE
            binding!!.ivGiftMenuClose.visibility = View.GONE
            binding!!.tvGiftMenuTitle.visibility = View.GONE
        }
    }

    fun <T : View> T.shakeAnim(durationInMills: Long = 500L) {
        this.let { targetView ->
            val animator = ObjectAnimator.ofFloat(
                targetView,
                "translationX",
                0f,
                25f,
                -25f,
                25f,
                -25f,
                15f,
                -15f,
                6f,
                -6f,
                0f
            ).apply {
                duration = durationInMills
            }

            animator.start()
        }
    }

    /**
     * Copies only the type, sender, content, send time and local media paths. chatItem keeps its
     * own id and all other fields.
     */
    private fun copyMsg(chatItem: ChatItem, cachedImg: ChatItem) {
        chatItem.msgType = cachedImg.msgType
        chatItem.fromId = cachedImg.fromId
        chatItem.localContentUri = cachedImg.localContentUri
        chatItem.localPath = cachedImg.localPath
        chatItem.localCoverPath = cachedImg.localCoverPath
        chatItem.localCoverContentUri = cachedImg.localCoverContentUri
        chatItem.content = cachedImg.content
        chatItem.sendTime = cachedImg.sendTime
    }

    companion object {
        private var giftMenuAdatper: GiftMenuAdapter? = null
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"
        private const val ARG_PARAM4 = "from"
        private const val ARG_PARAM5 = "data"
        private const val ARG_PARAM6 = "age"
        private const val ARG_PARAM7 = "locale"
        private const val ARG_PARAM8 = "desc"
        private const val ARG_PARAM11 = "type"
        private const val ARG_PARAM13 = "udid"
        private const val ARG_VACCOUNT_PARAM = "vaccount"
        private const val ARG_PARAM10 = "param10"
        private const val ARG_PARAM12 = "gender"
        private const val ARG_OUTFIT_ID = "ARG_OUTFIT_ID"
        private const val ARG_OUTFIT_TIME = "ARG_OUTFIT_TIME"
        private const val ARG_GIRL_AWARD_GEMS = "ARG_GIRL_AWARD_GEMS"

        private const val HELLO = "like"
        private const val WHATSAPP = "unLockWhatsappNum"
        private const val SYSMSG = "SYSMSG"
        /**
         * Companion fields are shared by every ChatFragment and last as long as the process, so
         * their values carry over between chats.
         */
        private var lastShowGiftTime = 0L
        private var smsSendTimeMap = HashMap<String, Long>()
        private fun cpOutfitConfigClick(
            outfit: CpOutfitConfigBean,
            fragment: ChatFragment,
            iv: AppCompatImageView
        ) {
            // When the nickname outfit is opened, this edits the couple nickname, using -1 when
            // there is no outfit id. Otherwise the buy-outfit flow is shown.
            if (outfit.cpNicknameStatus == OpenedMarker.OPENED) {
                fragment.girl?.let {
                    fragment.showEditCoupleNicknamePopup(outfit.cpNicknameOutfitId ?: -1, it)
                }
            } else {
                fragment.showBuyCpOutfit()
            }
        }

        /**
         * 60 * 1000 = 60,000.
         */
        private const val minShowGiftHintInterval = 60 * 1000
    }
}
