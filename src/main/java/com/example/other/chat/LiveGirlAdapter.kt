/*
 * Renders a list of Girl rows in which ad items become a single "more" entry and every other item
 * shows a round avatar with a gradient ring and a status icon. setLiveData replaces the whole list
 * and redraws every row. onBindViewHolder reads data by position and sends taps to the
 * LiveGirlListener given at construction: onMoreClick for ad rows and onGirlClick with the bound
 * Girl for the rest. Because holders are recycled, both branches reset visibility, click handling
 * and the avatar image, so nothing left over from an earlier row shows through.
 */
package com.example.other.chat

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
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.RoundImageView
import com.example.other.R

/**
 * 直播女孩适配器
 */
class LiveGirlAdapter(
    var mListener: LiveGirlListener, // 点击监听器
) : RecyclerView.Adapter<LiveGirlAdapter.LiveGirlViewHolder>() {

    // 数据列表
    var data: MutableList<Girl> = ArrayList()

    /**
     * onMoreClick is only wired to ad rows and onGirlClick only to ordinary rows.
     */
    interface LiveGirlListener {
        fun onGirlClick(model: Girl)
        fun onMoreClick()
    }

    /**
     *  获取直播女孩总数
     */
    override fun getItemCount(): Int = data.size

    /**
     * 设置直播数据列表
     */
    fun setLiveData(liveData: List<Girl>) {
        // The elements are copied, so later changes to the caller's list do not reach the adapter.
        // Passing the adapter's own data list would leave it empty, because it is cleared before
        // the copy.
        data.clear()
        data.addAll(liveData)
        notifyDataSetChanged() // 通知 RecyclerView.所有数据变化了
    }

    /**
     *  绑定视图
     */
    override fun onBindViewHolder(holder: LiveGirlViewHolder, position: Int) {
        // 1.获取数据
        val model = data[position];

        // 2. 是否是广告位
        if (model.isAdItem) {
            // 广告位

            // 隐藏头像
            holder.header.visibility = View.GONE

            // 隐藏直播动画
            holder.living_animation?.visibility = View.GONE

            // 显示更多按钮
            holder.more_tv?.visibility = View.VISIBLE

            // 设置更多按钮
            holder.itemView.setOnClickListener(null)
            // The row-level click was cleared just above, so a recycled holder that last showed a
            // girl does not still fire onGirlClick. In an ad row only more_tv reacts.
            holder.more_tv?.singleClick {
                if (null != mListener) {
                    mListener!!.onMoreClick()
                }
            }
        } else {
            // 普通直播女孩
            // 显示头像
            holder.header.visibility = View.VISIBLE

            // 显示直播动画
            holder.living_animation?.visibility = View.VISIBLE

            // 隐藏更多按钮
            holder.more_tv?.visibility = View.GONE

            // 根据不同状态，显示不同的直播动画
            if (model.girlOnlineStatus == "Partying") {
                // 如果正在Party

                // 设置渐变色
                holder.header.isGradient(true)
                // In the Partying state the ring runs from pink to purple.
                holder.header.setGradientColor(
                    Color.parseColor("#FFFC46CD"),      // 起始颜色（粉色）
                    Color.parseColor("#FF9D25EB")      // 结束颜色（紫色）
                )

                // 显示动画资源
                holder.living_animation.setImageResource(com.example.config.R.drawable.icon_chat_list_party);
            } else {
                // 非Party状态
                // 设置渐变色
                holder.header.isGradient(true)
                // Any status other than exactly "Partying" lands here, since the match is
                // case-sensitive. A null status lands here too.
                holder.header.setGradientColor(
                    Color.parseColor("#FFFF6B44"),      // 起始颜色（橙色）
                    Color.parseColor("#FFFF4444")      // 结束颜色（红色）
                )
                // 显示动画资源
                holder.living_animation.setImageResource(com.example.config.R.drawable.icon_chat_list_live);
            }

            // 显示头像图片
            if (!model.avatar.isNullOrEmpty() || model.avatarList?.isNotEmpty() == true) {
                // A non-empty avatar wins over avatarList[0]. When neither is present, the row's
                // image is cleared. The application context means the request is not tied to
                // any activity's lifecycle.
                Glide.with(AppContextHolder.appContext).load(
                    CacheKeyGlideUrl(model.avatar?.takeIf { it.isNotEmpty() } ?: model.avatarList!![0].url)
                )
                    .placeholder(com.example.config.R.drawable.hunt1)
                    .error(com.example.config.R.drawable.hunt1)
                    .into(holder.header)
            } else {
                // Cancelling the holder's pending Glide request stops an earlier avatar load for a
                // recycled row from finishing later and covering the placeholder.
                Glide.with(AppContextHolder.appContext).clear(holder.header)
                holder.header.setImageResource(com.example.config.R.drawable.hunt1)
            }

            // 设置点击事件
            holder.itemView?.singleClick {
                // The lambda captures the Girl bound at this position, so a tap reports that model
                // until the row is bound again.
                if (null != mListener) {
                    mListener!!.onGirlClick(model)
                }
            }
        }
    }


    /**
     *  创建视图
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveGirlViewHolder {
        // attachToRoot is false, so the parent supplies the layout params while RecyclerView adds
        // the view itself.
        val holder = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_live_girl, parent, false)
        return LiveGirlViewHolder(holder)
    }

    /**
     * 自定义ViewHolder
     */
    inner class LiveGirlViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // 头像
        var header: RoundImageView = view.findViewById(R.id.header)
        /**
         * Both views are non-null properties, so the layout must contain living_animation and
         * more_tv. The safe calls in onBindViewHolder never see null.
         */
        var living_animation: ImageView = view.findViewById(R.id.living_animation)
        var more_tv: TextView = view.findViewById(R.id.more_tv)
    }

    override fun onViewAttachedToWindow(holder: LiveGirlViewHolder) {
        super.onViewAttachedToWindow(holder)
        // getOrNull yields null when adapterPosition is NO_POSITION (-1) or past the end of data,
        // instead of throwing.
        val model = data.getOrNull(holder.adapterPosition)
    }


    /**
     * Only delegates to the RecyclerView default, with no per-row cleanup.
     */
    override fun onViewDetachedFromWindow(holder: LiveGirlViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }
}
