/*
 * Shows the PK gift ranking as a list of PKTopUser rows. replaceData swaps in a whole new list and
 * redraws every row. onBindViewHolder fills each row with a two-digit rank label, a round
 * Glide-loaded avatar, the nickname, the charm value and level visuals. Rank comes from the row
 * position, so users appear in the order they were handed in. Taps on the avatar or nickname go to
 * the optional OnUserClickListener with that row's user, and when the listener is null the taps do
 * nothing.
 */
package com.example.other.liveroom.pkgiftrank

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.LevelDrawables
import com.example.config.model.liveroom.PKTopUser
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.R
import com.example.config.R as ConfigR

class PKGiftRankAdapter(
    var context: Context,
    var listener: OnUserClickListener?,
) : RecyclerView.Adapter<PKGiftRankAdapter.PKGiftRankViewHolder>() {
    /**
     * replaceData copies elements into this list, so later changes to the caller's list don't show
     * until the next replaceData.
     */
    private var data: MutableList<PKTopUser> = mutableListOf()

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Pads ranks below 10 with a leading zero and adds a dot, so 3 gives "03." and 12 gives "12.".
     */
    private fun getRankingStr(rank: Int) : String{
        val sb = StringBuilder()
        if (rank < 10){
            sb.append("0")
        }
        sb.append(rank).append(".")
        return sb.toString()
    }
    @SuppressLint("NotifyDataSetChanged")
    fun replaceData(newData: ArrayList<PKTopUser>?) {
        // A null list is ignored and the current rows stay; an empty list clears all rows.
        newData?.let {
            this.data.clear()
            this.data.addAll(newData)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: PKGiftRankViewHolder, position: Int) {
        val item = data[position]
        // Rank is position + 1, so the first row is labelled "01.".
        holder.rankTV?.text = getRankingStr(position + 1)
        // Each of the first three rows gets its own text color, and every later row is white.
        // Every branch sets a color, so a recycled holder never keeps a top-three color.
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
                holder.rankTV?.setTextColor(Color.WHITE)
            }
        }
        holder.avatarView?.let {
            // Glide is given the application context rather than the adapter's context. The same
            // round default icon is shown while loading and when loading fails.
            Glide.with(AppManager.appContext)
                .load(CacheKeyGlideUrl(item.avatar)).placeholder(ConfigR.drawable.default_icon_round)
                .error(ConfigR.drawable.default_icon_round)
                .transform(CircleCropTransform(context)).into(it)
        }
        holder.nickName?.text = item.nickname
        holder.charmValueTv?.text = item.charmValue.toString()
        // A null level counts as 0 for the background, the icon and the text alike.
        holder.userLevelLayout?.setBackgroundResource(LevelDrawables.getCharmCornerDrawable(item.level ?: 0))
        holder.levelIcon?.setImageResource(LevelDrawables.getLevelDrawable(item.level ?: 0))
        holder.userLevel?.text = context.getString(ConfigR.string.level_tv, (item.level ?: 0).toString())
        // The listeners are set again on each bind, so the captured item always matches the row's
        // current data.
        holder.avatarView?.singleClick {
            listener?.onUserClick(item)
        }
        holder.nickName?.singleClick {
            listener?.onUserClick(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PKGiftRankViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_pk_gift_rank, parent, false)
        return PKGiftRankViewHolder(view)
    }

    /**
     * Looks up the row's views once per holder. Any id the layout lacks leaves its field null, and
     * the binder's safe calls then skip that view.
     */
    class PKGiftRankViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var level: TextView? = null
        var rankTV: TextView? = null
        var nickName: TextView? = null
        var avatarView: ImageView? = null
        var charmValueTv: TextView? = null
        var userLevel: TextView? = null
        var userLevelLayout: LinearLayout? = null
        var levelIcon: ImageView? = null

        init {
            rankTV = view.findViewById(R.id.ranking_tv)
            nickName = view.findViewById(R.id.girl_name)
            avatarView = view.findViewById(R.id.girl_avatar)
            charmValueTv = view.findViewById(R.id.rewards_num)
            userLevel = view.findViewById(R.id.user_level_tv)
            userLevelLayout = view.findViewById(R.id.user_level)
            levelIcon = view.findViewById(R.id.level_icon)
        }
    }

    /**
     * Receives the user of the row whose avatar or nickname was tapped.
     */
    interface OnUserClickListener {
        fun onUserClick(user: PKTopUser)
    }
}
