/*
 * Binds each SignItem of a sign-in dialog grid to a fixed-size cell. The cell width and height are
 * computed once per adapter from the screen width. The last item gets a double-width cell. Each
 * cell's reward icon is chosen by reward type, and its background and text colour by sign status.
 */
package com.example.config.signin

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.R
import com.example.config.config.IEnum
import com.example.config.model.SignItem
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

class DialogSignInAdapter(layoutResId: Int, data: MutableList<SignItem>?) : BaseQuickAdapter<SignItem, BaseViewHolder>(layoutResId, data) {
    /**
     * Splits 88% of the screen width, less 50dp, into four columns. For example, on a 1080px
     * screen where 50dp is 150px: (950 - 150) / 4 = 200px.
     */
    val width = ((ScreenUtils.getScreenSize(AppContextHolder.appContext)[0] * 0.88).toInt() - AutoSizeUtils.dp2px(AppContextHolder.appContext, 50f)) / 4
    /**
     * Makes the cell 1.36 times as tall as it is wide, plus 15dp. With a 200px width and 15dp =
     * 45px, that is 272 + 45 = 317px.
     */
    val height = (width * 1.36).toInt() + AutoSizeUtils.dp2px(AppContextHolder.appContext, 15f)
    override fun convert(holder: BaseViewHolder, item: SignItem) {
        val tvTitle = holder.getView<TextView>(R.id.tv_dialog_item_sign_in_title)
        val bg = holder.getView<View>(R.id.item_background)
        val type = holder.getView<TextView>(R.id.tv_dialog_sign_in_type_value)
        // The final position is drawn double width. It is 2 * width + 10dp, so with its own 5dp
        // side margins it fills exactly the 2 * width + 20dp that two normal cells with their
        // margins take. For example, 400 + 30 = 430px.
        if (holder.adapterPosition == data.size - 1) {
            val layoutParams = ViewGroup.MarginLayoutParams(width * 2 + AutoSizeUtils
                    .dp2px(AppContextHolder.appContext, 10f),
                    height)
            layoutParams.setMargins(AutoSizeUtils.dp2px(AppContextHolder.appContext, 5f), AutoSizeUtils.dp2px(AppContextHolder.appContext, 10f), AutoSizeUtils.dp2px(AppContextHolder.appContext, 5f), AutoSizeUtils.dp2px(AppContextHolder.appContext, 10f))
            holder.itemView.layoutParams = layoutParams
        } else {
            // Layout params are set on every bind, not only for the last item. A recycled view
            // that once held the wide last cell goes back to one column here.
            val layoutParams = ViewGroup.MarginLayoutParams(width, height)
            layoutParams.setMargins(AutoSizeUtils.dp2px(AppContextHolder.appContext, 5f), AutoSizeUtils.dp2px(AppContextHolder.appContext, 10f), AutoSizeUtils.dp2px(AppContextHolder.appContext, 5f), AutoSizeUtils.dp2px(AppContextHolder.appContext, 10f))
            holder.itemView.layoutParams = layoutParams
        }

        val rewardType = item.reward?.rewardType
        // Compares against the type codes in IEnum.RewardType. The reward is null-safe here, so an
        // item without a reward matches no branch.
        if (rewardType == IEnum.RewardType.COINS.type) {
            holder.setImageResource(R.id.iv_dialog_sign_in_type, R.drawable.icon_dialog_sign_in_gold)
        } else if (rewardType == IEnum.RewardType.VIP.type) {
            holder.setImageResource(R.id.iv_dialog_sign_in_type, R.drawable.icon_dialog_sign_in_gift)
        } else if (rewardType == IEnum.RewardType.COUPON.type) {
            holder.setImageResource(R.id.iv_dialog_sign_in_type, R.drawable.icon_dialog_sign_in_coupon)
        }

        val status = item.status
        // Checked days use the signed-in backgrounds and white reward text. Unchecked and
        // in-progress days share the not-signed-in look with a red-pink amount.
        if (status == IEnum.SignStatus.CHECKED.status) {
            tvTitle.setBackgroundResource(R.drawable.dialog_sign_in_item_title_bg)
            bg.setBackgroundResource(R.drawable.dialog_sign_in_item_bg)
            type.setTextColor(Color.WHITE)
        } else if (status == IEnum.SignStatus.UNCHECK.status || status == IEnum.SignStatus.CHECKING.status) {
            tvTitle.setBackgroundResource(R.drawable.dialog_not_sign_in_item_title_bg)
            bg.setBackgroundResource(R.drawable.dialog_not_sign_in_item_bg)
            type.setTextColor(Color.parseColor("#FB7676"))
        }
        // Shows the coin amount after an "X", for example "X50".
        type.text = "X" + item.reward?.rewardCoins
        // Labels the day by its index, for example index 3 gives "3Day".
        tvTitle.text = item.index.toString() + "Day"
    }
}
