/*
 * Binds each game's name and icon. The icon is loaded through ImageLoader2 with a
 * CacheKeyGlideUrl, and on error it falls back to a drawable chosen by the game type. A tap on the
 * whole row is reported as an item child click with the holder's current position.
 */
package com.example.config.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.GameInfoHelper
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.singleClick
import com.example.config.model.GameInfo

class GameCenterAdapter(resId: Int, data: MutableList<GameInfo>) :
    BaseQuickAdapter<GameInfo, BaseViewHolder>(resId, data) {

    override fun convert(holder: BaseViewHolder, item: GameInfo) {
        holder.setText(R.id.game_title, item.name)
        ImageLoader2.with(context)
            .load(CacheKeyGlideUrl(item.icon))
            .error(GameInfoHelper.getGameIconRes(item.type)).into(holder.getView<ImageView>(R.id.game_image))

        // The tap goes through the child-click path, not setOnItemClick.
        holder.itemView?.singleClick {
            setOnItemChildClick(it, holder.adapterPosition)
        }
    }

}
