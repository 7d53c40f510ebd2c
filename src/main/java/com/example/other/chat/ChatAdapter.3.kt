package com.example.other.chat

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.config.Md5Hash
import com.example.config.LevelDrawables
import com.example.config.ThreadUtil
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.FeedbackNode
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.config.view.AvatarFrameView
import com.example.config.view.CornerViewLeftImageView
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ChatAdapter : BaseSvgaRecyclerAdapter<RecyclerView.ViewHolder>() {

    interface ChatAdapterListener {
        fun onCardClick()
        fun onRefresh()
        fun onAvatarClick(msg: ChatItem)
        fun onAvatarClick2(msg: ChatItem)
        fun onEditPhoto(msg: ChatItem)
        fun onLoadMore()
        fun onResend(msg: ChatItem)
        fun onDelete(msg: ChatItem)
        fun onReport(msg: ChatItem)
        fun onItemClick(view: View, msg: ChatItem)
        fun onItemClick(msg: ChatItem)
        fun onCollapse(msg: ChatItem)
        fun onContentClick(message: ChatContentModel)
        fun onLinkClick(status: String, linkUrl: String)
        fun onContentClick2(message: ChatContentModel)
        fun onUrlClick(url: String)
        fun onFeedbackSelect(bean: FeedbackNode)
        fun onAssistantClick()
        fun onTextClick(text: String)
        fun onTranslate(msg: ChatItem)
        fun onAssistClick(msg: ChatItem)
        fun onGiftSent(msg: ChatItem,selectedGift: GiftModel?)
        fun canSendGift(msg: ChatItem,selectedGift: GiftModel?):Boolean
    }

    private val listener: ChatAdapterListener
    private var isShowTranslated = false

private val dao: ChatItemDao?
    private val mutex = Mutex()

    private fun onCardViewClick(adapter: ChatAdapter, view: CardView) {
        adapter.listener.onCardClick()

    }

    private fun onItemLayoutClick(
        adapter: ChatAdapter,
        msg: ChatItem,
        view: ConstraintLayout
    ) {
        adapter.listener?.onItemClick(msg)

    }

    // Clicks on the avatar frame are consumed without any action
    private fun onAvatarFrameClick(view: AvatarFrameView) {
    }

    private fun onItemRootClick(
        adapter: ChatAdapter,
        msg: ChatItem,
        view: ConstraintLayout
    ) {
        adapter.listener?.onItemClick(msg)
    }

    private fun onImageClick(adapter: ChatAdapter, msg: ChatItem, view: CornerViewLeftImageView) {
        adapter.listener.onEditPhoto(msg)
    }

    private fun showTopView(
        msg: ChatItem,
        nickname: TextView,
        guard_image: ImageView,
        charm_ll: RelativeLayout,
        charm_num: TextView?,
        charm_img: ImageView?,
        love_level_tv: TextView,
    ) {
        // When userInfo is null, none of these views are changed.
        msg.userInfo?.let { userInfo ->
            nickname.setText(userInfo.nickname)
            // guarded is nullable, so null counts as not guarded. All three badges appear only for
            // userType "real".
            if (userInfo.guarded == true && userInfo.userType == "real") {
                guard_image.setVisibility(View.VISIBLE)
            } else {
                guard_image.setVisibility(View.GONE)
            }
            if (userInfo.userLevel > 0 && userInfo.userType == "real") {
                charm_ll.setVisibility(View.VISIBLE)
                // For example, level 5 is shown as "LV5", and the background and icon are chosen
                // for that level.
                charm_num?.let { it.setText("LV" + userInfo.userLevel) }
                charm_num?.let { it.setBackgroundResource(LevelDrawables.getCharmCornerDrawable(userInfo.userLevel)) }
                charm_img?.let { it.setImageResource(LevelDrawables.getIconLevelDrawable(userInfo.userLevel)) }
            } else {
                charm_ll.setVisibility(View.GONE)
            }
            // A love level of 0 or less hides the label.
            if (userInfo.loveLevel > 0 && userInfo.userType == "real") {
                love_level_tv.setVisibility(View.VISIBLE)
                love_level_tv.setText(userInfo.loveLevel.toString())
            } else {
                love_level_tv.setVisibility(View.GONE)
            }


        }
    }

    private suspend fun translateMsg(msg: ChatItem, holder: RecyclerView.ViewHolder, content: ChatContentModel) {
        // The lock makes translations run one at a time and is held across the network call, so a
        // second request for the same message waits and then takes the cached branch below instead
        // of fetching again.
        mutex.withLock {
            // A stored translation is shown and saved again without a request.
            if (!msg.translateStr.isNullOrEmpty()) {
                // switchStatus is set only when isShowTranslated is false; otherwise its current
                // value is kept.
                if (!isShowTranslated) {
                    msg.switchStatus = true
                }
                // Database writes go to the serial thread so they stay in order and off the
                // calling thread. When dao is null, nothing is saved.
                ThreadUtil.runOnSerialThread {
                    dao?.insertOrReplace(msg)
                }
                if (holder is ChatViewHolder) {
                    holder.translate_switch?.text = msg.translateStr
                    holder.translate_layout?.visibility = View.VISIBLE
                    holder.translate_progress?.visibility = View.GONE
                    // INVISIBLE keeps the icon's space, so the row layout does not shift.
                    holder.translate_icon?.visibility = View.INVISIBLE
                    // Once the translation is shown, clicks on the icon do nothing
                    holder.translate_icon?.singleClick { }
                } else if (holder is ChatAdminWhatsAppViewHolder) {
                    holder.translate_msg?.text = msg.translateStr
                    holder.translate_whatsapp_tv?.text = content.whatsappNum
                    holder.translate_layout?.visibility = View.VISIBLE
                    holder.translate_progress?.visibility = View.GONE
                    holder.translate_icon?.visibility = View.INVISIBLE
                    holder.translate_icon?.singleClick { }
                }
                return
            }
            // A message without text ends here without calling the failure handler.
            val text = content.text ?: return
            // The request key is the MD5 of the text, so identical texts produce the same key.
            val key = Md5Hash.md5(text)
            val bean = try {
                withContext(Dispatchers.IO) {
                    requestTranslation(key)
                }
            } catch (e: Exception) {
                // A failed request is logged, reported to Bugly, and passed to onTranslateFailed
                // on a pool thread.
                e.printStackTrace()
                CrashReport.postCatchedException(e)
                ThreadUtil.runOnPoolThread {
                    onTranslateFailed(content, msg, this@ChatAdapter, holder, key)
                }
                return
            }

            // A null or empty result is treated as a failure.
            if (bean.isNullOrEmpty()) {
                ThreadUtil.runOnPoolThread {
                    onTranslateFailed(content, msg, this@ChatAdapter, holder, key)
                }
                return
            }
            try {
                if (!isShowTranslated) {
                    msg.switchStatus = true
                }
                // Only the first result is used.
                msg.translateStr = bean[0].translateStr
                // Unlike the cached branch, a new translation is saved only when the message has
                // an id.
                if (msg.id != null) {
                    ThreadUtil.runOnSerialThread {
                        dao?.insertOrReplace(msg)
                    }
                }
                if (holder is ChatViewHolder) {
                    holder.translate_switch?.text = msg.translateStr
                    holder.translate_layout?.visibility = View.VISIBLE
                    holder.translate_progress?.visibility = View.GONE
                    holder.translate_icon?.visibility = View.INVISIBLE
                    holder.translate_icon?.singleClick { }
                } else if (holder is ChatAdminWhatsAppViewHolder) {
                    holder.translate_msg?.text = msg.translateStr
                    holder.translate_whatsapp_tv?.text = content.whatsappNum
                    holder.translate_layout?.visibility = View.VISIBLE
                    holder.translate_progress?.visibility = View.GONE
                    holder.translate_icon?.visibility = View.INVISIBLE
                    holder.translate_icon?.singleClick { }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReport.postCatchedException(e)
                ThreadUtil.runOnPoolThread {
                    onTranslateFailed(content, msg, this@ChatAdapter, holder, key)
                }
            }
        }
    }

}
