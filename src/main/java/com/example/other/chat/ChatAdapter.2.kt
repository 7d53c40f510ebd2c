package com.example.other.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieDrawable
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.PopuWindows.show
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.FeedbackNode
import com.example.config.model.Girl
import com.example.config.model.MomentsModelList
import com.example.config.model.MomentsUser
import com.example.config.model.gift.GiftModel
import com.example.config.view.AvatarFrameView
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import com.hwangjr.rxbus.RxBus
import kotlin.jvm.internal.Ref
import app.constants.IntModeCodes
import app.constants.PageKeys
import app.analytics.LogKeys
import org.json.JSONObject

class ChatAdapter(private val listener: ChatAdapterListener) : BaseSvgaRecyclerAdapter<RecyclerView.ViewHolder>() {
    var authorId: String? = null
    var isGrouupChat: Boolean = false
    var girl: Girl? = null
    var locale: String? = null
    /**
     * Opens a moment's detail page only when the bound content carries a non-empty momentId. A
     * null element casts to null and counts as empty, so nothing is posted. The item is sent over
     * RxBus under "JUMP_MOMENT_DETAIL" instead of calling the listener.
     */
    private fun onBindViewHolderLambda20(it: Ref.ObjectRef<*>, adapter: ChatAdapter, view_add: ConstraintLayout) {
        val contentModel = it.element as ChatContentModel?
        if (!contentModel?.momentId.isNullOrEmpty()) {
            // The author comes from authorId, and the locale from girl. The locale falls back to
            // an empty string when girl is null.
            val momentsUser = MomentsUser(adapter.authorId, adapter.girl?.locale ?: "", "", "", "", "", "", "", false, "")
            val contentModel1 = it.element as ChatContentModel?
            val item = MomentsModelList(contentModel1?.momentId ?: "", momentsUser, "", "", "", ArrayList(), 0, "", false, 0, "", pageKey = PageKeys.messageDetail)
            RxBus.get().post("JUMP_MOMENT_DETAIL", item)
        }
    }

    private fun onBindViewHolderLambda21(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAvatarClick2(it)
    }

    private fun onBindViewHolderLambda22(it: AvatarFrameView) {

    }

    private fun onBindViewHolderLambda24(it: AvatarFrameView) {

    }

    /**
     * Uses the Lottie animation state as the play state. The player and the animation must always
     * be toggled together, or taps will start one and pause the other.
     */
    private fun onBindViewHolderLambda26(it: RecyclerView.ViewHolder, it1: View) {
        val findViewById = it as ChatVoiceHolder
        if (findViewById.voice_animation.isAnimating) {
            findViewById.player.onVideoPause()
            findViewById.voice_animation.pauseAnimation()
        } else {
            findViewById.player.play()
            findViewById.voice_animation.playAnimation()
            // Lottie counts repeats after the first run, so 100 means the icon plays 101 cycles at
            // most, restarting each time.
            findViewById.voice_animation.repeatCount = 100
            findViewById.voice_animation.repeatMode = LottieDrawable.RESTART
        }
    }

    private fun onBindViewHolderLambda27(it: Ref.ObjectRef<*>, it1: String?) {
        // A null URL leaves the previous playUrl in place rather than clearing it.
        if (it1 != null) (it.element as ChatContentModel).playUrl = it1
    }

    private fun onBindViewHolderLambda29(it: ImageView) {

    }

    private fun onBindViewHolderLambda30(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAvatarClick2(it)
    }

    private fun onBindViewHolderLambda33(it: ChatItem, adapter: ChatAdapter, giftModel: Ref.ObjectRef<*>, it1: ImageView) {
        // No cancel popup is offered for items whose sendStatus is codeThree.
        if (it.sendStatus != IntModeCodes.codeThree) {
            PopuWindowsHint.createPopup(it1.context, it1.resources.getString(R.string.cancel_gift_confirm_pop), {}, {
                // The failure toast appears whenever canSendGift does not return true.
                if(adapter.listener?.canSendGift(it, giftModel.element as GiftModel) != true){
                    ToastUtils.showToastRes(R.string.cancel_gift_fail_toast)
                }
            }, dismissNow = true, title = it1.resources.getString(R.string.cancel_gift_pop_title),
                confirmText = it1.resources.getString(R.string.cancel_gift_pop_cancel_button)
            ).show(
                anchor = it1,
                mContext = AppManager.getCurrentActivity(),
                source = "ChatAdapter cancelGift"
            )
        }
    }

    private fun onBindViewHolderLambda36(adapter: ChatAdapter, it: ConstraintLayout) {
        adapter.listener?.onRefresh()
    }

    private fun onBindViewHolderLambda37(it: ImageView) {

    }

    private fun onBindViewHolderLambda38(adapter: ChatAdapter, it: ChatItem, it1: View): Boolean {
        adapter.listener?.onItemClick(it1, it)

        // Returns true so the event is reported as consumed.
        return true
    }

    private fun onBindViewHolderLambda39(adapter: ChatAdapter, ui: RecyclerView.ViewHolder, it: ChatItem, it1: View): Boolean {
        // Passes the message bubble rather than the tapped view, so anything anchored to the item
        // view lines up with msg_layout.
        adapter.listener?.onItemClick((ui as ChatViewHolder).msg_layout, it)
        return true
    }

    private fun onBindViewHolderLambda4Lambda3(adapter: ChatAdapter, contentModel: Ref.ObjectRef<*>, it: TextView) {
        adapter.listener?.onContentClick2(contentModel.element as ChatContentModel)
    }

    private fun onBindViewHolderLambda40(adapter: ChatAdapter, ui: RecyclerView.ViewHolder, it: TextView) {
        // The URL opened is whatever text reply_hint currently shows.
        val url = (ui as ChatViewHolder).reply_hint.text.toString()
        adapter.listener?.onUrlClick(url)
    }

    private fun onBindViewHolderLambda41(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        // Avatar taps are only handled in group chats
        if(adapter.isGrouupChat)adapter.listener?.onAvatarClick2(it)
    }

    private fun onBindViewHolderLambda42(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAvatarClick2(it)
    }

    private fun onBindViewHolderLambda43(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAvatarClick2(it)
    }

    private fun onBindViewHolderLambda45(it: AvatarFrameView) {

    }

    private fun onBindViewHolderLambda46(adapter: ChatAdapter, it: ChatItem, it1: ImageView) {
        adapter.listener?.onAssistClick(it)
    }

    private fun onBindViewHolderLambda47(it: ChatItem, adapter: ChatAdapter, it1: AppCompatTextView) {
        // Only items with sendStatus codeTwo respond to this tap.
        if (it.sendStatus == IntModeCodes.codeTwo) {
            adapter.listener?.onAssistClick(it)
        }
    }

    private fun onBindViewHolderLambda48(ui: RecyclerView.ViewHolder, it: ChatItem, adapter: ChatAdapter, contentModel: Ref.ObjectRef<*>, it1: View) {
        val findViewById = ui as ChatViewHolder
        findViewById.translate_layout?.visibility = View.VISIBLE

        // Show the cached translation if there is one, otherwise translate now
        if (!it.translateStr.isNullOrEmpty()) {
            findViewById.translate_icon.visibility = View.INVISIBLE
            findViewById.translate_progress.visibility = View.GONE
            findViewById.translate_switch.text = it.translateStr
            it.switchStatus = true
        } else {
            findViewById.translate_progress.visibility = View.VISIBLE
            findViewById.translate_icon.visibility = View.INVISIBLE

            adapter.translateMsgMainLanuch(it, ui, contentModel.element as ChatContentModel)
        }
    }

    private fun onBindViewHolderLambda52(contentModel: Ref.ObjectRef<*>, adapter: ChatAdapter, it: ChatItem, it1: TextView) {
        // A gift id unknown to GiftImageLoader is dropped without notifying the listener.
        val findGiftById = GiftImageLoader.findGiftById((contentModel.element as ChatContentModel).askGiftId.toLong())
        if (findGiftById != null) {
            adapter.listener?.onGiftSent(it, findGiftById)
        }
    }

    private fun onBindViewHolderLambda54(adapter: ChatAdapter, it: ChatItem, it1: ImageView) {
        adapter.listener?.onCollapse(it)
    }

    private fun onBindViewHolderLambda55(it: Ref.ObjectRef<*>, it1: String) {
        val item = (it.element as ChatContentModel)
        item.playUrl = it1
    }

    private fun onBindViewHolderLambda56(adapter: ChatAdapter, it: ChatItem, it1: ImageView) {
        adapter.listener?.onEditPhoto(it)
    }

    private fun onBindViewHolderLambda57(adapter: ChatAdapter, it: ChatItem, it1: ImageView) {
        adapter.listener?.onTranslate(it)
    }

    private fun onBindViewHolderLambda58(adapter: ChatAdapter, contentModel: Ref.ObjectRef<*>, it: ConstraintLayout) {
        // The site argument is always empty here; only the recharge URL is passed.
        adapter.listener?.onLinkClick("", (contentModel.element as ChatContentModel).thirdPayInfoBean.rechargeUrl)
    }

    private fun onBindViewHolderLambda6Lambda5(adapter: ChatAdapter, contentModel: Ref.ObjectRef<*>, it: TextView) {
        adapter.listener?.onContentClick(contentModel.element as ChatContentModel)
    }

    private fun onBindViewHolderLambda61(it: AvatarFrameView) {

    }

    private fun onBindViewHolderLambda62(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAvatarClick2(it)
    }

    private fun onBindViewHolderLambda64(adapter: ChatAdapter, it1: ImageView) {
        adapter.listener?.onAssistantClick()
    }

    private fun onBindViewHolderLambda65(adapter: ChatAdapter, it1: TextView) {
        adapter.listener?.onAssistantClick()
    }

    private fun onBindViewHolderLambda66(adapter: ChatAdapter, it: LinearLayout) {
        adapter.listener?.onAssistantClick()
    }

    private fun onBindViewHolderLambda67(contentModel: Ref.ObjectRef<*>, adapter: ChatAdapter, it: ChatItem, it1: View) {
        // Taps on unlocked cards do nothing.
        if ((contentModel.element as ChatContentModel).isLocked) {
            // The listener is called before logging, so a logging failure never skips it.
            adapter.listener?.onReport(it)
            //点击解锁按钮
            try {
                JSONObject().apply {
                    put(LogKeys.typeKey, "CARD")
                    put(LogKeys.platformKey, "whatspp")
                    put(LogKeys.actionKey, "UNLOCK")

                    put("page_url","Dialogue")
                    // String concatenation turns a null authorId into "author_id=null".
                    put("page_url_parameter","author_id="+adapter.authorId)
                }.also { UiLogHandler.getInstance().reportClick(it) }
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }
    }

    private fun onBindViewHolderLambda68(it: AvatarFrameView) {

    }

    private fun onBindViewHolderLambda69(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAvatarClick2(it)
    }

    /**
     * Callbacks for every interaction the adapter binds. onItemClick is overloaded, with and
     * without the view, so implementers must handle both.
     */
    interface ChatAdapterListener {
        fun canSendGift(chatItem: ChatItem, giftModel: GiftModel): Boolean
        fun onItemClick(itemView: View, chatItem: ChatItem)
        fun onRefresh()
        fun onLoadMore()
        fun onResend(chatItem: ChatItem)
        fun onAvatarClick(chatItem: ChatItem)
        fun onCollapse(chatItem: ChatItem)
        fun onTextClick(message: String)
        fun onLinkClick(site: String, url: String)
        fun onReport(chatItem: ChatItem)
        fun onEditPhoto(chatItem: ChatItem)
        fun onTranslate(chatItem: ChatItem)
        fun onDelete(chatItem: ChatItem)
        fun onUrlClick(site: String)
        fun onAssistClick(chatItem: ChatItem)
        fun onFeedbackSelect(node: FeedbackNode)
        fun onGiftSent(chatItem: ChatItem, giftModel: GiftModel)
        fun onCardClick()
        fun onAvatarClick2(chatItem: ChatItem)
        fun onContentClick(content: ChatContentModel)
        fun onContentClick2(content: ChatContentModel)
        fun onAssistantClick()
        fun onItemClick(chatItem: ChatItem)
    }

    companion object{
        fun getLastSendGiftTime(): Long {
            return lastSendGiftTime
        }
    }

}
