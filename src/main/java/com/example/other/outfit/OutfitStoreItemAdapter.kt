/*
 * Binds a list of outfit store items into RecyclerView rows and reports taps on an item's preview
 * or buy button back to a listener. Each bind picks one of three preview views by item type: a
 * couple nickname, a couple avatar frame, or a plain image. It then styles the price and label
 * area by source type: a love-level unlock, a purchasable item (with an optional user or love
 * level gate), or anything else. Because rows are recycled, every branch sets the visibility of
 * the views it depends on. Click handlers are re-registered on each bind so they always carry the
 * row's current item.
 */
package com.example.other.outfit

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.constants.CoupleItemKeys
import app.constants.LoveLevelKeys
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.AppContextHolder
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.ViewClickUtils
import com.example.config.model.OutfitItemModel
import com.example.other.databinding.AdapterOutfitStoreItemBinding

/**
 * Both the item list and the listener are public vars. Row count is read from data on every call,
 * so a caller that changes or replaces data must notify the adapter before the next layout.
 */
class OutfitStoreItemAdapter(
    var data: ArrayList<OutfitItemModel>, var myListener: OutfitItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the generated binding so onBindViewHolder can reach each child view without lookups.
     */
    class OutfitStoreItemViewHolder(var binding: AdapterOutfitStoreItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Receives taps from the row. Taps on any of the three preview views go to onItemClick, and
     * taps on the buy button go to onBuyClick.
     */
    interface OutfitItemListener {
        fun onItemClick(item: OutfitItemModel)
        fun onBuyClick(item: OutfitItemModel)
    }

    /**
     * Each row is inflated with attachToRoot false, as RecyclerView attaches the view itself. Only
     * one view type exists, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = AdapterOutfitStoreItemBinding.inflate(inflater, parent, false)
        return OutfitStoreItemViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The holder cast is safe only while onCreateViewHolder returns OutfitStoreItemViewHolder for
     * every view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as OutfitStoreItemViewHolder
        val item = data[position]
        // The nickname view may still carry settings from the item it showed before it was
        // recycled, so it is cleared before any branch configures it.
        viewHolder.binding.cpNickname.reset()
        if (item.type == CoupleItemKeys.cpNickname) {
            // The plain icon is made INVISIBLE rather than GONE, so it keeps its layout space
            // while a couple preview is drawn in that spot.
            viewHolder.binding.itemIcon.visibility = View.INVISIBLE
            viewHolder.binding.cpIcon.visibility = View.GONE
            viewHolder.binding.cpNickname.visibility = View.VISIBLE
            // The item id selects the background, with -1 when the id is null. Fixed sample
            // nicknames are shown so the style can be previewed.
            viewHolder.binding.cpNickname
                .setCpBackground(item.id ?: -1)
                .setStartNickname("Jack")
                .setEndNickname("Rose")
                .enableCpNickname(true, 25)
                .setTextSize(14f)
        } else if (item.type == CoupleItemKeys.cpAvatar) {
            viewHolder.binding.itemIcon.visibility = View.INVISIBLE
            viewHolder.binding.cpNickname.visibility = View.GONE
            // The avatar preview loads a bundled default image into the inner avatar view, then
            // overlays the frame for the item's id, passing a second bundled drawable.
            viewHolder.binding.cpIcon.visibility = View.VISIBLE
            viewHolder.binding?.cpIcon?.let {
                ImageLoader2.with(AppContextHolder.appContext).load(
                    R.drawable.default_cp_icon_round
                ).error(R.drawable.default_cp_icon_round).into(it.avatarIv)
                it.setFramePreview(
                    item.id ?: -1,
                    R.drawable.default_cp_girl_icon_round,
                )
            }
        } else {
            viewHolder.binding.itemIcon.visibility = View.VISIBLE
            viewHolder.binding.cpNickname.visibility = View.GONE
            viewHolder.binding.cpIcon.visibility = View.GONE
            // The image URL is wrapped in CacheKeyGlideUrl, and the image is cached on disk for
            // later binds.
            ImageLoader2.with(AppContextHolder.appContext).load(
                CacheKeyGlideUrl(item.imageUrl)
            ).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.binding.itemIcon)
        }
        viewHolder.binding.itemTitle.text = item.title
        // The play marker appears only when an animation URL is present and non-empty. Nickname
        // items never show it.
        if (item.animationUrl?.isNotEmpty() == true && item.type != CoupleItemKeys.cpNickname) {
            viewHolder.binding.outfitPlay.visibility = View.VISIBLE
        } else {
            viewHolder.binding.outfitPlay.visibility = View.GONE
        }
        // This is reset to VISIBLE on every bind because the fallback branch below hides it, and a
        // recycled row would otherwise keep it hidden.
        viewHolder.binding.buyBtn.visibility = View.VISIBLE
        when (item.sourceType) {
            // Love-level items cannot be bought. The buy button becomes plain grey text naming the
            // required love level, and the price line shows the item description instead of coins.
            LoveLevelKeys.loveLevelKey -> {
                viewHolder.binding.coinsIv.visibility = View.GONE
                viewHolder.binding.itemDay.visibility = View.GONE
                viewHolder.binding.minCoins.setTextColor(Color.parseColor("#FFD346F0"))
                viewHolder.binding.buyBtn.setBackgroundColor(Color.TRANSPARENT)
                viewHolder.binding.buyBtn.setTextColor(Color.parseColor("#FF999999"))
                viewHolder.binding.itemLabel.visibility = View.VISIBLE
                viewHolder.binding.itemLabel.setBackgroundResource(R.drawable.bg_outfit_item_love)
                viewHolder.binding.loveLevel.visibility = View.VISIBLE
                viewHolder.binding.loveLevel.text = item.configBean?.loveLevelLimit.toString()
                viewHolder.binding.labelTitle.text =
                    AppContextHolder.appContext.resources.getString(
                        R.string.outfit_love_tips,
                        item.configBean?.loveLevelLimit.toString()
                    )
                viewHolder.binding.buyBtn.text =
                    AppContextHolder.appContext.resources.getString(
                        R.string.unlocl_at_love_str,
                        item.configBean?.loveLevelLimit.toString()
                    )
                viewHolder.binding.minCoins.text = item.description
            }

            LoveLevelKeys.buyKey -> {
                // lowest price per day among the price options
                var minPrice = 0
                // Each option's per-day price uses integer division, so 300 coins over 30 days
                // gives 10, and 100 coins over 3 days gives 33. A null coin count counts as 0 and
                // null days as 1. A minPrice of 0 means "not set yet", so the first nonzero price
                // always replaces it.
                item.configBean?.priceConfigList?.forEach {
                    val price = (it.coins ?: 0) / (it.days ?: 1)
                    if (minPrice == 0 || minPrice > price) {
                        minPrice = price
                    }
                }
                // A user level gate takes precedence over a love level gate. The love level limit
                // is only checked when no user level is set.
                val userLv = item.configBean?.userLevelLimit ?: 0

                if (userLv > 0) {
                    //user lv
                    viewHolder.binding.itemLabel.visibility = View.VISIBLE
                    viewHolder.binding.itemLabel.setBackgroundResource(R.drawable.bg_outfit_item_level)
                    viewHolder.binding.loveLevel.visibility = View.GONE
                    viewHolder.binding.labelTitle.text =
                        "Lv ${item.configBean?.userLevelLimit.toString()}"
                    // A minPrice of 0 means no price options gave a nonzero per-day price. The row
                    // is then styled as locked until the user level is reached, with the
                    // description in place of a price.
                    if (minPrice == 0) {
                        viewHolder.binding.minCoins.text = item.description
                        viewHolder.binding.minCoins.setTextColor(Color.parseColor("#FFD346F0"))
                        viewHolder.binding.coinsIv.visibility = View.GONE
                        viewHolder.binding.itemDay.visibility = View.GONE
                        viewHolder.binding.buyBtn.setBackgroundColor(Color.TRANSPARENT)
                        viewHolder.binding.buyBtn.setTextColor(Color.parseColor("#FF999999"))
                        viewHolder.binding.buyBtn.text =
                            AppContextHolder.appContext.resources.getString(
                                R.string.unlocl_at_lv_str,
                                item.configBean?.userLevelLimit.toString()
                            )
                    } else {
                        // With a price present, the row shows the lowest per-day price with the
                        // coin and day markers, and an active buy button.
                        viewHolder.binding.minCoins.text = "Minimum $minPrice"
                        viewHolder.binding.minCoins.setTextColor(Color.parseColor("#FFFFE45C"))
                        viewHolder.binding.coinsIv.visibility = View.VISIBLE
                        viewHolder.binding.itemDay.visibility = View.VISIBLE
                        viewHolder.binding.buyBtn.text =
                            AppContextHolder.appContext.resources.getString(R.string.fragment_pop_vip_tv2)
                        viewHolder.binding.buyBtn.setBackgroundResource(R.drawable.buy_easy_btn_bg)
                        viewHolder.binding.buyBtn.setTextColor(Color.WHITE)
                    }
                } else {
                    val loveLv = item.configBean?.loveLevelLimit ?: 0
                    // This case is the same purchasable layout as the user-level case, but with a
                    // love level badge instead of a level label.
                    if (loveLv > 0) {
                        viewHolder.binding.itemLabel.visibility = View.VISIBLE
                        viewHolder.binding.itemLabel.setBackgroundResource(R.drawable.bg_outfit_item_love)
                        viewHolder.binding.loveLevel.visibility = View.VISIBLE
                        viewHolder.binding.loveLevel.text =
                            item.configBean?.loveLevelLimit.toString()
                        viewHolder.binding.labelTitle.text =
                            AppContextHolder.appContext.resources.getString(
                                R.string.outfit_love_tips,
                                item.configBean?.loveLevelLimit.toString()
                            )
                        viewHolder.binding.minCoins.text = "Minimum $minPrice"
                        viewHolder.binding.minCoins.setTextColor(Color.parseColor("#FFFFE45C"))
                        viewHolder.binding.coinsIv.visibility = View.VISIBLE
                        viewHolder.binding.itemDay.visibility = View.VISIBLE
                        viewHolder.binding.buyBtn.text =
                            AppContextHolder.appContext.resources.getString(R.string.fragment_pop_vip_tv2)
                        viewHolder.binding.buyBtn.setBackgroundResource(R.drawable.buy_easy_btn_bg)
                        viewHolder.binding.buyBtn.setTextColor(Color.WHITE)
                    } else {
                        // With no level gate, the label is hidden and only the price and buy
                        // button are shown.
                        viewHolder.binding.itemLabel.visibility = View.GONE
                        viewHolder.binding.minCoins.text = "Minimum $minPrice"
                        viewHolder.binding.minCoins.setTextColor(Color.parseColor("#FFFFE45C"))
                        viewHolder.binding.coinsIv.visibility = View.VISIBLE
                        viewHolder.binding.itemDay.visibility = View.VISIBLE
                        viewHolder.binding.buyBtn.text =
                            AppContextHolder.appContext.resources.getString(R.string.fragment_pop_vip_tv2)
                        viewHolder.binding.buyBtn.setBackgroundResource(R.drawable.buy_easy_btn_bg)
                        viewHolder.binding.buyBtn.setTextColor(Color.WHITE)
                    }
                }
            }

            else -> {
                // For any other source type, the button is INVISIBLE rather than GONE, so the row
                // keeps its layout. Its click handler below is still registered.
                viewHolder.binding.buyBtn.visibility = View.INVISIBLE
                viewHolder.binding.itemLabel.visibility = View.GONE
                viewHolder.binding.minCoins.text = item.description
                viewHolder.binding.coinsIv.visibility = View.GONE
                viewHolder.binding.itemDay.visibility = View.GONE
            }
        }
        // Handlers are replaced on every bind, so a recycled row reports the item now at its
        // position. Since invisible views do not receive touches, couple items are tapped through
        // cpNickname or cpIcon instead of itemIcon.
        ViewClickUtils.onSingleClick(viewHolder.binding.buyBtn) {
            myListener.onBuyClick(item)
        }
        ViewClickUtils.onSingleClick(viewHolder.binding.itemIcon) {
            myListener.onItemClick(item)
        }
        ViewClickUtils.onSingleClick(viewHolder.binding.cpNickname) {
            myListener.onItemClick(item)
        }
        ViewClickUtils.onSingleClick(viewHolder.binding.cpIcon) {
            myListener.onItemClick(item)
        }
    }

}
