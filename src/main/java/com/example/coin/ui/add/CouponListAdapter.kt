/*
 * Fills one coupon row from a CouponModel: title, description, a price label styled by coupon
 * type, the accepted payment methods, a minimum price and an expiry time. Each optional line is
 * hidden when its field is empty or not positive.
 */
package com.example.coin.ui.add

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.config.IEnum
import com.example.config.model.CouponModel
import com.example.config.view.CouponTextView

class CouponListAdapter(layId: Int, list: MutableList<CouponModel>?) :
    BaseQuickAdapter<CouponModel, BaseViewHolder>(layId, list){
    override fun convert(holder: BaseViewHolder, item: CouponModel) {
        val tvPrice = holder.getView<CouponTextView>(R.id.tv_price)
        holder.setText(R.id.tv_coupon_title, item.title)
        holder.setText(R.id.tv_coupon_desc, item.description)
        when(item.type){
            // DISCOUNT shows a percentage at size 20 and REDUCE shows a plain amount at size 35.
            // toInt truncates, so a discount of 15.9 is shown as "15%" or "15".
            IEnum.CouponType.DISCOUNT.type -> {
                tvPrice.setTextSize(20f)
                tvPrice.text = item.discount.toInt().toString() + "%"
            }
            IEnum.CouponType.REDUCE.type -> {
                tvPrice.setTextSize(35f)
                tvPrice.text = item.discount.toInt().toString()
            }
        }
        // The coupon type is passed to CouponTextView for every item, whichever branch above was
        // taken.
        tvPrice.setCouponType(item.type)

        holder.getView<TextView>(R.id.tv_coupon_pay_type)?.let{
            if (!item.payTypeList.isNullOrEmpty()) {
                val key = "Pay Method\t:"
                val content = StringBuffer(key)
                // The entry "payerMax" is shown as "wallet", and every other entry is shown as it
                // is. Each entry is wrapped in tabs and followed by "|".
                item.payTypeList?.forEach {
                    // wallet是payerMax
                    if (it == "payerMax"){
                        content.append("\twallet\t|")
                    }else{
                        content.append("\t$it\t|")
                    }
                }
                // The last character, the trailing "|", is dropped. For ["payerMax","card"] the
                // text becomes "Pay Method\t:\twallet\t|\tcard\t". This relies on the list being
                // non-empty, which the check above guarantees.
                it.text = content.substring(0, content.length - 1)
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }

        holder.getView<TextView>(R.id.tv_coupon_limit)?.let{
            // Only a positive limit is shown, with a "$" in front of its toString form. Zero or a
            // negative value hides the line.
            if (item.limit > 0){
                it.visibility = View.VISIBLE
                it.text = "Min Price : $" + item.limit.toString()
            }else{
                it.visibility = View.GONE
            }
        }
        holder.getView<TextView>(R.id.tv_coupon_expire_time)?.let{
            // A validEndTime of zero or less is treated as having no expiry, and the line is
            // hidden.
            if (item.validEndTime > 0) {
                it.visibility = View.VISIBLE
                it.text = "Expire Time : " + TimeUtils.formatDateTimeFull(item.validEndTime)
            } else {
                it.visibility = View.GONE
            }
        }
    }
}
