package com.example.other.chat.detail

import android.animation.AnimatorSet
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.capture.UploadManager
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import app.notify.NoticeBar
import popup.PopupBuilder
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AdManager
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.UserIdManager
import com.example.config.PopuWindows.HintPopup
import com.example.config.adapter.ChatMoreFeaturesAdapter
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.model.AssistGirlInfo
import com.example.config.model.CallLimitInfo
import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.GiftWall
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.gift.GiftMenuModel
import com.example.config.onSingleClick
import com.example.other.author.LiveController
import com.example.other.chat.ChatAdapter
import com.example.other.chat.ChatTipAdapter
import com.example.other.chat.ChatViewHolder
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.disposables.CompositeDisposable
import message.ChatMsgFactory

class ChatFragment : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {

    var adChoicesContainer: LinearLayout? = null
    var adView: View? = null
    lateinit var adapter: ChatTipAdapter
    var allStationNotifyController: NoticeBar? = null
    var animator: AnimatorSet? = null
    var assistGirlInfo: AssistGirlInfo? = null
    var authorAge: Int = 0
    var blocked: Boolean = false
    var cancelBtn: Button? = null
    var chatId: Int = 0
    var chatMoreFeaturesAdapter: ChatMoreFeaturesAdapter? = null
    private var cpOutfit: CpOutfitConfigBean? = null
    var editCpPop: HintPopup? = null
    var emojiPopup: com.qmuiteam.qmui.widget.popup.b_2? = null
    var giftHintRightEdge: Int = 0
    var giftMenuList: ArrayList<GiftMenuModel>? = null
    var giftPanDialog: GiftPanDialog2? = null
    var giftPopu: com.qmuiteam.qmui.widget.popup.b_2? = null
    var giftView: ImageView? = null
    var girl: Girl? = null
    var girlDatas: Girl? = null
    var hasAddGiftView: Boolean = false
    var iconGifg: ImageView? = null
    var iconPhoto: ImageView? = null
    var iconTranslate: ImageView? = null
    var iconVideo: ImageView? = null
    var keyboardHeightProvider: KeyboardHeightProvider? = null
    var lastInputingShowTime: Long = 0L
    var lastTimeSmsAnim: Long = 0L
    var launcher: ActivityResultLauncher<out Any>? = null
    var liveController: LiveController? = null
    var loadingDialog: Dialog? = null
    var mGiftPopup: PopupWindow? = null
    var momentsImageList: ArrayList<Video>? = null
    var moveConfirmPop: PopupBuilder? = null
    var notifyRootView: View? = null
    var presenter: ChatDetailPresenter? = null
    var resendBtn: Button? = null
    var sendPopup: PopupBuilder? = null
    var sendTip: TextView? = null
    var showCpAvatar: Boolean = false
    var showGiftHintRb: Runnable? = null
    var tipTv: TextView? = null
    var xHeight: Int = 0
    val TAG: String = ChatFragment::class.java.simpleName
    var authorId: String? = "0"
    var authorNickName: String = ""
    var authorAvator: String = ""
    var authorDesc: String = ""
    var authorType: String = "mock"
    var authorGender: String = "female"
    var authorUdid: String = ""
    var authorlocale: String = ""
    var hello: String = ""
    var from: String = ""
    var freeTime: Int = -1
    var callLimitInfo: MutableState<CallLimitInfo?> = mutableStateOf(null)
    var consumptionSecondPreviousPageBak: String? = null
    var consumptionPreviousPageBak: String? = null
    var consumptionTriggerPageBak: String? = null
    var replyMsgId: String? = null
    var replyMsgStr: String? = null
    var hideInputingRunnable: Runnable? = null
    var onBannerAdListener: AdManager.OnBannerAdListener? = null
    var emojiPopupDimiss: Boolean = false
    val levelMap: Map<String, Int>
    var playRequestCode: Int
    val RESULT_PICK_IMAGE: Int
    val RESULT_PICK_VIDEO: Int
    val videoCallRequestCode: Int


    //弹出视频气泡
    private fun videoCallButtonClick() {
        // Without a loaded girl the button does nothing: no hint and no call.
        val item = girl ?: return
        val currentTimeMillis = System.currentTimeMillis()
        // The call hint is shown only once the configured interval has passed since the last
        // recorded hint; inside the interval the call starts directly.
        if (currentTimeMillis - CommonConfig.getInstance().getLastVideoCallHintTime() >= CommonConfig.getInstance().getVideoCallHintInterval()) {
            activity?.let { activity ->
                val popup = PopuWindowsHint.showMakeVideoCallPop(
                    activity,
                    item,
                    {
                        // The first callback opens the purchase popup; the second starts the call
                        // with the same girl captured above.
                        showBuyPop(
                            "",
                            0,
                            true
                        )
                    },
                    {
                        toVideoCall(item)
                    }
                )
                // If rootView is null the popup is never shown, so neither callback can run and no
                // call is made.
                rootView?.let { root ->
                    popup?.show(root, activity, "showMakeVideoCallPopup ChatFragment")
                }
            }
        } else {
            toVideoCall(item)
        }
    }


    /**
     * Both branches hide the discount row and the VIP-free icon; only the input hint differs:
     * empty for non-VIP users, the VIP-free text for VIP users.
     */
    private fun vip_free_text_guide_close() {
        if (!CommonConfig.getInstance().isVip()) {
            binding?.discountCl?.visibility = View.GONE
            binding?.ivVipFreeText?.visibility = View.GONE
            binding?.editMsg?.hint = ""
        } else {
            binding?.discountCl?.visibility = View.GONE
            binding?.ivVipFreeText?.visibility = View.GONE
            binding?.editMsg?.hint = resources.getString(R.string.chat_fragment_enjoy_vip_free_now)
        }
    }


    private fun uploadVideoCover(thumbPath: String?, contentUri: String?, videoPath: String?,item: ChatItem?) {
        UploadManager.getInstance().upload(
            videoPath,
            thumbPath,
            CoverUploadListener(item, contentUri,this)
        )
    }

    override fun cpOutfitConfig(it: CpOutfitConfigBean?) {
        // Service, system and official accounts never get the CP button, even with a config. The
        // early return also leaves cpOutfit holding its previous value.
        if (authorId == CommonConfig.getInstance().getServiceAccountId() ||
            authorId == CommonConfig.getInstance().getSystemAccountId() ||
            authorId == CommonConfig.getInstance().getOfficialAccountId()
        ) {
            binding?.btnCpName?.visibility = View.GONE
            return
        }
        if (it != null) {
            cpOutfit = it
            binding?.btnCpName?.visibility = View.VISIBLE
            // A config with isGirlFlag == 1 switches this chat to that girl, unless service photos
            // are enabled; every other case opens the profile sheet. The cast assumes the host is
            // ChatDetailActivity.
            binding?.btnCpName?.onSingleClick { _ ->
                if (requireActivity().isFinishing) return@onSingleClick
                if (it.isGirlFlag != 1 || CommonConfig.getInstance().isServicePhotoEnabled()) {
                    UserProfileMoreFragment.newInstance(it).show(requireActivity())
                } else {
                    (requireActivity() as ChatDetailActivity).changeGid(it.girlId.toString())
                }
            }
        } else {
            binding?.btnCpName?.visibility = View.GONE
        }
    }


    @Subscribe(tags = [Tag("BIG_GIFT_NOTIFY")], thread = EventThread.MAIN_THREAD)
    fun bigGiftNotifyUpdate(giftWallNotice: GiftWall?) {
        // A null notice is dropped, and so is any notice that arrives before initNotifyView has
        // created the bar.
        giftWallNotice?.let { allStationNotifyController?.showGiftWall(it) }
    }


    fun fetchMsg(anotherId: String?, chatId: Int?, hideMsgWindow: Boolean?) {
        presenter?.fetchMsg(anotherId, chatId, hideMsgWindow)
    }

    // True when the last text message came from the current user more than 30 seconds ago.
    fun checkLastMsgSendTime(msgList: List<ChatItem>): Boolean {
        // Only the most recent text message counts, and later non-text messages are ignored. For
        // example, sent at 1,000,000 ms by the current user gives true at 1,030,001 ms but false
        // at exactly 1,030,000 ms. If the last text came from the other side, the result is false.
        if (msgList.isEmpty()) {
            return false
        }
        val chatItem = msgList.findLast {
            it.msgType == "text"
        }
        return if (chatItem != null && chatItem.fromId == UserIdManager.getUserId()) {
            chatItem.sendTime + 30000 < System.currentTimeMillis()
        } else {
            false
        }
    }

    override fun fetchPhoto() {
        // For the service account with service photos disabled, no picker opens. Instead a message
        // built from the current reply id and text is inserted as not sent.
        if (authorId == CommonConfig.getInstance().getServiceAccountId() && !CommonConfig.getInstance().isServicePhotoEnabled()) {
            val chatItem = ChatMsgFactory.createMsg(null, replyMsgId, replyMsgStr)
            insertMsg(chatItem, isSend = false)
        } else {
            launcher?.let {
                SystemUtil.launchPicker(it, "PICK_IMAGE")
            }
        }

    }

    override fun fetchVideo() {
        launcher?.let {
            SystemUtil.launchPicker(it, "PICK_VIDEO")
        }
    }


    override fun deleteMsg(msg: ChatItem) {
        binding?.list?.let {
            val adapter = it.adapter
            if (adapter != null) {
                (adapter as ChatAdapter).removeMsg(msg)
                updataImageList(girlDatas, momentsImageList)
            }
        }
    }


    override fun hideProgress(msg: ChatItem) {
        binding?.list?.let {
            val adapter = it.adapter
            if (adapter != null) {
                val position: Int = (adapter as ChatAdapter).hideProgress(msg)
                var holder: RecyclerView.ViewHolder? = null
                binding?.list?.let {
                    // findViewHolderForLayoutPosition returns null for rows that are not laid out.
                    // Such rows skip the view changes and the fromId assignment below.
                    holder = it.findViewHolderForLayoutPosition(position)
                }
                if (holder is ChatViewHolder) {
                    val chatViewHolder: ChatViewHolder = holder as ChatViewHolder
                    chatViewHolder.progress.visibility = View.GONE
                    chatViewHolder.cancel.visibility = View.GONE
                    msg.fromId = UserIdManager.getUserId()
                }
            }
        }
    }


    fun finish() {
        // -1 clears the current chat id before the activity closes.
        CommonConfig.getInstance().setCurrentChatId(-1)
        activity?.finish()
    }


    override fun getmCompositeDisposable(): CompositeDisposable {
        return compositeDisposable
    }

    override fun getConsumeLogModel(): ConsumeLogModel {
        return ConsumeLogModel().apply {
            // Missing author or girl fields are sent as empty strings, never null.
            girlUdid = authorId ?: ""
            girlCountry = girl?.locale?:""
            cgLibrary = girl?.cgLibrary?:""
        }

    }

    fun hideGiftHintAnimation() {
        // On a finishing or destroyed activity the popup reference is dropped without dismiss, and
        // the animator is kept.
        if (activity?.isFinishing != true && activity?.isDestroyed != true) {
            try {
                if (animator != null) {
                    animator!!.cancel()
                }
                if (mGiftPopup != null) {
                    mGiftPopup!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            animator = null
            mGiftPopup = null
        } else {
            mGiftPopup = null
        }
    }

    fun hideLoading() {
        if(loadingDialog!=null){
            loadingDialog!!.dismiss()
        }
    }

    // Inflates the all-station notice bar on first use and places the chat layout below it.
    fun initNotifyView() {
        var clNotify = notifyRootView
        if (clNotify == null) {
            // The stub is inflated only once; notifyRootView caches the result so later calls skip
            // this branch.
            clNotify = binding?.vsAllStationNotify?.inflate()
            this.notifyRootView = clNotify
            (binding?.getLayoutAll?.layoutParams as ConstraintLayout.LayoutParams).topToBottom =
                R.id.cl_notify_rootview
            binding?.getLayoutAll?.requestLayout()
        }
        if (allStationNotifyController == null) {
            // If inflation yielded nothing, the controller stays null and notices keep being
            // dropped.
            notifyRootView?.let { rootView ->
                allStationNotifyController = NoticeBar(
                    rootView,
                    CommonConfig.getInstance().getScreenWidth() - DensityUtils.dp2px(42.4f)
                )
            }

        }
    }


}
