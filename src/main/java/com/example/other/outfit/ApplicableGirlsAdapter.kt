/*
 * RecyclerView adapter that draws one row per Girl in data. Each row shows a round avatar, name,
 * locale, love level and love value. Rows whose love privilege is expired are dimmed and show a
 * lock icon. A tap on a row passes that row's Girl to myListener.
 */
package com.example.other.outfit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.databinding.AdapterApplicableGirlsBinding
import app.constants.ExpiredMarker

class ApplicableGirlsAdapter(var data: ArrayList<Girl>, var myListener: GirlClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Implemented by the hosting screen to react to a row tap.
     */
    interface GirlClickListener{
        fun onGirlClick(myItem: Girl)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The avatar uses the first avatarList URL, or an empty URL when the list or its first
        // entry is null; the placeholder drawable also stands in on error.
        val item = data[position]
        (holder as ApplicableGirlsViewHolder).apply {
            //加载头像
            ImageLoader2.with(AppContextHolder.appContext)
                .load(
                    CacheKeyGlideUrl(
                        item.avatarList?.get(0)?.url ?: ""
                    )
                )
                .placeholder(R.drawable.girl_blur_round)
                .error(R.drawable.girl_blur_round)
                .transform(
                    CircleCropTransform(AppContextHolder.appContext)
                )
                .into(binding.girlAvatar)
            binding.girlName.text = item.nickname
            binding.girlCountry.text = item.locale
            binding.loveLevel.text = "${item.loveInfo?.loveLevel}"
            // Both branches set alpha and lock visibility because holders are recycled; otherwise
            // a dimmed row could carry its look over to a row that is not expired.
            if (item.loveInfo?.lovePrivilegeStatus == ExpiredMarker.expired) {
                binding.allLayout.alpha = 0.5f
                binding.lockIv.visibility = View.VISIBLE
            } else {
                binding.allLayout.alpha = 1f
                binding.lockIv.visibility = View.GONE
            }
            binding.loveLevelValue.text = "${item.loveInfo?.loveValue}"

        }
        //item点击
        holder.itemView?.singleClick {
            // The click handler is set again on every bind, so it always captures the item now
            // bound to this holder.
            myListener.onGirlClick(item)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        return ApplicableGirlsViewHolder(
            AdapterApplicableGirlsBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * Holds only the row binding that onBindViewHolder fills.
     */
    class ApplicableGirlsViewHolder(var binding: AdapterApplicableGirlsBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }
}
