/*
 * Shows live-room chat messages in a RecyclerView and turns each one into a styled row with
 * clickable names and avatars. ChatItemDelegate maps each messageType to a layout id, and that id
 * also serves as the view type. convert then branches on the same messageType to fill the
 * gift-invite row, the follow-invite row or the general chat row, using getMessageStyle,
 * getGiftStyle and getFollowStyle to build spannable text through LiveMessageSpans. Name and
 * avatar clicks go to toUserProfileDialog, which shows a dialog only once manager is set and
 * passes along the hostData given to addGirlData. Text ids deleted through removeMsg are saved in
 * MMKV under a per-user key, and updateHistoryMsg drops those ids when history replaces the list.
 */
package com.example.other.pkcall.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.model.Girl
import com.example.config.model.liveroom.LiveMessage
import com.example.config.model.liveroom.UserInfo
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.dialog.LiveRoomProfileBottomSheetDialog
import live.room.spans.LiveMessageSpans
import app.constants.GiftTypeKeys
import app.constants.LiveMessageKeys
import app.constants.LiveRoomModes
import app.constants.UserTagKeys
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate

/**
 * Multi-layout adapter whose data list is the shared message store: insertMsg, removeMsg,
 * updateHistoryMsg and clearAllData all mutate it and notify the matching row range.
 */
class PKCallChatAdapter(list: MutableList<LiveMessage>?) :
    BaseDelegateMultiAdapter<LiveMessage, BaseViewHolder>(list) {
    /**
     * Passed as hostData to every profile dialog this adapter opens; stays null until addGirlData
     * is called.
     */
    private var hostData: UserInfo? = null

    private var mListener: PKCallChatItemClickListener? = null

    /**
     * Needed to show profile dialogs; while it is null, toUserProfileDialog builds the dialog but
     * never shows it.
     */
    var manager: FragmentManager? = null

    fun setOnPKCallChatItemClickListener(mListener: PKCallChatItemClickListener) {
    }

    val TAG = "LiveRoomChatAdapter"

    var roomType: String = LiveRoomModes.liveRoom

    interface PKCallChatItemClickListener {
    }

    /**
     * A null userInfo does nothing, so a message with no sender, receiver or at-user info never
     * opens a dialog.
     */
    private fun toUserProfileDialog(userInfo: UserInfo?) {
        userInfo?.let {
            val dialog = LiveRoomProfileBottomSheetDialog.newInstance(it, hostData = hostData)
            dialog.onLiveProfileClick = (object : LiveRoomProfileBottomSheetDialog.LiveRoomProfileClickListener {
                override fun onAvatarClick(info: Girl) {
                }

                override fun onFollow(info: Girl) {
                }

                override fun onMessage(info: Girl) {
                }

                override fun onVideoCall(info: Girl, cardId: Int?) {
                }
            })
            // The dialog is shown under the tag "nikeName" only when a FragmentManager has been
            // supplied.
            manager?.let { it1 -> dialog.show(it1, "nikeName") }
        }
    }

    fun addGirlData(girlData: UserInfo?) {
        this.hostData = girlData
    }

    companion object {
        /**
         * Joined with the current user id to form the MMKV key, so each account keeps its own list
         * of removed message ids; a user id of 42 gives the key "text42".
         */
        private const val RemoveTextKeyPrefix = "text"
    }

    /**
     * Returns a layout resource id as the item type, so type and layout are the same number
     * throughout the adapter.
     */
    private class ChatItemDelegate : BaseMultiTypeDelegate<LiveMessage>() {
        override fun getItemType(
            data: List<LiveMessage>,
            position: Int
        ): Int {
            // A position past the end of the list falls back to the chat layout instead of
            // throwing.
            if (position >= data.size) {
                return com.example.other.R.layout.liveroom_chat_item
            }

            val type = data[position].messageType
            // Only invite types get their own layouts; text, gift, follow and every other type,
            // such as liveTitle, official or enterLive, share the chat row, and convert tells them
            // apart.
            when (type) {
                LiveMessageKeys.text,
                LiveMessageKeys.gift,
                LiveMessageKeys.follow -> {
                    return com.example.other.R.layout.liveroom_chat_item
                }

                LiveMessageKeys.inviteFollow -> {
                    return R.layout.item_follow_tip_view
                }

                LiveMessageKeys.inviteGifts,
                LiveMessageKeys.sysInviteGifts -> {
                    return R.layout.item_gift_invite_view
                }

                else -> {
                    return com.example.other.R.layout.liveroom_chat_item
                }
            }
        }
    }

    /**
     * Each layout is registered with its own id as the type, which covers every value getItemType
     * can return.
     */
    init {
        setMultiTypeDelegate(ChatItemDelegate().apply {
            addItemType(
                com.example.other.R.layout.liveroom_chat_item,
                com.example.other.R.layout.liveroom_chat_item
            )
            addItemType(R.layout.item_gift_invite_view, R.layout.item_gift_invite_view)
            addItemType(R.layout.item_follow_tip_view, R.layout.item_follow_tip_view)
        })
    }

    /**
     * The whole list is cleared at once, so every visible row is invalidated together.
     */
    fun clearAllData() {
        this.data.clear()
        this.notifyDataSetChanged()
    }

    // 关注消息样式
    fun getFollowStyle(msg: LiveMessage, holder: BaseViewHolder): CharSequence? {
        // Builds "[level] sender followed target"; the level badge is left out when the sender is
        // shown as host.
        val followLabel = holder.itemView.resources.getString(R.string.room_chat_recond_followed)
        val builder = SpannableStringBuilder()

        if (msg.senderInfo?.messageShowType != UserTagKeys.host) {
            // 2️⃣ 追加等级 Drawable
            LiveMessageSpans.appendUserLevel(builder, msg)
        }

        // The trailing space keeps the name apart from the label; a null or empty nickname skips
        // the name span completely.
        val senderName = if (msg.senderInfo?.nickname.isNullOrEmpty()) null else "${msg.senderInfo?.nickname} "

        if (!senderName.isNullOrEmpty()) {
            LiveMessageSpans.appendNicknameSpan(
                builder,
                senderName,
                clickAction = {
                    toUserProfileDialog(msg.senderInfo)
                },
                userinfo = msg.senderInfo
            )
        }

        // 3️⃣ 中间文字
        builder.append("$followLabel ")


        // The followed user's name is built the same way, with its own trailing space.
        val senderName1 = if (msg.followNickname.isNullOrEmpty()) null else "${msg.followNickname} "

        // A UserInfo made from followUdid and followNickname lets a tap on the second name open
        // the followed user's profile rather than the sender's.
        val profileModel = UserInfo()
        profileModel.apply {
            this.udid = msg.followUdid
            this.nickname = msg.followNickname
        }
        if (!senderName1.isNullOrEmpty()) {
            LiveMessageSpans.appendNicknameSpan(
                builder,
                senderName1,
                clickAction = {
                    toUserProfileDialog(profileModel)
                },
                userinfo = msg.senderInfo
            )
        }

        return builder
    }

    /**
     * Builds "[level][vip] sender: send a [gift] to receiver"; textView is handed to
     * appendGiftImage as replaceTextView. Example: sender "Ann" with roleType "g2" and receiver
     * "Bo" with no roleType gives "Ann: " in #64FAFF, "send a ", the gift image, " to ", then "Bo"
     * in #FFDC60.
     */
    fun getGiftStyle(msg: LiveMessage, textView: TextView?): CharSequence? {
        val builder = SpannableStringBuilder()

        // 1️⃣ VIP
        LiveMessageSpans.appendUserLevel(builder, msg)
        val senderInfo = msg.senderInfo
        // The VIP badge is added only when vip is exactly true; a null sender or null flag skips
        // it.
        if (senderInfo?.vip == true) {
            LiveMessageSpans.appendVipBadge(builder, msg)
        }

        // 2️⃣ 送礼人名字
        val senderColor = when (senderInfo?.roleType) {
            "g1" -> "#FF3EF5" // 粉色
            "g2" -> "#64FAFF"
            else -> "#FFDC60"
        }

        // The colon and space are part of the name span, so they share its color and click target.
        val senderName = if (senderInfo?.nickname.isNullOrEmpty()) null else "${senderInfo?.nickname}: "
        if (!senderName.isNullOrEmpty()) {
            LiveMessageSpans.appendColoredName(
                builder,
                senderName,
                clickAction = {
                    toUserProfileDialog(msg.senderInfo)
                },
                colorString = senderColor
            )
        }

        // 3️⃣ 中间文字
        builder.append("send a ")

        //礼物图标
        val giftIcon = msg.giftMessage?.giftName
        // With no gift name, no image is added, but "send a " and " to " are still appended on
        // either side.
        if (giftIcon != null) {
            LiveMessageSpans.appendGiftImage(
                builder,
                giftIcon,
                replaceTextView = textView
            )
        }
        //文字
        builder.append(" to ")

        // 5️⃣ 接收人名字
        val receiverName = if (msg.receiverInfo?.nickname.isNullOrEmpty()) null else msg.receiverInfo?.nickname

        // Receiver color follows the same roleType rule as the sender: "g1" and "g2" get their own
        // colors, and anything else, including null, gets #FFDC60.
        val receiverColor = when (msg.receiverInfo?.roleType) {
            "g1" -> "#FF3EF5" // 粉色
            "g2" -> "#64FAFF"
            else -> "#FFDC60"
        }

        //设置颜色
        if (!receiverName.isNullOrEmpty()) {
            LiveMessageSpans.appendColoredName(builder,
                receiverName,
                clickAction = {
                    toUserProfileDialog(msg.receiverInfo)
                },
                colorString = receiverColor)
        }

        return builder
    }


    override fun getItemViewType(position: Int): Int {
        val type = super.getItemViewType(position)

        return type
    }

    fun getMessageStyle(msg: LiveMessage): CharSequence? {
        val translate = msg.textMessage?.let {
            if (it.isTranslate) it.translate else it.text
        }
        val builder = SpannableStringBuilder()

        // 1️⃣ 等级
        LiveMessageSpans.appendUserLevel(builder, msg)

        // 2️⃣ 发送人名字
        val senderInfo = msg.senderInfo

        // Sender name color depends on roleType, with #FFDC60 as the fallback for unknown or null
        // roles.
        val senderName = if (senderInfo?.nickname.isNullOrEmpty()) null else "${senderInfo?.nickname}: "

        val senderColor = when (senderInfo?.roleType) {
            "g1" -> "#FF3EF5" // 粉色
            "g2" -> "#64FAFF"
            else -> "#FFDC60"
        }
        if (!senderName.isNullOrEmpty()) {
            LiveMessageSpans.appendColoredName(
                builder,
                senderName,
                clickAction = {
                    toUserProfileDialog(msg.senderInfo)
                },
                colorString = senderColor,
            )
        }

        // 5️⃣ 被@的用户名字
        val receiverName = if (msg.atUserInfo?.nickname.isNullOrEmpty()) null else "@${msg.atUserInfo?.nickname} "

        // The @ name is added only when atUserInfo has a nickname, and tapping it opens that
        // user's profile.
        val receiverColor = when (msg.atUserInfo?.roleType) {
            "g1" -> "#FF3EF5" // 粉色
            "g2" -> "#64FAFF"
            else -> "#FFDC60"
        }
        if (!receiverName.isNullOrEmpty()) {
            LiveMessageSpans.appendColoredName(
                builder,
                receiverName,
                clickAction = {
                    toUserProfileDialog(msg.atUserInfo)
                },
                colorString = receiverColor,
            )
        }
        // Kotlin's toString on null returns the word "null"; convert calls this method only after
        // checking that textMessage.text is not blank.
        val msgText = translate.toString()

        builder.append(msgText)
        return builder
    }

    /**
     * Appends at the end: with 10 items the message goes to index 10, and only that one row is
     * announced.
     */
    fun insertMsg(msg: LiveMessage, isSend: Boolean) {
        val position: Int = this.data.size
        this.data.add(position, msg)
        notifyItemRangeInserted(position, 1)
    }

    //删除某条消息
    fun removeMsg(msg: LiveMessage) {
        // Any Throwable from the list or from MMKV is caught, so a failed removal or save never
        // reaches the caller.
        try {
            // indexOf uses equals, so the first message equal to msg is removed even if it is not
            // the same instance.
            val position = data.indexOf(msg)
            if (position != -1) {
                data.removeAt(position)
                notifyItemRemoved(position)
                // The rows after the removed one are rebound so their positions refresh; removing
                // index 3 from 10 items leaves 9, and rows 3 to 8 are refreshed (count 6).
                val count = data.size - position
                if (count > 0) {
                    notifyItemRangeChanged(position, count)
                }

                //记录被删除的消息id
                msg.textMessage?.let {
                    // Only text messages with a positive id are recorded, since updateHistoryMsg
                    // matches history against these ids.
                    if (it.id > 0) {
                        val key = RemoveTextKeyPrefix + CommonConfig.getInstance().userId
                        // The stored list is copied into a mutable ArrayList, extended, then
                        // written back whole; removing the same id twice stores it twice.
                        val temp = ArrayList(
                            MmkvPreferences.getDefault().getList(key, Int::class.javaPrimitiveType!!)
                        )
                        temp.add(it.id)
                        MmkvPreferences.getDefault().putList(key, temp)
                    }
                }
            }
        } catch (e: Throwable) {

        }

    }

    //在历史消息靠左部插入所有历史消息
    fun updateHistoryMsg(historyList: java.util.ArrayList<LiveMessage>) {
        // Empty history returns early and leaves the current rows as they are.
        if (historyList.isEmpty()) return

        //需要删除的历史消息id
        val key = RemoveTextKeyPrefix + CommonConfig.getInstance().userId
        val temp = ArrayList(
            MmkvPreferences.getDefault().getList(key, Int::class.javaPrimitiveType!!)
        )
        // For each stored id only the first matching history message is removed; breaking right
        // after removeAt also keeps the index loop from running on a shifted list. The caller's
        // historyList is changed in place.
        for (i in temp) {
            for (index in historyList.indices) {
                if (historyList[index].textMessage?.id == i) {
                    historyList.removeAt(index)
                    break
                }
            }
        }

        // The old size is saved before clearing so the removal notice covers every old row.
        val pos = data.size

        data.clear()
        notifyItemRangeRemoved(0, pos)

        // History replaces the whole list instead of merging with it, and is announced as one
        // inserted range from index 0.
        data.addAll(0, historyList)
        notifyItemRangeInserted(0, historyList.size)

    }

    /**
     * Layout params and visibility are reset first because a recycled row may have been hidden or
     * shrunk to 0x0 by the fallback branch below; the cast assumes the parent supplies margin
     * layout params.
     */
    override fun convert(holder: BaseViewHolder, item: LiveMessage) {
        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        // Every row gets a 2dp bottom gap, which the fallback branch sets to zero.
        params.bottomMargin = DensityUtils.dpToPx(2f)
        holder.itemView.layoutParams = params
        holder.itemView.visibility = View.VISIBLE
        when (item.messageType) {
            LiveMessageKeys.inviteGifts, LiveMessageKeys.sysInviteGifts -> {
                val root: View = holder.getView(R.id.gift_invite_root)
                val head: ImageView = holder.getView(com.example.other.R.id.iv_head)
                val giftIcon: ImageView = holder.getView(com.example.other.R.id.iv_gift)
                // The gift is looked up by giftId as a Long; when no asset is found, no load
                // starts, so the icon keeps its current drawable.
                val asset = item.giftMessage?.let { message ->
                    GiftImageLoader.instance.findGiftById(
                        message.giftId.toLong()
                    )
                }
                if (asset != null) {
                    GiftImageLoader.instance.loadGiftImage(asset, giftIcon)
                }

                root.visibility = View.VISIBLE
                val send = holder.getView<ImageView>(R.id.iv_gift_send)
                // A tap on the send icon is passed to the adapter's child-click listeners with the
                // current binding position.
                send?.singleClick {

                    setOnItemChildClick(
                        it,
                        holder.bindingAdapterPosition
                    )
                }
                head.singleClick { toUserProfileDialog(item.senderInfo) }
                // Avatars load through a cache-key URL, are cropped to a circle, and fall back to
                // a blurred placeholder on error.
                ImageLoader2.with(head)
                    .load(CacheKeyGlideUrl(item.senderInfo?.avatar))
                    .error(R.drawable.girl_blur_round)
                    .transform(CircleCropTransform(head.context))
                    .into(head)
            }

            LiveMessageKeys.inviteFollow -> {
                val root: View = holder.getView(R.id.follow_root)
                val head =
                    holder.getView<ImageView>(com.example.other.R.id.iv_head)
                val send = holder.getView<ImageView>(R.id.iv_follow_send)
                root.visibility = View.VISIBLE
                // A tap first reports the child click, then plays the "followed" GIF in the send
                // button.
                send?.singleClick(
                    block = {
                        setOnItemChildClick(
                            it,
                            holder.bindingAdapterPosition
                        )

                        ImageLoader2.with(send)
                            .asGif()
                            .load(R.drawable.gif_item_room_followed)
                            .listener(object : RequestListener<GifDrawable?> {
                                // If the GIF fails to load, the follow tip's root is collapsed to
                                // zero height; returning false lets Glide go on with its normal
                                // failure handling.
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<GifDrawable?>,
                                    isFirstResource: Boolean,
                                ): Boolean {
                                    val params1 = root.layoutParams
                                    params1.height = 0
                                    root.setLayoutParams(params1)
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: GifDrawable,
                                    model: Any,
                                    target: Target<GifDrawable?>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean,
                                ): Boolean {
                                    // 设置只播放一次
                                    return handleGifReady(
                                        resource,
                                        model,
                                        target,
                                        dataSource,
                                        isFirstResource
                                    )
                                }

                                // A loop count of 1 makes the GIF play once, and its end callback
                                // hides the whole tip; returning false lets Glide still put the
                                // drawable into the target.
                                private fun handleGifReady(
                                    gifDrawable: GifDrawable?,
                                    model: Any?,
                                    target: Target<*>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean,
                                ): Boolean {
                                    gifDrawable?.setLoopCount(1)

                                    gifDrawable?.registerAnimationCallback(object :
                                        Animatable2Compat.AnimationCallback() {
                                        override fun onAnimationEnd(drawable: Drawable) {
                                            root.visibility = View.GONE
                                        }
                                    })
                                    return false
                                }
                            })
                            .into(send)
                    })

                head.singleClick {
                    toUserProfileDialog(item.senderInfo)
                }


                ImageLoader2.with(head)
                    .load(CacheKeyGlideUrl(item.senderInfo?.avatar))
                    .error(R.drawable.girl_blur_round)
                    .transform(CircleCropTransform(head.context))
                    .into(head)
            }

            else -> {

                // General chat row, used for text, enterLive, liveTitle, official, gift, follow
                // and any unknown type.
                val root: View = holder.getView(com.example.other.R.id.cl_item_root)
                val roomTitle: View = holder.getView(com.example.other.R.id.tv_live_title)
                val msg: TextView = holder.getView(com.example.other.R.id.live_msg_item)
                val tv_head = holder.getView<ImageView>(com.example.other.R.id.translate)
                val head = holder.getView<ImageView>(com.example.other.R.id.iv_head)
                // The avatar and title stay hidden unless the liveTitle branch turns them on, so
                // recycled rows don't keep them.
                head.visibility = View.GONE

                (roomTitle as TextView).visibility = View.GONE
                // Only the live title row opens the sender's profile; a recycled row drops the
                // click of the title it showed before.
                holder.itemView.setOnClickListener(null)
                // LinkMovementMethod is needed for the clickable name spans from LiveMessageSpans
                // to receive taps; text is capped at 5 lines and 11sp.
                msg.maxLines = 5
                msg.movementMethod = LinkMovementMethod.getInstance()
                msg.textSize = 11f
                // bigUser and host senders both get the highlighted background, and all other
                // senders get the plain one.
                if (item.senderInfo?.messageShowType == UserTagKeys.bigUser) {
                    (root as ConstraintLayout).setBackgroundResource(R.drawable.msg_item_biguser_bg)
                } else if (item.senderInfo?.messageShowType == UserTagKeys.host) {
                    (root as ConstraintLayout).setBackgroundResource(R.drawable.msg_item_biguser_bg)
                } else {
                    (root as ConstraintLayout).setBackgroundResource(R.drawable.msg_item_bg)
                }
                // Text color is reset to white because the liveTitle and official branches set it
                // to yellow on rows that may be recycled.
                msg.setTextColor(Color.parseColor("#FFFFFF"))

                val message = item.textMessage

                // The translate button shows only for host text messages that are not translated
                // yet.
                if (item.senderInfo?.messageShowType == UserTagKeys.host &&
                    message != null && !message.isTranslate
                ) {
                    tv_head.visibility = View.VISIBLE
                } else {
                    tv_head.visibility = View.GONE
                }

                when (item.messageType) {
                    LiveMessageKeys.text, LiveMessageKeys.enterLive -> {
                        val content = item.textMessage?.text?.trim()
                        // Text that is null, empty or only whitespace hides the row instead of
                        // showing an empty bubble.
                        if (content.isNullOrBlank()) {
                            holder.itemView.visibility = View.GONE
                        } else {
                            holder.itemView.visibility = View.VISIBLE
                            msg.text = getMessageStyle(item)
                        }

                        // Translate taps are forwarded as child clicks, using adapterPosition
                        // here.
                        tv_head.singleClick {
                            setOnItemChildClick(
                                tv_head,
                                holder.adapterPosition
                            )
                        }
                    }

                    // Live title rows use larger text, show the avatar, and make the whole row
                    // open the sender's profile.
                    LiveMessageKeys.liveTitle -> {
                        msg.textSize = 13f
                        holder.itemView.singleClick {
                            toUserProfileDialog(item.senderInfo)
                        }

                        head.visibility = View.VISIBLE
                        ImageLoader2.with(head)
                            .load(CacheKeyGlideUrl(item.senderInfo?.avatar))
                            .error(R.drawable.girl_blur_round)
                            .transform(CircleCropTransform(head.context))
                            .into(head)


                        val nickName = item.senderInfo?.nickname
                        // The title row stays hidden when the sender has no nickname.
                        if (!nickName.isNullOrEmpty()) {
                            roomTitle.visibility = View.VISIBLE
                            roomTitle.text = nickName
                        }

                        msg.setTextColor(Color.parseColor("#FFDC60"))
                        val title = item.textMessage?.liveTitle
                        msg.text = title
                    }

                    // Official notices show raw text in yellow, with no level or name spans.
                    LiveMessageKeys.official -> {
                        msg.setTextColor(Color.parseColor("#FFDC60"))
                        msg.text = item.textMessage?.text
                    }

                    LiveMessageKeys.gift -> {
                        holder.itemView.visibility = View.VISIBLE
                        // Lucky-type gifts use the separate lucky-gift builder, whose name click
                        // opens the sender's profile; other gifts go through getGiftStyle.
                        if(item.giftMessage?.giftTypePack == GiftTypeKeys.luckyType){
                            msg.text = LiveMessageSpans.buildLuckyGiftMessage(item, nameClickAction = {
                                toUserProfileDialog(item.senderInfo)
                            })
                        }else{
                            msg.text = getGiftStyle(item, msg)
                        }
                    }

                    LiveMessageKeys.follow -> {
                        msg.text = getFollowStyle(item, holder)
                    }

                    else -> {
                        // Any other type shrinks the row to 0x0 with no margin so it takes no
                        // space; the reset at the start of convert restores its size on the next
                        // bind.
                        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                        params.height = 0
                        params.width = 0
                        params.bottomMargin = 0
                        holder.itemView.layoutParams = params
                        holder.itemView.visibility = View.GONE
                    }
                }
                // The report icon forwards taps to the child-click listeners with the binding
                // position, whatever the message type.
                val toggle :ImageView? = holder.getView(com.example.other.R.id.report_iv)
                toggle?.singleClick {
                    setOnItemChildClick(
                        it,
                        holder.bindingAdapterPosition
                    )
                }
            }
        }
    }
}
