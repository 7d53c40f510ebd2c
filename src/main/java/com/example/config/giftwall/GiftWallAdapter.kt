/*
 * Binds GiftWall records into list rows with two layouts: couple avatar and couple nickname
 * entries use the CP layout, and every other type uses the plain gift layout. ItemLayoutResolver
 * picks the layout for each position. convert first fills the sender and receiver avatars and
 * names that both layouts share, then branches on item.type to fill the type-specific views.
 * Clicks go to one optional Listener field, which is read when the click happens rather than at
 * bind time, so setting it after rows are bound still takes effect.
 */
package com.example.config.giftwall

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import app.constants.GiftKeys
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.AppContextHolder
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.singleClick
import com.example.config.model.GiftWall
import com.example.config.model.GiftWallUser
import com.example.config.view.AvatarFrameView
import com.example.config.view.CpNicknameView
import com.example.config.view.RoundImageView
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate

class GiftWallAdapter(data: MutableList<GiftWall>) :
    BaseDelegateMultiAdapter<GiftWall, BaseViewHolder>(data) {

    init {
        val delegate = ItemLayoutResolver()
        // Each layout id also serves as its item type, so the value returned by getItemType
        // doubles as the view type.
        delegate.addItemType(R.layout.item_gift_wall_cp, R.layout.item_gift_wall_cp)
        delegate.addItemType(R.layout.item_gift_wall, R.layout.item_gift_wall)
        setMultiTypeDelegate(delegate)
    }

    class ItemLayoutResolver : BaseMultiTypeDelegate<GiftWall>() {
        override fun getItemType(data: List<GiftWall>, position: Int): Int {
            // A position outside the list falls back to the plain layout instead of throwing an
            // index error.
            if (position < 0 || position >= data.size) return R.layout.item_gift_wall
            return when (data[position].type) {
                // Both couple types share one layout, so convert must switch between the cp_avatar
                // and cp_name views for them.
                GiftKeys.cpAvatar, GiftKeys.cpNickname -> R.layout.item_gift_wall_cp
                else -> R.layout.item_gift_wall
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: GiftWall) {
        // A failed avatar load shows the round default icon. The same load is repeated below for
        // the receiver.
        ImageLoader2.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.fromUser?.avatar))
            .error(R.drawable.default_icon_round)
            .into(holder.getView<ImageView>(R.id.boy_header))

        holder.setText(R.id.boy_name, item.fromUser?.nickname)

        ImageLoader2.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.toUser?.avatar))
            .error(R.drawable.default_icon_round)
            .into(holder.getView<ImageView>(R.id.girl_header))

        holder.setText(R.id.girl_name, item.toUser?.nickname)

        // Before forwarding, the click sets userType on the user object the item holds ("real" for
        // the sender, empty for the receiver). That change stays on the record in the data list.
        holder.getView<RoundImageView>(R.id.boy_header)?.singleClick {
            item.fromUser?.let {
                it.userType = "real"
                // If no listener is set, the click does nothing.
                listener?.onUserClick(it)
            }
        }

        holder.getView<RoundImageView>(R.id.girl_header)?.singleClick {
            item.toUser?.let {
                it.userType = ""
                listener?.onUserClick(it)
            }
        }

        // 根据类型设置不同的样式和内容
        when (item.type) {
            GiftKeys.cpAvatar -> {
                // The underline flag is OR-ed into the existing flags, so binding a recycled row
                // again leaves the flags unchanged.
                holder.getView<TextView>(R.id.buy_btn)?.let {
                    it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }
                holder.getView<TextView>(R.id.buy_btn)?.singleClick {
                    listener?.onBuyClick()
                }
                // Visibility is set in both directions because a recycled holder of this layout
                // may last have shown a couple nickname row.
                holder.setVisible(R.id.cp_avatar, true)
                holder.setGone(R.id.cp_name, true)
                holder.setText(R.id.title_tv, AppContextHolder.appContext.getString(R.string.couple_avatar))
                // Couple avatar rows also load the sender avatar into the frame view, then apply
                // the couple outfit only when cpOutfitId is present.
                holder.setBackgroundResource(R.id.bg_iv, R.drawable.item_gift_wall_cp_avatar_bg)
                // CP头像，显示情侣头像
                ImageLoader2.with(AppContextHolder.appContext)
                    .load(CacheKeyGlideUrl(item.fromUser?.avatar))
                    .error(R.drawable.default_icon_round)
                    .into(holder.getView<AvatarFrameView>(R.id.cp_avatar).avatarIv)

                // 设置头像框和情侣头像
                item.cpOutfitId?.let { outfitId ->
                    holder.getView<AvatarFrameView>(R.id.cp_avatar).setCpAvatar(
                        outfitId.toInt(),
                        item.toUser?.avatar ?: "",
                        -1
                    )
                }
                // Couple rows show a month-day time, while plain gift rows use the seconds format
                // further down.
                holder.setText(R.id.time_tv, TimeUtils.formatMonthDayTime(item.createTime))
            }
            GiftKeys.cpNickname -> {
                holder.getView<TextView>(R.id.buy_btn)?.let {
                    it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }
                holder.getView<TextView>(R.id.buy_btn)?.singleClick {
                    listener?.onBuyClick()
                }
                // This branch mirrors the avatar branch: it hides cp_avatar, shows cp_name, and
                // builds the nickname view from both users' nicknames.
                holder.setGone(R.id.cp_avatar, true)
                holder.setVisible(R.id.cp_name, true)
                holder.setText(R.id.title_tv, AppContextHolder.appContext.getString(R.string.couple_name))
                holder.setBackgroundResource(R.id.bg_iv, R.drawable.item_gift_wall_cp_bg)
                // CP昵称，显示情侣名字
                holder.getView<CpNicknameView>(R.id.cp_name)?.setCpBackground(item.cpOutfitId?.toInt() ?: -1)
                    ?.setStartNickname(item.fromUser?.nickname ?: "", 4)
                    ?.setEndNickname(item.toUser?.nickname ?: "", 4)
                    ?.enableCpNickname(true, 25)
                    ?.setTextSize(14f)

                holder.setText(R.id.time_tv, TimeUtils.formatMonthDayTime(item.createTime))
            }
            else -> {
                // 普通礼物
                holder.setImageDrawable(R.id.gift_iv, null)
                // gift_iv was cleared just above, so a gift name with no match leaves it empty
                // instead of showing the previous row's image.
                item.giftInfo?.let { giftInfo ->
                    GiftImageLoader.findGiftByName(giftInfo.name)?.let {
                        GiftImageLoader.loadGiftImage(it, holder.getView(R.id.gift_iv))
                    }
                }

                holder.setText(
                    R.id.gift_count_tv,
                    (item.giftInfo?.num).toString()
                )
                holder.setText(
                    R.id.time_tv, TimeUtils.formatDateTimeSecondsWrapped(item.createTime)
                )
            }
        }
    }

    /**
     * Only one listener is held, and setting a new one replaces the old.
     */
    private var listener: Listener? = null

    fun getListener(): Listener? {
        return listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Receives the user whose avatar was tapped, with userType already set. Also receives taps on
     * buy_btn in couple rows.
     */
    interface Listener {
        fun onUserClick(user: GiftWallUser)
        fun onBuyClick()
    }
}
