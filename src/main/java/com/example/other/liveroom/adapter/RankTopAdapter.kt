/*
 * Shows a row of rank thumbnails. Each string in data is used directly as an image URL and loaded
 * into a circle-cropped ImageView. Every item click goes to the one listener given to the
 * constructor. update replaces the whole list and rebinds every row.
 */
package com.example.other.liveroom.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform

@Suppress("KotlinConstantConditions")
class RankTopAdapter(var param: View.OnClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val TAG = "RankTopAdapter"

    // 榜单数据列表
    var data: ArrayList<String> = ArrayList()

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemContainer = holder as RankTopAdapter.RankTopViewHolder
        val message = data[position]
        // The list entry is the image address itself; if the load fails, the round default icon is
        // shown.
        val thumbUrl = message
        ImageLoader2.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(thumbUrl))
            .error(R.drawable.default_icon_round)
            .transform(CircleCropTransform(holder.itemView.context))
            .into(itemContainer.thumb)
        // All items share one listener, so the clicked item view is the only clue to which entry
        // was tapped.
        holder.itemView?.singleClick { v ->
            if (param != null) {
                param!!.onClick(v)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_rank_top, parent, false)
        return RankTopViewHolder(itemView)
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping dataPar, then redraws
     * everything. The logged size is the count from before clearing.
     */
    fun update(dataPar: ArrayList<String>) {
        AppLogger.info(TAG, "update " + data.size)
        data.clear()
        data.addAll(dataPar)
        notifyDataSetChanged()
    }

    inner class RankTopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb: ImageView

        init {
            // 每个Item的缩略图
            thumb = itemView.findViewById(R.id.iv_rank_top_one)
        }
    }

}
