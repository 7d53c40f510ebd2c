/*
 * Shows author entries, each drawn by its type, and passes taps to an OnOtherClickListener. The
 * adapter owns data, and setDate, upDateGuard and upDateWhatsApp change it and then call
 * notifyDataSetChanged. onBindViewHolder switches on the bean's type to pick the background and
 * decide which description view or nested rank list to show. The click handler looks up the entry
 * at tap time, so later list changes are respected.
 */
package com.example.other.author

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.model.AuthorOtherBean
import com.example.config.singleClick
import com.example.other.R

class AuthorOtherAdapter(
    var context: Context,
    val callback: OnOtherClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This list is also public. Any outside edit must be followed by a notify call, or the shown
     * rows and getItemCount drift apart.
     */
    val data = ArrayList<AuthorOtherBean>()

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val authorOtherBean = data[position]
        val h = holder as AuthorOtherViewHolder
        h.item_title_tv?.text = authorOtherBean.title
        h.item_iv.setImageResource(authorOtherBean.icon)
        // guardGirl and whatsApp show desc in item_desc_tv1, and loveLevel shows it in
        // item_desc_tv. All three hide the whole description block when desc is null or empty.
        when (authorOtherBean.type) {
            AuthorOtherBean.guardGirl -> {
                h.rank_list.visibility = View.GONE
                h.item_bg.setBackgroundResource(com.example.config.R.drawable.author_other_guard_girl_bg)
                if (authorOtherBean.desc.isNullOrEmpty()) {
                    h.item_desc_cl.visibility = View.GONE
                } else {
                    h.item_desc_cl.visibility = View.VISIBLE
                    h.item_desc_tv1.visibility = View.VISIBLE
                    h.item_desc_tv.visibility = View.GONE
                    h.item_desc_tv1.text = authorOtherBean.desc
                }
            }

            AuthorOtherBean.loveLevel -> {
                h.rank_list.visibility = View.GONE
                h.item_bg.setBackgroundResource(com.example.config.R.drawable.author_other_love_level_bg)
                if (authorOtherBean.desc.isNullOrEmpty()) {
                    h.item_desc_cl.visibility = View.GONE
                } else {
                    h.item_desc_cl.visibility = View.VISIBLE
                    h.item_desc_tv1.visibility = View.GONE
                    h.item_desc_tv.visibility = View.VISIBLE
                    h.item_desc_tv.text = authorOtherBean.desc
                }
            }

            // The description block stays visible with both text views hidden so it can hold the
            // horizontal avatar list. A new layout manager and AuthorRankAdapter are set on every
            // bind, so a recycled row shows this bean's rankUserAvatarList.
            AuthorOtherBean.girlRank -> {
                h.item_bg.setBackgroundResource(com.example.config.R.drawable.author_other_girl_rank_bg)
                context?.let { mContext ->
                    h.item_desc_cl.visibility = View.VISIBLE
                    h.item_desc_tv1.visibility = View.GONE
                    h.item_desc_tv.visibility = View.GONE
                    h.rank_list.visibility = View.VISIBLE
                    h.rank_list?.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
                    h.rank_list?.adapter =
                        AuthorRankAdapter(
                            R.layout.adapter_author_rank,
                            authorOtherBean.rankUserAvatarList
                        )
                }
            }

            AuthorOtherBean.whatsApp -> {
                h.rank_list.visibility = View.GONE
                h.item_bg.setBackgroundResource(com.example.config.R.drawable.author_other_whats_app_bg)
                if (authorOtherBean.desc.isNullOrEmpty()) {
                    h.item_desc_cl.visibility = View.GONE
                } else {
                    h.item_desc_cl.visibility = View.VISIBLE
                    h.item_desc_tv1.visibility = View.VISIBLE
                    h.item_desc_tv.visibility = View.GONE
                    h.item_desc_tv1.text = authorOtherBean.desc
                }
            }
        }

        holder.itemView.singleClick {
            // The position is read at tap time rather than captured at bind time, because setDate
            // or upDateWhatsApp may have shifted rows. A removed row reports -1 and is skipped by
            // this range check.
            if (holder.adapterPosition in 0 until data.size) {
                callback.onOtherClick(data[holder.adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_author_other, parent, false)
        return AuthorOtherViewHolder(itemView)
    }

    fun setDate(otherList: List<AuthorOtherBean>) {
        data.clear()
        data.addAll(otherList)
        notifyDataSetChanged()
    }

    fun upDateGuard(authorOtherBean: AuthorOtherBean) {
        // Every entry with the same type as the argument is replaced, whatever that type is. For
        // example, passing a loveLevel bean into [guardGirl, loveLevel] replaces index 1. If
        // nothing matches, the list is unchanged but is still redrawn.
        for (i in 0 until data.size) {
            if (data[i].type == authorOtherBean.type) {
                data[i] = authorOtherBean
            }
        }
        notifyDataSetChanged()
    }

    fun upDateWhatsApp(authorOtherBean: AuthorOtherBean?) {
        if (authorOtherBean != null) {
            for (i in 0 until data.size) {
                if (data[i].type == authorOtherBean.type) {
                    data[i] = authorOtherBean
                }
            }
        } else {
            // The scan keeps the last match, so only one whatsApp entry is removed. For example,
            // [guardGirl, whatsApp, girlRank] gives pos 1 and leaves two rows.
            var pos = -1
            for (i in 0 until data.size) {
                if (data[i].type == AuthorOtherBean.whatsApp) {
                    pos = i
                }
            }
            if (pos >= 0) {
                data.removeAt(pos)
            }
        }

        notifyDataSetChanged()
    }

    inner class AuthorOtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item_iv: ImageView
        val item_bg: ConstraintLayout
        /**
         * Only the title may be missing from the layout. The other views are non-null, so a
         * missing id fails when the holder is constructed.
         */
        val item_title_tv: TextView?
        val item_desc_tv: TextView
        val item_desc_tv1: TextView
        val item_desc_cl: ConstraintLayout
        val rank_list: RecyclerView

        init {
            item_iv = itemView.findViewById(R.id.item_iv)
            item_bg = itemView.findViewById(R.id.item_bg)
            item_title_tv = itemView.findViewById(R.id.item_title_tv)
            item_desc_cl = itemView.findViewById(R.id.item_desc_cl)
            item_desc_tv = itemView.findViewById(R.id.item_desc_tv)
            item_desc_tv1 = itemView.findViewById(R.id.item_desc_tv1)
            rank_list = itemView.findViewById(R.id.rank_list)
        }
    }

    interface OnOtherClickListener {
        fun onOtherClick(bean: AuthorOtherBean)
    }

}
