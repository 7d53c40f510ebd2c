/*
 * Binds a list of priced items into rows showing title, bonus coins, price, a struck original
 * price, a discount or promo tag, and an optional expiry countdown. Only type 1 gets full binding;
 * other types are inflated from a different layout and left unbound here. Countdowns are keyed by
 * adapter position in countDownMap: a row's timer starts when its view attaches and is cancelled
 * when it detaches. When a timer ends it triggers a full rebind, which hides special items whose
 * expiry has passed. The selected row is tracked in choosedPosition and read back with getChoose.
 */
package com.example.config.coin

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.PrefKeys
import com.example.config.AppContextHolder
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.model.SkuModel
import com.example.config.singleClick
import org.jetbrains.anko.imageResource

class VipProductAdapter(var type: Int, var vipList: ArrayList<SkuModel>, var pageUrl: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds one timer per adapter position; startCountDown cancels any existing entry before
     * replacing it, so a key never has two running timers.
     */
    private val countDownMap: MutableMap<Int, CountDownTimer> = LinkedHashMap()

    /**
     * Cancels and forgets the timer at a position; a position with no timer is ignored, which
     * covers the -1 position a detached holder can report.
     */
    private fun removeCountMap(position: Int) {
        if (!countDownMap.containsKey(position)) return
        countDownMap[position]?.cancel()
        countDownMap.remove(position)
    }

    interface OnItemClickListener

    // Always reads as null; assignments are ignored.
    var itemClick: OnItemClickListener?
        get() = null
        set(value) {}

    var choosedPosition = 0

    fun setPosition(position: Int) {
        choosedPosition = position
        notifyDataSetChanged()
    }

    /**
     * Swaps the list reference without any notify call, so rows keep their old bindings until the
     * caller notifies the adapter.
     */
    fun upDataList(vipList: ArrayList<SkuModel>) {
        this.vipList = vipList
    }

    /**
     * Indexes the current list directly, so an empty list or a selection past the last item throws
     * IndexOutOfBoundsException.
     */
    fun getChoose(): SkuModel {
        return vipList[choosedPosition]
    }

    // The listener is not stored.
    fun setOnItemClick(onItemClick: OnItemClickListener) {
    }

    override fun getItemCount(): Int {
        return vipList.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of the other view type get no binding here.
        if (type != 1) return
        val vipProductViewHolder = holder as VipProductViewHolder
        vipProductViewHolder.icon.imageResource = R.drawable.vip_icon
        val bean = vipList[position]
        vipProductViewHolder.name.text = vipList[position].title?.toString()

        if (bean.extraCoins > 0) {
            vipProductViewHolder.extra_coins.visibility = View.VISIBLE
            val extraCoins = bean.extraCoins
            // For extraCoins = 50 the label reads "+50 Coins".
            vipProductViewHolder.extra_coins.text = "+$extraCoins Coins"
        } else {
            vipProductViewHolder.extra_coins.visibility = View.GONE
        }

        //price
        vipProductViewHolder.price.text = PayUtils.getPriceLabel(vipList[position])

        //ori price
        if (PayUtils.hasOriginalPrice(vipList[position])) {
            vipProductViewHolder.oriPrice.text = PayUtils.getDiscountedPriceText(vipList[position])
            vipProductViewHolder.oriPrice.visibility = View.VISIBLE
            vipProductViewHolder.line.visibility = View.VISIBLE
            vipProductViewHolder.ori_price_layout.visibility = View.VISIBLE

        } else {
            vipProductViewHolder.oriPrice.visibility = View.GONE
            vipProductViewHolder.line.visibility = View.GONE
            vipProductViewHolder.ori_price_layout.visibility = View.GONE
        }

        when {
            // A positive discount wins over the hot and best-offer flags; for example, discount 30
            // shows "30%" and hides the tip.
            vipList[position].discount > 0 -> {
                vipProductViewHolder.offLayout.visibility = View.VISIBLE
                vipProductViewHolder.off.text = "${(vipList[position].discount)}%"
                vipProductViewHolder.tip.visibility = View.INVISIBLE
            }
            vipList[position].mostHot || vipList[position].bestOffer -> {
                vipProductViewHolder.offLayout.visibility = View.INVISIBLE
                vipProductViewHolder.tip.visibility = View.VISIBLE
                if (vipList[position].mostHot) vipProductViewHolder.tip.text = AppContextHolder.appContext.getString(R.string.fragment_pop_vip_tv4)
                // When both flags are set this assignment runs second, so the best-offer text is
                // the one that stays.
                if (vipList[position].bestOffer) vipProductViewHolder.tip.text =
                    AppContextHolder.appContext.getString(
                        R.string.fragment_pop_vip_tv3
                    )
            }
            else -> {
                vipProductViewHolder.offLayout.visibility = View.INVISIBLE
                vipProductViewHolder.tip.visibility = View.INVISIBLE
            }
        }

        holder.itemView.singleClick {
        }


        val expireTime = vipList[position].expireTime
        // Shows the countdown while the expiry is still ahead and the item is either not special
        // or the special-offer preference is false; the timer itself starts in
        // onViewAttachedToWindow.
        if (vipList[position].expireTime > System.currentTimeMillis() && ((vipList[position].ifSpecial &&
                    !MmkvPreferences.getDefault().getBoolean(PrefKeys.AdKeysHolder.specialOfferKey())) || !vipList[position].ifSpecial)) {
            holder.itemView.visibility = View.VISIBLE
            vipProductViewHolder.setVisible(true)
            vipProductViewHolder.countdown.visibility = View.VISIBLE
        } else if (vipList[position].expireTime != 0L && vipList[position].expireTime < System.currentTimeMillis() && vipList[position].ifSpecial) {
            holder.itemView.visibility = View.GONE
            vipProductViewHolder.setVisible(false)
        }else if (vipList[position].ifSpecial && MmkvPreferences.getDefault().getBoolean(PrefKeys.AdKeysHolder.specialOfferKey())) {
            holder.itemView.visibility = View.GONE
            vipProductViewHolder.setVisible(false)
        }else{
            holder.itemView.visibility = View.VISIBLE
            vipProductViewHolder.setVisible(true)
            vipProductViewHolder.countdown.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (type == 1) {
            val root = LayoutInflater.from(parent.context).inflate(
                R.layout.item_coin, parent, false
            )
            return VipProductViewHolder(root)
        } else {
            val root = LayoutInflater.from(parent.context).inflate(
                R.layout.item_coin_pop, parent, false
            )
            return VipPopProductViewHolder(root)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val position = holder.adapterPosition
        // adapterPosition is -1 when the holder has no position, and the list may have shrunk, so
        // out-of-range positions are skipped before indexing.
        if (position < 0 || position >= itemCount || type != 1) {
            return
        }
        val vipProductViewHolder = holder as VipProductViewHolder
        if (vipList[position].expireTime > System.currentTimeMillis() && ((vipList[position].ifSpecial &&
                    !MmkvPreferences.getDefault().getBoolean(PrefKeys.AdKeysHolder.specialOfferKey())) || !vipList[position].ifSpecial)) {
            // The condition matches the visible-countdown branch in onBindViewHolder, so the
            // remaining time passed in is positive.
            startCountDown(
                vipProductViewHolder.countdown, position,
                vipList[position].expireTime - System.currentTimeMillis()
            )
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (type == 1) {
            val vipProductViewHolder = holder as VipProductViewHolder
            // The position may be -1 here; the timer stored in the view tag is cancelled
            // regardless, and removeCountMap ignores an absent key.
            val position = vipProductViewHolder.adapterPosition
            stopCountDown(vipProductViewHolder.countdown, position)
        }
    }

    private fun startCountDown(countDown: TextView?, position: Int, time: Long) {
        countDownMap[position]?.cancel()
        val timer = CountDownTextTimer(time, countDown, this).also {
            countDownMap[position] = it
            it.start()
        }
        // Keeping the timer on the view lets stopCountDown cancel it without a valid position.
        countDown?.tag = timer
    }

    private fun stopCountDown(countDown: TextView?, position: Int) {
        val tag = countDown?.tag
        if (tag is CountDownTimer) {
            tag.cancel()
        }
        removeCountMap(position)
    }

    /**
     * Cancels every timer and empties the map; rows whose views attach afterwards start fresh
     * timers.
     */
    fun releaseCountDown() {
        val it = countDownMap.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            val position = entry.key
            entry.value?.cancel()
        }
        countDownMap.clear()
    }

    fun removeSpecial() {
        // Picks the first item with a positive expiry and the special flag; for example, in
        // [plain, special with expiry, plain], index 1 is removed.
        val removePosition = vipList.indexOfFirst { it.expireTime > 0 && it.ifSpecial }
        if (removePosition >= 0) {
            vipList.removeAt(removePosition)
            removeCountMap(removePosition)
            // A full refresh rebinds all rows, since positions after the removed one have shifted.
            notifyDataSetChanged()
        }
    }
}
