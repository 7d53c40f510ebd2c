/*
 * Binds each PK wins ranking entry to a list row: a colored, zero-padded rank label, the entry's
 * avatar, nickname and win count, and up to three top-user avatar slots. The adapter calls convert
 * for every bind, and convert hands the first three top users to setTopUser, which fills or
 * empties each slot. Rows are recycled, so every branch writes all of its views, not only the
 * changed ones. Taps on the see-all text and the top-user area are passed on as item-child clicks
 * with the row's current adapter position.
 */
package com.example.other.liveroom.pkwinrank

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.singleClick
import com.example.config.R.drawable
import com.example.config.model.PKWinRankItem
import com.example.config.model.liveroom.PKTopUser
import com.example.config.view.CircleCropTransform
import com.example.other.R.id

class PKWinsRankAdapter constructor(resId: Int, data: MutableList<PKWinRankItem>) :
    BaseQuickAdapter<PKWinRankItem, BaseViewHolder>(resId, data) {

    /**
     * Pads single-digit ranks with a leading zero and appends a dot, so 7 becomes "07." and 12
     * becomes "12.".
     */
    private fun getRankingStr(index: Int): String {
        val builder = if (index < 10) {
            StringBuilder().append("0")
        } else {
            StringBuilder()
        }
        return builder.append(index).append(".").toString()
    }

    /**
     * Uses the singular for counts of one or less, so 0 and 1 give "0 win" and "1 win", while 2
     * gives "2 wins".
     */
    private fun getWinsStr(charmValue: Int): String {
        return if (charmValue <= 1) {
            "$charmValue win"
        } else {
            "$charmValue wins"
        }
    }

    /**
     * Each slot either loads that user's avatar as a circle and shows its icon, or shows an
     * empty-chair image and hides the icon.
     */
    private fun setTopUser(holder: BaseViewHolder, topOne: PKTopUser?, topTwo: PKTopUser?, topThree: PKTopUser?) {
        if (topThree != null) {
            Glide.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(topThree.avatar))
                .placeholder(drawable.default_icon_round)
                .error(drawable.default_icon_round)
                .transform(CircleCropTransform(context))
                .into(holder.getView<ImageView>(id.avatar_top_three))
            holder.setVisible(id.icon_top_three, true)
        } else {
            // Clearing first cancels any Glide load still pending from a previous bind of this
            // recycled row, so that load cannot later replace the empty-chair image.
            Glide.with(AppContextHolder.appContext).clear(holder.getView<ImageView>(id.avatar_top_three))
            holder.getView<ImageView>(id.avatar_top_three).setImageResource(drawable.blue_empty_chair3)
            holder.setGone(id.icon_top_three, true)
        }

        if (topTwo != null) {
            Glide.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(topTwo.avatar))
                .placeholder(drawable.default_icon_round)
                .error(drawable.default_icon_round)
                .transform(CircleCropTransform(context))
                .into(holder.getView<ImageView>(id.avatar_top_two))
            holder.setVisible(id.icon_top_two, true)
        } else {
            Glide.with(AppContextHolder.appContext).clear(holder.getView<ImageView>(id.avatar_top_two))
            holder.getView<ImageView>(id.avatar_top_two).setImageResource(drawable.blue_empty_chair2)
            holder.setGone(id.icon_top_two, true)
        }

        if (topOne != null) {
            Glide.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(topOne.avatar))
                .placeholder(drawable.default_icon_round)
                .error(drawable.default_icon_round)
                .transform(CircleCropTransform(context))
                .into(holder.getView<ImageView>(id.avatar_top_one))
            holder.setVisible(id.icon_top_one, true)
        } else {
            Glide.with(AppContextHolder.appContext).clear(holder.getView<ImageView>(id.avatar_top_one))
            holder.getView<ImageView>(id.avatar_top_one).setImageResource(drawable.blue_empty_chair1)
            holder.setGone(id.icon_top_one, true)
        }
    }

    /**
     * Rows may be reused for different ranks, so the text color and see-all visibility are set on
     * every path.
     */
    override fun convert(holder: BaseViewHolder, item: PKWinRankItem) {
        // Ranks 1, 2 and 3 each get their own color, and every other rank shares one color.
        when (item.rank) {
            1 -> {
                val textView = holder.getView<TextView>(id.ranking_tv)
                textView.text = getRankingStr(item.rank)
                textView.setTextColor(Color.parseColor("#FFFFC413"))
            }
            2 -> {
                val textView = holder.getView<TextView>(id.ranking_tv)
                textView.text = getRankingStr(item.rank)
                textView.setTextColor(Color.parseColor("#FF59D6FF"))
            }
            3 -> {
                val textView = holder.getView<TextView>(id.ranking_tv)
                textView.text = getRankingStr(item.rank)
                textView.setTextColor(Color.parseColor("#FFE66DFF"))
            }
            else -> {
                val textView = holder.getView<TextView>(id.ranking_tv)
                textView.text = getRankingStr(item.rank)
                textView.setTextColor(Color.parseColor("#88858C"))
            }
        }
        // The see-all text is shown only for ranks 10 and below, so rank 10 shows it and rank 11
        // hides it.
        if (item.rank > 10) {
            val textView = holder.getView<TextView>(id.see_all)
            textView.visibility = View.GONE
        } else {
            val textView = holder.getView<TextView>(id.see_all)
            textView.visibility = View.VISIBLE
            // The underline flag is added to the paint flags, keeping the others.
            textView.paint.flags = textView.paint.flags or Paint.UNDERLINE_TEXT_FLAG
            // The position is read inside the click handler, so a tap reports the row's position
            // at click time, not at bind time.
            textView.singleClick {
                setOnItemChildClick(it, holder.adapterPosition)
            }
        }

        Glide.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.avatar))
            .placeholder(drawable.default_icon_round)
            .error(drawable.default_icon_round)
            .transform(CircleCropTransform(context))
            .into(holder.getView<ImageView>(id.girl_avatar))

        holder.setText(id.girl_name, item.nickname)
        holder.setText(id.adapter_wins_num, getWinsStr(item.charmValue))

        // Only the first three top users are used, and any missing slot is passed as null. For
        // example, with five users the last two are ignored, and with two users the third slot
        // shows the empty chair.
        if (item.topUsers.size >= 3) {
            setTopUser(holder, item.topUsers[0], item.topUsers[1], item.topUsers[2])
        } else if (item.topUsers.size >= 2) {
            setTopUser(holder, item.topUsers[0], item.topUsers[1], null)
        } else if (item.topUsers.size >= 1) {
            setTopUser(holder, item.topUsers[0], null, null)
        } else {
            setTopUser(holder, null, null, null)
        }

        holder.getView<ConstraintLayout>(id.top_user_cl)?.singleClick {
            setOnItemChildClick(it, holder.adapterPosition)
        }
    }
}
