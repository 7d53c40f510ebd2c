/*
 * Binds ranking entries to list rows and drives each row's animated avatar frame through the
 * shared svgaMap, keyed by adapter position. convert fills the texts and the gender-specific
 * views, loads the avatar and clears that position's cached frame item. When a row is then
 * attached, either a new frame load starts through setFrameFromServer or the cached item is
 * played; detaching stops it. release, resumeAnim and stopAnim pass the header view id to the base
 * class helpers.
 */
package com.example.other.rank

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.LevelDrawables
import com.example.config.R.drawable
import com.example.config.R.string
import com.example.config.model.RankItem
import com.example.config.singleClick
import com.example.config.view.AvatarFrameView
import com.example.config.view.CircleCropTransform
import com.example.config.view.svgaframe.BaseSvgaAdapter
import com.example.other.R

class RankListAdapter(
    resId:Int,
    data:MutableList<RankItem>
) : BaseSvgaAdapter<RankItem, BaseViewHolder>(resId, data) {
    override fun convert(holder: BaseViewHolder, item: RankItem) {
        val position=holder.adapterPosition
        // Both branches show the adapter position plus four, so position 0 reads "4" and position
        // 10 reads "14".
        if(position in 0 until 6){
            holder.setText(R.id.rank_position,(holder.adapterPosition+4).toString())
        }else{
            holder.setText(R.id.rank_position,(holder.adapterPosition+4).toString())
        }
        val ivSex = holder.getView<ImageView>(R.id.sex)
        ivSex.setImageResource(
            if (item.gender == "female") drawable.profile_icon_female
            else drawable.profile_icon_male
        )
        val header: AvatarFrameView? =holder.getView(R.id.header)
        Glide.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.avatar))
            .placeholder(drawable.hunt4)
            .error(drawable.hunt4)
            .transform(CircleCropTransform(context,2,Color.parseColor("#26FFFFFF")))
            .into(header?.avatarIv!!)
        // Resetting the frame view and clearing this position's cached item makes the attach step
        // load the frame for the newly bound item instead of replaying the one from the item that
        // used this row before.
        header?.reset()
        svgaMap[holder.adapterPosition] = null

        holder.setText(R.id.nick_name, item.nickname)
        holder.setText(R.id.location, item.country)
        holder.setText(R.id.age, item.age.toString())
        holder.setText(R.id.like_num, item.charmValue.toString())

        // Hidden first because rows are reused; it only becomes visible for a female item whose
        // status is "Living" or "Online", and stays hidden when the status is null.
        holder.getView<LinearLayout>(R.id.status_layout).visibility = View.GONE
        if (item.gender == "female") {
            holder.getView<LinearLayout>(R.id.two_age_layout).visibility = View.VISIBLE
            holder.getView<RelativeLayout>(R.id.charm_ll).visibility = View.GONE
            holder.getView<ImageView>(R.id.video_call).visibility = View.VISIBLE
            if (item.girlOnlineStatus != null) {
                when (item.girlOnlineStatus) {
                    "Living" -> {
                        holder.getView<LinearLayout>(R.id.status_layout).visibility = View.VISIBLE
                        holder.setImageResource(R.id.status_icon, drawable.living_image)
                        // "Living" shows the busy string, while "Online" shows the raw status
                        // text.
                        holder.setText(R.id.status, AppContextHolder.appContext.getString(string.busy_status))
                    }

                    "Online" -> {
                        holder.getView<LinearLayout>(R.id.status_layout).visibility = View.VISIBLE
                        holder.setText(R.id.status, item.girlOnlineStatus)
                        holder.setImageResource(R.id.status_icon, drawable.online)
                    }

                    else -> {
                        holder.getView<LinearLayout>(R.id.status_layout).visibility = View.GONE
                    }
                }
            }

        }else{
            holder.getView<ImageView>(R.id.video_call).visibility = View.GONE
            holder.getView<LinearLayout>(R.id.two_age_layout).visibility = View.GONE
            holder.getView<RelativeLayout>(R.id.charm_ll).visibility = View.VISIBLE
            holder.setText(R.id.charm_num, item.userLevel)
            // A null level falls back to 0 for both the corner background and the level icon.
            holder.setBackgroundResource(R.id.charm_num,LevelDrawables.getCharmCornerDrawable(item.level?:0))
            holder.setImageResource(R.id.charm_img,LevelDrawables.getIconLevelDrawable(item.level?:0))
        }
         // The position is read when the click happens, so the handler reports where the row is at
         // that time.
         holder.getView<ImageView>(R.id.video_call)?.singleClick {
             setOnItemChildClick(it,holder.adapterPosition)
        }
    }


    override fun release() {
        release(R.id.header)
    }

    override fun resumeAnim() {
        resumeAnim(R.id.header)
    }

    override fun stopAnim() {
        pauseAnim(R.id.header)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val pos = holder.bindingAdapterPosition
        // Rows with no valid position, such as -1 during removal, are skipped so that data[pos]
        // cannot go out of range.
        if (pos >= data.size || pos < 0) return
        val header: AvatarFrameView = holder.getView(R.id.header)
        val videoItem = svgaMap[pos]
        val item = data[pos]
        if (videoItem == null) {
            // With no cached item, the frame is requested with -1 standing for a missing outfit
            // id, together with the position and svgaMap.
            header.setFrameFromServer(item.avatarFrameOutfitId ?: -1, pos, svgaMap)
            return
        }
        // A cached item is reused and played without another load.
        header.frameView?.setVideoItem(videoItem)
        header.frameView?.startAnimation()
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if(holder.bindingAdapterPosition >= data.size || holder.bindingAdapterPosition < 0) return
        val header: AvatarFrameView = holder.getView(R.id.header)
        // Stopping here pairs with the start in onViewAttachedToWindow.
        header.stopAnim()
    }

    override fun resumeAndStartAnim(
        item: RankItem,
        headerView: AvatarFrameView?,
        anotherHeaderView: AvatarFrameView?,
        position: Int,
    ) {

        val frameId = item.avatarFrameOutfitId
        // No frame is expected for a missing or non-positive id, and nothing can play without a
        // header.
        if (frameId == null || frameId <= 0 || headerView == null) return
        val svgaMap = svgaMap ?: return
        // Leave a frame that is already playing alone
        if (headerView.frameView?.isAnimating == true) return
        // The animation only restarts when a non-null item is cached for this position; otherwise
        // the attach path is left to load it.
        if (svgaMap.containsKey(position) && svgaMap[position] != null) {
            headerView.frameView?.startAnimation()
        }
    }

}
