/*
 * Renders each CoupleSpaceItem as a timeline row: a formatted time, the description, the sender's
 * avatar and one type-specific visual. `convert` first picks the row avatar from `userInfo` when
 * the item comes from the user, otherwise from `girlInfo`. It then shows exactly one of
 * `event_icon`, `cp_nickname` or `cp_avatar` according to `item.type`. Every branch sets all four
 * visual views, so a recycled holder never keeps the previous row's layout. Taps on the whole row
 * are forwarded as child clicks carrying the adapter position.
 */
package com.example.other.cpzone

import android.widget.ImageView
import app.constants.RewardTypeKeys
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.R.drawable
import com.example.config.TimeUtils
import com.example.config.model.CoupleSpaceItem
import com.example.config.model.Girl
import com.example.config.model.liveroom.UserInfo
import com.example.config.singleClick
import com.example.config.view.AvatarFrameView
import com.example.config.view.CpNicknameView
import com.example.config.view.RoundImageView
import com.example.other.R

/**
 * Both profiles are mutable public fields and are read on every bind, so later binds use whatever
 * values they hold at that time.
 */
class CoupleZoneEventAdapter(resId: Int, data: MutableList<CoupleSpaceItem>, userInfo: UserInfo?, girlInfo: Girl?) :
    BaseQuickAdapter<CoupleSpaceItem, BaseViewHolder>(resId, data) {

    var userInfo: UserInfo? = userInfo
    var girlInfo: Girl? = girlInfo

    /**
     * A null `time` is formatted as 0L rather than skipped, so the time text is always set.
     */
    override fun convert(holder: BaseViewHolder, item: CoupleSpaceItem) {
        holder.setText(R.id.time_tv, TimeUtils.formatDateTimeMinutes(item.time ?: 0L))
        holder.setText(R.id.event_name, item.description)

        // Fall back to the first avatar of the list when the main avatar is empty
        var avatar = girlInfo?.avatar ?: ""
        // For example, with an empty `avatar` and an `avatarList` of two entries, the first
        // entry's url is used; with an empty list the avatar stays "" and Glide shows the error
        // drawable.
        if (avatar.isEmpty() && girlInfo?.avatarList.isNullOrEmpty().not()) {
            avatar = girlInfo?.avatarList?.get(0)?.url ?: ""
        }

        val imageView = holder.getView<RoundImageView>(R.id.from_view)
        // Only an explicit `true` counts as the user's own event; null or false shows the partner
        // avatar.
        if (item.fromUser == true) {
            ImageLoader2.requestManager(imageView).load(CacheKeyGlideUrl(userInfo?.avatar ?: ""))
                .placeholder(drawable.default_icon_round).error(drawable.default_icon_round).into(imageView)
        } else {
            ImageLoader2.requestManager(imageView).load(CacheKeyGlideUrl(avatar))
                .placeholder(drawable.default_icon_round).error(drawable.default_icon_round).into(imageView)
        }

        // Each branch sets the visibility of all four views because holders are recycled and may
        // still carry another type's state.
        if (item.type == RewardTypeKeys.message) {
            holder.setVisible(R.id.event_icon, true)
            holder.setGone(R.id.event_text, true)
            holder.setGone(R.id.cp_nickname, true)
            holder.setGone(R.id.cp_avatar, true)
            holder.setImageResource(R.id.event_icon, drawable.icon_cp_space_message)
        } else if (item.type == RewardTypeKeys.call) {
            holder.setVisible(R.id.event_icon, true)
            holder.setGone(R.id.event_text, true)
            holder.setGone(R.id.cp_nickname, true)
            holder.setGone(R.id.cp_avatar, true)
            holder.setImageResource(R.id.event_icon, drawable.icon_cp_space_call)
        } else if (item.type == RewardTypeKeys.topRank) {
            holder.setVisible(R.id.event_icon, true)
            holder.setGone(R.id.event_text, true)
            holder.setGone(R.id.cp_nickname, true)
            holder.setGone(R.id.cp_avatar, true)
            holder.setImageResource(R.id.event_icon, drawable.icon_cp_space_rank_top)
        } else if (item.type == RewardTypeKeys.gift || item.type == RewardTypeKeys.girlGift || item.type == RewardTypeKeys.bigGift || item.type == RewardTypeKeys.superBigGift) {
            holder.setVisible(R.id.event_icon, true)
            holder.setGone(R.id.event_text, true)
            holder.setGone(R.id.cp_nickname, true)
            holder.setGone(R.id.cp_avatar, true)
            // A missing giftId is looked up as 0L. event_icon is cleared first, so when no gift
            // matches it stays empty.
            val eventIcon = holder.getView<ImageView>(R.id.event_icon)
            // Cancels any request still bound to this recycled view before the lookup, so a late
            // load from an earlier row cannot land here.
            ImageLoader2.requestManager(eventIcon).clear(eventIcon)
            eventIcon.setImageDrawable(null)
            GiftImageLoader.findGiftById(item.extraInfo?.giftId ?: 0L)?.let {
                GiftImageLoader.loadGiftImage(
                    it, holder.getView<ImageView>(R.id.event_icon)
                )
            }
        } else if (item.type == RewardTypeKeys.loveUpgrade) {
            holder.setVisible(R.id.event_icon, true)
            holder.setVisible(R.id.event_text, true)
            holder.setGone(R.id.cp_nickname, true)
            holder.setGone(R.id.cp_avatar, true)
            holder.setImageResource(R.id.event_icon, drawable.icon_outfit_love_level_bg)
            // A missing `loveLevel` is shown as "0" over the love-level background icon.
            holder.setText(
                R.id.event_text, (item.extraInfo?.loveLevel ?: 0).toString()
            )
        } else if (item.type == RewardTypeKeys.guard) {
            holder.setVisible(R.id.event_icon, true)
            holder.setGone(R.id.event_text, true)
            holder.setGone(R.id.cp_nickname, true)
            holder.setGone(R.id.cp_avatar, true)
            holder.setImageResource(R.id.event_icon, drawable.icon_chat_item_guard)
        } else if (item.type == RewardTypeKeys.cpNickname) {
            // In BaseViewHolder, `setVisible(false)` makes the view invisible, so the icon keeps
            // its space while the nickname view is shown.
            holder.setVisible(R.id.event_icon, false)
            holder.setGone(R.id.event_text, true)
            holder.setVisible(R.id.cp_nickname, true)
            holder.setGone(R.id.cp_avatar, true)
            // Pairs the user's nickname on the start side with the partner's nickname on the end
            // side; a null profile falls back to an empty name.
            holder.getView<CpNicknameView>(R.id.cp_nickname).setCpBackground(-0x1)
                .setStartNickname(userInfo?.nickname ?: "", 2).setEndNickname(girlInfo?.nickname ?: "", 2)
                .enableCpNickname(true, 9).setTextSize(5f)
        } else if (item.type == RewardTypeKeys.cpAvatar) {
            holder.setVisible(R.id.event_icon, false)
            holder.setGone(R.id.event_text, true)
            holder.setGone(R.id.cp_nickname, true)
            holder.setVisible(R.id.cp_avatar, true)
            val avatarFrameView = holder.getView<AvatarFrameView>(R.id.cp_avatar)
            ImageLoader2.requestManager(avatarFrameView).load(CacheKeyGlideUrl(userInfo?.avatar ?: ""))
                .placeholder(drawable.default_icon_round).error(drawable.default_icon_round)
                .into(avatarFrameView.avatarIv)
            // The frame takes the partner avatar after the `avatarList` fallback, while the inner
            // image shows the user's avatar.
            avatarFrameView.setDefaultCpFrame(avatar, 0)
        } else {
            // Any type not matched above falls back to the message icon.
            holder.setVisible(R.id.event_icon, true)
            holder.setGone(R.id.event_text, true)
            holder.setGone(R.id.cp_nickname, true)
            holder.setGone(R.id.cp_avatar, true)
            holder.setImageResource(R.id.event_icon, drawable.icon_cp_space_message)
        }

        // `bindingAdapterPosition` is read when the click happens, not at bind time, so it
        // reflects the row's current position.
        holder.itemView?.singleClick {
            setOnItemChildClick(
                it, holder.bindingAdapterPosition
            )
        }
    }
}
