/*
 * Binds couple-ranking rows, each showing a boy and a girl with avatars, animated avatar frames,
 * nicknames, countries, ages and a formatted love value. convert styles the first three positions
 * with medals and rank colors, numbers the rest, and clears both per-position frame caches
 * (svgaMap for the boy, svgaMap2 for the girl). When a row is attached, a cached frame is replayed
 * or, for an empty slot, a server fetch is started; detaching stops both frames.
 * resumeAndStartAnim, release, resumeAnim and stopAnim are the base adapter's animation hooks,
 * applied to the two header views.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.rank

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.DensityUtils
import com.example.config.LoveValueFormatter
import com.example.config.R.drawable
import com.example.config.model.CPRankItem
import com.example.config.singleClick
import com.example.config.view.AvatarFrameView
import com.example.config.view.CircleCropTransform
import com.example.config.view.svgaframe.BaseSvgaAdapter
import lover.heart.date.sweet.sweetdate.R

class CPRankListAdapter(layoutResId: Int, data: MutableList<CPRankItem>) :
    BaseSvgaAdapter<CPRankItem, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: CPRankItem) {
        val boyHeader = holder.getView<AvatarFrameView>(R.id.boy_header)
        val girlHeader = holder.getView<AvatarFrameView>(R.id.girl_header)
        boyHeader.setAvatarPadding(DensityUtils.dp(4F))
        girlHeader.setAvatarPadding(DensityUtils.dp(4F))
        // Both headers are reset and their cache slots set to null on every bind, so a recycled
        // holder never keeps the previous row's frame; onViewAttachedToWindow then finds null and
        // requests the frame again.
        boyHeader.reset()

        svgaMap[holder.bindingAdapterPosition] = null

        girlHeader.reset()
        svgaMap2[holder.bindingAdapterPosition] = null
        // rank_position_other carries the numeric rank only for rows after the top three; the
        // medal branches hide it.
        val positionOtherView = holder.getView<TextView>(R.id.rank_position_other)
        // Branches on adapterPosition; each branch sets visibility and backgrounds in both
        // directions because a holder can be reused between a medal row and a plain row.
        when (holder.adapterPosition) {
            0 -> {
                val positionView = holder.getView<TextView>(R.id.rank_position)
                val volLev = holder.getView<LinearLayout>(R.id.rank_position_ll)
                positionOtherView.visibility = View.GONE
                // Clearing the text and background leaves the medal drawable on rank_position_ll
                // as the only rank marker.
                positionView.background = null
                volLev.setBackgroundResource(drawable.cp_rank_medals_1)
                holder.setBackgroundResource(R.id.root_cl, drawable.cp_root_cl_one)
                positionView.text = ""
                // The outer border repeats the inner border's RGB with alpha 0x21, so it is a
                // faint version of the same color.
                boyHeader.getAvatarIv()?.borderColor = Color.parseColor("#21F7D628")
                boyHeader.getAvatarIv()?.innerBorderColor = Color.parseColor("#F7D628")
                girlHeader.getAvatarIv()?.borderColor = Color.parseColor("#21F7D628")
                girlHeader.getAvatarIv()?.innerBorderColor = Color.parseColor("#F7D628")


                volLev.visibility = View.VISIBLE
            }

            1 -> {
                val positionView = holder.getView<TextView>(R.id.rank_position)
                val volLev = holder.getView<LinearLayout>(R.id.rank_position_ll)
                volLev.setBackgroundResource(drawable.cp_rank_medals_2)
                positionView.background = null
                holder.setBackgroundResource(R.id.root_cl, drawable.cp_root_cl_two)
                positionView.text = ""
                boyHeader.getAvatarIv()?.borderColor = Color.parseColor("#21A0DEFF")
                boyHeader.getAvatarIv()?.innerBorderColor = Color.parseColor("#A0DEFF")
                girlHeader.getAvatarIv()?.borderColor = Color.parseColor("#21A0DEFF")
                girlHeader.getAvatarIv()?.innerBorderColor = Color.parseColor("#A0DEFF")
                positionOtherView.visibility = View.GONE

                volLev.visibility = View.VISIBLE

            }

            2 -> {
                val positionView = holder.getView<TextView>(R.id.rank_position)
                val volLev = holder.getView<LinearLayout>(R.id.rank_position_ll)
                volLev.setBackgroundResource(drawable.cp_rank_medals_3)
                positionView.background = null
                holder.setBackgroundResource(R.id.root_cl, drawable.cp_root_cl_three)
                positionView.text = ""
                boyHeader.getAvatarIv()?.borderColor = Color.parseColor("#21E453CE")
                boyHeader.getAvatarIv()?.innerBorderColor = Color.parseColor("#E453CE")
                girlHeader.getAvatarIv()?.borderColor = Color.parseColor("#21E453CE")
                girlHeader.getAvatarIv()?.innerBorderColor = Color.parseColor("#E453CE")
                positionOtherView.visibility = View.GONE

                volLev.visibility = View.VISIBLE

            }

            else -> {

                val positionView = holder.getView<TextView>(R.id.rank_position)
                val volLev = holder.getView<LinearLayout>(R.id.rank_position_ll)
                // Ranks are shown 1-based: adapterPosition 3 displays "4".
                positionOtherView.text = (holder.adapterPosition + 1).toString()
                holder.setBackgroundResource(R.id.root_cl, drawable.cp_root_cl_four)
                boyHeader.getAvatarIv()?.borderColor = Color.parseColor("#21FFFFFF")
                boyHeader.getAvatarIv()?.innerBorderColor = Color.parseColor("#FFFFFF")
                girlHeader.getAvatarIv()?.borderColor = Color.parseColor("#21FFFFFF")
                girlHeader.getAvatarIv()?.innerBorderColor = Color.parseColor("#FFFFFF")
                positionOtherView.visibility = View.VISIBLE
                // Hides the medal container that a reused top-three holder would otherwise still
                // show.
                volLev.visibility = View.GONE
            }
        }

        // cpValue is displayed through LoveValueFormatter rather than as the raw number.
        holder.setText(R.id.level_tv, LoveValueFormatter.format(item.cpValue))
        val boyAgeImg = holder.getView<ImageView>(R.id.boy_sex)
        val girlAgeImg = holder.getView<ImageView>(R.id.girl_sex)
        boyAgeImg.setImageResource(drawable.profile_icon_male)
        girlAgeImg.setImageResource(drawable.profile_icon_female)
        // Widths are set after the branch, so every rank gets outer width 4 and inner width 1;
        // only the colors vary by rank.
        boyHeader.getAvatarIv()?.borderWidth = 4
        boyHeader.getAvatarIv()?.innerBorderWidth = 1
        girlHeader.getAvatarIv()?.borderWidth = 4
        girlHeader.getAvatarIv()?.innerBorderWidth = 1
        // The !! requires each AvatarFrameView to return its avatar image view; a null one throws
        // here. Boy and girl use different placeholder drawables.
        Glide.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.userInfo.avatar))
            .placeholder(drawable.default_icon_round)
            .error(drawable.default_icon_round)
            .transform(
                CircleCropTransform(
                    context
                )
            ).into(boyHeader.getAvatarIv()!!)
        Glide.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.girlInfo.avatar))
            .placeholder(drawable.hunt4)
            .error(drawable.hunt4)
            .transform(
                CircleCropTransform(
                    context
                )
            ).into(girlHeader.getAvatarIv()!!)

        holder.setText(R.id.boy_nick_name, item.userInfo.nickname)
        holder.setText(R.id.girl_nick_name, item.girlInfo.nickname)
        holder.setText(R.id.boy_location, item.userInfo.country)
        holder.setText(R.id.girl_location, item.girlInfo.country)
        holder.setText(R.id.boy_age, item.userInfo.age.toString())
        holder.setText(R.id.girl_age, item.girlInfo.age.toString())


        // Both headers report taps through setOnItemChildClick with the position at tap time, so
        // the listener tells boy from girl by the view id.
        val boyLL = holder.getView<View>(R.id.boy_header)
        boyLL?.singleClick {
            this.setOnItemChildClick(it, holder.adapterPosition)
        }
        val girlLL = holder.getView<View>(R.id.girl_header)
        girlLL?.singleClick {
            this.setOnItemChildClick(it, holder.adapterPosition)
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The bounds check skips NO_POSITION (-1) and positions left stale after items were
        // removed from data.
        val position = holder.bindingAdapterPosition
        if (position < data.size && position >= 0) {
            val item = data[position]

            val boyHeader = holder.getView<AvatarFrameView>(R.id.boy_header)
            val boyDrawable = svgaMap[position]
            // Empty slot: AvatarFrameView is asked to load the frame by outfit id, given the
            // position and the cache map; a missing userInfo sends -1.
            if (boyDrawable == null) {
                boyHeader.setFrameFromServer(
                    item.userInfo?.avatarFrameOutfitId ?: -1,
                    position,
                    svgaMap
                )
            } else {
                // A cached frame is replayed directly, with no new server request.
                boyHeader.frameView?.setVideoItem(boyDrawable)
                boyHeader.frameView?.startAnimation()
            }


            val girlHeader = holder.getView<AvatarFrameView>(R.id.girl_header)
            val girlDrawable = svgaMap2[position]
            if (girlDrawable == null) {
                girlHeader.setFrameFromServer(
                    item.girlInfo?.avatarFrameOutfitId ?: -1,
                    position,
                    svgaMap2
                )
            } else {
                girlHeader.frameView?.setVideoItem(girlDrawable)
                girlHeader.frameView?.startAnimation()
            }


        }
    }

    /**
     * Stops both frames when the row leaves the window; onViewAttachedToWindow restarts them from
     * the cache or refetches them.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val position = holder.bindingAdapterPosition
        if (position < data.size && position >= 0) {
            val headerIcon1 = holder.getView<AvatarFrameView>(R.id.boy_header)
            headerIcon1.stopAnim()
            val headerIcon2 = holder.getView<AvatarFrameView>(R.id.girl_header)
            headerIcon2.stopAnim()

        }
    }

    /**
     * A header's frame is restarted only when its outfit id is positive, the view exists, the
     * cache holds a non-null drawable for this position, and its frame view is not
     * already animating.
     */
    override fun resumeAndStartAnim(
        item: CPRankItem,
        headerView: AvatarFrameView?,
        anotherHeaderView: AvatarFrameView?,
        position: Int
    ) {
        // The boy's frame is handled first; the girl's frame is still checked afterwards
        if (item.userInfo?.avatarFrameOutfitId != null && item.userInfo?.avatarFrameOutfitId!! > 0
            && headerView != null
        ) {

            // Restarts only a frame already cached for this position; an empty map or a view that
            // is already animating leaves it as is.
            if (!svgaMap.isNullOrEmpty() && headerView.frameView?.isAnimating != true) {

                if (svgaMap.containsKey(position)) {
                    val svgaVideoItem = svgaMap[position]
                    if (svgaVideoItem != null) {
                        headerView.frameView?.startAnimation()
                    }
                }
            }
        }
        // The early returns below end the whole method, which skips nothing else because the
        // girl's check is the last step.
        if (item.girlInfo?.avatarFrameOutfitId != null && item.girlInfo?.avatarFrameOutfitId!! > 0) {

            if (anotherHeaderView == null)
                return


            if (svgaMap2.isNullOrEmpty()) {
                return
            }

            if (anotherHeaderView.frameView?.isAnimating == true) {

                return
            }

            // A key present with a null value, as convert leaves it after rebinding, starts
            // nothing.
            if (svgaMap2.containsKey(position)) {
                val svgaVideoItem = svgaMap2[position]
                if (svgaVideoItem != null) {
                    anotherHeaderView.frameView?.startAnimation()
                }
            }
        }
    }

    override fun release() {
        // Passes both header ids so the base adapter releases the boy and girl frames together.
        release(R.id.boy_header, R.id.girl_header)
    }

    override fun resumeAnim() {
        // Resumes both header frames by id, in the same boy-then-girl order used everywhere else.
        resumeAnim(R.id.boy_header, R.id.girl_header)


    }

    override fun stopAnim() {
        // stopAnim only pauses both header frames through pauseAnim; it does not call release.
        pauseAnim(R.id.boy_header, R.id.girl_header)
    }
}
