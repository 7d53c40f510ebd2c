/*
 * Binds GuardPrivilegeBean entries into rows that show a title, a description and an icon chosen
 * by the bean's type. convert makes the title visible on every bind, fills both texts, then
 * compares type against the GuardGirlTypes values in order to choose a drawable.
 */
package com.example.config.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.constants.GuardGirlTypes
import com.example.config.R
import com.example.config.model.GuardPrivilegeBean

class BuyEasyGuardAdapter(resId: Int, data: MutableList<GuardPrivilegeBean>) :
    BaseQuickAdapter<GuardPrivilegeBean, BaseViewHolder>(resId, data) {

    override fun convert(helper: BaseViewHolder, item: GuardPrivilegeBean) {
        val title = helper.getView<TextView>(R.id.item_title)
        // Set on each bind, so the title shows whatever visibility the layout or a recycled view
        // had before.
        title.visibility = View.VISIBLE
        title.text = item.title
        helper.setText(R.id.item_desc, item.desc)

        // Branches are tested from top to bottom and the first equal value wins, so if two
        // GuardGirlTypes getters returned the same value, only the earlier icon would ever show.
        when (item.type) {
            GuardGirlTypes.getUnlimited() -> {
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.guard_unlimited)
            }

            GuardGirlTypes.getDoubleLove() -> {
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.guard_double_love)
            }

            GuardGirlTypes.getUnlockHer() -> {
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.guard_unlock_her)
            }

            GuardGirlTypes.getFreeCall() -> {
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.guard_freecall)
            }

            GuardGirlTypes.getLiveConnect() -> {
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.icon_guard_live_connect)
            }

            GuardGirlTypes.getPrivateCall() -> {
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.icon_privat_call)
            }

            GuardGirlTypes.getGroupChat() -> {
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.icon_guard_group_chat)
            }

            GuardGirlTypes.getFansBadge() -> {
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.icon_guard_fans_badge)
            }

            GuardGirlTypes.getBadge() -> {
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.icon_guard_badge)
            }

            GuardGirlTypes.getGift() -> {
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.icon_guard_gift)
            }

            GuardGirlTypes.getGroupChatText() -> {
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.icon_guard_group_chat_text)
            }

            else -> {
                // Any type not matched above, including a GuardGirlTypes value that has no branch
                // here, gets the free-call icon.
                helper.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.guard_freecall)
            }
        }
    }
}
