/*
 * Binds one history entry to a list row: a circular avatar, the nickname, a formatted time, the
 * won and bet coins, and a level badge shown only for positive levels. Avatar taps are routed
 * through the adapter's item-child click mechanism, so handlers registered on the adapter receive
 * them.
 */
package com.example.config.tiger

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppManager
import com.example.config.ImageLoader2
import com.example.config.LevelDrawables
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.model.TigerHistoryUserItem
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform

internal class TigerHistoryAdapter(layoutResId: Int, data: MutableList<TigerHistoryUserItem>) :
    BaseQuickAdapter<TigerHistoryUserItem, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: TigerHistoryUserItem) {
        val charm_ll: RelativeLayout? = holder.getView(R.id.charm_ll)
        val charm_num: TextView? = holder.getView(R.id.charm_num)
        val charm_img: ImageView? = holder.getView(R.id.charm_img)
        val avatar: ImageView? = holder.getView(R.id.avatar_iv)

        // The same round default icon is used as the placeholder while loading and as the image
        // when loading fails.
        ImageLoader2.requestFor(avatar)
            .load(item.avatar)
            .transform(CircleCropTransform(AppManager.appContext))
            .placeholder(R.drawable.default_icon_round)
            .error(R.drawable.default_icon_round).into(avatar!!)

        holder.setText(R.id.name_tv, item.nickname)
        holder.setText(R.id.time_label, TimeUtils.formatMonthDayTime(item.createTime))
        holder.setText(R.id.coins_tv, item.rewardCoins.toString() + "")
        holder.setText(R.id.bet_tv, item.betCoins.toString() + "")
        // A level of 0 or below hides the whole badge. For example, level 7 shows "Lv7" with the
        // corner background and icon that LevelDrawables maps to 7.
        if (item.userLevel <= 0) {
            charm_ll?.visibility = View.GONE
        } else {
            charm_ll?.visibility = View.VISIBLE
            holder.setText(R.id.charm_num, "Lv" + item.userLevel)
            charm_num?.setBackgroundResource(LevelDrawables.getCharmCornerDrawable(item.userLevel))

            charm_img?.setImageResource(LevelDrawables.getIconLevelDrawable(item.userLevel))
        }
        // The holder's current binding position is read at tap time, so the adapter's listener
        // gets the row's present index even after items above it change.
        avatar?.singleClick {
            setOnItemChildClick(
                it,
                holder.bindingAdapterPosition
            )
        }


    }

}
