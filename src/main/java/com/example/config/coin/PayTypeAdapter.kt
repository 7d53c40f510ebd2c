package com.example.config.coin

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.R
import com.example.config.model.PayListItem
import com.example.config.singleClick

/**
 * The pay page's method rows, one a PayListItem that PayActivity builds from the account's pay types:
 * "gp" (Google Pay), "pp" (PayPal) and "wallet" (the PayerMax wallet), with the bonus coins of the web pay types.
 */
class PayTypeAdapter(layoutResId: Int, data: MutableList<PayListItem>? = null) :
    BaseQuickAdapter<PayListItem, BaseViewHolder>(layoutResId, data) {

    /** The coupon price of the selected row, shown after its title; null when there is none. */
    private var couponPrice: Double? = null

    /**
     * A coupon changes the price of the selected pay row: [offPrice] is shown after its title, in
     * place of [price]; nulls clear it.
     */
    fun notifyPrice(payType: PayActivity.PayType, offPrice: Double?, price: Double?) {
        couponPrice = if (offPrice != null && price != null && offPrice != price) offPrice else null
        notifyDataSetChanged()
    }

    /** Makes the item at position the only default and clears every other item. */
    fun notifyPosition(position: Int) {
        data.forEachIndexed { index, payListItem -> payListItem.isDefault = index == position }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: PayListItem) {
        val payType = holder.getView<TextView>(R.id.pay_type)
        val extraCoins = holder.getView<TextView>(R.id.extra_coins)
        holder.setGone(R.id.icon_pay1, true)
        when (item.type) {
            "gp" -> holder.setText(R.id.pay_type, "Google Pay").setImageResource(R.id.icon_pay, R.drawable.ic_google_pay)
            "pp" -> holder.setText(R.id.pay_type, "PayPal").setImageResource(R.id.icon_pay, R.drawable.ic_pay_pal)
            else -> holder.setText(R.id.pay_type, "Wallet").setImageResource(R.id.icon_pay, R.drawable.icon_other_pay)
        }
        val bonus = item.ppExtraCoins ?: 0
        extraCoins.visibility = if (bonus > 0) View.VISIBLE else View.GONE
        extraCoins.text = "+$bonus"
        couponPrice?.let { if (item.isDefault == true) payType.append("  $$it") }
        val color = if (item.isDefault == true) R.color.white else R.color.pay_select_tv_color
        extraCoins.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, color))
        payType.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, color))
        holder.setBackgroundResource(R.id.pay_layout,
            if (item.isDefault == true) R.drawable.item_pay_list_selected_bg else R.drawable.item_pay_list_unselected_bg)
        holder.getView<ConstraintLayout>(R.id.pay_layout).singleClick {
            setOnItemChildClick(it, holder.adapterPosition)
        }
    }
}
