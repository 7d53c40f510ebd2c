/*
 * Binds audience UserInfo rows: a nickname, the country, a user level badge and an avatar header.
 * The nickname switches to a paired two-name style when the row has a cp nickname outfit. The
 * header can carry a cp avatar overlay and an animated frame. Frame items are cached per binding
 * position in svgaMap. Binding clears the slot, attaching either starts the cached item or hands
 * the slot to the header to load, and detaching stops the animation. release, resumeAnim and
 * stopAnim all act on the header view id.
 */
package com.example.other.audience

import android.graphics.Color
import android.view.View
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.singleClick
import com.example.config.onSingleClick
import com.example.config.model.liveroom.UserInfo
import com.example.config.view.AvatarFrameView
import com.example.config.view.CpNicknameView
import com.example.config.view.CircleCropTransform
import com.example.config.view.svgaframe.BaseSvgaAdapter
import com.example.other.R

class AudienceListAdapter(resId: Int, data: MutableList<UserInfo>?) : BaseSvgaAdapter<UserInfo, BaseViewHolder>(resId, data) {
    /**
     * An empty string means there is no girl avatar, and addCpAvatarStyle then clears the cp
     * overlay.
     */
    var girlAvatar: String = ""


    fun addCpAvatarStyle(avatarView: AvatarFrameView?, curCpAvatarOutfitId: Int? = null) {

        // With an avatar but no outfit id, -1 is passed as the outfit id.
        if (girlAvatar.isNotEmpty()) {
            avatarView?.setCpAvatar(
                curCpAvatarOutfitId ?: -1,
                girlAvatar,
                -1
            )
        } else {
            avatarView?.setCpAvatar(-1, "", -1)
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

    fun updateGirlAvatar(avatar: String?){
        girlAvatar = avatar ?: ""
    }

    override fun convert(holder: BaseViewHolder, item: UserInfo) {
        // A null bean or outfit id counts as 0, so only a positive outfit id selects the paired
        // style. "AA" and "BB" stand in for missing names.
        if((item.cpNicknameBean?.outfitId ?: 0) > 0){
            holder.getView<CpNicknameView>(R.id.name_tv)
                .setEndNickname(item.cpNicknameBean?.nickname2 ?: "BB")
                .setStartNickname(item.cpNicknameBean?.nickname1 ?: "AA")
                .setCpBackground(item.cpNicknameBean?.outfitId!!)
                .enableCpNickname(true, 25)
                .setTextSize(14f)
        }else{
            // The plain style resets every property the paired branch sets, because a holder is
            // reused for rows of either kind.
            holder.getView<CpNicknameView>(R.id.name_tv)
                .setNickname(item.nickname ?: "")
                .setTextColor(Color.WHITE)
                .setTypeface(com.example.config.R.font.metropolis_semibold)
                .setBackgrounds(null)
                .enableCpNickname(false, 0)
                .setTextSize(12f)
        }
        holder.setText(R.id.area_tv, item.country)
        val headerViewHolder = holder.getView<AvatarFrameView>(R.id.header)
        Glide.with(context).load(CacheKeyGlideUrl(item.avatar))
            .placeholder(com.example.config.R.drawable.default_icon_round)
            .error(com.example.config.R.drawable.default_icon_round)
            .transform(CircleCropTransform(context))
            .into(headerViewHolder.avatarIv)
        headerViewHolder.reset()
        // The header is reset and its slot nulled on every bind, so a recycled holder never shows
        // the previous row's frame. The next attach then goes through setFrameFromServer.
        svgaMap.put(holder.bindingAdapterPosition, null)
        addCpAvatarStyle(headerViewHolder, item.cpAvatarOutfitId)

        if (item.userLevel.isNullOrEmpty()) {
            holder.getView<View>(R.id.user_type).visibility = View.GONE
        } else {
            holder.getView<View>(R.id.user_type).visibility = View.VISIBLE
            holder.setText(R.id.user_type, item.userLevel)


        }
        onSingleClick(holder.itemView) {
            setOnItemChildClick(it, holder.adapterPosition)
        }

    }


    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        var position = holder.bindingAdapterPosition
        // Positions outside data are ignored, such as NO_POSITION (-1) for a row that is already
        // removed.
        if (position >= data.size || position < 0) return
        val headerViewHolder = holder.getView<AvatarFrameView>(R.id.header)
        var base = svgaMap[position]
        var item = data[position]
        // convert always leaves a null slot, so the frame is requested with the outfit id (-1 when
        // missing), the position and svgaMap itself.
        if (base == null) {
            headerViewHolder.setFrameFromServer(item.avatarFrameOutfitId ?: -1, position, svgaMap)
        } else {
            headerViewHolder.frameView?.setVideoItem(base)
            headerViewHolder.frameView?.startAnimation()
        }

    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Uses the same bounds check as attach, so an out-of-range holder keeps its animation
        // running.
        if (holder.bindingAdapterPosition >= data.size || holder.bindingAdapterPosition < 0) return
        val headerViewHolder = holder.getView<AvatarFrameView>(R.id.header)
        headerViewHolder.stopAnim()
    }

    override fun resumeAndStartAnim(
        item: UserInfo,
        headerView: AvatarFrameView?,
        anotherHeaderView: AvatarFrameView?,
        position: Int
    ) {
        // Restarts only when the frame outfit id is positive, the header is not already animating
        // and the slot holds a loaded item. In every other case nothing happens.
        if(item?.avatarFrameOutfitId != null && (item.avatarFrameOutfitId ?: 0) > 0){
            if (headerView != null){
                var svgaMap = this.svgaMap
                if(headerView.frameView?.isAnimating == true) return
                if(svgaMap.containsKey(position) && svgaMap[position] != null){
                    headerView.frameView?.startAnimation()
                }
            }
        }

    }
}
