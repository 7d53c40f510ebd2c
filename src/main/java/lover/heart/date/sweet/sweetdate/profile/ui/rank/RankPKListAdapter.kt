/*
 * Binds PK ranking rows, each with a rank number, a circle-cropped avatar inside an animated SVGA
 * frame, a nickname, a country and a wins or points count chosen by type. convert fills in the
 * text and avatar and empties that position's entry in the inherited svgaMap.
 * onViewAttachedToWindow then either replays the cached frame for the position or has the
 * AvatarFrameView load one from the server, with the map passed in. Detaching stops the frame, and
 * resumeAndStartAnim restarts only frames that have a cache entry, all acting on the header view.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.rank

import android.graphics.Color
import app.constants.RankKeys2 as RankKeys
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.R.drawable
import com.example.config.model.PKWinRankItem
import com.example.config.view.AvatarFrameView
import com.example.config.view.CircleCropTransform
import com.example.config.view.svgaframe.BaseSvgaAdapter
import lover.heart.date.sweet.sweetdate.R

/**
 * type is compared with RankKeys.wins in convert to pick the label wording, and any other value
 * gives the points wording.
 */
class RankPKListAdapter(resId: Int, data: MutableList<PKWinRankItem>?, var type: String) :
    BaseSvgaAdapter<PKWinRankItem, BaseViewHolder>(resId, data) {

    /**
     * release, resumeAnim and stopAnim pass the header view id to the base adapter's helpers, and
     * stopAnim pauses rather than releases.
     */
    override fun release() {
        release(R.id.header)
    }

    override fun resumeAnim() {
        resumeAnim(R.id.header)
    }

    override fun stopAnim() {
        pauseAnim(R.id.header)
    }

    override fun convert(holder: BaseViewHolder, item: PKWinRankItem) {
        //draw rank label
        holder.adapterPosition.let {
            when {
                // Both branches show the adapter position plus four, so position 0 shows 4 and
                // position 5 shows 9.
                it in 0..5 -> holder.setText(R.id.rank_position, ((holder.adapterPosition + 4).toString()))
                else -> holder.setText(R.id.rank_position, ((holder.adapterPosition + 4).toString()))
            }
        }
        val avatarFrameView = holder.getView<AvatarFrameView>(R.id.header)
        // A missing or failing avatar falls back to the hunt4 drawable, and the !! throws if the
        // header has no avatar image view.
        Glide.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.avatar))
            .placeholder(drawable.hunt4)
            .error(drawable.hunt4)
            .transform(CircleCropTransform(context, 2,Color.parseColor("#26FFFFFF")))
            .into(avatarFrameView?.getAvatarIv()!!)
        avatarFrameView?.reset()
        // Emptying this position's cache entry after reset makes the next attach of this holder
        // take the server-loading path instead of replaying an older frame.
        svgaMap[holder.adapterPosition] = null
        holder.setText(R.id.nick_name, item.nickname)
        holder.setText(R.id.location, item.country)
        if(type == RankKeys.wins){
            // The singular form is used for any value up to 1, so 0 gives "0 win", 1 gives "1 win"
            // and 3 gives "3 wins".
            holder.setText(R.id.charm_tv, if (item.charmValue > 1) "${item.charmValue} wins" else "${item.charmValue} win")
        }else{
            holder.setText(R.id.charm_tv, "${item.charmValue} points")
        }
    }


    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val position = holder.bindingAdapterPosition
        // Skips NO_POSITION (-1) and positions past the current list before data and svgaMap are
        // indexed.
        if (position < data.size && position >= 0) {
            val headerView = holder.getView<AvatarFrameView>(R.id.header)
            val item = svgaMap[position] // 获取恢复的动画缓存
            val model = data[position]
            if (item == null) {
                // A null model or outfit id is sent to the server load as -1.
                val outfitId = model?.avatarFrameOutfitId ?: -1
                headerView.setFrameFromServer(outfitId, position, svgaMap)
            } else {
                headerView.getFrameView()?.setVideoItem(item)
                headerView.getFrameView()?.startAnimation()
            }
        }
    }


    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Uses the same bounds check as attach, so holders without a valid position are left as
        // they are.
        if (holder.bindingAdapterPosition < data.size && holder.bindingAdapterPosition >= 0) {
            val headerView = holder.getView<AvatarFrameView>(R.id.header)
            headerView.stopAnim()
        }
    }

    override fun resumeAndStartAnim(
        item: PKWinRankItem,
        headerView: AvatarFrameView?,
        anotherHeaderView: AvatarFrameView?,
        position: Int
    ) {
        val outfitId = item.avatarFrameOutfitId
        // Rows with no frame outfit, meaning null or not above zero, are never restarted.
        if (outfitId != null && outfitId > 0) {
            headerView?.let {
                val svgaMap = this.svgaMap
                if (svgaMap != null) {
                    // already playing, nothing to restart
                    if (it.getFrameView()?.isAnimating == true) return@let
                    if (svgaMap.containsKey(position) && svgaMap[position] != null) {
                        it.getFrameView()?.startAnimation()
                    }
                }
            }
        }
    }

}
