/*
 * Shows a group's fans as rows of avatar, nickname, level badge, country and love value, and runs
 * each avatar's animated frame as rows enter and leave the window. Rows live in an internal list
 * that replaceData fills and updateData extends. Binding fills the row views and clears that
 * position's svgaMap entry; attaching then either replays a cached frame item or asks the avatar
 * view to load one. Pausing, resuming and release go through the base class with the user_avatar
 * id, and avatar taps go to the optional listener.
 */
package com.example.other.chat.groupList.fans

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.config.AppContextHolder
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.LevelDrawables
import com.example.config.LoveValueFormatter
import com.example.config.model.groupchat.GroupChatUserInfo
import com.example.config.singleClick
import com.example.config.view.AvatarFrameView
import com.example.config.view.CircleCropTransform
import com.example.config.view.svgaframe.AvatarFrameHolder
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import com.example.other.R
import com.example.config.R as ConfigR

class GroupFansListAdapter(var listener: OnItemClickListener? = null) : BaseSvgaRecyclerAdapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter: replaceData and updateData copy callers' elements in, so later changes
     * to those lists do not reach the rows.
     */
    private val data: MutableList<GroupChatUserInfo> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vi = LayoutInflater.from(parent.context).inflate(R.layout.item_group_fans_list, parent, false)
        return GroupListViewHolder(vi)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val fansHolder = holder as GroupListViewHolder
        val item = data[position]
        val options = ImageLoader2.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.avatar))
            .placeholder(ConfigR.drawable.default_icon_round)
            .error(ConfigR.drawable.default_icon_round)
            .transform(CircleCropTransform(AppContextHolder.appContext))
        options.into(fansHolder.userAvatar?.avatarIv!!)

        // A recycled holder may still show the previous row's frame, so the avatar is reset and
        // this position's cached item is dropped, which makes the next attach load the frame
        // again.
        fansHolder.userAvatar?.reset()
        svgaMap[position] = null

        fansHolder.nameTv?.text = item.nickname

        // A missing level counts as 0, so null and non-positive levels both hide the badge; level
        // 5 shows "Lv5" with the background and icon picked for 5.
        if ((item.userLevel ?: 0) > 0) {
            fansHolder.charmLL?.visibility = View.VISIBLE
            fansHolder.charmNum?.text = "Lv" + (item.userLevel ?: 0)
            fansHolder.charmNum?.setBackgroundResource(LevelDrawables.getCharmCornerDrawable(item.userLevel ?: 0))
            fansHolder.charmImg?.setImageResource(LevelDrawables.getIconLevelDrawable(item.userLevel ?: 0))
        } else {
            fansHolder.charmLL?.visibility = View.GONE
        }
        fansHolder.locationTv?.text = item.country ?: ""
        fansHolder.loveValueTv?.text = LoveValueFormatter.format(item.loveValue ?: 0)

        // The position passed to the listener is the one captured when this row was bound.
        fansHolder.userAvatar?.singleClick {
            listener?.onItemClick(item, position)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Pairs with clearing recyclerView in onDetachedFromRecyclerView.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        if (data.isNullOrEmpty()) return

        // Read at attach time; NO_POSITION (-1) or an index past the list end returns before any
        // list access.
        val pos = holder.bindingAdapterPosition
        if (pos >= data.size || pos < 0) {
            return
        }

        if (holder is AvatarFrameHolder) {
            // 有数据使用holder
            val data = this.data[pos]
            val svgaItem = svgaMap[pos]
            // With a cached item the frame is only replayed; otherwise it is requested by outfit
            // id (-1 when the user has none), with the position and svgaMap passed along.
            if (svgaItem == null) {
                holder.getAvatarView()?.setFrameFromServer(data?.avatarFrameOutfitId ?: -1, pos, svgaMap)
            } else {
                holder.getAvatarView()?.getFrameView()?.setVideoItem(svgaItem)
                holder.getAvatarView()?.getFrameView()?.startAnimation()
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        if (data.isNullOrEmpty()) return

        val pos = holder.bindingAdapterPosition
        if (pos >= data.size || pos < 0) {
            return
        }

        if (holder is AvatarFrameHolder) {
            holder.getAvatarView()?.stopAnim()
            holder.getLeftAvatarView()?.stopAnim()
        }
    }

    override fun resumeAnim() {
        resumeAnim(R.id.user_avatar)
    }

    override fun stopAnim() {
        pauseAnim(R.id.user_avatar)
    }

    /**
     * Restarts a header frame only when the user's outfit id is positive, the frame is not already
     * running and svgaMap holds a non-null item for that position. For example, outfit 12 at
     * position 3 with no cached item does nothing.
     */
    override fun resumeAndStartAnim(headerView: AvatarFrameView?, position: Int) {
        if (data.isNullOrEmpty() || position >= data.size || position < 0) {
            return
        }

        val user = data[position]
        if (user?.avatarFrameOutfitId != null && user.avatarFrameOutfitId!! > 0 && headerView != null) {
            val dataCache = svgaMap ?: return
            if (headerView.getFrameView()?.isAnimating == true) {
                return
            }

            if (dataCache.containsKey(position) && dataCache[position] != null) {
                headerView.getFrameView()?.startAnimation()
            }
        }
    }

    override fun release() {
        releaseCommon()
    }

    class GroupListViewHolder(view: View) : RecyclerView.ViewHolder(view), AvatarFrameHolder {
        val userAvatar = view.findViewById<AvatarFrameView>(R.id.user_avatar)
        val nameTv: TextView? = view.findViewById<TextView>(R.id.name_tv)
        val charmLL = view.findViewById<RelativeLayout>(R.id.charm_ll)
        val charmNum: TextView? = view.findViewById<TextView>(R.id.charm_num)
        val charmImg: ImageView? = view.findViewById<ImageView>(R.id.charm_img)
        val locationTv: TextView? = view.findViewById<TextView>(R.id.tv_location)
        val loveValueTv: TextView? = view.findViewById<TextView>(R.id.love_value)

        override fun getAvatarView(): AvatarFrameView? = userAvatar

        override fun getLeftAvatarView(): AvatarFrameView? = null
    }

    /**
     * Clears before adding, so an empty argument leaves no rows, then redraws everything.
     */
    fun replaceData(data: MutableList<GroupChatUserInfo>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * insertIndex must lie between 0 and the current size. For example, 20 rows plus 10 at index
     * 20 announces positions 20 through 29.
     */
    fun updateData(data: MutableList<GroupChatUserInfo>, insertIndex: Int) {
        this.data.addAll(insertIndex, data)
        notifyItemRangeInserted(insertIndex, data.size)
    }

    interface OnItemClickListener {
        fun onItemClick(info: GroupChatUserInfo?, pos: Int)
    }
}
