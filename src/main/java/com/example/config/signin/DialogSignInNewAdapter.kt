/*
 * Binds each sign-in day to one cell of a list, showing a day label, a reward image and a reward
 * amount. For each row, convert first picks one of three styles from the item's status: checked,
 * checking, or any other value. It then runs a when over the reward type to choose the image and
 * text for that style. Holders are reused, so every branch sets the visibility of text_ll and
 * discount itself, and tv_rewards is made visible again at the start of each bind. The cell at
 * adapter position 6 also gets start-aligned day text and its own coins image.
 */
package com.example.config.signin

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.config.IEnum
import com.example.config.model.SignItem
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor
import rewards.SignRewardType

/**
 * The layout resource and the list go straight to BaseQuickAdapter, which inflates resId for each
 * row and calls convert with that row's SignItem. A null list is passed on unchanged.
 */
class DialogSignInNewAdapter(resId: Int, data: MutableList<SignItem>?) :
    BaseQuickAdapter<SignItem, BaseViewHolder>(resId, data) {

    /**
     * The lint check is suppressed because the labels are built by joining numbers, "x" and a
     * resource string, rather than through formatted resources.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: SignItem) {
        // Strings and colors come from the application context held by CommonConfig rather than
        // the holder's own view, so every lookup below depends on that shared instance.
        val context = CommonConfig.getInstance().appContext

        // adapterPosition is zero-based, so this affects the seventh cell. This line only sets
        // START; nothing here assigns gravity for any other position.
        if (holder.adapterPosition == 6) {
            holder.getView<TextView>(R.id.tv_day).gravity = Gravity.START
        }
        // The day number is joined directly to the day string with no separator; for example,
        // index 3 gives "3" followed by the R.string.day text.
        holder.getView<TextView>(R.id.tv_day).text = item.index.toString() + context.resources.getString(R.string.day)
        // Several branches below set tv_rewards to INVISIBLE, and a reused holder would keep that
        // state. Resetting it here lets each bind start from a visible reward label.
        holder.getView<TextView>(R.id.tv_rewards).visibility = View.VISIBLE
        // In the checked style, the cell gets the grey background, and the day and reward text use
        // the tips and item description colors.
        if (item.status == IEnum.SignStatus.CHECKED.status) {
            holder.getView<View>(R.id.sign_in_cl).backgroundResource = R.drawable.grey_cor_bg_ececec
            holder.getView<TextView>(R.id.tv_day).textColor = ContextCompat.getColor(context, R.color.sign_in_tips_color)
            holder.getView<TextView>(R.id.tv_rewards).textColor = ContextCompat.getColor(context, R.color.sign_in_item_desc_color)
            // The reward type is compared in order against the values returned by the
            // SignRewardType functions, and the first equal branch runs. If nothing matches, no
            // image or reward text is set in this bind.
            when (item.reward.rewardType) {
                SignRewardType.coins() -> {
                    // Coins at position 6 use the same last-cell image in all three styles. At
                    // other positions, the image depends on the style.
                    if (holder.adapterPosition == 6) {
                        holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_coins_last)
                    } else {
                        holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_coins_ok)
                    }
                    // The coin amount is prefixed with "x"; for example, rewardCoins 50 shows
                    // "x50".
                    holder.getView<TextView>(R.id.tv_rewards).text = "x${item.reward.rewardCoins}"
                    // In every checked branch, text_ll and discount are set to GONE, so a checked
                    // cell shows only the image, the day and tv_rewards.
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.vip() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_vip_ok)
                    // The suffix here is the R.string.day text, as in the other branches.
                    holder.getView<TextView>(R.id.tv_rewards).text =
                        "x${item.reward.rewardVipDays}${context.resources.getString(R.string.day)}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.coupon() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_coupon_ok)
                    // The safe call means a null configDetail is rendered by the string template
                    // as "xnull" rather than throwing.
                    holder.getView<TextView>(R.id.tv_rewards).text =
                        "x${item.reward.backpackCard.configDetail?.limit}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.extraCoins() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_extra_coins_ok)
                    // Extra coins come from the backpack card's config detail, not from
                    // rewardCoins, and are read without a safe call.
                    holder.getView<TextView>(R.id.tv_rewards).text = "x${item.reward.backpackCard.configDetail.extraCoins}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.extraVip() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_extravip_ok)
                    // Extra VIP days get the same day suffix as plain VIP days; for example,
                    // extraDays 3 gives "x3" followed by the day string.
                    holder.getView<TextView>(R.id.tv_rewards).text =
                        "x${item.reward.backpackCard.configDetail.extraDays}${context.resources.getString(R.string.day)}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.discount() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_discount_ok)
                    // Only discounts from 1 to 99 inclusive are shown. For example, 30 gives
                    // "x30", while 0 or 100 leave tv_rewards invisible.
                    if (item.reward.backpackCard.configDetail.discount in 1..99) {
                        holder.getView<TextView>(R.id.tv_rewards).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_rewards).text =
                            "x${item.reward.backpackCard.configDetail.discount}"
                    } else {
                        // INVISIBLE, unlike GONE, keeps the label's layout space, so the cell
                        // keeps its arrangement when there is no amount to show.
                        holder.getView<TextView>(R.id.tv_rewards).visibility = View.INVISIBLE
                    }
                    // Whatever the discount value, the discount view stays GONE in the checked
                    // style. Only the checking and other styles can show it.
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).text = context.resources.getString(
                        R.string.backpack_dialog_tv5,
                        item.reward.backpackCard.configDetail.discount.toString()
                    )
                }
                SignRewardType.freeCalls() -> {
                    // Free calls use the same image in all three styles, unlike the other reward
                    // types, which switch between plain and checked images.
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_freecalls)
                    // A count of zero or less hides the label instead of showing "x0"; for
                    // example, num 2 shows "x2".
                    if (item.reward.num > 0) {
                        holder.getView<TextView>(R.id.tv_rewards).text = "x${item.reward.num}"
                    } else {
                        holder.getView<TextView>(R.id.tv_rewards).visibility = View.INVISIBLE
                    }
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
            }
        } else if (item.status == IEnum.SignStatus.CHECKING.status) {
            // The checking style uses its own background drawable and white text for both the day
            // and the reward labels.
            holder.getView<View>(R.id.sign_in_cl).backgroundResource = R.drawable.grey_cor_bg_ff9b65
            holder.getView<TextView>(R.id.tv_day).textColor = ContextCompat.getColor(context, R.color.white)
            holder.getView<TextView>(R.id.tv_rewards).textColor = ContextCompat.getColor(context, R.color.white)
            // Each branch here matches the checked style's branch, with two differences: it uses
            // the plain images, and coupon and discount reveal their extra views.
            when (item.reward.rewardType) {
                SignRewardType.coins() -> {
                    if (holder.adapterPosition == 6) {
                        holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_coins_last)
                    } else {
                        holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_coins)
                    }
                    // The reward label is built the same way as in the checked style: "x" followed
                    // by rewardCoins.
                    holder.getView<TextView>(R.id.tv_rewards).text = "x${item.reward.rewardCoins}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.vip() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_vip)
                    holder.getView<TextView>(R.id.tv_rewards).text =
                        "x${item.reward.rewardVipDays}${context.resources.getString(R.string.day)}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.coupon() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_coupon)
                    holder.getView<TextView>(R.id.tv_rewards).text =
                        "x${item.reward.backpackCard.configDetail?.limit}"
                    // text2 gets the bare limit without the "x" prefix. It sits inside text_ll,
                    // which only the coupon branch makes visible.
                    holder.getView<TextView>(R.id.text2).text =
                        item.reward.backpackCard.configDetail?.limit.toString()
                    // Only the coupon branch sets text_ll to VISIBLE, so the next bind of this
                    // holder hides it again through the other branches.
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.extraCoins() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_extra_coins)
                    // The label reads extraCoins from the config detail, as the checked style
                    // does.
                    holder.getView<TextView>(R.id.tv_rewards).text = "x${item.reward.backpackCard.configDetail.extraCoins}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.extraVip() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_extravip)
                    holder.getView<TextView>(R.id.tv_rewards).text =
                        "x${item.reward.backpackCard.configDetail.extraDays}${context.resources.getString(R.string.day)}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.discount() -> {
                    // text_ll is hidden before the range check, so both outcomes leave it GONE.
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_discount)
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    // Outside 1 to 99, the discount view is hidden and the reward text is made
                    // invisible.
                    if (item.reward.backpackCard.configDetail.discount in 1..99) {
                        holder.getView<TextView>(R.id.tv_rewards).text =
                            "x${item.reward.backpackCard.configDetail.discount}"
                        // Inside the range, the discount view is shown and filled from
                        // backpack_dialog_tv5, with the discount passed as a string; for example,
                        // 30 gives the formatted text for "30".
                        holder.getView<TextView>(R.id.discount).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.discount).text = context.resources.getString(
                            R.string.backpack_dialog_tv5,
                            item.reward.backpackCard.configDetail.discount.toString()
                        )
                    } else {
                        // The reward label keeps its space while it is invisible, and the discount
                        // view collapses completely.
                        holder.getView<TextView>(R.id.tv_rewards).visibility = View.INVISIBLE
                        holder.getView<TextView>(R.id.discount).visibility = View.GONE
                    }
                }
                SignRewardType.freeCalls() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_freecalls)
                    // The same rule applies as in the checked style: a count above zero is shown
                    // with "x", and anything else hides the label.
                    if (item.reward.num > 0) {
                        holder.getView<TextView>(R.id.tv_rewards).text = "x${item.reward.num}"
                    } else {
                        holder.getView<TextView>(R.id.tv_rewards).visibility = View.INVISIBLE
                    }
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
            }
        } else {
            // Any status other than CHECKED or CHECKING falls here. It uses its own background,
            // the tips color for the day and the second description color for the reward.
            holder.getView<View>(R.id.sign_in_cl).backgroundResource = R.drawable.signin_item_ok_bg
            holder.getView<TextView>(R.id.tv_day).textColor = ContextCompat.getColor(context, R.color.sign_in_tips_color)
            holder.getView<TextView>(R.id.tv_rewards).textColor = ContextCompat.getColor(context, R.color.sign_in_item_desc_color1)
            // The reward branches repeat the checking style, with the same plain images and the
            // same coupon and discount extras. Only the colors and background set just above
            // differ.
            when (item.reward.rewardType) {
                SignRewardType.coins() -> {
                    if (holder.adapterPosition == 6) {
                        // Position 6 again takes the last-cell coins image, so that cell's coin
                        // art is the same in every status.
                        holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_coins_last)
                    } else {
                        holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_coins)
                    }
                    holder.getView<TextView>(R.id.tv_rewards).text = "x${item.reward.rewardCoins}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.vip() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_vip)
                    holder.getView<TextView>(R.id.tv_rewards).text =
                        "x${item.reward.rewardVipDays}${context.resources.getString(R.string.day)}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.coupon() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_coupon)
                    // The coupon label again uses the safe call on configDetail, and text2 below
                    // repeats the limit without the prefix.
                    holder.getView<TextView>(R.id.tv_rewards).text =
                        "x${item.reward.backpackCard.configDetail?.limit}"
                    holder.getView<TextView>(R.id.text2).text =
                        item.reward.backpackCard.configDetail?.limit.toString()
                    // text_ll is shown for the coupon so text2 becomes visible. Every other branch
                    // in this style hides it.
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.extraCoins() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_extra_coins)
                    // Extra coins are shown as "x" plus the config detail's extraCoins, without a
                    // day suffix.
                    holder.getView<TextView>(R.id.tv_rewards).text = "x${item.reward.backpackCard.configDetail.extraCoins}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.extraVip() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_extravip)
                    // Extra VIP days follow the VIP format, with "x", the count and the day
                    // string.
                    holder.getView<TextView>(R.id.tv_rewards).text =
                        "x${item.reward.backpackCard.configDetail.extraDays}${context.resources.getString(R.string.day)}"
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
                SignRewardType.discount() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_discount)
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    // A discount outside 1 to 99 hides the amount and the discount text, as in the
                    // checking style.
                    if (item.reward.backpackCard.configDetail.discount in 1..99) {
                        holder.getView<TextView>(R.id.tv_rewards).text =
                            "x${item.reward.backpackCard.configDetail.discount}"
                        holder.getView<TextView>(R.id.discount).visibility = View.VISIBLE
                        // The discount text is formatted only when the value is in range, so
                        // backpack_dialog_tv5 is always given a number from 1 to 99.
                        holder.getView<TextView>(R.id.discount).text = context.resources.getString(
                            R.string.backpack_dialog_tv5,
                            item.reward.backpackCard.configDetail.discount.toString()
                        )
                    } else {
                        holder.getView<TextView>(R.id.tv_rewards).visibility = View.INVISIBLE
                        holder.getView<TextView>(R.id.discount).visibility = View.GONE
                    }
                }
                SignRewardType.freeCalls() -> {
                    holder.getView<ImageView>(R.id.dialog_image).setImageResource(R.drawable.signin_freecalls)
                    // A count above zero is shown with the "x" prefix. Otherwise the label goes
                    // invisible but keeps its space.
                    if (item.reward.num > 0) {
                        holder.getView<TextView>(R.id.tv_rewards).text = "x${item.reward.num}"
                    } else {
                        holder.getView<TextView>(R.id.tv_rewards).visibility = View.INVISIBLE
                    }
                    // text_ll and discount are hidden for free calls in every style.
                    holder.getView<LinearLayout>(R.id.text_ll).visibility = View.GONE
                    holder.getView<TextView>(R.id.discount).visibility = View.GONE
                }
            }
        }

    }
}
