package com.example.other.chat.groupList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.model.CommandModel
import com.example.config.model.GroupChatListBean
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.R as OtherR

/**
 * The fans group chats: avatar, group name, latest text, time and unread count of each group. A
 * row whose lastMessageType is GroupListFragment.RecommendGroupTitle is the title of the
 * recommended groups and shows its text only.
 */
class GroupListAdapter(private val listener: OnGroupClickListener?) :
    RecyclerView.Adapter<GroupListAdapter.ViewHolder>() {

    interface OnGroupClickListener {
        fun onGroupClick(item: GroupChatListBean)
    }

    private val data = ArrayList<GroupChatListBean>()

    fun replaceData(list: List<GroupChatListBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /** Inserts a further page at [insertIndex], clamped to the end of the list. */
    fun updateData(list: List<GroupChatListBean>, insertIndex: Int) {
        val index = insertIndex.coerceIn(0, data.size)
        data.addAll(index, list)
        notifyItemRangeInserted(index, list.size)
    }

    /** The group [groupUdid] was read in its chat: its unread count is cleared. */
    fun upDateGroupChatUnread(groupUdid: String) {
        data.forEachIndexed { i, item ->
            if (item.ownerUdid == groupUdid) {
                item.unread = 0
                notifyItemChanged(i)
            }
        }
    }

    /** The user left the group [groupUdid]. */
    fun removeData(groupUdid: String) {
        val index = data.indexOfFirst { it.ownerUdid == groupUdid }
        if (index >= 0) {
            data.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /** A group notification: the group's latest text and time change and one more is unread. */
    fun upDateItem(command: CommandModel.DataBean?) {
        command ?: return
        val index = data.indexOfFirst { it.ownerUdid == command.groupUdid }
        if (index < 0) return
        data[index].apply {
            description = command.description
            lastMsgTime = System.currentTimeMillis()
            unread = (unread ?: 0) + 1
        }
        notifyItemChanged(index)
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int =
        if (data[position].lastMessageType == GroupListFragment.RecommendGroupTitle) TYPE_TITLE else TYPE_GROUP

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(OtherR.layout.adapter_group_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        if (getItemViewType(position) == TYPE_TITLE) {
            holder.avatar.visibility = View.GONE
            holder.desc.visibility = View.GONE
            holder.time.visibility = View.GONE
            holder.unread.visibility = View.GONE
            holder.mute.visibility = View.GONE
            holder.name.text = "Recommended groups"
            holder.itemView.setOnClickListener(null)
            return
        }
        holder.avatar.visibility = View.VISIBLE
        holder.desc.visibility = View.VISIBLE
        ImageLoader2.with(holder.itemView)
            .load(item.avatar)
            .placeholder(R.drawable.default_icon_round)
            .error(R.drawable.default_icon_round)
            .transform(CircleCropTransform(holder.itemView.context))
            .into(holder.avatar)
        holder.name.text = item.groupName ?: item.nickname
        holder.desc.text = item.description
        val time = item.lastMsgTime ?: 0L
        holder.time.visibility = if (time > 0) View.VISIBLE else View.GONE
        holder.time.text = if (time > 0) TimeUtils.formatDateOrTime(time) else ""
        val unread = item.unread ?: 0
        holder.unread.visibility = if (unread > 0) View.VISIBLE else View.GONE
        holder.unread.text = if (unread > 99) "99+" else unread.toString()
        // One switch mutes every group; recommended groups are not joined, so they show none.
        val muted = CommonConfig.getInstance().getRoomStatusData()?.groupChatMute ?: false
        holder.mute.visibility =
            if (muted && item.type != GroupListFragment.RecommendGroupChats) View.VISIBLE else View.GONE
        holder.itemView.singleClick {
            listener?.onGroupClick(item)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(OtherR.id.avatar)
        val name: TextView = view.findViewById(OtherR.id.name)
        val desc: TextView = view.findViewById(OtherR.id.desc)
        val time: TextView = view.findViewById(OtherR.id.time)
        val unread: TextView = view.findViewById(OtherR.id.unread_num)
        val mute: ImageView = view.findViewById(OtherR.id.mute_iv)
    }

    companion object {
        private const val TYPE_GROUP = 0
        private const val TYPE_TITLE = 1
    }
}
