/*
 * Draws up to three PK ranking seats, with the team colour set by isOtherSide: blue when true and
 * red otherwise. An entry with no id is an empty seat. It hides the frame and shows an empty-chair
 * image chosen by position. An entry with an id gets its avatar loaded as a circle and a frame
 * image chosen by position. A tap on the row is passed on as an item child click.
 */
package com.example.other.liveroom.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.singleClick
import com.example.config.model.liveroom.PKTopUser
import com.example.config.view.CircleCropTransform
import com.example.other.R

/**
 * @Description PK 榜单头像
 */
class PKTopUsersAdapter(
    resId: Int,
    data: MutableList<PKTopUser>?,
    var isOtherSide: Boolean,
) : BaseQuickAdapter<PKTopUser, BaseViewHolder>(resId, data) {
    override fun convert(holder: BaseViewHolder, item: PKTopUser) {
        // Calling setGone on every bind hides the frame for empty seats and shows it again for
        // filled ones, so a recycled row gets the right state.
        holder.setGone(R.id.frame_iv, item.id == null)
        if (item.id == null) {
            // 空位信息需要根据位置单独处理
            when (holder.bindingAdapterPosition) {
                // Only positions 0 to 2 are handled. Position 0 takes the chair3 drawable and
                // position 2 takes chair1, so the drawable numbers run opposite to the position.
                0 -> {
                    if (isOtherSide) holder.setImageResource(
                        R.id.avatar_iv,
                        com.example.config.R.drawable.blue_empty_chair3
                    )
                    else holder.setImageResource(R.id.avatar_iv, com.example.config.R.drawable.red_empty_chair3)
                }

                1 -> {
                    if (isOtherSide) holder.setImageResource(
                        R.id.avatar_iv,
                        com.example.config.R.drawable.blue_empty_chair2
                    )
                    else holder.setImageResource(R.id.avatar_iv, com.example.config.R.drawable.red_empty_chair2)
                }

                2 -> {
                    if (isOtherSide) holder.setImageResource(
                        R.id.avatar_iv,
                        com.example.config.R.drawable.blue_empty_chair1
                    )
                    else holder.setImageResource(R.id.avatar_iv, com.example.config.R.drawable.red_empty_chair1)
                }
            }
        } else {
            // The application context ties the load to the app lifecycle rather than an Activity.
            // The round default icon shows while the avatar loads and when the load fails.
            Glide.with(AppContextHolder.appContext)
                .load(item.avatar)
                .placeholder(com.example.config.R.drawable.default_icon_round)
                .error(com.example.config.R.drawable.default_icon_round)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .into(holder.getView<ImageView>(R.id.avatar_iv))
            // 头像的话需要根据位置加底信息
            when (holder.bindingAdapterPosition) {
                // Filled seats use the same reversed numbering, so position 0 gets pk_top_chair3.
                0 -> {
                    holder.setImageResource(R.id.frame_iv, com.example.config.R.drawable.pk_top_chair3)
                }

                1 -> {
                    holder.setImageResource(R.id.frame_iv, com.example.config.R.drawable.pk_top_chair2)
                }

                2 -> {
                    holder.setImageResource(R.id.frame_iv, com.example.config.R.drawable.pk_top_chair1)
                }
            }
        }
        // The position is read when the click fires, so it reflects the row's current place in the
        // list.
        holder.itemView?.singleClick {
            this.setOnItemChildClick(holder.itemView, holder.bindingAdapterPosition)
        }
    }

}
