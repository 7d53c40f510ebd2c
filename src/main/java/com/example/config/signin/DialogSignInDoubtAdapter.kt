/*
 * Binds each SignItem to one row of the sign-in rules list. The row shows the localized day label
 * with the index, the reward description, and an icon chosen by reward type. Coupon rewards also
 * show their limit in the text_ll block. Discount rewards show a discount label only for values
 * from 1 to 99. Unlike DialogSignInAdapter, this adapter reads item.reward without null-safety.
 */
package com.example.config.signin

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.constants.RewardType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.R
import com.example.config.model.SignItem

class DialogSignInDoubtAdapter(layoutResId: Int, data: MutableList<SignItem>?) : BaseQuickAdapter<SignItem, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: SignItem) {
        // Appends the index to the localized day string. For example, index 2 gives the day text
        // followed by "2".
        holder.getView<TextView>(R.id.item_day).text = AppContextHolder.appContext.getString(R.string.day) + item.index
        holder.getView<TextView>(R.id.item_desc).text = item.reward.description
        // Every branch sets the visibility of both text_ll and discount. A recycled row may still
        // show them from a coupon or discount item it held before.
        if (item.reward.rewardType == RewardType.coinsType){
            holder.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.signin_coins)
            holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
            holder.getView<TextView>(R.id.discount).visibility = View.GONE
        }else if (item.reward.rewardType == RewardType.vipType){
            holder.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.signin_vip)
            holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
            holder.getView<TextView>(R.id.discount).visibility = View.GONE
        }else if (item.reward.rewardType == RewardType.couponType){
            holder.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.signin_coupon)
            // Only the coupon branch fills text2 and shows text_ll. The limit comes from the
            // card's configDetail.
            holder.getView<TextView>(R.id.text2).text = item.reward.backpackCard.configDetail?.limit.toString()
            holder.getView<LinearLayout>(R.id.text_ll).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.discount).visibility = View.GONE
        }else if (item.reward.rewardType == RewardType.extraCoinsType){
            holder.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.signin_extra_coins)
            holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
            holder.getView<TextView>(R.id.discount).visibility = View.GONE
        }else if (item.reward.rewardType == RewardType.extraVipType){
            holder.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.signin_extravip)
            holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
            holder.getView<TextView>(R.id.discount).visibility = View.GONE
        }else if (item.reward.rewardType == RewardType.discountType){
            holder.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.signin_discount)
            holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
            // Shows the label only for discounts from 1 to 99. For example, 30 is formatted into
            // backpack_dialog_tv5 as "30", while 0 or 100 hide the label.
            if (item.reward.backpackCard.configDetail.discount in 1..99) {
                holder.getView<TextView>(R.id.discount).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.discount).text =
                    AppContextHolder.appContext.resources.getString(
                        R.string.backpack_dialog_tv5,
                            item.reward.backpackCard.configDetail.discount.toString()
                    )
            } else {
                holder.getView<TextView>(R.id.discount).visibility = View.GONE
            }
        }else if (item.reward.rewardType == RewardType.freeCallsType){
            holder.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.signin_freecalls)
            holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
            holder.getView<TextView>(R.id.discount).visibility = View.GONE
        }
    }
}
