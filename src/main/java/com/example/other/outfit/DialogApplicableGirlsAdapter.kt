/*
 * Shows a list of girls in a dialog, each row with a round avatar, name, love level and value, and
 * a single action button whose look depends on whether the girl meets a required love level and
 * whether her privilege has expired. A caller fills the list through addData, and each bind reads
 * the girl's love info to pick one of three states: upgrade, reactivate or buy. Taps on the button
 * or avatar are handed to the listener with that row's girl.
 */
package com.example.other.outfit

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import app.constants.ExpiredMarker
import com.example.config.AppContextHolder
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.other.databinding.AdapterDialogApplicableGirlsBinding

/**
 * loveLevel is the required level each girl's own level is checked against; changing it does not
 * redraw rows by itself, since only addData notifies the view.
 */
@StabilityInferred(parameters = 0)
class DialogApplicableGirlsAdapter(var loveLevel: Int, var myListener: OnGirlActionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Owned by the adapter; addData copies the caller's elements in, so later edits to the
     * caller's list do not reach it.
     */
    private var data: ArrayList<Girl> = arrayListOf()
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Replaces the whole list rather than appending, then redraws every row.
     */
    fun addData(list: ArrayList<Girl>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        // The cast holds because onCreateViewHolder only ever creates this holder type.
        holder as DialogApplicableGirlsViewHolder
        val requestManager = ImageLoader2.getRequestManager(AppContextHolder.appContext)
        // Only the first avatar is used; with no avatar list, a blank url is loaded.
        val imageUrl = item.avatarList?.getOrNull(0)?.url ?: ""
        requestManager.load(CacheKeyGlideUrl(imageUrl))
            .placeholder(R.drawable.girl_blur_round)
            .error(R.drawable.girl_blur_round)
            .transform(com.example.config.view.CircleCropTransform(AppContextHolder.appContext))
            .into(holder.binding.girlAvatar)
        holder.binding.let {
            holder.binding.girlName.text = item.nickname
            holder.binding.loveLevel.text = "${item.loveInfo?.loveLevel}"
            holder.binding.loveLevelValue.text = "${item.loveInfo?.loveValue}"
            // Resets the locked-state views first because holders are recycled, so a dimmed row
            // would otherwise stay dimmed when rebound to an unlocked girl.
            holder.binding.tipsTv.visibility = View.GONE
            holder.binding.allLayout.alpha = 1.0f
            holder.binding.lockIv.visibility = View.GONE
            // Missing love info counts as level 0. With loveLevel 3, a girl at level 2 gets the
            // upgrade state, while a girl at level 3 falls through to the expiry check.
            if ((item.loveInfo?.loveLevel ?: 0) < loveLevel) {
                holder.binding.upgradeTv.setBackgroundResource(R.drawable.item_collection_select_bg)
                holder.binding.upgradeTv.text = AppContextHolder.appContext.resources.getString(R.string.upgrade_str)
                holder.binding.tipsTv.visibility = View.VISIBLE
                holder.binding.allLayout.alpha = 0.5f
                holder.binding.lockIv.visibility = View.VISIBLE
                holder.binding.tipsTv.text = AppContextHolder.appContext.resources.getString(
                    R.string.upgrade_tips,
                    loveLevel.toString()
                )
                holder.binding.upgradeTv.setTextColor(Color.parseColor("#ffff4444"))
            } else {
                // Reached only when the level is met; an expired privilege dims and locks the row
                // like the upgrade case.
                if (item.loveInfo?.lovePrivilegeStatus == ExpiredMarker.getExpired()) {
                    holder.binding.upgradeTv.setBackgroundResource(R.drawable.pop_unite_ok_bg)
                    holder.binding.upgradeTv.text =
                        AppContextHolder.appContext.resources.getString(R.string.reactivate_str)
                    holder.binding.allLayout.alpha = 0.5f
                    holder.binding.lockIv.visibility = View.VISIBLE
                    holder.binding.upgradeTv.setTextColor(Color.WHITE)
                    holder.binding.tipsTv.visibility = View.VISIBLE
                    holder.binding.tipsTv.text =
                        AppContextHolder.appContext.resources.getString(R.string.reactivate_tips)
                } else {
                    holder.binding.upgradeTv.setBackgroundResource(R.drawable.login_confirm_bg)
                    holder.binding.upgradeTv.setTextColor(Color.WHITE)
                    holder.binding.upgradeTv.text = AppContextHolder.appContext.resources.getString(R.string.buy_str)
                }
            }
        }
        // Listeners are set again on each bind so the lambda holds the current row's girl, not the
        // one from a recycled row.
        holder.binding.upgradeTv.singleClick {
            myListener.onUpgradeClick(item)
        }
        holder.binding.girlAvatar.singleClick {
            myListener.onAvatarClick(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = AdapterDialogApplicableGirlsBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return DialogApplicableGirlsViewHolder(binding)
    }

    @StabilityInferred(parameters = 0)
    class DialogApplicableGirlsViewHolder(
        var binding: AdapterDialogApplicableGirlsBinding
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * 亲密等级和头像点击监听
     *
     */
    interface OnGirlActionListener {
        /**
         * Called for all three button states; the listener must tell upgrade, reactivate and buy
         * apart from the girl itself.
         */
        fun onUpgradeClick(girl: Girl)
        fun onAvatarClick(girl: Girl)
    }
}
