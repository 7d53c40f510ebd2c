/*
 * Binds SkuModel purchase options into VIP tier tiles, with one tile highlighted as selected.
 * Price and bonus coins come from each item, but the tier name comes only from the row's adapter
 * position, so list order decides which tier label each option gets. Callers move the highlight
 * through setSelectItem, which stores the index and redraws all rows; convert then compares it
 * with each row's layout position to pick the selected or unselected drawables and colors.
 */
package com.example.config.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.model.SkuModel

class AddVipTitleAdapter(resId: Int, data: MutableList<SkuModel>?) :
    BaseQuickAdapter<SkuModel, BaseViewHolder>(resId, data) {

    /**
     * Index of the highlighted tile; it starts at 0, so the first tile is highlighted before any
     * call to setSelectItem.
     */
    var selectPosition: Int = 0

    /**
     * Indexes at or past the list end are ignored, so with 3 items a call with 3 leaves the
     * highlight as it was; otherwise every row is redrawn, since both the old and the new tile
     * change.
     */
    fun setSelectItem(selectPosition: Int) {
        if (data.size > selectPosition) {
            this.selectPosition = selectPosition
            notifyDataSetChanged()
        }

    }

    override fun convert(helper: BaseViewHolder, item: SkuModel) {
        // Rows at positions other than 0, 1 or 2 get no title text from this block.
        when (helper.adapterPosition) {
            0 -> {
                (helper.getView(R.id.title_tv) as TextView).setText("BRONZE VIP")
            }
            1 -> {
                (helper.getView(R.id.title_tv) as TextView).setText("SILVER VIP")
            }
            2 -> {
                (helper.getView(R.id.title_tv) as TextView).setText("GOLD VIP")
            }
        }
        // Both branches set the same four views, so a recycled holder never keeps the other
        // state's backgrounds or text colors.
        if (selectPosition == helper.layoutPosition) {
            (helper.getView(R.id.title_ll) as ConstraintLayout).setBackgroundResource(R.drawable.vip_top_select_bg)
            (helper.getView(R.id.vip_title_all) as ConstraintLayout).setBackgroundResource(R.drawable.vip_title_select_bg)
            (helper.getView(R.id.title_tv) as TextView).run {
                setTextColor(
                    ContextCompat.getColor(
                        AppContextHolder.appContext,
                        R.color.vip_title_select_tv_color
                    )
                )
            }
            (helper.getView(R.id.coins_num) as TextView).run {
                setTextColor(
                    ContextCompat.getColor(
                        AppContextHolder.appContext,
                        R.color.vip_title_select_tv_color
                    )
                )
            }
        } else {
            (helper.getView(R.id.title_ll) as ConstraintLayout).setBackgroundResource(R.drawable.vip_top_unselected_bg)
            (helper.getView(R.id.vip_title_all) as ConstraintLayout).setBackgroundResource(R.drawable.vip_title_unselected_bg)
            (helper.getView(R.id.title_tv) as TextView).run {
                setTextColor(
                    ContextCompat.getColor(
                        AppContextHolder.appContext,
                        R.color.vip_title_tv_color
                    )
                )
            }
            (helper.getView(R.id.coins_num) as TextView).run {
                setTextColor(
                    ContextCompat.getColor(
                        AppContextHolder.appContext,
                        R.color.vip_title_tv_color
                    )
                )
            }
        }

        helper.setText(R.id.price, PayUtils.getPriceLabel(item))
        // A positive bonus shows the coin icon and the count with a plus sign, e.g. extraCoins 50
        // gives "+50"; zero or a negative value hides both views.
        if (item.extraCoins > 0) {
            helper.getView<ImageView>(R.id.coin_iv).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.coins_num).run {
                visibility = View.VISIBLE
                text = "+${item.extraCoins}"
            }
        } else {
            helper.getView<ImageView>(R.id.coin_iv).visibility = View.GONE
            helper.getView<TextView>(R.id.coins_num).visibility = View.GONE
        }
    }
}
