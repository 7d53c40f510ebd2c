package com.example.other.chat.detail

import android.animation.AnimatorSet
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.internal.StabilityInferred
import com.example.cache.AvatarLoader
import com.example.config.AnimationUtil
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.dialog.gift.lucky.LuckyGiftResultLauncher
import com.example.config.model.AssistGirlInfo
import com.example.config.model.CallLimitInfo
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.other.author.AuthorLiveController
import com.example.other.chat.ChatAdapter
import com.example.other.chat.ChatTipAdapter
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.ActivityEntryKeys
import app.constants.CancelKeys
import app.constants.GiftTypeKeys
import keyboard.KeyboardHeightListener
import popup.PopupBuilder

@StabilityInferred(parameters = 0)
class ChatFragment() : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {

    /**
     * These listeners do nothing on an event; they only fill the popup's in and out slots.
     */
    class ChatFragmentNoCoinPopup1 : PopupBuilder.EventListener() {
        override fun onEvent(view: View) {
        }
    }

    class ChatFragmentNoCoinPopup2 : PopupBuilder.EventListener() {
        override fun onEvent(view: View) {
        }
    }
    
    // Presenter for chat operations
    private var presenter: ChatPresenter? = null
    
    // Chat tip adapter
    lateinit var adapter: ChatTipAdapter
    
    // Author id
    private var authorId: String? = "0"
    /**
     * With the default "mock" type, the more button stays hidden until a real type arrives.
     */
    private var authorType: String? = "mock"
    private var entranceType: String? = null
    private var assistGirlInfo: AssistGirlInfo? = null
    private var giftPanDialog: GiftPanDialog2? = null
    private var loadingDialog: Dialog? = null
    private var tipTv: TextView? = null
    private var callLimitInfo: MutableState<CallLimitInfo?> = mutableStateOf(null)
    
    private var sendTip: TextView? = null
    private var resendBtn: Button? = null
    private var cancelBtn: Button? = null
    private var sendPopup: PopupBuilder? = null
    
    // 动画相关
    private var animator: AnimatorSet? = null

    private var girlDatas: Girl? = null
    private var momentsImageList: ArrayList<Video>? = null
    
    private var blocked : Boolean = false

    @Subscribe(tags = [ Tag("UPDATE_BLOCKED_STATE") ], thread = EventThread.MAIN_THREAD)
    fun updateBlockedState(state: String) {
        // Any state other than CancelKeys.cancel marks the author as blocked.
        blocked = state != CancelKeys.cancel
    }
    
    override fun updateAuthor( girlInfo: Girl) {
        girl = girlInfo
        authorType = girlInfo.type
        blocked = girlInfo.blocked
        // The more button shows only for a non-empty type other than "mock", and only when the
        // author is not the current user, the assist account or the guest account.
        if (!authorType.isNullOrEmpty() && authorType != "mock"
            && authorId != CommonConfig.getInstance().userId()
            && authorId != CommonConfig.getInstance().assistId()
            && authorId != CommonConfig.getInstance().guestId()) {
            binding?.ivMore?.visibility = View.VISIBLE
        } else {
            binding?.ivMore?.visibility = View.GONE
        }

        showGuardGirl(girlInfo)
        updateAuthorDetail(girlInfo)
        // Skipped on a room-live entry. At most one controller is bound, and only when the room
        // has playback seconds.
        if (entranceType != ActivityEntryKeys.roomLive) {
            val roomInfo = girlInfo.roomInfo
            if ((roomInfo != null) && (roomInfo.playSec > 0) && (liveController == null)) {
                liveController = AuthorLiveController()
                val url = girlInfo.avatarList?.get(0)?.url ?: ""
                liveController?.bind(binding?.includeAuthorLive?.liveTextureview!!, binding?.includeAuthorLive?.liveDraglayout!!, getActivity(), roomInfo,
                    url,
                    onClick = {
                        hideStrategyMsgLayout()
                    },
                    onCallClick = {
                        showNoCoinPopu()
                    }
                )
                liveController?.onResume()
            }
        }

        // Three cases: unlocked with no number hides the row; unlocked with a number shows it to
        // non-real authors; still locked shows the coin price unless the author is real.
        if ((girlInfo.unLockWhatsappNum  == true && (girlInfo.whatsAppNum.isNullOrBlank()))) {
            binding?.whatsappLl?.visibility = View.GONE
        } else if((girlInfo.unLockWhatsappNum  == true && (!girlInfo.whatsAppNum.isNullOrBlank()))) {
            // For real authors with an unlocked number, the row's visibility is left as it was.
            if (authorType != "real") {
                binding?.whatsappLl?.visibility = View.VISIBLE
                binding?.whatappNeedCoin?.visibility = View.GONE
                binding?.whatappAccountLayout?.visibility = View.VISIBLE
                binding?.whatappAccount?.text = girlInfo.whatsAppNum.toString()
            }
        } else {
            if (authorType == "real") {
                binding?.whatsappLl?.visibility = View.GONE
            } else {
                binding?.whatsappLl?.visibility = View.VISIBLE
                binding?.whatappAccountLayout?.visibility = View.GONE
                binding?.whatappNeedCoin?.visibility = View.VISIBLE

                binding?.whatappNeedCoin!!.let {
                    // This local val is not the animator field, so the started animation is not
                    // kept.
                    val animator = AnimationUtil
                        .createAnimator(it, 1.0f)
                    animator?.apply {
                        // A repeat count of 1 plays the animation twice in all.
                        repeatCount = 1
                        start()
                    }
                }
            }
        }
    }

    override fun showPhotoFailed() {
        // One popup is shared by the photo, message and video failures. It is built and its cancel
        // button wired only once.
        if (sendPopup == null) {
            sendPopup = PopupBuilder.create().setLayout(activity, R.layout.popu_send_failed)
                .setCancelable(false).build()
            sendTip = sendPopup!!.findViewById<TextView?>(R.id.text)
            resendBtn = sendPopup!!.findViewById<Button?>(R.id.resend)
            cancelBtn = sendPopup!!.findViewById<Button?>(R.id.canel)
            cancelBtn?.singleClick { _ ->
                sendPopup?.dismiss()
            }
        }
        sendTip?.text = resources.getString(R.string.popu_send_failed_tv4)
        // The resend action is replaced on every call, so it always runs the most recent failure's
        // retry.
        resendBtn?.singleClick { _ ->
            presenter?.addTipMsg(ChatType.PICTURE)
            sendPopup?.dismiss()
        }
        sendPopup?.showAtLocation(binding?.send!!, Gravity.CENTER, 0, 0)
    }

    override fun showSendFailed(msg: ChatItem) {
        if (sendPopup == null) {
            sendPopup = PopupBuilder.create().setLayout(activity, R.layout.popu_send_failed)
                .setCancelable(false).build()
            sendTip = sendPopup!!.findViewById<TextView?>(R.id.text)
            resendBtn = sendPopup!!.findViewById<Button?>(R.id.resend)
            cancelBtn = sendPopup!!.findViewById<Button?>(R.id.canel)
            cancelBtn?.singleClick { _ ->
                sendPopup?.dismiss()
            }
        }
        sendTip?.text = resources.getString(R.string.popu_send_failed_tv1)
        // Resend re-sends this exact item rather than adding a tip message.
        resendBtn?.singleClick { _ ->
            presenter?.resendMessage(msg)
            sendPopup?.dismiss()
        }
        sendPopup?.showAtLocation(binding?.send!!, Gravity.CENTER, 0, 0)
    }
    
    override fun showVideoFailed() {
        if (sendPopup == null) {
            sendPopup = PopupBuilder.create().setLayout(activity, R.layout.popu_send_failed)
                .setCancelable(false).build()
            sendTip = sendPopup!!.findViewById<TextView?>(R.id.text)
            resendBtn = sendPopup!!.findViewById<Button?>(R.id.resend)
            cancelBtn = sendPopup!!.findViewById<Button?>(R.id.canel)
            cancelBtn?.singleClick { _ ->
                sendPopup?.dismiss()
            }
        }
        sendTip?.text = resources.getString(R.string.popu_send_failed_tv5)
        resendBtn?.singleClick { _ ->
            presenter?.addTipMsg(ChatType.VIDEO)
            sendPopup?.dismiss()
        }
        sendPopup?.showAtLocation(binding?.send!!, Gravity.CENTER, 0, 0)
    }
   
    // content has the form "<authorId>_<last message>"
    @Subscribe(tags = [Tag("NEW_MESSAGE_AUTHOR_ID")], thread = EventThread.MAIN_THREAD)
    fun update(content: String) {
        // Content must split on "_" into exactly two parts, so "42_hello" updates chat 42, while
        // "42_a_b" (three parts) is dropped. Parse errors are swallowed.
        if (content.trim().length > 0) {
            try {
                val messageContent = content.split("_")
                if (messageContent.isNotEmpty() && messageContent.size == 2) {
                    val authorId = messageContent[0]
                    val last = messageContent[1]
                    // Only the chat whose author id matches the one in the event takes the last
                    // message.
                    if (!authorId.isBlank() && authorId == this.authorId.toString()) {
                        presenter?.updateLastMessage(last)
                    }
                }
            } catch (e: Throwable) {
            }
        }
    }
    
    override fun showNoCoinPopu() {
        // The input stops taking focus while the purchase popup is up.
        binding?.editMsg?.isFocusable = false

        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv52)
        val lastId = presenter?.getLastId() ?: ""
        val authorId = this.authorId ?: ""
        val avatarUrl = AvatarLoader.getInstance().resolveUrl(
            this@ChatFragment.authorId,
            girl?.avatarList?.get(0)?.url ?: ""
        )
        val biId = ""
        val buttonText = resources.getString(R.string.Buy_Vip_And_Coins_tv53)
        val type = "coinsPerChat"
        val dialogIn = ChatFragmentNoCoinPopup1()
        val dialogOut = ChatFragmentNoCoinPopup2()
        showBuyVipAndCoins(
             type = 1,
             actionType = 0,
             title = title,
             content = "",
             authorType = "",
             lastId = lastId,
             authorId = authorId,
             avatarUrl = avatarUrl,
             biId = biId,
             buttonText = buttonText,
             type1 = type,
             dialogIn = dialogIn,
             dialogOut = dialogOut,
             locale = girl?.locale ?: ""
        )
    }
    
    override fun updateAssistInfo( assistGirlInfo: AssistGirlInfo?) {
        // Skips the refresh when the new info equals the current one, including when both are
        // null.
        if (assistGirlInfo == this.assistGirlInfo) {
            return
        }
        this.assistGirlInfo = assistGirlInfo
        updateMoreData()
    }
    
    override fun updataChatHistory() {
        (binding?.list?.adapter as ChatAdapter?)?.clearChatHistory()
    }
 
    private var liveController: AuthorLiveController? = null
    private var girl: Girl? = null
    
    override fun updataImageList(girlData: Girl?, imageList: ArrayList<Video>?) {
        this.momentsImageList = imageList
        this.girlDatas = girlData
    }
    

    override fun showLuckyGiftResult(gift: GiftModel?, awardCoins: Int?) {
        activity?.let {
            LuckyGiftResultLauncher.showResultDialogDelayed(it, gift, awardCoins)
        }
    }

    fun showLoading(s: String) {
        // The dialog is built once with the first text; later calls only change its text.
        if (loadingDialog == null) {
            loadingDialog = ViewUtils.createLoadingDialog(activity!!, s, false)
            tipTv = loadingDialog!!.findViewById<TextView?>(R.id.text)
        }
        tipTv?.text = s
        loadingDialog!!.show()
    }

    fun showSuccessPopu(content: String) {
        ThreadUtil.runOnMainThread{
            // The fragment may detach before the posted block runs, so the toast is shown only
            // while it is still added.
            if (isAdded) {
                ToastUtils.showToast(content)
            }
        }
    }

    override fun showSendGiftSuccess(gift: GiftModel) {
        // Lowers the stored count in the gift panel, if one is open.
        giftPanDialog?.decreaseStoreItem(gift)
        // The new lucky type posts a combo event and then falls through to the mp4 animation; only
        // the older lucky type gets the lucky animation.
        if (gift.giftType == GiftTypeKeys.newLuckyType) {
            RxBus.get().post("LUCKY_GIFT_SHOW_COMBO", gift)
        }

        if (gift.giftType == GiftTypeKeys.luckyType) {
            showBigLuckyAnimation(gift)
        } else {
            showBigGiftMp4Animation(gift)
        }
    }


    override fun showSwitchOff() {
        binding?.ivTranslateSwitch?.setImageResource(R.drawable.translateoff)
        // The list adapter must be a ChatAdapter, or this cast throws.
        binding?.list?.adapter?.apply {
            (this as ChatAdapter).setTranslateSwitch(false)
        }
    }

    override fun showSwitchOn() {
        ToastUtils.showToast("translation feature enabled")
        binding?.ivTranslateSwitch?.setImageResource(R.drawable.translateon)
        binding?.list?.adapter?.apply {
            (this as ChatAdapter).setTranslateSwitch(true)
        }
    }

    override fun upDateCallLimitInfo(info: CallLimitInfo?) {
        // Compose readers of this state recompose on change. A non-null limit also hides the
        // strategy layout, and null leaves it as is.
        callLimitInfo.value = info
        if (info != null) {
            hideStrategyMsgLayout()
        }
    }
}
