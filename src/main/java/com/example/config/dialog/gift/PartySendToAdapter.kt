/*
 * Binds each JoinUserInfo to a seat cell in a gift "send to" list. Each cell gets a seat badge
 * with a width and marker chosen by the seat index, a background and avatar border chosen by the
 * selection state, and a circle-cropped avatar. A tap anywhere on the row is forwarded as a child
 * click with the row's position. updateItem swaps in a fresh copy of one user, matched by udid,
 * and redraws only that row.
 */
package com.example.config.dialog.gift

import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.singleClick
import com.example.config.model.liveroom.JoinUserInfo
import com.example.config.view.CircleCropTransform
import com.example.config.view.RoundImageView
import app.constants.UserTagKeys

class PartySendToAdapter(resId: Int, data: MutableList<JoinUserInfo>?) :
    BaseQuickAdapter<JoinUserInfo, BaseViewHolder>(resId, data) {
    /**
     * A null item is ignored. Only the first entry with an equal udid is replaced, and the return
     * leaves updateItem itself because forEachIndexed is inline. If no udid matches, nothing
     * changes.
     */
    fun updateItem(newItem: JoinUserInfo?) {
        if (newItem == null) return
        data?.forEachIndexed { index, joinUserInfo ->
            if (newItem.udid == joinUserInfo.udid) {
                data[index] = newItem
                notifyItemChanged(index)
                return
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: JoinUserInfo) {
        val avatar = holder.getView<RoundImageView>(R.id.avatar_iv)
        val posBg = holder.getView<ImageView>(R.id.pos_bg)
        val bgLp = posBg?.layoutParams
        // Seat index 0 gets a wider 16dp badge; every other seat gets 12dp.
        bgLp?.width = if (item.index == 0) {
            DensityUtils.dp(16f)
        } else {
            DensityUtils.dp(12f)
        }
        posBg?.layoutParams = bgLp

        // The host marker replaces the number for seat 1 or for a host-tagged user; for example, a
        // non-host at index 3 shows "3".
        if (item.index == 1 || item.messageShowType == UserTagKeys.host) { //位置1 或者主持
            holder.setVisible(R.id.pos_host, true)
            holder.setGone(R.id.pos_tv, true)
        } else {
            holder.setGone(R.id.pos_host, true)
            holder.setVisible(R.id.pos_tv, true)
            holder.setText(R.id.pos_tv, item.index.toString())
        }
        if (item.isSelected) {
            posBg?.setBackgroundResource(R.drawable.party_gift_send_pos_selected)
        } else {
            posBg?.setBackgroundResource(R.drawable.party_gift_send_pos_normal)
        }

        // A selected seat gets an orange avatar border; an unselected one gets a muted purple
        // border.
        val color = if (item.isSelected) {
            Color.parseColor("#FF7833")
        } else {
            Color.parseColor("#82617F")
        }
        avatar?.setBorderColor(color)
        Glide.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.avatar))
            .placeholder(R.drawable.default_icon_round)
            .error(R.drawable.default_icon_round)
            .transform(CircleCropTransform(AppContextHolder.appContext))
            .centerCrop()
            .into(avatar)

        // Row taps reach listeners registered with setOnItemChildClickListener, using the holder's
        // current binding position rather than the position captured at bind time.
        holder.itemView?.singleClick {
            setOnItemChildClick(it, holder.bindingAdapterPosition)
        }
    }
}
