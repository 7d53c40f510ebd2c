package com.example.other.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.UserIdManager
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.view.svgaframe.AvatarFrameHolder
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import com.example.other.R
import app.constants.MsgType
import io.reactivex.disposables.CompositeDisposable

class ChatAdapter : BaseSvgaRecyclerAdapter<RecyclerView.ViewHolder>() {

    private val data: ArrayList<ChatItem> = ArrayList()
    var compositeDisposable: CompositeDisposable? = null
    var avatarList: ArrayList<Girl.AvatarBean>? = null
    var girl: Girl? = null
    /**
     * Zero or a negative value leaves the girl's avatar without a frame, because only ids above
     * zero are applied.
     */
    var girlAvatarFrameId = 0

    lateinit var authorId: String
    lateinit var authorAvator: String
    lateinit var authorGender: String
    lateinit var authorNickname: String
    lateinit var authorType: String
    /**
     * Switches how the girl's messages and the current user's messages are recognised in
     * onViewAttachedToWindow.
     */
    var isGrouupChat = false //是否是群聊
    var freeNum: Int = 0

    lateinit var groupAuthorId: String

    /**
     * Each view type number picks a layout and holder. Some holders serve several layouts, and any
     * unlisted type falls back to the item_msg layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                ChatViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg, parent, false)
                )
            }

            2 -> {
                ChatViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_left, parent, false)
                )
            }

            3 -> {
                GapLineViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_timeline, parent, false)
                )
            }

            4 -> {
                MsgProfileViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_profile, parent, false)
                )
            }

            5 -> {
                MsgWhatsAppViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_whatsapp, parent, false)
                )
            }

            6 -> {
                ChatViewGiftHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_gift, parent, false)
                )
            }

            7 -> {
                ChatViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_left_en, parent, false)
                )
            }

            8 -> {
                ChatVideoCallViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_phone_call_left, parent, false)
                )
            }

            9 -> {
                ChatVideoCallViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_phone_call_right, parent, false)
                )
            }

            10 -> {
                ChatVoiceHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_voice_right, parent, false)
                )
            }

            11 -> {
                ChatVoiceHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_voice_left, parent, false)
                )
            }

            // System messages of both types share one layout.
            12, 17 -> {
                SystemLineViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_system_msg, parent, false)
                )
            }

            13 -> {
                FeedBackViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_feed_back_msg, parent, false)
                )
            }

            14 -> {
                // Reuses the gap line holder with the active time layout.
                GapLineViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_active_time, parent, false)
                )
            }

            15 -> {
                ChatMomentViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_left_moment, parent, false)
                )

            }

            16 -> {
                ChatRechargeViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_recharge, parent, false)
                )
            }

            18 -> {
                ChatAssistHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_assist_msg, parent, false)
                )
            }
            19 -> {
                ChatAskAssistHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ask_assist_msg, parent, false))
            }

            20 ->{
                LoveUpgradeViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_love_upgrade_msg, parent, false))
            }

            21 -> {
                 FansContentViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_fans_content_msg, parent, false))
            }

            22 -> {
                GuardMessageViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_invite_guard_msg, parent, false))
            }

            23 -> {
                ChatAskFansMomentViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_ask_fans_moment, parent, false))
            }

            24 -> {
                ChatCpNicknameViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_inviting_wear_couple_nickname, parent, false))
            }

            // Both couple nickname messages share a holder but use different layouts.
            25 -> {
                ChatCpNicknameViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_girl_use_couple_nickname, parent, false))
            }

            26 -> {
                ChatAdminWhatsAppViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_admin_whatsapp, parent, false))
            }

            else -> {
                ChatViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg, parent, false)
                )
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Clears the stored RecyclerView so the adapter does not keep a reference to it after
        // detaching.
        this.recyclerView = null
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // bindingAdapterPosition is -1 when the holder is no longer bound, and can exceed the last
        // index after rows are removed, so both bounds are checked before indexing data.
        if (data.isNotEmpty() && holder.bindingAdapterPosition < data.size && holder.bindingAdapterPosition >= 0) {
            val chatItem = data[holder.bindingAdapterPosition]
            // Group chats identify the girl by the sender's userInfo userId against groupAuthorId,
            // and private chats by fromId against authorId. Only the one in use must be set, since
            // reading an unset lateinit throws.
            val isGirl = if (isGrouupChat) {
                chatItem.userInfo?.userId == groupAuthorId
            } else {
                chatItem.fromId == authorId
            }
            if (holder is AvatarFrameHolder) {
                // Outside group chats every message that is not the girl's is the current user's
                val isLeft = !isGrouupChat || (chatItem.userInfo?.userId == UserIdManager.instance.userId
                        || chatItem.userInfo?.userId == CommonConfig.instance.userId.toString())
                // The girl's rows use girlAvatarFrameId, the current user's rows use the frame
                // from roomStatus, and other group members use the frame carried on their own
                // message.
                val avatarId = if (!isGirl) {
                    if (isLeft) {
                        CommonConfig.instance.roomStatus?.avatarFrameOutfitId
                    } else {
                        chatItem.userInfo?.avatarFrameOutfitId
                    }
                } else {
                    girlAvatarFrameId
                }
                avatarId?.let { frameId ->
                    if (frameId.toInt() > 0) {
                        // Cached animations are keyed by adapter position. A cache hit is replayed
                        // directly, and a miss is loaded from the server with the position and map
                        // passed along.
                        val svgaVideoItem = svgaMap[holder.bindingAdapterPosition]
                        // These holder types carry both avatar views. Every other
                        // AvatarFrameHolder only uses avatarView.
                        if (holder is ChatViewHolder || holder is ChatViewGiftHolder
                            || holder is ChatAskFansMomentViewHolder || holder is GuardMessageViewHolder
                        ) {
                            // Only one of the two avatars is shown per row. avatarView gets the
                            // frame when it is visible or when leftAvatarView is hidden; otherwise
                            // leftAvatarView gets it.
                            if (holder.avatarView?.visibility == View.VISIBLE
                                || holder.leftAvatarView?.visibility != View.VISIBLE
                            ) {
                                if (svgaVideoItem == null) {
                                    holder.avatarView?.let {
                                        it.setFrameFromServer(
                                            frameId.toInt(), holder.bindingAdapterPosition, svgaMap
                                        )
                                    }
                                } else {
                                    holder.avatarView?.frameView?.setVideoItem(svgaVideoItem)
                                    holder.avatarView?.frameView?.t()
                                }
                            } else {
                                if (svgaVideoItem == null) {
                                    holder.leftAvatarView?.setFrameFromServer(
                                        frameId.toInt(),
                                        holder.bindingAdapterPosition,
                                        svgaMap
                                    )
                                } else {
                                    holder.leftAvatarView?.frameView?.setVideoItem(svgaVideoItem)
                                    holder.leftAvatarView?.frameView?.t()
                                }
                            }
                        } else {
                            if (svgaVideoItem == null) {
                                holder.avatarView?.setFrameFromServer(
                                    frameId.toInt(), holder.bindingAdapterPosition, svgaMap
                                )
                            } else {
                                holder.avatarView?.frameView?.setVideoItem(svgaVideoItem)
                                holder.avatarView?.frameView?.t()
                            }
                        }
                    } else {
                        svgaMap.remove(holder.bindingAdapterPosition)
                        if (holder is ChatViewHolder || holder is ChatViewGiftHolder
                            || holder is ChatAskFansMomentViewHolder || holder is GuardMessageViewHolder
                        ) {
                            holder.avatarView?.reset()
                            holder.leftAvatarView?.reset()
                        } else {
                            holder.avatarView?.reset()
                        }
                    }
                } ?: run {
                    // No frame id, or the frame could not be applied: drop the cached animation and clear the frames
                    svgaMap.remove(holder.bindingAdapterPosition)
                    if (holder is ChatViewHolder || holder is ChatViewGiftHolder
                        || holder is ChatAskFansMomentViewHolder || holder is GuardMessageViewHolder
                    ) {
                        holder.avatarView?.reset()
                        holder.leftAvatarView?.reset()
                    } else {
                        holder.avatarView?.reset()
                    }
                }
            }
        }
    }


    /**
     * indexOf matches by equals, so only the first equal message is removed. Any exception is
     * swallowed, leaving data and the list unchanged.
     */
    fun removeMsg(msg: ChatItem) {
        try {
            val indexOf = data.indexOf(msg)
            if (indexOf != -1) {
                data.removeAt(indexOf)
                notifyItemRemoved(indexOf)
            }
        } catch (_: Throwable) {
        }
    }


    /**
     * Frame animations are stopped when a row scrolls off screen. onViewAttachedToWindow restarts
     * or reloads them when it comes back.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (data.isNotEmpty() && holder.bindingAdapterPosition < data.size && holder.bindingAdapterPosition >= 0) {
            if (holder is AvatarFrameHolder) {
                holder.avatarView?.stopAnim()
                holder.leftAvatarView?.stopAnim()
            }
        }
    }

    /**
     * Rows are redrawn only when the count actually changes. A negative count is stored but
     * refreshes nothing. For example, going from 0 to 3 calls notifyItemChanged once per
     * fansContent row.
     */
    fun setFansContentFreeNum(num: Int) {
        if (freeNum != num) {
            freeNum = num
            if (freeNum >= 0) {
                for (i in 0 until data.size) {
                    val chatItem = data[i]
                    if (chatItem.msgType == MsgType.instance.fansContent) {
                        notifyItemChanged(i)
                    }
                }
            }
        }
    }

    /**
     * All cleanup is delegated to releaseCommon.
     */
    override fun release() {
        releaseCommon()
    }
}
