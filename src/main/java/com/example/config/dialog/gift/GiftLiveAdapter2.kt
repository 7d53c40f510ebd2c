/*
 * Gift panel rows with badges, lock marks and either a coin price or a free count. The outcome
 * depends on three things: the item's own fields, a filter category for the whole list (giftType),
 * an optional panType, and the user's loveLevel and loveExpired. Binding sets the label or badges
 * first, then the price, then the click handler. Every view is set in both branches because
 * holders are reused. After a gift is sent, decreaseStoreGuardItem or decreaseStoreItem changes
 * storeNum in place and notifies RecyclerView, so the affected rows are bound again by
 * onBindViewHolder.
 */
package com.example.config.dialog.gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.constants.CoinKeys
import app.constants.GiftFilterTypes
import app.constants.GiftTypeKeys
import app.constants.LuckyRankKeys
import com.example.config.AppContextHolder
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.luckygift.LuckyGirlRankBottomSheetDialog
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick

/**
 * The constructor's giftType is a filter for the whole list and differs from each item's giftType;
 * a null loveLevel counts as 0 when locks are worked out.
 */
class GiftLiveAdapter2(
    var giftData: ArrayList<GiftModel>,
    var clickListener: GiftClickListener,
    var giftType: String,
    var loveLevel: Int?,
    var loveExpired: Boolean,
    var panType: String? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 用于在守护礼物赠送后，实时刷新数量
    fun decreaseStoreGuardItem(gift: GiftModel) {
        // Copies the count from the passed gift rather than subtracting, and keeps the row even at
        // zero. forEach is inline, so the return below leaves the whole method after the first id
        // match.
        giftData.indices.forEach {
            if (giftData[it].id == gift.id) {
                giftData[it].storeNum = gift.storeNum
                // For example, storeNum 0 with a non-coin costType switches that item to coins; a
                // positive count leaves costType as it was.
                if (giftData[it].storeNum <= 0 && giftData[it].costType != CoinKeys.coins) {
                    // 用完之后，默认使用金币
                    giftData[it].costType = CoinKeys.coins
                }
                notifyItemChanged(it)
                return
            }
        }
    }

    // 用于在免费礼物赠送后，实时刷新数量
    fun decreaseStoreItem(gift: GiftModel) {
        // Subtracts one locally and never goes below zero. A row whose count reaches zero is
        // removed: storeNum 1 becomes 0 and the row goes, and a row already at 0 is removed too.
        giftData.indices.forEach {
            if (giftData[it].id == gift.id) {
                if (giftData[it].storeNum > 0)
                    --giftData[it].storeNum

                if (giftData[it].storeNum > 0) {
                    notifyItemChanged(it)
                } else {
                    giftData.removeAt(it)
                    notifyItemRemoved(it)
                    // itemCount already reflects the removal. With 5 rows and index 2 removed,
                    // size is 4 and range is 2, so positions 2 and 3 rebind. Removing index 4
                    // gives range 0, and the call is skipped.
                    val entireRange = itemCount - it
                    // 如果最后一个元素被删除了，这时候无需执行后续方法
                    if (entireRange > 0) {
                        // 其他的刷新
                        notifyItemRangeChanged(it, entireRange)
                    }
                }
                // Leaving here also matters because indices was taken before removeAt, so going on
                // could read past the shortened list.
                return
            }
        }
    }

    override fun getItemCount(): Int {
        return giftData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ChatGiftViewHolder).apply {
            val item = giftData[position]
            GiftImageLoader.loadGiftImage(item, thumb)
            name.text = item.name
            // A non-empty label wins: only iv_common shows, with the label text, and every badge
            // and lock is hidden in the else branch.
            if (item.label.isNullOrEmpty()){
                iv_common?.visibility = View.GONE
                if (item.giftTypePack == GiftTypeKeys.luckyType) {
                    iv_hint?.visibility = View.VISIBLE
                    iv_hint?.singleClick {
                        val dialog =
                            LuckyGirlRankBottomSheetDialog.newInstance(
                                LuckyRankKeys.luckyRule,
                                null
                            )
                        val activity = AppContextHolder.getCurrentAppCompatActivity()
                        // The rule dialog is shown only on an activity that is neither finishing
                        // nor destroyed; otherwise the tap does nothing.
                        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                            dialog.show(activity.supportFragmentManager, "LuckyRuleDialog")
                        }
                    }
                } else {
                    iv_hint?.visibility = View.GONE
                }

                iv_vip_flag?.isVisible = item.giftType == GiftTypeKeys.vipType

                iv_global?.isVisible = item.giftType == GiftTypeKeys.globalType

                iv_sticker?.isVisible = item.giftType == GiftTypeKeys.stickerType

                iv_lucky?.isVisible = item.giftType == GiftTypeKeys.newLuckyType

                // A guard gift with stock shows the free-count text, for example formatted with 3
                // when storeNum is 3; at 0 it shows the plain guard text.
                if (item.giftType == GiftTypeKeys.guardType) {
                    iv_guard?.visibility = View.VISIBLE
                    if (item.storeNum > 0) {
                        iv_guard?.text = AppContextHolder.appContext.getString(R.string.free_gift_with_num, item.storeNum)
                    } else {
                        iv_guard?.text = AppContextHolder.appContext.getString(R.string.guard)
                    }
                } else {
                    iv_guard?.visibility = View.GONE
                }

                // 是否展示飘屏
                if (!item.showFire) {
                    iv_fire?.visibility = View.GONE
                } else {
                    iv_fire?.visibility = View.VISIBLE
                }


                // love牌礼物显示
                if (item.giftType == GiftTypeKeys.cpType && item.minLoveLevel > 0) {
                    iv_love?.visibility = View.VISIBLE
                    iv_love?.text = "Love.${item.minLoveLevel}"

                    // love牌礼物锁的显示
                    if (item.minLoveLevel > (loveLevel ?: 0) || loveExpired) {
                        lockIv?.visibility = View.VISIBLE
                    } else {
                        lockIv?.visibility = View.GONE
                    }
                } else {
                    iv_love?.visibility = View.GONE
                    lockIv?.visibility = View.GONE
                }
            }else{
                iv_hint?.visibility = View.GONE
                iv_vip_flag?.visibility = View.GONE
                iv_global?.visibility = View.GONE
                iv_sticker?.visibility = View.GONE
                iv_lucky?.visibility = View.GONE
                iv_guard?.visibility = View.GONE
                iv_fire?.visibility = View.GONE
                iv_love?.visibility = View.GONE
                lockIv?.visibility = View.GONE
                iv_common?.visibility = View.VISIBLE
                iv_common?.text = item.label
            }



            // Coin pricing applies to the normal, pack, special and guard filters and to new-lucky
            // or guard items; every other case shows the free count.
            if (giftType == GiftFilterTypes.normalFilter
                || giftType == GiftFilterTypes.packFilter
                || giftType == GiftFilterTypes.specialFilter
                || item.giftType == GiftTypeKeys.newLuckyType
                || item.giftType == GiftTypeKeys.guardType || giftType == GiftFilterTypes.guardFilter
            ) {
                // The exception is a new-lucky gift with stock in the pan filter. With storeNum 2
                // it shows "Free x2" and hides the coin icon.
                if (item.giftType == GiftTypeKeys.newLuckyType && item.storeNum > 0 && panType == GiftFilterTypes.panFilter) {
                    price.text = "Free x${item.storeNum}"
                    coin_icon.visibility = View.GONE
                } else {
                    price.text = "${item.coins}"
                    coin_icon.visibility = View.VISIBLE
                }
            } else {
                price.text = "Free x${item.storeNum}"
                coin_icon.visibility = View.GONE
            }

            holder.itemView.singleClick {
                // This check matches the price check above, so items shown with a coin price can be
                // selected. Items outside it can be selected only while they have stock.
                if (giftType == GiftFilterTypes.normalFilter || giftType == GiftFilterTypes.packFilter || giftType == GiftFilterTypes.specialFilter || item.giftType == GiftTypeKeys.newLuckyType
                    || item.giftType == GiftTypeKeys.guardType || giftType == GiftFilterTypes.guardFilter
                ) {
                    clickListener?.onGiftSelected(item)
                } else {
                    if (item.storeNum > 0)
                        clickListener?.onGiftSelected(item)
                    else {
                        ToastUtils.showToastRes(R.string.no_stock)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChatGiftViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gift_chat_live2, parent, false)
        )
    }

    /**
     * The badge views are nullable and used through ?., so binding skips any the row lacks. thumb,
     * name, price and coin_icon are non-null and must be found.
     */
    inner class ChatGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb: ImageView = itemView.findViewById(R.id.image)
        val name: TextView = itemView.findViewById(R.id.gift_name_tv)
        val price: AppCompatTextView = itemView.findViewById(R.id.price)
        val iv_hint: ImageView? = itemView.findViewById(R.id.iv_hint)
        val iv_vip_flag: ImageView? = itemView.findViewById(R.id.iv_vip_flag)
        val iv_global: TextView? = itemView.findViewById(R.id.iv_global)
        val iv_sticker: TextView? = itemView.findViewById(R.id.iv_sticker)
        val iv_lucky: TextView? = itemView.findViewById(R.id.iv_lucky)
        val iv_fire: ImageView? = itemView.findViewById(R.id.iv_fire)
        val coin_icon: ImageView = itemView.findViewById(R.id.coin_icon)
        val iv_guard: TextView? = itemView.findViewById(R.id.iv_guard)
        val iv_love: TextView? = itemView.findViewById(R.id.iv_love)
        val lockIv: ImageView? = itemView.findViewById(R.id.lock_iv)
        val iv_common: TextView? = itemView.findViewById(R.id.iv_common)
    }

    /**
     * The caller implements this to receive the gift from a row tap that passes the stock check in
     * onBindViewHolder.
     */
    interface GiftClickListener {
        fun onGiftSelected(gift: GiftModel)
    }
}
