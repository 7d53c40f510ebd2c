/*
 * Binds PayListItem entries to payment-method rows in a BaseQuickAdapter list. convert takes each
 * row's title, icon and bonus-coin text from item.type, then colours the row as selected or not
 * from item.isDefault. The selection is stored in the items themselves: notifyPosition rewrites
 * isDefault on every item and redraws the whole list, which runs convert again for each visible
 * row. A tap on a row's pay_layout goes to the adapter's item-child click callback with the
 * holder's position, and the selection only changes when notifyPosition is called.
 */
package com.example.config.coin

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.constants.PaymentMethods

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.model.PayListItem
import com.example.config.singleClick

class PayTypeAdapterPop(layoutResId: Int, data: MutableList<PayListItem>? = null) :
    BaseQuickAdapter<PayListItem, BaseViewHolder>(layoutResId, data) {

    /**
     * Shows only extraCoins when ppExtraCoins is null or not positive, otherwise both joined by a
     * plus: extraCoins 100 with ppExtraCoins 20 gives "100 + 20", and with ppExtraCoins 0 it gives
     * "100".
     */
    private fun setExtraCoinsWithPp(item: PayListItem, element: TextView?) {
        if (item.ppExtraCoins == null || item.ppExtraCoins!! <= 0) {
            element?.text = "${item.extraCoins}"
        } else {
            element?.let {
                it.text = "${item.extraCoins} + ${item.ppExtraCoins}"
            }
        }
    }

    /**
     * A valid index leaves exactly one item default. An out-of-range position such as -1 sets
     * every item to false.
     */
    fun notifyPosition(position: Int) {
        this.data?.forEachIndexed { index, payListItem ->
            run {
                payListItem.isDefault = index == position
            }
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: PayListItem) {
        val extraCoins = holder.getView<TextView>(R.id.extra_coins)
        val payType = holder.getView<TextView>(R.id.pay_type)

        // Views are recycled, so every bind resets state that a previous item may have changed:
        // icon_pay1 is always hidden and extra_coins is always shown.
        holder.setGone(R.id.icon_pay1,true)

        extraCoins.visibility=View.VISIBLE

        if (item.type == PaymentMethods.thirdPay) {
            holder.setText(R.id.pay_type, item.title)
            // For thirdPay only the icon depends on PayUtils.isIndia(); the title and coin text
            // are the same either way.
            if (PayUtils.isIndia()) {
                holder.setImageResource(R.id.icon_pay, R.drawable.pop_buy_paypal_hi)
            } else {
                holder.setImageResource(R.id.icon_pay, R.drawable.ic_pay_pal)
            }
            setExtraCoinsWithPp(item, extraCoins)
        } else if (item.type == PaymentMethods.googlePay) {
            extraCoins.text = "${item.extraCoins}"
            holder.setText(R.id.pay_type, item.title)
            holder.setImageResource(R.id.icon_pay, R.drawable.ic_google_pay)
        } else {
            if (item.type == PaymentMethods.upi) {
                setExtraCoinsWithPp(item, extraCoins)
                holder.setText(R.id.pay_type, item.title)
                holder.setImageResource(R.id.icon_pay, R.drawable.icon_pay_upi_lanhu)
            } else if (item.type == PaymentMethods.phonePe) {
                setExtraCoinsWithPp(item, extraCoins)
                holder.setText(R.id.pay_type, item.title)
                holder.setImageResource(R.id.icon_pay, R.drawable.icon_pay_phonepe_lanhu)
            } else if (item.type == PaymentMethods.paytm) {
                setExtraCoinsWithPp(item, extraCoins)
                holder.setText(R.id.pay_type, item.title)
                holder.setImageResource(R.id.icon_pay, R.drawable.icon_pay_paytm_lanhu)
            } else if (item.type == PaymentMethods.mobikwik) {
                setExtraCoinsWithPp(item, extraCoins)
                holder.setText(R.id.pay_type, item.title)
                holder.setImageResource(R.id.icon_pay, R.drawable.icon_mobikwik_pay)
            } else if (item.type == PaymentMethods.paypal) {
                setExtraCoinsWithPp(item, extraCoins)
                holder.setText(R.id.pay_type, item.title)
                holder.setImageResource(R.id.icon_pay, R.drawable.ic_pay_pal)
            } else {
                // Any type not matched above falls back to the generic icon_other_pay icon.
                setExtraCoinsWithPp(item, extraCoins)
                holder.setText(R.id.pay_type, item.title)
                holder.setImageResource(R.id.icon_pay, R.drawable.icon_other_pay)
            }
        }

        // isDefault is compared to true, so a null value styles the row as unselected.
        if (item.isDefault == true) {
            extraCoins.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.white))
            payType.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.white))
            holder.setBackgroundResource(
                R.id.pay_layout,
                R.drawable.item_pay_list_selected_bg
            )
        } else {
            extraCoins.setTextColor(
                ContextCompat.getColor(
                    AppContextHolder.appContext,
                    R.color.pay_select_tv_color
                )
            )
            payType.setTextColor(
                ContextCompat.getColor(
                    AppContextHolder.appContext,
                    R.color.pay_select_tv_color
                )
            )
            holder.setBackgroundResource(R.id.pay_layout, R.drawable.item_pay_list_unselected_bg)

        }

        holder.getView<ConstraintLayout>(R.id.pay_layout)?.singleClick {
            // holder.adapterPosition is read when the tap happens, not at bind time, so it follows
            // any moves made after binding.
            setOnItemChildClick(it, holder.adapterPosition)
        }
    }
}
