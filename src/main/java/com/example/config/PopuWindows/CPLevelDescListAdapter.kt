/*
 * Binds one couple-privilege row per PrivilegeData: description text, an unlock-level label, an
 * icon picked from the item's type, and a locked or unlocked look decided by comparing the item's
 * level with currentLevel. Because currentLevel is a public var, it can be changed from outside,
 * and rows show the new comparison only once they are bound again. Taps on a whole row are passed
 * to the adapter's item-child click handling with the row's position.
 */
package com.example.config.PopuWindows

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.constants.CoupleFeatureKeys
import com.example.config.AppManager
import com.example.config.R
import com.example.config.model.PrivilegeData
import com.example.config.singleClick

class CPLevelDescListAdapter(resId: Int, data: MutableList<PrivilegeData>?, var currentLevel: Int) :
    BaseQuickAdapter<PrivilegeData, BaseViewHolder>(resId, data) {
    override fun convert(holder: BaseViewHolder, item: PrivilegeData) {
        holder.setText(R.id.privilege_desc, item.description)
        holder.setText(
            R.id.privilege_level_info,
            "Lv.${item.level} ${AppManager.appContext.getString(R.string.unlock_str)}"
        )
        // Types not listed here leave the icon view as it was.
        when (item.type) {
            CoupleFeatureKeys.aiCouplePhoto -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_ai_photo)
            CoupleFeatureKeys.coupleGift -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_cp_gift)
            CoupleFeatureKeys.cheapVideoCall24Hours -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_coins)
            CoupleFeatureKeys.displayLogo -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_display_logo)
            CoupleFeatureKeys.rechargeToGirlReward -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_recharge)
            CoupleFeatureKeys.unlockMoments -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_free_moments)
            CoupleFeatureKeys.freeTextChat -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_free_msg)
            CoupleFeatureKeys.coupleRide -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_ride)
            CoupleFeatureKeys.coupleName -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_cp_name)
            CoupleFeatureKeys.coupleAvatar -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_cp_avatar)
            CoupleFeatureKeys.onlineNotification -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_notifi)
            CoupleFeatureKeys.coupleRank -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_rank_logo)
            CoupleFeatureKeys.coupleSpace -> holder.setImageResource(R.id.privilege_icon, R.drawable.icon_previlege_couple_space)
        }
        val iconView = holder.getView<ImageView>(R.id.privilege_icon)
        val descView = holder.getView<TextView>(R.id.privilege_desc)
        // A null level counts as 0, so it never locks. Example: currentLevel 2 and level 3 gives 2
        // < 3, so the row is dimmed to 0.3 and the lock shows; level 2 or lower keeps full
        // opacity.
        if (currentLevel < (item.level ?: 0)) {
            iconView.alpha = 0.3f
            descView.alpha = 0.3f
            holder.setVisible(R.id.lock_icon, true)
        } else {
            // Both branches set the lock and both alphas, because a recycled row must not keep the
            // dimming of the item it showed before.
            holder.setGone(R.id.lock_icon, true)
            iconView.alpha = 1f
            descView.alpha = 1f
        }
        holder.itemView.singleClick {
            setOnItemChildClick(it, holder.adapterPosition)
        }
    }

}
