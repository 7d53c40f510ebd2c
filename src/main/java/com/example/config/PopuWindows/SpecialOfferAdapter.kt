/*
 * Binds one row per SubstepDay of a staged coin offer: coin amount, title, description, an
 * optional claim-time line and a claim state. The status picks one of three looks (claimable,
 * claimed or any other), and only the claimable look forwards row taps to the adapter's item-child
 * click handling.
 */
package com.example.config.PopuWindows

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.constants.ClaimActions
import com.example.config.AppManager
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.model.SubstepDay
import com.example.config.singleClick

class SpecialOfferAdapter(resId: Int, data: MutableList<SubstepDay>?) :
    BaseQuickAdapter<SubstepDay, BaseViewHolder>(resId, data) {
    override fun convert(holder: BaseViewHolder, item: SubstepDay) {
        val tvDay: TextView? = holder.getView(R.id.tv_day)
        val tvDesc: TextView? = holder.getView(R.id.tv_desc)
        val tvTimeDesc: TextView? = holder.getView(R.id.tv_time_desc)
        val tvClaim = holder.getView<TextView>(R.id.tv_claim)
        val iVBtnClaimed = holder.getView<ImageView>(R.id.iv_claimed)
        val tvCoins = holder.getView<TextView>(R.id.tv_item_coins)
        // The coin count is passed with a trailing space into the format string.
        tvCoins.text = context.resources.getString(R.string.coins_substep_claim_coins, "${item.coins} ")
        // A null or non-positive canClaimTime hides the time line; any positive value is formatted
        // to minutes.
        if ((item.canClaimTime ?: 0L) <= 0L) {
            tvTimeDesc?.visibility = View.GONE
        } else {
            tvTimeDesc?.visibility = View.VISIBLE
            // The first row uses the can-claim wording and every later row the next-can-claim
            // wording, both with the same formatted time.
            if (holder.adapterPosition == 0) {
                //第一天的显示领取时间
                tvTimeDesc?.let {
                    it.text = context.resources.getString(
                        R.string.coins_substep_claim_can_claim_time,
                        TimeUtils.formatDateTimeMinutes(item.canClaimTime ?: 0L).toString()
                    )
                }
            } else {
                tvTimeDesc?.let {
                    it.text = context.resources.getString(
                        R.string.coins_substep_claim_next_can_claim_time,
                        TimeUtils.formatDateTimeMinutes(item.canClaimTime ?: 0L).toString()
                    )
                }
            }
        }
        //设置阶段天数描述
        tvDay?.let {
            it.text = item.title ?: ""
        }
        //设置阶段描述
        tvDesc?.let {
            it.text = item.desc ?: ""
        }
        //设置阶段领取状态
        if (item.status == ClaimActions.claim) {
            //可以领取
            tvClaim.setBackgroundResource(R.drawable.sharing_bt1_bg)
            tvClaim.visibility = View.VISIBLE
            iVBtnClaimed.visibility = View.GONE
            holder.itemView.singleClick {
                setOnItemChildClick(it, holder.layoutPosition)
            }
        }else if (item.status == ClaimActions.claimed) {
            //已领取
            tvClaim.visibility = View.GONE
            iVBtnClaimed.visibility = View.VISIBLE
            // The claimed badge is drawn through Glide as a bitmap into BitmapTarget rather than
            // set directly on the view.
            ImageLoader2.with(AppManager.appContext)
                .asBitmap()
                .load(R.drawable.csp_item_claimed)
                .into(BitmapTarget(iVBtnClaimed))
            // An empty handler replaces any claim handler a recycled row may still carry, so a
            // claimed row does nothing on tap.
            holder.itemView.singleClick {
            }
        }else {
            // Any other status shows the claim label on a gray background, with taps likewise
            // ignored.
            tvClaim.setBackgroundResource(R.drawable.csp_claim_gray_bg)
            tvClaim.visibility = View.VISIBLE
            iVBtnClaimed.visibility = View.GONE
            holder.itemView.singleClick {
                //do nothing
            }
        }
    }
}
