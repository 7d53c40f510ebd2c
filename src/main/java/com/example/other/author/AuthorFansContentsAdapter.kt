/*
 * Renders a RecyclerView of fan-content items and shows each item's lock, star, free and media
 * state as overlay icons. onCreateViewHolder picks one of three layouts from the type string, and
 * all three share one holder class. Clicks go to the listener passed in. Callers change state
 * through setFreeNums, which rebinds every row, and unLockFansContents, which marks matching items
 * in the list and rebinds only those rows.
 */
package com.example.other.author

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.AppContextHolder
import com.example.config.R.drawable
import com.example.config.model.Girl
import com.example.config.singleClick
import jp.wasabeef.glide.transformations.BlurTransformation
import com.example.other.R
import app.constants.FansContentKeys
import app.constants.MediaTypeKeys

class AuthorFansContentsAdapter
(var fansContentData: MutableList<Girl.FansContentBean>,
 var mListener: FansContentClickListener,
 var type: String = "",
 var freeNum: Int = 0) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = fansContentData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as AuthorFansContentsViewHolder
        val data = fansContentData[position]
        holder.itemView?.singleClick {
            mListener.onContentClick(data)
        }

        // An item counts as locked only when both unlocked and free are explicitly false, so a
        // null item or null flag falls through to the unlocked branch.
        if (data?.unlocked == false && data?.free == false) {

            if (data?.star == true) {

                // freeNum only affects locked starred items: for example, freeNum 3 shows the free
                // badge and 0 hides it.
                if (freeNum > 0) {
                    holder.free.visibility = View.VISIBLE
                } else {
                    holder.free.visibility = View.GONE
                }

                holder.star.visibility = View.VISIBLE

            } else {
                holder.star.visibility = View.GONE
                holder.free.visibility = View.GONE
            }

            // Locked covers are center-cropped and blurred with radius 20 and sampling 1. The
            // blur1 drawable shows while the cover loads and if it fails.
            ImageLoader2.with(AppContextHolder.appContext)
                    .load(CacheKeyGlideUrl(data?.cover ?: ""))
                    .placeholder(drawable.blur1)
                    .error(drawable.blur1)
                    .transform(CenterCrop(), BlurTransformation(20, 1))
                    .into(holder.thumb)

            holder.lockImage.visibility = View.VISIBLE

        } else {

            // Each branch sets every overlay's visibility explicitly because holders are recycled,
            // so an icon left visible by a previous item would otherwise stay on screen.
            holder.free.visibility = View.GONE

            if (data?.star == true) {
                holder.star.visibility = View.VISIBLE
            } else {
                holder.star.visibility = View.GONE
            }

            ImageLoader2.with(AppContextHolder.appContext)
                    .load(CacheKeyGlideUrl(data?.cover ?: ""))
                    .placeholder(drawable.blur1)
                    .error(drawable.blur1)
                    .into(holder.thumb)

            holder.lockImage.visibility = View.GONE
        }

        // Only picture items hide the play icon, so any other or null resourceType shows it.
        if (data?.resourceType == MediaTypeKeys.picture) {
            holder.playImage.visibility = View.GONE
        } else {
            holder.playImage.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // An unrecognised or default empty type falls back to the author layout. Every layout must
        // contain all five view ids the holder looks up.
        return when (type) {
            FansContentKeys.groupChat -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_grouo_chat_fans_contents, parent, false)
                AuthorFansContentsViewHolder(view)
            }
            FansContentKeys.fansContentList -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_fans_contents_list, parent, false)
                AuthorFansContentsViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_author_fans_contents, parent, false)
                AuthorFansContentsViewHolder(view)
            }
        }

    }

    // Calls notifyDataSetChanged because the free badge of every locked starred row depends on
    // this value.
    fun setFreeNums(num: Int) {
        freeNum = num
        notifyDataSetChanged()
    }

    fun unLockFansContents(bean: Girl.FansContentBean) {
        // The loop doesn't stop at the first match, so every item sharing the id is marked
        // unlocked and rebound.
        for (i in 0 until fansContentData.size) {
            if (fansContentData[i].id == bean.id) {
                fansContentData[i].unlocked = true
                notifyItemChanged(i)
            }
        }
    }

    inner class AuthorFansContentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * If a layout lacks one of these ids, findViewById returns null and assigning it to a
         * non-null ImageView throws when the holder is created.
         */
        val thumb: ImageView = itemView.findViewById(R.id.fans_contents_image)
        val lockImage: ImageView = itemView.findViewById(R.id.fans_contents_lock)
        val playImage: ImageView = itemView.findViewById(R.id.fans_contents_play)

        val star: ImageView = itemView.findViewById(R.id.fans_content_star)
        val free: ImageView = itemView.findViewById(R.id.fans_content_free)
    }

    interface FansContentClickListener {
        fun onContentClick(data: Girl.FansContentBean)
    }
}
