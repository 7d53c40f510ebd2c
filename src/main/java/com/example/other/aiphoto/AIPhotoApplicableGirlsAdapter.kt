/*
 * Lists girls with avatar, name and love level, and lets the user pick at most one by its
 * checkbox. Each row has one of three states. Below the required loveLevel it is dimmed, locked
 * and offers an upgrade. With an expired privilege it is dimmed, locked and offers reactivation.
 * Otherwise it shows a checkbox tied to choosePosition. A checkbox tap changes choosePosition and
 * rebinds every row, and getChooseGirl reads the choice back. Upgrade and avatar taps go out
 * through GirlClickListener.
 */
package com.example.other.aiphoto

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.databinding.ItemDialogAiphotoApplicableGirlsBinding
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import app.constants.ExpiredMarker

class AIPhotoApplicableGirlsAdapter(var loveLevel: Int, var myListener: GirlClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = ArrayList<Girl>()

    /**
     * Index into data of the selected row, or -1 for none.
     */
    var choosePosition = -1

    /**
     * Replaces the whole list. choosePosition is left as it was and now counts against the new
     * list.
     */
    fun addData(list: ArrayList<Girl>) {
        this.data.clear()
        this.data.addAll(list)
        notifyDataSetChanged()
    }

    fun getChooseGirl(): Girl? {
        // Returns null for -1 or any index past the end, e.g. choosePosition 3 with 3 girls.
        if (data.isNotEmpty() && (choosePosition >= 0 && choosePosition < data.size)) {
            return data[choosePosition]
        }
        return null
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = data[position]
        holder as DialogApplicableGirlsViewHolder
        ImageLoader2
            .with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(info.avatarList?.firstOrNull()?.url.orEmpty()))
            .placeholder(R.drawable.girl_blur_round)
            .error(R.drawable.girl_blur_round)
            .transform(CircleCropTransform(AppContextHolder.appContext))
            .into(holder.binding.girlAvatar)

        holder.binding.girlName.text = info.nickname

        holder.binding.loveLevel.text = (info.loveInfo?.loveLevel ?: 0).toString()
        holder.binding.loveLevelValue.text = (info.loveInfo?.loveValue ?: 0).toString()

        // Rows are recycled, so tips, alpha and lock are reset on every bind before a state
        // changes them.
        holder.binding.tipsTv.visibility = View.GONE
        holder.binding.allLayout.alpha = 1f
        holder.binding.lockIv.visibility = View.GONE

        // The level check wins over expiry. With loveLevel 3, a girl at level 2, or with no level
        // (counted as 0), shows upgrade even if her privilege is expired.
        if ((info.loveInfo?.loveLevel ?: 0) < loveLevel) {
            //升级
            holder.binding.upgradeTv.visibility = View.VISIBLE
            holder.binding.checkBox.visibility = View.GONE

            holder.binding.upgradeTv.setBackgroundResource(R.drawable.item_collection_select_bg)
            holder.binding.upgradeTv.text = AppContextHolder.appContext.resources.getString(R.string.upgrade_str)

            holder.binding.allLayout.alpha = 0.5f
            holder.binding.lockIv.visibility = View.VISIBLE

            holder.binding.upgradeTv.setTextColor(Color.parseColor("#FFFF4444"))
        } else if (info.loveInfo?.lovePrivilegeStatus == ExpiredMarker.getExpired()) {
            //过期
            holder.binding.upgradeTv.visibility = View.VISIBLE
            holder.binding.checkBox.visibility = View.GONE

            holder.binding.upgradeTv.setBackgroundResource(R.drawable.pop_unite_ok_bg)
            holder.binding.upgradeTv.text = AppContextHolder.appContext.resources.getString(R.string.reactivate_str)

            holder.binding.allLayout.alpha = 0.5f
            holder.binding.lockIv.visibility = View.VISIBLE

            holder.binding.upgradeTv.setTextColor(Color.WHITE)
        } else {
            holder.binding.upgradeTv.visibility = View.GONE
            holder.binding.checkBox.visibility = View.VISIBLE

            // Only this branch shows a checkbox, so locked rows cannot be chosen by tapping.
            if (choosePosition == position) {
                holder.binding.checkBox.setImageResource(R.drawable.icon_checkbox_ok)
            } else {
                holder.binding.checkBox.setImageResource(R.drawable.icon_checkbox_no)
            }
            holder.binding.checkBox.singleClick {
                // Tapping the chosen row clears the choice, and tapping another moves it there.
                // The full refresh unticks the old row. position is the one captured at bind time.
                if (choosePosition == position) {
                    choosePosition = -1
                } else {
                    choosePosition = position
                }
                notifyDataSetChanged()
            }
        }
        // Set in every state, even when upgradeTv is hidden.
        holder.binding.upgradeTv.singleClick {
            myListener.onUpgradeClick(info)
        }
        holder.binding.girlAvatar.singleClick {
            myListener.onAvatarClick(info)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemDialogAiphotoApplicableGirlsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DialogApplicableGirlsViewHolder(binding)
    }

    class DialogApplicableGirlsViewHolder(var binding: ItemDialogAiphotoApplicableGirlsBinding) :
        RecyclerView.ViewHolder(binding.root)

    interface GirlClickListener {
        fun onUpgradeClick(girl: Girl)
        fun onAvatarClick(girl: Girl)
    }
}
