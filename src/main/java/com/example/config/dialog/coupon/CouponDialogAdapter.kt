/*
 * Binds each CouponModel row of the coupon bottom sheet: title, description, face value, usable or
 * unusable styling, and optional lines for pay method, minimum price and expiry time. The one
 * selected row is held in selectPosition. Each row's radio button is checked by comparing that
 * value with the holder's position, so changing it redraws the whole list.
 */
package com.example.config.dialog.coupon

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.config.IEnum.CouponType
import com.example.config.singleClick
import com.example.config.model.CouponModel
import com.example.config.view.CouponTextView

class CouponDialogAdapter(layoutResId: Int, data: MutableList<CouponModel>?) :
    BaseQuickAdapter<CouponModel, BaseViewHolder>(layoutResId, data) {
    /**
     * -1 means no row is selected. The setter calls notifyDataSetChanged, so both the old and the
     * new row redraw their radio buttons.
     */
    var selectPosition: Int = -1
        set(value) {
        field = value
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: CouponModel) {
        val tvCouponPrice = holder.getView<CouponTextView>(R.id.tv_price)
        val rbCheck = holder.getView<RadioButton>(R.id.rb_coupon_check)
        val vv1 = holder.getView<View>(R.id.view_1)
        val vv2 = holder.getView<View>(R.id.view_2)

        val tvUnavailable = holder.getView<TextView>(R.id.tv_unavailable)
        holder.setText(R.id.tv_coupon_title, item.title)
        holder.setText(R.id.tv_coupon_desc, item.description)

        val couponType = item.type
        // DISCOUNT shows the value as a whole percentage in the smaller size, and REDUCE shows it
        // as a whole amount in the larger size. toInt truncates, so 12.9 shows as 12.
        if(couponType == CouponType.DISCOUNT.type) {
            tvCouponPrice.textSize = 20f
            tvCouponPrice.text = item.discount.toInt().toString() + "%"
        } else if(couponType == CouponType.REDUCE.type) {
            tvCouponPrice.textSize = 35f
            tvCouponPrice.text = item.discount.toInt().toString()
        }

        tvCouponPrice.setCouponType(item.type)

        // Sends a radio tap to the adapter's item-click handling with the current position, so
        // tapping the radio acts like tapping the row.
        rbCheck.singleClick {
            setOnItemClick(it, holder.adapterPosition)
        }

        rbCheck.isChecked = (selectPosition == holder.adapterPosition)
        // Unusable coupons hide the radio, so they cannot be checked from the row, and show the
        // unavailable label instead.
        if (item.available) {
            vv1.setBackgroundResource(R.drawable.icon_coupon_item_bg)
            vv2.setBackgroundResource(R.drawable.icon_coupon_item_bg)
            rbCheck.visibility = View.VISIBLE
            tvUnavailable.visibility = View.GONE
        } else {
            vv1.setBackgroundResource(R.drawable.icon_coupon_unused_item_bg_1)
            vv2.setBackgroundResource(R.drawable.icon_coupon_unused_item_bg_2)
            rbCheck.visibility = View.GONE
            tvUnavailable.visibility = View.VISIBLE
        }

        val tvCouponPayType = holder.getView<TextView>(R.id.tv_coupon_pay_type)
        tvCouponPayType?.apply {
            val payTypeList = item.payTypeList
            if (!payTypeList.isNullOrEmpty()) {
                visibility = View.VISIBLE
                // Turns ["payerMax","card"] into "Pay Method\t:\twallet\t|\tcard\t|", and the
                // substring then drops the final "|".
                val typeBuffer = StringBuffer()
                typeBuffer.append("Pay Method\t:")
                payTypeList.forEach {
                    if (it == "payerMax")
                        typeBuffer.append("\t" + "wallet" + "\t|") else typeBuffer.append("\t" + it + "\t|")
                }
                text = typeBuffer.substring(0, typeBuffer.length - 1)

            } else {
                visibility = View.GONE
            }

        }
        val tvCouponLimit = holder.getView<TextView>(R.id.tv_coupon_limit)
        tvCouponLimit?.apply {
            // The minimum-price line, like the expiry line below it, is shown only for a positive
            // value, and zero hides it.
            if (item.limit > 0.0) {
                visibility = View.VISIBLE
                text = "Min Price : $" + item.limit
            } else {
                visibility = View.GONE
            }
        }
        val tvCouponExpireTime = holder.getView<TextView>(R.id.tv_coupon_expire_time)
        tvCouponExpireTime?.apply {
            if (item.validEndTime > 0) {
                visibility = View.VISIBLE
                text =
                    "Expire Time : " + TimeUtils.formatDateTimeFull(item.validEndTime)
            } else {
                visibility = View.GONE
            }
        }
    }
}
