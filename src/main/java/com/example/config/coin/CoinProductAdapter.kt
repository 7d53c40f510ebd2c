/*
 * Binds a list of SkuModel products into a RecyclerView using one of several layouts, chosen by
 * the constructor's type. Type 1 uses item_coin with CoinProductViewHolder, type 3 uses
 * item_coin_pop_item with CoinPopProductViewHolderNew, and any other type uses item_coin_pop with
 * CoinPopProductViewHolder; onBindViewHolder only fills rows for 1, 2, 3 and 99. Each bind chooses
 * labels, icons, backgrounds and visibility from the product's extra cards, special flag, expiry
 * time, VIP tier and discount fields. Rows with a future expiry get a CountDownTimer, kept both in
 * countDownMap by adapter position and in the countdown view's tag. Detaching a row stops its
 * timer and attaching restarts it, while releaseCountDown and removeSpecial clean up the map. The
 * highlighted row comes from setPosition, and taps are passed to the ItemClickListener.
 */
package com.example.config.coin

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.model.SkuModel
import app.constants.MedalLevels
import app.constants.PrefKeys
import app.constants.PurchaseSourceKeys
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource

/**
 * The type value, not the viewType argument, decides both the inflated layout and the binding
 * branch, so every row of one adapter shares one holder class. coinList is read by position on
 * each bind, click and attach, and updateProducts replaces it as a whole.
 */
class CoinProductAdapter(
    var type: Int, var coinList: ArrayList<SkuModel>,
    var pageUrl: String,
    var choose: Boolean = false
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Receives row taps. While it is null, taps do nothing, because each click listener calls it
     * through a safe call.
     */
    var itemClick: ItemClickListener? = null
    val TAG: String = "CoinProductAdapter"
    /**
     * Index of the highlighted row. -1 matches no row; onBindViewHolder then highlights nothing
     * and getChosenSku falls back to the first product.
     */
    var choosedPosition: Int = -1
    /**
     * Set by setCollapseHide and read only in the type 1 bind, where it hides products whose
     * collapseHide is set. A change takes effect on the next bind of each row.
     */
    private var collapseHides: Boolean = false
    /**
     * Maps adapter position to the timer started for it. This lets a rebind or reattach cancel the
     * old timer before starting a new one. When rows are removed the keys must be shifted, as
     * removeSpecial does, or they point at the wrong products.
     */
    private val countDownMap = mutableMapOf<Int, CountDownTimer?>()
    /**
     * Cancels and forgets the timer stored for one position. A position with no entry is a no-op,
     * and so is a position whose stored value is null, apart from removing the key.
     */
    private fun removeCountMap(position: Int) {
        if (countDownMap.containsKey(position)) {
            val timer = countDownMap[position]
            timer?.cancel()
            countDownMap.remove(position)
        }
    }

    /**
     * Builds the VIP description in vip_tip1 from four parts in order: the vip_tip_desc1 string
     * formatted with the medal name, then desc, then the placeholder text [GIFT] covered by an
     * image of recommend_coins, then the vip_privilege_tv17 string. With a null view the text is
     * built but not shown.
     */
    private fun setTextDesc(vip_tip1: TextView?, medal: String, desc: String) {
        val spannableStringBuilder = SpannableStringBuilder()
        // The medal is substituted into the resource's format argument and desc is appended
        // directly. The callers pass desc with a leading space, which separates the two.
        val span1 = SpannableString(
            AppManager.appContext.resources.getString(
                R.string.vip_tip_desc1,
                medal
            ) + desc
        )
        spannableStringBuilder.append(span1)
        val key = "[GIFT]"
        // start and end are read from the builder length just before and just after appending the
        // placeholder, so the image span covers exactly its six characters. For example, a
        // 20-character prefix gives a span from 20 to 26.
        var start = spannableStringBuilder.length
        spannableStringBuilder.append(SpannableString(key))
        var end = spannableStringBuilder.length
        val drawable = AppManager.appContext.resources.getDrawable(R.drawable.recommend_coins)
        // ImageSpan measures and draws using the drawable's bounds, so they are set to 12dp by
        // 12dp here, converted to pixels by DensityUtils.
        drawable.setBounds(0, 0, DensityUtils.dp(12f), DensityUtils.dp(12f))
        val span = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
        // The exclusive end keeps the span from growing over the text appended next, so only the
        // placeholder characters are replaced by the icon.
        spannableStringBuilder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // span2 follows the icon with no separator added in code, so any spacing has to come from
        // the string resource itself.
        val span2 =
            SpannableString(AppManager.appContext.resources.getString(R.string.vip_privilege_tv17))
        spannableStringBuilder.append(span2)
        vip_tip1?.text = spannableStringBuilder
    }

    /**
     * Starts a countdown of time milliseconds on the given view. It first cancels any timer
     * already registered for this position, so rebinding the same row never leaves two timers
     * writing into it. The new timer is recorded both in countDownMap, for cleanup by position,
     * and in the view's tag, so stopCountDown can reach it through the view alone.
     */
    private fun startCountDown(countDown: TextView?, position: Int, time: Long) {
        var existTimer = countDownMap[position]
        if (existTimer != null) {
            existTimer.cancel()
        }
        // CountDownTextTimer must be a CountDownTimer, as the map's value type requires. It
        // receives the remaining milliseconds, the target view and this adapter.
        val timer = CountDownTextTimer(time, countDown, this@CoinProductAdapter)
        countDownMap[position] = timer
        timer.start()
        // Tagging the view ties the timer to the holder. stopCountDown reads this tag when the row
        // is detached or rebound as a plain product.
        countDown?.tag = timer
    }

    /**
     * Cancels the timer in the view's tag and then the map entry for position. The two can be
     * different timers when a recycled holder was last bound at another position, so both are
     * cancelled.
     */
    private fun stopCountDown(countDown: TextView?, position: Int) {
        // The safe cast yields null when the tag is unset or holds another type; only the map
        // entry is then cleared.
        var timer = countDown?.tag as? CountDownTimer
        timer?.cancel()
        removeCountMap(position)
    }

    /**
     * Returns the product the user would buy: the selected one when choosedPosition is a valid
     * index, otherwise the first product, and null only for an empty list. With three products and
     * choosedPosition at -1 or at 5, the result is coinList[0].
     */
    fun getChosenSku(): SkuModel? {
        if (coinList.isNotEmpty()) {
            // Falls back to the first product when nothing valid is selected
            return if (choosedPosition >= coinList.size || choosedPosition < 0) {
                coinList[0]
            } else {
                coinList[choosedPosition]
            }
        } else {
            return null
        }
    }

    override fun getItemCount(): Int {
        return coinList.size
    }

    /**
     * Pads values from 0 to 9 to two digits, so 7 becomes 07. Larger values are returned as they
     * are, such as 12, and so are negative ones, such as -3.
     */
    fun getTime(minute: Long): String {
        if (minute in 0..9) {
            return "0" + minute.toString()
        }
        return "$minute"
    }

    /**
     * Fills one row according to the adapter-wide type; any other type leaves the row as inflated.
     * Branches set visibility explicitly in both directions because holders are recycled and would
     * otherwise keep the state of the last product bound into them.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (type) {
            1 -> {
                // The cast holds because onCreateViewHolder creates a CoinProductViewHolder
                // whenever type is 1.
                val viewHolder = holder as CoinProductViewHolder
                val item = coinList[position]
                // These are the default selection backgrounds. The VIP branch further down
                // replaces them with the VIP pair for VIP products.
                if (position == choosedPosition) {
                    viewHolder.item_coin_cl.backgroundResource = R.drawable.item_coin_selected_bg
                } else {
                    viewHolder.item_coin_cl.backgroundResource = R.drawable.item_coin_bg
                }
                // Royal pass products get a dedicated look. The countdown view shows a price label
                // in add_vip_time_color3 instead of a timer, the reward count comes from num, the
                // title goes in coins, and the price button reads go_str rather than a price.
                if (item.type == PurchaseSourceKeys.getRoyalPass()) {
                    viewHolder.countdown.visibility = View.VISIBLE
                    viewHolder.coins1?.visibility = View.GONE
                    viewHolder.item_label.visibility = View.GONE
                    viewHolder.show_tips.visibility = View.GONE
                    viewHolder.icon.setImageResource(R.drawable.coins_royal_pass)
                    viewHolder.rewards_tips_ll.visibility = View.VISIBLE
                    viewHolder.rewards_num.text = item.num.toString()
                    viewHolder.coins.text = item.title
                    // pass_hint depends on an account-wide setting, not on the product being
                    // bound.
                    if (CommonConfig.AccountManager.getInstance().isPassHintEnabled) {
                        viewHolder.pass_hint.visibility = View.VISIBLE
                    } else {
                        viewHolder.pass_hint.visibility = View.GONE
                    }
                    viewHolder.countdown.text = PayUtils.getPriceLabel(item)
                    viewHolder.countdown.setTextColor(
                        ContextCompat.getColor(
                            AppManager.appContext,
                            R.color.add_vip_time_color3
                        )
                    )
                    // The price button gets its own background and text color here, because the
                    // non-royal branches further down set them per product and a recycled holder
                    // would keep theirs.
                    viewHolder.price.backgroundResource = R.drawable.bg_b268ff_610abc_corner16
                    viewHolder.price.setTextColor(
                        ContextCompat.getColor(
                            AppManager.appContext,
                            R.color.item_coin_btn_color
                        )
                    )
                    viewHolder.price.text =
                        AppManager.appContext.resources.getString(R.string.go_str)
                    // The listener captures the bound position and looks up coinList again when
                    // the tap happens.
                    viewHolder.itemView.setOnClickListener {
                        itemClick?.onItemClick(
                            coinList[position],
                            position
                        )
                    }
                } else {
                    // Non-royal rows start with the pass hint, countdown and reward tips hidden.
                    // Only the branches below that have an unexpired deadline make the countdown
                    // visible again.
                    viewHolder.pass_hint.visibility = View.GONE
                    viewHolder.countdown.visibility = View.GONE
                    viewHolder.rewards_tips_ll.visibility = View.GONE
                    // show_tips appears only when showTips is a non-empty string.
                    if (item.showTips.isNullOrEmpty().not()) {
                        viewHolder.show_tips.visibility = View.VISIBLE
                        viewHolder.show_tips.text = item.showTips
                    } else {
                        viewHolder.show_tips.visibility = View.GONE
                    }
                    // A product can carry a coin card, a VIP card, both or neither. The chain
                    // checks both cards first, then each card alone, then the special or panel
                    // case, then VIP products, and stops any timer in the remaining case. Only the
                    // first matching case runs.
                    if (item.extraCoinsCard != null && item.extraVipCard != null) {
                        viewHolder.coins1?.visibility = View.VISIBLE
                        // Comparing now minus each createTime picks the more recently created
                        // card. With the coin card at 1000, the VIP card at 2000 and now at 5000,
                        // 4000 > 3000, so the VIP card's text and timer are used. Equal times go
                        // to the coin card, and a null value counts as 0, which makes it the
                        // oldest.
                        if ((System.currentTimeMillis() - (item.extraCoinsCard?.createTime
                                ?: 0)) > (System.currentTimeMillis() - (item.extraVipCard?.createTime
                                ?: 0))
                        ) {
                            viewHolder.coins1.text =
                                (" + " + item.extraVipCard.configDetail.extraDays.toString() + " days VIP")
                            // Only an unexpired card starts a timer; an expired one leaves the
                            // countdown hidden by the reset above. The duration is expiredTime
                            // minus now, so an expiry 90 seconds away gives 90000 ms.
                            if ((item.extraVipCard?.expiredTime
                                    ?: 0) > System.currentTimeMillis()
                            ) {
                                viewHolder.countdown.visibility = View.VISIBLE
                                viewHolder.countdown.setTextColor(
                                    ContextCompat.getColor(
                                        AppManager.appContext,
                                        R.color.item_coin_time_color
                                    )
                                )
                                startCountDown(
                                    viewHolder.countdown,
                                    position,
                                    item.extraVipCard!!.expiredTime - System.currentTimeMillis()
                                )
                            }
                        } else {
                            // The coin card line shows only the extra coin count, with no unit,
                            // for example " + 200".
                            viewHolder.coins1.text =
                                (" + " + item.extraCoinsCard.configDetail.extraCoins.toString())
                            if ((item.extraCoinsCard?.expiredTime
                                    ?: 0) > System.currentTimeMillis()
                            ) {
                                viewHolder.countdown.visibility = View.VISIBLE
                                viewHolder.countdown.setTextColor(
                                    ContextCompat.getColor(
                                        AppManager.appContext,
                                        R.color.item_coin_time_color
                                    )
                                )
                                startCountDown(
                                    viewHolder.countdown,
                                    position,
                                    item.extraCoinsCard!!.expiredTime - System.currentTimeMillis()
                                )
                            }
                        }

                    } else if (item.extraCoinsCard != null) {
                        // The same rule as the coin side of the two-card case: the line comes from
                        // extraCoins, and a timer runs only while the card is unexpired.
                        viewHolder.coins1?.visibility = View.VISIBLE
                        viewHolder.coins1.text =
                            (" + " + item.extraCoinsCard.configDetail.extraCoins.toString())
                        item.extraCoinsCard?.expiredTime
                        if ((item.extraCoinsCard?.expiredTime
                                ?: 0) > System.currentTimeMillis()
                        ) {
                            viewHolder.countdown.visibility = View.VISIBLE
                            viewHolder.countdown.setTextColor(
                                ContextCompat.getColor(
                                    AppManager.appContext,
                                    R.color.item_coin_time_color
                                )
                            )
                            startCountDown(
                                viewHolder.countdown,
                                position,
                                item.extraCoinsCard!!.expiredTime - System.currentTimeMillis()
                            )
                        }
                    } else if (item.extraVipCard != null) {
                        // The same rule as the VIP side of the two-card case: the line shows
                        // extraDays with a VIP suffix, and a timer runs only while the card is
                        // unexpired.
                        viewHolder.coins1?.visibility = View.VISIBLE
                        viewHolder.coins1.text =
                            (" + " + item.extraVipCard.configDetail.extraDays.toString() + " days VIP")
                        item.extraVipCard?.expiredTime
                        if ((item.extraVipCard?.expiredTime
                                ?: 0) > System.currentTimeMillis()
                        ) {
                            viewHolder.countdown.visibility = View.VISIBLE
                            viewHolder.countdown.setTextColor(
                                ContextCompat.getColor(
                                    AppManager.appContext,
                                    R.color.item_coin_time_color
                                )
                            )
                            startCountDown(
                                viewHolder.countdown,
                                position,
                                item.extraVipCard!!.expiredTime - System.currentTimeMillis()
                            )
                        }
                    } else if ((item.ifSpecial && item.expireTime > System.currentTimeMillis())
                        || ((item.panelExtraConfig != null && item.expireTime > System.currentTimeMillis())
                                )
                    ) {
                        // Reached for a special product, or a product with panelExtraConfig, whose
                        // expireTime is still ahead; neither case shows a bonus line. The
                        // countdown uses item_coin_time_color, the same as the card cases.
                        viewHolder.countdown.visibility = View.VISIBLE
                        viewHolder.countdown.setTextColor(
                            ContextCompat.getColor(
                                AppManager.appContext,
                                R.color.item_coin_time_color
                            )
                        )
                        item.expireTime
                        if (item.expireTime > System.currentTimeMillis()) {
                            startCountDown(
                                viewHolder.countdown,
                                position,
                                item.expireTime - System.currentTimeMillis()
                            )
                        } else {
                            viewHolder.countdown.text =
                                AppManager.appContext.getString(R.string.add_adapter_special_tips)
                        }
                    } else if (item.type == PurchaseSourceKeys.getVip()) {
                        // VIP products swap the selection background set at the top for the VIP
                        // pair. They use the countdown view as a static tier label picked by
                        // vipType, in item_coin_time_color1, rather than as a timer.
                        viewHolder.coins1?.visibility = View.GONE
                        if (position == choosedPosition) {
                            viewHolder.item_coin_cl.backgroundResource = R.drawable.item_vip_selected_bg
                        } else {
                            viewHolder.item_coin_cl.backgroundResource = R.drawable.item_vip_bg
                        }
                        viewHolder.countdown.visibility = View.VISIBLE
                        viewHolder.countdown.setTextColor(
                            ContextCompat.getColor(
                                AppManager.appContext,
                                R.color.item_coin_time_color1
                            )
                        )
                        when (item.vipType) {
                            MedalLevels.bronze -> {
                                viewHolder.countdown.text =
                                    AppManager.appContext.getString(R.string.add_adapter_vip_tips1)
                            }

                            MedalLevels.silver -> {
                                viewHolder.countdown.text =
                                    AppManager.appContext.getString(R.string.add_adapter_vip_tips2)
                            }

                            MedalLevels.golden -> {
                                viewHolder.countdown.text =
                                    AppManager.appContext.getString(R.string.add_adapter_vip_tips3)
                            }
                        }
                    } else {
                        // Plain products show no bonus line and release any timer this row held,
                        // because a recycled holder may still be ticking from an earlier product.
                        viewHolder.coins1?.visibility = View.GONE
                        stopCountDown(viewHolder.countdown, position)
                    }
                    // The price text comes from PayUtils and is built from the whole SkuModel.
                    viewHolder.price.text = PayUtils.getPriceLabel(coinList[position])
                    if (item.label.isNullOrEmpty().not()) {
                        viewHolder.item_label.visibility = View.VISIBLE
                        viewHolder.item_label.text = item.label
                    } else {
                        viewHolder.item_label.visibility = View.GONE
                    }
                    // Button and icon styling follow their own order: live special first, then
                    // VIP, then any extra card, then the default orange gradient. The order
                    // matters because one product can match more than one condition.
                    if (item.ifSpecial && item.expireTime > System.currentTimeMillis()) {
                        viewHolder.price.backgroundResource = R.drawable.special_buy_bg
                        viewHolder.price.setTextColor(
                            ContextCompat.getColor(
                                AppManager.appContext,
                                R.color.item_coin_btn_color
                            )
                        )
                        viewHolder.icon.setImageResource(R.drawable.coins_special_icon)
                    } else if (item.type == PurchaseSourceKeys.getVip()) {
                        viewHolder.price.backgroundResource = R.drawable.vip_buy_bg
                        viewHolder.price.setTextColor(
                            ContextCompat.getColor(
                                AppManager.appContext,
                                R.color.item_coin_btn_color1
                            )
                        )
                        // VIP products use the large gold VIP icon and their own button color
                        // pair.
                        viewHolder.icon.setImageResource(R.drawable.item_goldvip_big)
                    } else if (item.extraCoinsCard != null || item.extraVipCard != null) {
                        viewHolder.price.backgroundResource = R.drawable.coin_card_buy_bg
                        viewHolder.price.setTextColor(
                            ContextCompat.getColor(
                                AppManager.appContext,
                                R.color.item_coin_btn_color
                            )
                        )
                        viewHolder.icon.setImageResource(R.drawable.goldcoin_big)
                    } else {
                        viewHolder.price.backgroundResource = R.drawable.gradient_orange
                        viewHolder.icon.setImageResource(R.drawable.goldcoin_big)
                        viewHolder.price.setTextColor(
                            ContextCompat.getColor(
                                AppManager.appContext,
                                R.color.item_coin_btn_color
                            )
                        )
                    }
                    // With a positive extraCoins, the main label shows num and the bonus appears
                    // separately. VIP products instead fold the bonus into the main label, so
                    // extraCoins 50 with golden vipType gives "50 + GOLD VIP". A non-VIP product
                    // with extraCoins 50 shows " + 50" in coins1, which replaces any card line set
                    // earlier in this bind.
                    if ((item.extraCoins > 0)) {
                        viewHolder.coins.text = coinList[position].num.toString()
                        val tempNum: Int = item.extraCoins
                        if (item.type == PurchaseSourceKeys.getVip()) {
                            viewHolder.coins1?.visibility = View.GONE
                            if (item.vipType == MedalLevels.bronze) {
                                viewHolder.coins.text =
                                    tempNum.toString() + " + " + "BRONZE VIP"
                            } else if (item.vipType == MedalLevels.silver) {
                                viewHolder.coins.text =
                                    tempNum.toString() + " + " + "SILVER VIP"
                            } else if (item.vipType == MedalLevels.golden) {
                                viewHolder.coins.text =
                                    tempNum.toString() + " + " + "GOLD VIP"
                            }
                        } else {
                            viewHolder.coins1?.visibility = View.VISIBLE
                            viewHolder.coins1.text = (" + " + tempNum.toString())
                        }
                    } else {
                        // Without extra coins, the label is the product title, except for the
                        // three VIP tiers, which use the vip_tab_title strings.
                        viewHolder.coins.text = coinList[position].title
                        if (item.type == PurchaseSourceKeys.getVip()) {
                            if (item.vipType == MedalLevels.bronze) {
                                viewHolder.coins.text =
                                    AppManager.appContext.resources.getString(R.string.vip_tab_title)
                            } else if (item.vipType == MedalLevels.silver) {
                                viewHolder.coins.text =
                                    AppManager.appContext.resources.getString(R.string.vip_tab_title1)
                            } else if (item.vipType == MedalLevels.golden) {
                                viewHolder.coins.text =
                                    AppManager.appContext.resources.getString(R.string.vip_tab_title2)
                            }
                        }
                    }
                    viewHolder.itemView.setOnClickListener {
                        itemClick?.onItemClick(
                            coinList[position],
                            position
                        )
                    }

                    // Final row visibility, checked in order. Collapsible rows hide while
                    // collapseHides is on. Unexpired rows show unless they are special and the
                    // specialKey preference is set. Special rows with a nonzero past expireTime
                    // hide. Special rows hide when the preference is set. Anything else shows. For
                    // example, a special row with expireTime 0 and the preference false reaches
                    // the last case and is shown.
                    if (coinList.get(position).collapseHide && collapseHides) {
                        viewHolder.setVisible(false)
                    } else if ((coinList.get(position).expireTime > System.currentTimeMillis()
                            && ((coinList.get(position).ifSpecial && !MmkvPreferences.getDefault()
                                .getBoolean(PrefKeys.AdKeysHolder.specialKey))
                                    || (!coinList.get(position).ifSpecial)))
                    ) {
                        viewHolder.setVisible(true)
                    } else if ((coinList.get(position).expireTime != 0.toLong() && coinList.get(
                            position
                        ).expireTime < System.currentTimeMillis()) && coinList.get(position).ifSpecial
                    ) {
                        viewHolder.setVisible(false)
                    } else if (coinList.get(position).ifSpecial && MmkvPreferences.getDefault()
                            .getBoolean(PrefKeys.AdKeysHolder.specialKey)
                    ) {
                        viewHolder.setVisible(false)
                    } else {
                        viewHolder.setVisible(true)
                    }
                }

            }

            // Types 2 and 99 share the popup layout and differ only in the discount badge text.
            // The selected and unselected halves below run the same product checks and differ
            // mainly in the item_layout background. hasSpecial, hasVip and noOriginalPrice record
            // what was shown and are passed to the holder's setVisible at the end.
            2, 99 -> {
                val viewHolder = holder as CoinPopProductViewHolder
                val item = coinList[position]
                // The VIP footer is hidden up front, and only the VIP branches turn it back on.
                viewHolder.vip_item_bottom.visibility = View.GONE
                var hasSpecial = false
                var hasVip = false
                if (position == choosedPosition) {
                    // 选中状态
                    if (item.extraCoinsCard != null && item.extraVipCard != null) {
                        // Card rows show the top drawable, the bottom section, and the coins1 line
                        // with its icon in place of the special_one_off text.
                        viewHolder.item_top.backgroundResource = R.drawable.item_coin_top_bg
                        viewHolder.item_bottom.visibility = View.VISIBLE
                        viewHolder.special_one_off.visibility = View.GONE
                        viewHolder.coins1.visibility = View.VISIBLE
                        viewHolder.icon1.visibility = View.VISIBLE
                        viewHolder.item_layout.backgroundResource = R.drawable.item_coin_selected_bg
                        // The same recency rule as type 1: the more recently created card supplies
                        // the line and its icon, and ties go to the coin card. Unlike type 1, this
                        // layout adds "extra coins" to the coin line and uses goldvip_big for VIP
                        // cards.
                        if ((System.currentTimeMillis() - (item.extraCoinsCard?.createTime
                                ?: 0)) > (System.currentTimeMillis() - (item.extraVipCard?.createTime
                                ?: 0))
                        ) {
                            viewHolder.coins1.text =
                                ("+ " + item.extraVipCard.configDetail.extraDays.toString() + " days VIP")
                            viewHolder.icon1.setImageResource(R.drawable.goldvip_big)
                            if (item.extraVipCard?.expiredTime!! > System.currentTimeMillis()) {
                                viewHolder.countdown.visibility = View.VISIBLE
                                startCountDown(
                                    viewHolder.countdown,
                                    position,
                                    item.extraVipCard!!.expiredTime - System.currentTimeMillis()
                                )
                            }
                        } else {
                            if (item.extraCoinsCard?.expiredTime!! > System.currentTimeMillis()) {
                                viewHolder.countdown.visibility = View.VISIBLE
                                startCountDown(
                                    viewHolder.countdown,
                                    position,
                                    item.extraCoinsCard!!.expiredTime - System.currentTimeMillis()
                                )
                            }
                            viewHolder.coins1.text =
                                ("+ " + item.extraCoinsCard.configDetail.extraCoins.toString()
                                        + " extra coins")
                            viewHolder.icon1.setImageResource(R.drawable.goldcoin_big)
                        }
                        // hasSpecial marks rows that show the bottom section. It is later passed
                        // to the holder's setVisible.
                        hasSpecial = true
                    } else if (item.extraCoinsCard != null) {
                        viewHolder.special_one_off.visibility = View.GONE
                        viewHolder.coins1.visibility = View.VISIBLE
                        viewHolder.icon1.visibility = View.VISIBLE
                        viewHolder.item_top.backgroundResource = R.drawable.item_coin_top_bg
                        viewHolder.item_bottom.visibility = View.VISIBLE
                        viewHolder.item_layout.backgroundResource = R.drawable.item_coin_selected_bg
                        viewHolder.coins1.text =
                            ("+ " + item.extraCoinsCard.configDetail.extraCoins.toString() + " extra coins")
                        viewHolder.icon1.setImageResource(R.drawable.goldcoin_big)
                        item.extraCoinsCard?.expiredTime
                        if (item.extraCoinsCard?.expiredTime!! > System.currentTimeMillis()) {
                            viewHolder.countdown.visibility = View.VISIBLE
                            startCountDown(
                                viewHolder.countdown,
                                position,
                                item.extraCoinsCard!!.expiredTime - System.currentTimeMillis()
                            )
                        }
                        hasSpecial = true
                    } else if (item.extraVipCard != null) {
                        viewHolder.special_one_off.visibility = View.GONE
                        viewHolder.coins1.visibility = View.VISIBLE
                        viewHolder.icon1.visibility = View.VISIBLE
                        viewHolder.item_top.backgroundResource = R.drawable.item_coin_top_bg
                        viewHolder.item_bottom.visibility = View.VISIBLE
                        viewHolder.item_layout.backgroundResource = R.drawable.item_coin_selected_bg
                        viewHolder.coins1.text =
                            ("+ " + item.extraVipCard.configDetail.extraDays.toString() + " days VIP")
                        viewHolder.icon1.setImageResource(R.drawable.goldvip_big)
                        item.extraVipCard?.expiredTime
                        if (item.extraVipCard?.expiredTime!! > System.currentTimeMillis()) {
                            viewHolder.countdown.visibility = View.VISIBLE
                            startCountDown(
                                viewHolder.countdown,
                                position,
                                item.extraVipCard!!.expiredTime - System.currentTimeMillis()
                            )
                        }
                        hasSpecial = true
                    } else if ((item.ifSpecial && item.expireTime > System.currentTimeMillis())
                        || ((item.panelExtraConfig != null && item.expireTime > System.currentTimeMillis())
                                )
                    ) {
                        // Special and panel products show the special_one_off line instead of the
                        // card line. Its text is replaced only when the panel config supplies
                        // countdownText; otherwise the view keeps its current text.
                        viewHolder.item_bottom.visibility = View.VISIBLE
                        viewHolder.special_one_off.visibility = View.VISIBLE
                        viewHolder.coins1.visibility = View.GONE
                        viewHolder.icon1.visibility = View.GONE
                        item.panelExtraConfig?.countdownText?.let {
                            viewHolder.special_one_off?.text = it
                        }
                        // Special rows use the VIP selected background, not the coin one.
                        viewHolder.item_layout.backgroundResource = R.drawable.item_vip_selected_bg
                        viewHolder.item_top.backgroundResource = R.drawable.item_coin_top_bg
                        item.expireTime
                        if (item.expireTime > System.currentTimeMillis()) {
                            viewHolder.countdown.visibility = View.VISIBLE
                            startCountDown(
                                viewHolder.countdown,
                                position,
                                item.expireTime - System.currentTimeMillis()
                            )
                        }
                        hasSpecial = true
                    } else if (item.type == PurchaseSourceKeys.getVip()) {
                        // VIP rows hide the card section and show the VIP footer. Its description
                        // line depends on the account's tier descriptions, not on fields of the
                        // product.
                        viewHolder.item_bottom.visibility = View.GONE
                        viewHolder.special_one_off.visibility = View.GONE
                        viewHolder.coins1.visibility = View.GONE
                        viewHolder.icon1.visibility = View.GONE
                        viewHolder.vip_item_bottom.visibility = View.VISIBLE
                        viewHolder.item_layout.backgroundResource = R.drawable.item_vip_selected_bg
                        viewHolder.item_top.backgroundResource = R.drawable.item_coin_top_bg
                        // The tier description comes from an account-wide map keyed by vipType. A
                        // null or empty map, or no entry for this tier, hides vip_tip1. Otherwise
                        // setTextDesc builds the line from the tier's English medal name and the
                        // map entry with a leading space.
                        if (CommonConfig.AccountManager.getInstance().vipDescMap() == null ||
                            CommonConfig.AccountManager.getInstance().vipDescMap()!!.isEmpty() ||
                            CommonConfig.AccountManager.getInstance().vipDescMap()!![item.vipType] == null
                        ) {
                            viewHolder.vip_tip1?.visibility = View.GONE
                        } else {
                            if (item.vipType == MedalLevels.bronze) {
                                setTextDesc(
                                    viewHolder.vip_tip1,
                                    "Bronze",
                                    " " + CommonConfig.AccountManager.getInstance().vipDescMap()!![item.vipType]
                                )
                            } else if (item.vipType == MedalLevels.silver) {
                                setTextDesc(
                                    viewHolder.vip_tip1,
                                    "Silver",
                                    " " + CommonConfig.AccountManager.getInstance().vipDescMap()!![item.vipType]
                                )
                            } else if (item.vipType == MedalLevels.golden) {
                                setTextDesc(
                                    viewHolder.vip_tip1,
                                    "Gold",
                                    " " + CommonConfig.AccountManager.getInstance().vipDescMap()!![item.vipType]
                                )
                            }
                            viewHolder.vip_tip1?.visibility = View.VISIBLE
                        }
                        // hasVip is passed to setVisible so the holder can account for the footer.
                        hasVip = true
                    } else {
                        // Plain selected products get no bottom section and no timer, a parsed
                        // color on the top area instead of a drawable, and red_line_bg as the
                        // selection border.
                        viewHolder.countdown.visibility = View.GONE
                        stopCountDown(viewHolder.countdown, position)
                        viewHolder.item_top.backgroundColor =
                            android.graphics.Color.parseColor("#00000000")
                        viewHolder.item_bottom.visibility = View.GONE
                        viewHolder.item_layout.backgroundDrawable =
                            holder.itemView.context.resources.getDrawable(R.drawable.red_line_bg)
                    }
                } else {
                    // Unselected rows run the same checks as the selected half above, using the
                    // unselected backgrounds: item_coin_bg, item_vip_bg and grey_cor_bg_ececec.
                    if (item.extraCoinsCard != null && item.extraVipCard != null) {
                        viewHolder.item_bottom.visibility = View.VISIBLE
                        viewHolder.special_one_off.visibility = View.GONE
                        viewHolder.coins1.visibility = View.VISIBLE
                        viewHolder.icon1.visibility = View.VISIBLE
                        viewHolder.item_top.backgroundResource = R.drawable.item_coin_top_bg
                        viewHolder.item_layout.backgroundResource = R.drawable.item_coin_bg
                        if ((System.currentTimeMillis() - (item.extraCoinsCard?.createTime
                                ?: 0)) > (System.currentTimeMillis() - (item.extraVipCard?.createTime
                                ?: 0))
                        ) {
                            viewHolder.coins1.text =
                                ("+ " + item.extraVipCard.configDetail.extraDays.toString() + " days VIP")
                            viewHolder.icon1.setImageResource(R.drawable.goldvip_big)
                            if (item.extraVipCard?.expiredTime!! > System.currentTimeMillis()) {
                                viewHolder.countdown.visibility = View.VISIBLE
                                startCountDown(
                                    viewHolder.countdown,
                                    position,
                                    item.extraVipCard!!.expiredTime - System.currentTimeMillis()
                                )
                            }
                        } else {
                            if (item.extraCoinsCard?.expiredTime!! > System.currentTimeMillis()) {
                                viewHolder.countdown.visibility = View.VISIBLE
                                startCountDown(
                                    viewHolder.countdown,
                                    position,
                                    item.extraCoinsCard!!.expiredTime - System.currentTimeMillis()
                                )
                            }
                            viewHolder.coins1.text =
                                ("+ " + item.extraCoinsCard.configDetail.extraCoins.toString() + " extra coins")
                            viewHolder.icon1.setImageResource(R.drawable.goldcoin_big)
                        }
                        hasSpecial = true
                    } else if (item.extraCoinsCard != null) {
                        viewHolder.item_bottom.visibility = View.VISIBLE
                        viewHolder.special_one_off.visibility = View.GONE
                        viewHolder.coins1.visibility = View.VISIBLE
                        viewHolder.icon1.visibility = View.VISIBLE
                        viewHolder.item_top.backgroundResource = R.drawable.item_coin_top_bg
                        viewHolder.item_layout.backgroundResource = R.drawable.item_coin_bg
                        viewHolder.coins1.text =
                            ("+ " + item.extraCoinsCard.configDetail.extraCoins.toString() + " extra coins")
                        viewHolder.icon1.setImageResource(R.drawable.goldcoin_big)
                        item.extraCoinsCard?.expiredTime
                        if (item.extraCoinsCard?.expiredTime!! > System.currentTimeMillis()) {
                            viewHolder.countdown.visibility = View.VISIBLE
                            startCountDown(
                                viewHolder.countdown,
                                position,
                                item.extraCoinsCard!!.expiredTime - System.currentTimeMillis()
                            )
                        }
                        hasSpecial = true
                    } else if (item.extraVipCard != null) {
                        viewHolder.item_bottom.visibility = View.VISIBLE
                        viewHolder.special_one_off.visibility = View.GONE
                        viewHolder.coins1.visibility = View.VISIBLE
                        viewHolder.icon1.visibility = View.VISIBLE
                        viewHolder.item_top.backgroundResource = R.drawable.item_coin_top_bg
                        viewHolder.item_layout.backgroundResource = R.drawable.item_coin_bg
                        viewHolder.coins1.text =
                            ("+ " + item.extraVipCard.configDetail.extraDays.toString() + " days VIP")
                        viewHolder.icon1.setImageResource(R.drawable.goldvip_big)
                        item.extraVipCard?.expiredTime
                        if (item.extraVipCard?.expiredTime!! > System.currentTimeMillis()) {
                            viewHolder.countdown.visibility = View.VISIBLE
                            startCountDown(
                                viewHolder.countdown,
                                position,
                                item.extraVipCard!!.expiredTime - System.currentTimeMillis()
                            )
                        }
                        hasSpecial = true
                    } else if ((item.ifSpecial && item.expireTime > System.currentTimeMillis())
                        || ((item.panelExtraConfig != null && item.expireTime > System.currentTimeMillis())
                                )
                    ) {
                        viewHolder.item_bottom.visibility = View.VISIBLE
                        viewHolder.special_one_off.visibility = View.VISIBLE
                        viewHolder.coins1.visibility = View.GONE
                        viewHolder.icon1.visibility = View.GONE
                        item.panelExtraConfig?.countdownText?.let {
                            viewHolder.special_one_off?.text = it
                        }
                        viewHolder.item_layout.backgroundResource = R.drawable.item_vip_bg
                        viewHolder.item_top.backgroundResource = R.drawable.item_coin_top_bg
                        item.expireTime
                        if (item.expireTime > System.currentTimeMillis()) {
                            viewHolder.countdown.visibility = View.VISIBLE
                            startCountDown(
                                viewHolder.countdown,
                                position,
                                item.expireTime - System.currentTimeMillis()
                            )
                        }
                        hasSpecial = true
                    } else if (item.type == PurchaseSourceKeys.getVip()) {
                        viewHolder.item_bottom.visibility = View.GONE
                        viewHolder.special_one_off.visibility = View.GONE
                        viewHolder.coins1.visibility = View.GONE
                        viewHolder.icon1.visibility = View.GONE
                        viewHolder.vip_item_bottom.visibility = View.VISIBLE
                        viewHolder.item_layout.backgroundResource = R.drawable.item_vip_bg
                        viewHolder.item_top.backgroundResource = R.drawable.item_coin_top_bg
                        if (CommonConfig.AccountManager.getInstance().vipDescMap() == null ||
                            CommonConfig.AccountManager.getInstance().vipDescMap()!!.isEmpty() ||
                            CommonConfig.AccountManager.getInstance().vipDescMap()!![item.vipType] == null
                        ) {
                            viewHolder.vip_tip1?.visibility = View.GONE
                        } else {
                            if (item.vipType == MedalLevels.bronze) {
                                setTextDesc(
                                    viewHolder.vip_tip1,
                                    "Bronze",
                                    " " + CommonConfig.AccountManager.getInstance().vipDescMap()!![item.vipType]
                                )
                            } else if (item.vipType == MedalLevels.silver) {
                                setTextDesc(
                                    viewHolder.vip_tip1,
                                    "Silver",
                                    " " + CommonConfig.AccountManager.getInstance().vipDescMap()!![item.vipType]
                                )
                            } else if (item.vipType == MedalLevels.golden) {
                                setTextDesc(
                                    viewHolder.vip_tip1,
                                    "Gold",
                                    " " + CommonConfig.AccountManager.getInstance().vipDescMap()!![item.vipType]
                                )
                            }
                            viewHolder.vip_tip1?.visibility = View.VISIBLE
                        }
                        hasVip = true
                    } else {
                        // Plain unselected products get the same treatment as in the selected
                        // half, apart from the grey border.
                        viewHolder.countdown.visibility = View.GONE
                        stopCountDown(viewHolder.countdown, position)
                        viewHolder.item_top.backgroundColor =
                            android.graphics.Color.parseColor("#00000000")
                        viewHolder.item_bottom.visibility = View.GONE
                        viewHolder.item_layout.backgroundResource = R.drawable.grey_cor_bg_ececec
                    }
                }
                // extra_coins shows the bonus coin count. For VIP products the suffix follows
                // subVipType, so extraCoins 100 with levelTwo gives "+100 coins/month". Other
                // subVipType values, and all non-VIP products, get " Coins".
                if (item != null && item.extraCoins > 0) {
                    viewHolder?.extra_coins?.visibility = View.VISIBLE
                    val tempNum: Int = item.extraCoins
                    if (item.type == PurchaseSourceKeys.getVip()) {
                        if (item.subVipType == MedalLevels.levelOne) {
                            viewHolder.extra_coins.text =
                                "+" + tempNum.toString() + " coins/week"
                        } else if (item.subVipType == MedalLevels.levelTwo) {
                            viewHolder.extra_coins.text =
                                "+" + tempNum.toString() + " coins/month"
                        } else if (item.subVipType == MedalLevels.levelThree) {
                            viewHolder.extra_coins.text =
                                "+" + tempNum.toString() + " coins/quarter"
                        } else {
                            viewHolder.extra_coins.text ="+" + tempNum.toString() + " Coins"
                        }
                    } else {
                        viewHolder.extra_coins.text ="+" + tempNum.toString() + " Coins"
                    }
                } else {
                    viewHolder?.extra_coins?.visibility = View.GONE
                }
                // noOriginalPrice becomes true only when extraShowCoins is not positive and
                // PayUtils reports no original price.
                var noOriginalPrice = false
                item.extraShowCoins
                // A positive extraShowCoins replaces the original-price group with the bonus line,
                // whether or not the product has an original price.
                if (item.extraShowCoins > 0) {
                    viewHolder.extra_coins_new.visibility = View.VISIBLE
                    viewHolder.extra_coins_new.text ="+" + item.extraShowCoins.toString() + " coins"
                    viewHolder.oriPrice.visibility = View.GONE
                    viewHolder.line.visibility = View.GONE
                    viewHolder.ori_price_layout.visibility = View.GONE
                } else {
                    // With no bonus, the original-price group is shown only when PayUtils says the
                    // product has one. Its text comes from getDiscountedPriceText.
                    if (!PayUtils.hasOriginalPrice(coinList[position])) {
                        viewHolder.extra_coins_new.visibility = View.GONE
                        viewHolder.oriPrice.visibility = View.GONE
                        viewHolder.line.visibility = View.GONE
                        viewHolder.ori_price_layout.visibility = View.GONE
                        noOriginalPrice = true
                    } else {
                        viewHolder.extra_coins_new.visibility = View.GONE
                        viewHolder.oriPrice.text = PayUtils.getDiscountedPriceText(coinList[position])
                        viewHolder.oriPrice.visibility = View.VISIBLE
                        viewHolder.line.visibility = View.VISIBLE
                        viewHolder.ori_price_layout.visibility = View.VISIBLE
                    }
                }
                // The buy button always shows the price label. The name color is reset first so a
                // recycled row does not keep the previous product's color, and the chain below
                // then sets it for each case.
                viewHolder.buy.text = PayUtils.getPriceLabel(coinList[position])
                viewHolder.name.setTextColor(Color.parseColor("#FF222222"))
                // Name and icon follow the same order as the type 1 button styling: live special,
                // then VIP, then any extra card, then the default gradient.
                if (item.ifSpecial && item.expireTime > System.currentTimeMillis()) {
                    viewHolder.buy.backgroundResource = R.drawable.special_buy_bg
                    viewHolder.icon.setImageResource(R.drawable.coins_special_icon)
                    viewHolder.name.text = coinList[position].title.toString()
                    viewHolder.name.setTextColor(Color.parseColor("#FF2222"))
                } else if (item.type == PurchaseSourceKeys.getVip()) {
                    viewHolder.buy.backgroundResource = R.drawable.special_buy_bg
                    viewHolder.icon.setImageResource(R.drawable.goldvip_big)
                    if (item.vipType == MedalLevels.bronze) {
                        viewHolder.name.text = AppManager.appContext.resources.getString(R.string.vip_tab_title)
                    } else if (item.vipType == MedalLevels.silver) {
                        viewHolder.name.text = AppManager.appContext.resources.getString(R.string.vip_tab_title1)
                    } else if (item.vipType == MedalLevels.golden) {
                        viewHolder.name.text = AppManager.appContext.resources.getString(R.string.vip_tab_title2)
                    }
                    viewHolder.name.setTextColor(Color.parseColor("#FFFF4444"))
                } else if (item.extraCoinsCard != null || item.extraVipCard != null) {
                    viewHolder.buy.backgroundResource = R.drawable.coin_card_buy_bg
                    viewHolder.icon.setImageResource(R.drawable.goldcoin_big)
                    viewHolder.name.text = coinList[position].title.toString()
                    viewHolder.name.setTextColor(Color.parseColor("#FF222222"))
                } else {
                    viewHolder.buy.backgroundResource = R.drawable.gradient_orange
                    viewHolder.icon.setImageResource(R.drawable.goldcoin_big)
                    viewHolder.name.text = coinList[position].title.toString()
                    viewHolder.name.setTextColor(Color.parseColor("#FF2222"))
                }
                // Only one badge group is shown, in this order: panel text, then the live special
                // marker, then the extra ratio as "Add N%", then the discount, then the hot or
                // best-offer tip, otherwise none. A discount of 30 reads "30%OFF" for type 99 and
                // "30%" for type 2.
                if (item?.panelExtraConfig != null && item.panelExtraConfig?.text?.isEmpty() == false) {
                    viewHolder?.add_special?.visibility = View.GONE
                    viewHolder?.add_percentage?.visibility = View.GONE
                    viewHolder?.tip?.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the discount area's space, so the row keeps
                    // its size while the tip is shown.
                    viewHolder?.offLayout?.visibility = View.INVISIBLE
                    viewHolder?.tip?.text = item.panelExtraConfig?.text
                } else if (item != null && item.ifSpecial && item.expireTime > System.currentTimeMillis()) {
                    viewHolder?.add_percentage?.visibility = View.GONE
                    viewHolder?.offLayout?.visibility = View.GONE
                    viewHolder?.tip?.visibility = View.GONE
                    viewHolder?.add_special?.visibility = View.VISIBLE
                } else if (item != null && item.extraShowCoinsRatio > 0) {
                    viewHolder?.add_special?.visibility = View.GONE
                    viewHolder?.tip?.visibility = View.GONE
                    viewHolder?.offLayout?.visibility = View.INVISIBLE
                    viewHolder?.add_percentage?.visibility = View.VISIBLE
                    viewHolder?.add_percentage?.text ="Add " + item.extraShowCoinsRatio.toString() + "%"
                } else if (coinList[position].discount > 0) {
                    viewHolder?.add_special?.visibility = View.GONE
                    viewHolder?.tip?.visibility = View.INVISIBLE
                    viewHolder?.offLayout?.visibility = View.VISIBLE
                    if (type == 99) {
                        viewHolder?.off?.text = coinList[position].discount.toString() + "%OFF"
                    } else {
                        viewHolder?.off?.text = coinList[position].discount.toString() + "%"
                    }
                } else if (coinList[position].mostHot || coinList[position].bestOffer) {
                    viewHolder?.add_special?.visibility = View.GONE
                    viewHolder?.add_percentage?.visibility = View.GONE
                    viewHolder?.tip?.visibility = View.VISIBLE
                    viewHolder?.offLayout?.visibility = View.INVISIBLE
                    // When both flags are set, the best-offer text wins because it is assigned
                    // second.
                    if (coinList[position].mostHot) {
                        viewHolder.tip.text = AppManager.appContext.getString(R.string.fragment_pop_vip_tv4)
                    }
                    if (coinList[position].bestOffer) {
                        viewHolder.tip.text = AppManager.appContext.getString(R.string.fragment_pop_vip_tv3)
                    }
                } else {
                    viewHolder?.add_special?.visibility = View.GONE
                    viewHolder?.add_percentage?.visibility = View.GONE
                    viewHolder?.tip?.visibility = View.INVISIBLE
                    viewHolder?.offLayout?.visibility = View.INVISIBLE
                }
                viewHolder.itemView.setOnClickListener { itemClick?.onItemClick(coinList[position], position) }

                // The same visibility rules as type 1, without the collapse check. The itemView
                // visibility is set directly as well as passed to the holder, together with the
                // three flags.
                if ((coinList.get(position).expireTime > System.currentTimeMillis()
                        && ((coinList.get(position).ifSpecial && !MmkvPreferences.getDefault()
                            .getBoolean(PrefKeys.AdKeysHolder.specialKey))
                                || (!coinList.get(position).ifSpecial)))
                ) {
                    viewHolder.itemView.visibility = View.VISIBLE
                    viewHolder.setVisible(true, hasSpecial, noOriginalPrice, hasVip)
                } else if ((coinList.get(position).expireTime != 0.toLong() && coinList.get(
                        position
                    ).expireTime < System.currentTimeMillis()) && coinList.get(position).ifSpecial
                ) {
                    viewHolder.itemView.visibility = View.GONE
                    viewHolder.setVisible(false, hasSpecial, noOriginalPrice, hasVip)
                } else if (coinList.get(position).ifSpecial && MmkvPreferences.getDefault()
                        .getBoolean(PrefKeys.AdKeysHolder.specialKey)
                ) {
                    viewHolder.itemView.visibility = View.GONE
                    viewHolder.setVisible(false, hasSpecial, noOriginalPrice, hasVip)
                } else {
                    viewHolder.itemView.visibility = View.VISIBLE
                    viewHolder.setVisible(true, hasSpecial, noOriginalPrice, hasVip)
                }
            }
            // Type 3 is a simpler row. Selection picks red_line_bg or grey_cor_bg_ececec, and the
            // bind fills the name, price, an optional original price and a single tip. This branch
            // starts no timer, although onViewAttachedToWindow can.
            3 -> {
                val viewHolder = holder as CoinPopProductViewHolderNew
                if (position == choosedPosition) {
                    viewHolder.item_layout.backgroundDrawable =
                        holder.itemView.context.resources.getDrawable(R.drawable.red_line_bg)
                } else {
                    viewHolder.item_layout.backgroundDrawable =
                        holder.itemView.context.resources.getDrawable(R.drawable.grey_cor_bg_ececec)
                }
                val item = coinList[position]
                viewHolder.name.text = coinList[position].title.toString()
                viewHolder.buy.text = PayUtils.getPriceLabel(coinList[position])
                // When PayUtils reports an original price, the price group is shown and its text
                // comes from getPriceLabel.
                if (PayUtils.hasOriginalPrice(coinList[position])
                ) {
                    viewHolder.oriPrice.text = PayUtils.getPriceLabel(coinList[position])
                    viewHolder.oriPrice.visibility = View.VISIBLE
                    viewHolder.line.visibility = View.VISIBLE
                    viewHolder.ori_price_layout.visibility = View.VISIBLE
                } else {
                    viewHolder.oriPrice.visibility = View.GONE
                    viewHolder.line.visibility = View.GONE
                    viewHolder.ori_price_layout.visibility = View.GONE
                }
                // The tip is shown for hot or best-offer products and for any discount of zero or
                // more. Each later assignment overrides an earlier one, so the order of precedence
                // is discount, then best offer, then hot. For example, discount 20 with mostHot
                // set reads "20%OFF". A negative discount with neither flag hides the tip.
                if (coinList[position].mostHot || coinList[position].bestOffer || coinList[position].discount >= 0) {
                    viewHolder.tip.visibility = View.VISIBLE
                    if (coinList[position].mostHot) {
                        viewHolder.tip.text = AppManager.appContext.getString(R.string.fragment_pop_vip_tv4)
                    }
                    if (coinList[position].bestOffer) {
                        viewHolder.tip.text = AppManager.appContext.getString(R.string.fragment_pop_vip_tv3)
                    }
                    if (coinList[position].discount > 0) {
                        viewHolder.tip.visibility = View.VISIBLE
                        viewHolder.tip.text = coinList[position].discount.toString() + "%OFF"
                    }
                } else {
                    viewHolder.tip.visibility = View.INVISIBLE
                }
                viewHolder.itemView.setOnClickListener { itemClick?.onItemClick(coinList[position], position) }
            }

            else -> {}
        }

    }

    /**
     * Picks the layout from the adapter-wide type and ignores viewType. Every type other than 1
     * and 3, including 2 and 99, gets the popup holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (type) {
            1 -> {
                CoinProductViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_coin, parent, false)
                )
            }

            3 -> {
                CoinPopProductViewHolderNew(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_coin_pop_item, parent, false)
                )
            }

            else -> {
                CoinPopProductViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_coin_pop, parent, false)
                )
            }
        }
    }

    /**
     * Restarts timers when a row returns to the window, because onViewDetachedFromWindow cancels
     * them. The position check skips holders without a valid adapter position, such as
     * RecyclerView.NO_POSITION (-1). The conditions follow the timer choices in onBindViewHolder,
     * and startCountDown cancels any timer the bind created for the same position, so a bind
     * followed by an attach leaves one timer.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val pos = holder.adapterPosition
        if (pos in 0..<itemCount) {
            val item = coinList[pos]
            when (type) {
                1 -> {
                    val viewHolder = holder as CoinProductViewHolder
                    if (item.extraCoinsCard != null && item.extraVipCard != null) {
                        if ((System.currentTimeMillis() - (item.extraCoinsCard?.createTime
                                ?: 0)) > (System.currentTimeMillis() - (item.extraVipCard?.createTime
                                ?: 0))
                        ) {
                            // The recency rule from the bind decides which card's expiry drives
                            // the restarted timer.
                            if ((item.extraVipCard?.expiredTime ?: 0) > System.currentTimeMillis()) {
                                startCountDown(
                                    viewHolder.countdown,
                                    pos,
                                    item.extraVipCard!!.expiredTime - System.currentTimeMillis()
                                )
                            }
                        } else {
                            if ((item.extraCoinsCard?.expiredTime
                                    ?: 0) > System.currentTimeMillis()
                            ) {
                                startCountDown(
                                    viewHolder.countdown,
                                    pos,
                                    item.extraCoinsCard!!.expiredTime - System.currentTimeMillis()
                                )
                            }
                        }
                    } else if (item.extraCoinsCard != null) {
                        item.extraCoinsCard?.expiredTime
                        if ((item.extraCoinsCard?.expiredTime
                                ?: 0) > System.currentTimeMillis()
                        ) {
                            startCountDown(
                                viewHolder.countdown,
                                pos,
                                item.extraCoinsCard!!.expiredTime - System.currentTimeMillis()
                            )
                        }
                    } else if (item.extraVipCard != null) {
                        item.extraVipCard?.expiredTime
                        if ((item.extraVipCard?.expiredTime
                                ?: 0) > System.currentTimeMillis()
                        ) {
                            startCountDown(
                                viewHolder.countdown,
                                pos,
                                item.extraVipCard!!.expiredTime - System.currentTimeMillis()
                            )
                        }
                    } else if (item.ifSpecial || item.panelExtraConfig != null) {
                        item.expireTime
                        // Only the expireTime check guards the timer here, so special and panel
                        // rows restart only while still unexpired.
                        if (item.expireTime > System.currentTimeMillis()) {
                            startCountDown(
                                viewHolder.countdown,
                                pos,
                                item.expireTime - System.currentTimeMillis()
                            )
                        }
                    }
                }
                3 -> {
                    val viewHolder = holder as CoinPopProductViewHolderNew
                    coinList.get(pos).expireTime
                    // Type 3 starts a timer on attach for any unexpired product, except a special
                    // one while the specialKey preference is set. This is the same rule that keeps
                    // rows visible in the other types.
                    if (coinList.get(pos).expireTime > System.currentTimeMillis() && ((coinList.get(pos).ifSpecial && !MmkvPreferences.getDefault()
                            .getBoolean(PrefKeys.AdKeysHolder.specialKey)) || (!coinList.get(
                            pos
                        ).ifSpecial))
                    ) {
                        startCountDown(
                            viewHolder.countdown,
                            pos,
                            coinList[pos].expireTime - System.currentTimeMillis()
                        )
                    }
                }
                else -> {
                    // Covers types 2 and 99 and any other type, matching the holder that
                    // onCreateViewHolder creates for them. The timer choices are the same as in
                    // the type 1 branch above.
                    val viewHolder = holder as CoinPopProductViewHolder
                    if (item.extraCoinsCard != null && item.extraVipCard != null) {
                        if ((System.currentTimeMillis() - (item.extraCoinsCard?.createTime
                                ?: 0)) > (System.currentTimeMillis() - (item.extraVipCard?.createTime
                                ?: 0))
                        ) {
                            if ((item.extraVipCard?.expiredTime ?: 0) > System.currentTimeMillis()) {
                                startCountDown(
                                    viewHolder.countdown,
                                    pos,
                                    item.extraVipCard!!.expiredTime - System.currentTimeMillis()
                                )
                            }
                        } else {
                            if ((item.extraCoinsCard?.expiredTime
                                    ?: 0) > System.currentTimeMillis()
                            ) {
                                startCountDown(
                                    viewHolder.countdown,
                                    pos,
                                    item.extraCoinsCard!!.expiredTime - System.currentTimeMillis()
                                )
                            }
                        }
                    } else if (item.extraCoinsCard != null) {
                        item.extraCoinsCard?.expiredTime
                        if ((item.extraCoinsCard?.expiredTime
                                ?: 0) > System.currentTimeMillis()
                        ) {
                            startCountDown(
                                viewHolder.countdown,
                                pos,
                                item.extraCoinsCard!!.expiredTime - System.currentTimeMillis()
                            )
                        }
                    } else if (item.extraVipCard != null) {
                        item.extraVipCard?.expiredTime
                        if ((item.extraVipCard?.expiredTime
                                ?: 0) > System.currentTimeMillis()
                        ) {
                            startCountDown(
                                viewHolder.countdown,
                                pos,
                                item.extraVipCard!!.expiredTime - System.currentTimeMillis()
                            )
                        }
                    } else if (item.ifSpecial || item.panelExtraConfig != null) {
                        item.expireTime
                        if (item.expireTime > System.currentTimeMillis()) {
                            startCountDown(
                                viewHolder.countdown,
                                pos,
                                item.expireTime - System.currentTimeMillis()
                            )
                        }
                    }
                }
            }
        }

    }


    /**
     * Stops the row's timer when the row leaves the window, so rows that are off screen do not
     * keep ticking. The tag lookup in stopCountDown still finds the timer when adapterPosition is
     * already -1 and the map has no matching key.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val pos = holder.adapterPosition
        when (type) {
            1 -> {
                val viewHolder = holder as CoinProductViewHolder
                stopCountDown(viewHolder.countdown, pos)
            }

            3 -> {
                val viewHolder = holder as CoinPopProductViewHolderNew
                stopCountDown(viewHolder.countdown, pos)
            }

            else -> {
                val viewHolder = holder as CoinPopProductViewHolder
                stopCountDown(viewHolder.countdown, pos)
            }
        }
    }

    /**
     * Callback for a row tap. It receives the product at the bound position and that position.
     */
    interface ItemClickListener {
        fun onItemClick(model: SkuModel, position: Int)
    }

    /**
     * Cancels every timer recorded in countDownMap and empties the map. Timers whose entry was
     * already removed from the map are reached only through their view tags.
     */
    fun releaseCountDown() {
        countDownMap.forEach {
            it.value?.cancel()
        }
        countDownMap.clear()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeSpecial() {
        var removePosition = -1
        for (index in coinList.indices) {
            if (coinList[index].expireTime > 0 && coinList[index].ifSpecial) {
                removePosition = index
                break
            }
        }
        if (removePosition >= 0) {
            coinList.removeAt(removePosition)
            // The removed row's own timer is cancelled before the shift, so it cannot be moved
            // onto its neighbour's key.
            removeCountMap(removePosition)
            // Shifted entries are collected first and removed before being put back one lower, so
            // no entry overwrites another that has not moved yet.
            val shifted = countDownMap.filterKeys { it > removePosition }
            shifted.keys.forEach { countDownMap.remove(it) }
            shifted.forEach { (key, timer) -> countDownMap[key - 1] = timer }
            // A full refresh rebinds every row, so the positions captured by click listeners match
            // the shortened list.
            notifyDataSetChanged()
        }
    }

    /**
     * Only type 1 rows read this flag, on their next bind. No refresh is triggered here.
     */
    fun setCollapseHide(collapseHide: Boolean) {
        collapseHides = collapseHide
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setPosition(position: Int) {
        if (position >= coinList.size) {
            return
        }
        choosedPosition = position
        notifyDataSetChanged()
    }

    fun setOnItemClick(onItemClick: ItemClickListener) {
        this.itemClick = onItemClick
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateProducts(dataList: ArrayList<SkuModel>) {
        this.coinList = dataList
        notifyDataSetChanged()
    }
}
