package com.example.other.chat.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.constants.ChatMsgTypes
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.model.MsgList
import com.example.config.singleClick
import com.example.config.view.AvatarFrameView
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import com.hwangjr.rxbus.RxBus
import com.example.other.R as OtherR

/**
 * The conversations of the message list, pinned rows first. Each row shows the peer's framed
 * avatar; frame animations are cached per position and paused, resumed and released with the
 * screen.
 */
class ChatListAdapter(private val listener: OnItemClickListener?) :
    BaseSvgaRecyclerAdapter<ChatListViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: MsgList.ItemList)

        fun onItemLongClick(v: View, item: MsgList.ItemList)
    }

    val data = ArrayList<MsgList.ItemList>()

    /** Whether the total unread count is reported for the message tab's badge. */
    private var updateUnread = true

    fun setUpdateUnread(update: Boolean) {
        updateUnread = update
    }

    /** The loaded list replaces the rows; the message tab's badge takes its unread total. */
    fun updateData(list: List<MsgList.ItemList>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
        updateUnRead()
    }

    /**
     * A chat's latest message replaces its row and moves it to the top of the unpinned rows; a
     * chat not listed yet is added there. A pin-state change ([isNewMessage] false) only updates
     * and re-places a listed row.
     */
    fun updateItem(item: MsgList.ItemList, isNewMessage: Boolean = true) {
        val index = indexOf(item)
        if (index < 0 && !isNewMessage) return
        if (index >= 0) {
            data.removeAt(index)
        }
        val target = if (item.needTop) 0 else data.count { it.needTop }
        data.add(target, item)
        notifyDataSetChanged()
    }

    /** The chat was pinned: its row goes to the top. */
    fun updateTop(item: MsgList.ItemList) {
        item.needTop = true
        updateItem(item, false)
    }

    /** Removes the rows of the user [id] (user id or udid). */
    fun removeById(id: String) {
        if (data.removeAll { it.user?.id == id || it.user?.udid == id }) {
            notifyDataSetChanged()
        }
    }

    fun removeGameCenter() {
        if (data.removeAll { it.type == ChatMsgTypes.getGameCenterType() }) {
            notifyDataSetChanged()
        }
    }

    /** Reports the unread total for the message tab's badge, when this list does so. */
    fun updateUnRead() {
        if (updateUnread) {
            RxBus.get().post("UPDATE_UNREAD", data.sumOf { it.unread }.toString())
        }
    }

    private fun indexOf(item: MsgList.ItemList): Int {
        val id = item.user?.id?.takeIf { it.isNotEmpty() } ?: item.user?.udid?.takeIf { it.isNotEmpty() }
        return if (id != null) {
            data.indexOfFirst { it.user?.id == id || it.user?.udid == id }
        } else {
            data.indexOfFirst { it.type == item.type }
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatListViewHolder =
        ChatListViewHolder(LayoutInflater.from(parent.context).inflate(OtherR.layout.item_chat_list, parent, false))

    override fun onBindViewHolder(holder: ChatListViewHolder, position: Int) {
        val item = data[position]
        val user = item.user
        val avatarUrl = user?.avatarList?.firstOrNull()?.url ?: user?.avatar
        if (avatarUrl.isNullOrEmpty()) {
            holder.avatar.setAvatar(R.drawable.default_icon_round)
        } else {
            holder.avatar.setAvatar(avatarUrl)
        }
        val frameId = user?.avatarFrameOutfitId ?: 0
        if (frameId > 0) {
            holder.avatar.setFrameFromServer(frameId, position, svgaMap)
        } else {
            svgaMap.remove(position)
            holder.avatar.reset()
        }
        holder.name.text = user?.nickname ?: ""
        holder.msg.text = item.translateStr?.takeIf { it.isNotEmpty() } ?: item.content ?: ""
        holder.time.text = if (item.sendTime > 0) TimeUtils.formatDateOrTime(item.sendTime) else ""
        holder.unread_num.visibility = if (item.unread > 0) View.VISIBLE else View.GONE
        holder.unread_num.text = if (item.unread > 99) "99+" else item.unread.toString()
        holder.pin_iv.visibility = if (item.needTop) View.VISIBLE else View.GONE
        holder.play_ll?.visibility = if ("Living" == user?.girlOnlineStatus) View.VISIBLE else View.GONE
        holder.itemView.singleClick {
            listener?.onItemClick(item)
        }
        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(it, item)
            true
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /** Replays the cached frame animation of the row at [position]. */
    override fun resumeAndStartAnim(headerView: AvatarFrameView?, position: Int) {
        val item = svgaMap[position] ?: return
        headerView?.frameView?.setVideoItem(item)
        headerView?.frameView?.startAnimation()
    }

    override fun resumeAnim() {
        resumeAnim(OtherR.id.avatar)
    }

    override fun stopAnim() {
        pauseAnim(OtherR.id.avatar)
    }

    override fun release() {
        release(OtherR.id.avatar)
    }
}
