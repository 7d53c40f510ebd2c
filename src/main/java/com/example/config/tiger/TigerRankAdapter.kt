/*
 * Binds each ranking row: rank label, circular avatar, nickname, value, divider and level badge.
 * The type string picks the value icon and colour: GenderTypes.girl gets the heart icon and pink
 * text, and any other type gets the coin icon and amber text. Avatar taps go through
 * setOnItemChildClick, so the owner's item-child listener receives them with the row position.
 */
package com.example.config.tiger

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.LevelDrawables
import com.example.config.R
import com.example.config.model.TigerRankUserItem
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import app.constants.GenderTypes

/**
 * type is a var that is read at bind time, so changing it only affects rows bound afterwards.
 */
class TigerRankAdapter(var type: String, layoutResId: Int, data: MutableList<TigerRankUserItem>?) :
    BaseQuickAdapter<TigerRankUserItem,BaseViewHolder>(layoutResId, data) {

    /**
     * The rank label is the position plus 4, zero-padded for positions 0 to 5. Position 0 gives
     * "04", position 5 gives "09" and position 6 gives "10".
     */
    private fun getIndexText(holder: BaseViewHolder) : String {
        return if(holder.adapterPosition in 0..5 ){
            "0${holder.adapterPosition+4}"
        }else{
            "${holder.adapterPosition+4}"
        }
    }
    override fun convert(holder: BaseViewHolder, item: TigerRankUserItem) {
        holder.getView<TextView>(R.id.item_index).text = getIndexText(holder)
        // Loads go through the application context, so they are not tied to a screen lifecycle.
        Glide.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.avatar))
            .placeholder(R.drawable.default_icon_round)
            .error(R.drawable.default_icon_round)
            .transform(
                CircleCropTransform(
                    context,
                    2,
                    Color.parseColor("#669b00ff")
                )
            )
            .into(holder.getView<ImageView>(R.id.item_avatar))

        holder.getView<TextView>(R.id.item_name).let {
            it.text = item.nickname
        }

        holder.getView<TextView>(R.id.item_coins_tv).let {
            it.text = "${item.charmValue}"
        }
        // Only a row at or past the last index hides its divider; this is decided when the row is
        // bound.
        if(holder.adapterPosition >= data.size - 1){
            holder.getView<View>(R.id.line).visibility = View.GONE
        }else{
            holder.getView<View>(R.id.line).visibility = View.VISIBLE
        }
        // Each branch sets both the icon and the colour because rows are recycled, so every bind
        // must overwrite what the previous item set.
        if(type == GenderTypes.girl) {
            holder.getView<ImageView>(R.id.item_coins_iv).setImageResource(R.drawable.icon_tiger_rank_heart)
            holder.getView<TextView>(R.id.item_coins_tv).setTextColor(Color.parseColor("#FF5EDC"))
        }else {
            holder.getView<ImageView>(R.id.item_coins_iv).setImageResource(R.drawable.lucky_rank_coins)
            holder.getView<TextView>(R.id.item_coins_tv).setTextColor(Color.parseColor("#FFB234"))
        }

        val charmLayout: RelativeLayout? = holder.getView(R.id.charm_ll)
        val charmNum : TextView? = holder.getView(R.id.charm_num)
        val charmImg : ImageView? = holder.getView(R.id.charm_img)
        //level
        val levelNum = item.userLevel ?: 0
        // A null userLevel counts as 0, and any level of 0 or less hides the badge. For example,
        // level 7 shows "Lv7", with the background and icon that LevelDrawables returns for 7.
        if (levelNum <= 0){
            charmLayout?.visibility = View.GONE
        }else {
            charmLayout?.visibility = View.VISIBLE
            charmNum?.text = "Lv${levelNum}"
            charmNum?.setBackgroundResource(LevelDrawables.getCharmCornerDrawable(levelNum))
            charmImg?.setImageResource(LevelDrawables.getIconLevelDrawable(levelNum))
        }

        holder.getView<ImageView>(R.id.item_avatar)?.let {
            it.singleClick {
                // adapterPosition is read when the tap happens, not when the row was bound.
                setOnItemChildClick(it, holder.adapterPosition)
            }
        }
    }
}
