/*
 * Shows a ranked list of contribution entries in a RecyclerView. replaceData swaps in a whole list
 * and redraws it, and onCreateViewHolder inflates a row whose four views the holder looks up once.
 * onBindViewHolder then fills each row with a zero-padded rank, a colour that differs for the
 * first three rows, a circular avatar loaded through Glide, the nickname and the gem count.
 */
package com.example.other.dialog

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.model.ContributionItem
import com.example.config.R.drawable
import com.example.config.view.CircleCropTransform
import com.example.other.R
import java.util.ArrayList

class ContributionRankAdapter(var context: Context) : RecyclerView.Adapter<ContributionRankAdapter.ContributionRankViewHolder>() {
    private val data = mutableListOf<ContributionItem>()

    /**
     * Pads ranks below ten with a leading zero, so 3 becomes "03." and 12 stays "12."; callers
     * pass position + 1, so the smallest rank shown is "01.".
     */
    private fun getRankingStr(pos: Int): String {
        return if (pos < 10) {
            "0$pos."
        } else {
            "$pos."
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen until the next call; every row is then rebound.
     */
    fun replaceData(list: ArrayList<ContributionItem>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ContributionRankViewHolder, position: Int) {
        val item = data[position]
        holder.rankTV?.text = getRankingStr(position + 1)
        //设置不同排名的颜色
        when (position) {
            0 -> {
                holder.rankTV?.setTextColor(Color.parseColor("#FFFFC413"))
            }

            1 -> {
                holder.rankTV?.setTextColor(Color.parseColor("#FF59D6FF"))
            }

            2 -> {
                holder.rankTV?.setTextColor(Color.parseColor("#FFE66DFF"))
            }

            else -> {
                // Rows are recycled, so ranks past the third must be reset to white, or a row that
                // once showed a top-three rank would keep that colour.
                holder.rankTV?.setTextColor(Color.WHITE)
            }
        }
        holder.avatarView?.let {
            Glide.with(AppContextHolder.appContext).load(CacheKeyGlideUrl(item.avatar))
                .placeholder(drawable.default_icon_round)
                .error(drawable.default_icon_round)
                .transform(CircleCropTransform(context))
                .into(it)
        }
        holder.nickName?.text = item.nickname
        holder.contributionTv?.text = "${item.sendGiftGems}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContributionRankViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still gives the row its layout params.
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.adapter_party_contibution_rank, parent, false)
        return ContributionRankViewHolder(inflate)
    }


    class ContributionRankViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rankTV: TextView = view.findViewById(R.id.ranking_tv)
        var nickName: TextView = view.findViewById(R.id.girl_name)
        var avatarView: ImageView = view.findViewById(R.id.girl_avatar)
        var contributionTv: TextView = view.findViewById(R.id.contribute_num)

    }

}
