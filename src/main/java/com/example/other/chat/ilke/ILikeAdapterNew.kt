/*
 * RecyclerView adapter for a list of Girl rows showing avatar, name, age, country, per-minute
 * video price and follow state; row, message, video call and follow taps go to ItemActionListener.
 * Rows come from a private list that changes only through addData, replace, clearAll, removeById
 * and updateFollowState, and each of these sends the matching notify call. Names are blurred
 * unless the user is VIP or the adapter was built with isIlike. Live and online badges are drawn
 * only when isShowStatus is set. If the list is still empty after addData or replace, the
 * listener's showNoData is called.
 */
package com.example.other.chat.ilke

import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.R.drawable
import com.example.config.R.string
import com.example.config.ToastUtils
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.config.view.RoundImageView
import com.example.other.R
import kotlin.random.Random

class ILikeAdapterNew(private val isIlike: Boolean, private val mListener: ItemActionListener?) :
    RecyclerView.Adapter<ILikeAdapterNew.ViewHolder>() {

    interface ItemActionListener {
        fun onItemClick(girl: Girl)
        fun onVideoCallClick(girl: Girl)
        fun onMessageClick(girl: Girl)
        fun onFollowClick(girl: Girl?)

        //回调无数据
        fun showNoData()
    }

    private val TAG = "ILikeAdapterNew"
    /**
     * Read only in onBindViewHolder, so changing it affects only rows bound after the change.
     */
    var isShowStatus = false // 是否显示状态信息
    private val data = mutableListOf<Girl>()


    /**
     * New rows are announced from the old end: 5 existing plus 3 new gives an insert at 5 with
     * count 3. showNoData fires only when both the old list and girls were empty.
     */
    fun addData(girls: List<Girl>) {
        val start = data.size
        val count = girls.size
        data.addAll(girls)
        notifyItemRangeInserted(start, count)
        if (data.size == 0) {
            ToastUtils.showIfDebug("ilke no data")
            mListener?.showNoData()
        }
    }

    fun clearAll() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    fun removeById(girlUdid: String) {
        DebugLogger.info(TAG, "name:" + this + " removeById girlUdid:" + girlUdid)
        if (data.isEmpty()) return
        for (i in data.indices) {
            val girl = data[i]
            // A row matches on either udid or authorId, and only the first match is removed.
            if (girl.udid == girlUdid || girl.authorId == girlUdid) {
                data.removeAt(i)
                DebugLogger.info(TAG, "name:" + this + " removeById girlUdid:" + girlUdid + " index:" + i)
                notifyItemRemoved(i)
                // itemCount is read after the removal: with 6 rows, removing index 2 leaves 5, so
                // rows 2 to 4 are rebound.
                val itemCount = itemCount - i
                if (itemCount > 0) notifyItemRangeChanged(i, itemCount)
                break
            }
        }
    }

    /**
     * Unlike addData, this drops all old rows and redraws the whole list.
     */
    fun replace(girls: List<Girl>) {
        data.clear()
        data.addAll(girls)
        notifyDataSetChanged()
        if (data.size == 0) {
            ToastUtils.showIfDebug("ilke replace no data")
            mListener?.showNoData()
        }
    }

    fun updateFollowState(followState: Boolean, girlUdid: String) {
        if (data.isEmpty()) return
        for (i in data.indices) {
            val girl = data[i]
            if (girl.udid == girlUdid || girl.authorId == girlUdid) {
                // Changes the shared Girl object in place and rebinds only that row, which redraws
                // the follow icon.
                girl.liked = followState
                notifyItemChanged(i)
                break
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (data.isEmpty()) return
        // If position is out of range, bind returns early and the holder keeps whatever it showed
        // before.
        val girl = runCatching { data[position] }.getOrNull() ?: return

        AvatarLoader.getInstance().loadAvatarWithRetry(
            girl.avatarList?.getOrNull(0)?.url,
            girl.authorId,
            girl.avatarList,
            holder.icon,
            RequestOptions().placeholder(drawable.girl_blur_round)
                .error(drawable.default_icon)
                .skipMemoryCache(false)
                .transform(CircleCropTransform(AppManager.appContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL),
            DrawableTransitionOptions.withCrossFade()
        )

        holder.name.text = girl.nickname

        val commonConfig = CommonConfig.getInstance()
        // Both branches set a software layer, so a recycled holder always has its mask filter
        // either cleared or set again.
        if (commonConfig.isVip() || isIlike) {
            // VIP或喜欢列表不模糊昵称
            holder.name.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            holder.name.paint.maskFilter = null
        } else {
            holder.name.setLayerType(
                View.LAYER_TYPE_SOFTWARE,
                null
            ) // 模糊效果需要软件绘制
            // The blur radius follows the text size: 40px text gives a radius of 8px.
            holder.name.paint.maskFilter = BlurMaskFilter(holder.name.textSize / 5, BlurMaskFilter.Blur.NORMAL)
        }

        //视频通话 目前根据 girl
        val coins: Int = girl.coinsPerMin ?: commonConfig.getDefaultCoinsPerMin()
        val text = "Video chat: $coins/min"
        holder.msg.text = text
        holder.tv_country.text = girl.locale.toString()

        holder.status.visibility = View.GONE // 隐藏状态信息

        if (girl.liked) {
            holder.follow_icon.setImageResource(drawable.follow_list_icon_liked)
        } else {
            holder.follow_icon.setImageResource(drawable.follow_list_icon_like)
        }

        //item点击
        holder.itemView.singleClick {
            mListener?.onItemClick(girl)
        }

        //消息
        holder.msg_icon.singleClick {
            mListener?.onMessageClick(girl)
        }

        //视频通话
        holder.videoCall.singleClick {
            mListener?.onVideoCallClick(girl)
        }

        //关注
        holder.follow_icon.singleClick {
            mListener?.onFollowClick(girl)
        }

        val age = girl.age
        // An age of 0 is treated as unknown and replaced by a random number from 20 to 32; it is
        // picked again on every bind, so it can change when the row is rebound.
        if (age == 0) {
            val random = Random.nextInt(20, 33)
            holder.age.text = random.toString()
        } else {
            holder.age.text = age.toString()
        }



        // When this is false, none of the badge or border views below are touched, and they keep
        // their layout defaults.
        if (isShowStatus) {
            // 直播中
            if (girl.living) {
                // The living flag wins over girlOnlineStatus: a live row shows the live mark and a
                // red gradient border instead of the text badge.
                holder.play_ll.visibility = View.GONE // 隐藏状态信息
                holder.iv_live.visibility = View.VISIBLE // 显示直播标识
                holder.icon.isGradient(true) // 显示渐变边框
                //显示红色渐变的边框
                holder.icon.setGradientColor(
                    Color.parseColor("#FF6B44"),
                    Color.parseColor("#FF4444")
                )

                holder.icon.setBorderWidth(2)
            } else {
                holder.iv_live.visibility = View.GONE // 隐藏直播标识
                // 设置头像没有边框
                holder.icon.isGradient(false) // 隐藏渐变边框
                // A color of 0 is fully transparent, so the border is kept but not visible.
                holder.icon.setBorderColor(0)
                holder.icon.setBorderWidth(DensityUtils.dpToPx(2f))

                // The match is exact and case-sensitive. "Living" shows the localized busy text,
                // "Online" shows the raw status, and any other value hides the badge.
                if (girl.girlOnlineStatus == "Living") {
                    holder.play_img.setImageResource(drawable.living_image)
                    holder.play_ll.visibility = View.VISIBLE
                    holder.play_txt.text = AppManager.appContext.getString(string.busy_status)
                } else if (girl.girlOnlineStatus == "Online") {
                    holder.play_img.setImageResource(drawable.online)
                    holder.play_ll.visibility = View.VISIBLE
                    holder.play_txt.text = girl.girlOnlineStatus
                } else {
                    holder.play_ll.visibility = View.GONE // 隐藏状态信息
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // All rows use one layout, and viewType is ignored.
        val layoutRes = R.layout.item_ilike_new
        val view: View = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return ViewHolder(view)
    }

    /**
     * Child views are looked up once when the holder is created and then reused on every bind.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val icon: RoundImageView = view.findViewById(R.id.icon)
        val msg_icon: ImageView = view.findViewById(R.id.msg_icon)
        val videoCall: ImageView = view.findViewById(R.id.video_call_icon)
        val follow_icon: ImageView = view.findViewById(R.id.follow_icon)
        val status: ImageView = view.findViewById(R.id.status) // 状态图标

        val name: AppCompatTextView = view.findViewById(R.id.name)
        val msg: AppCompatTextView = view.findViewById(R.id.msg)
        val age: AppCompatTextView = view.findViewById(R.id.age) // 年龄
        val time: AppCompatTextView = view.findViewById(R.id.time)
        var play_ll: LinearLayout = view.findViewById(R.id.chat_play_ll)
        var play_img: AppCompatImageView = view.findViewById(R.id.chat_play_img)
        var play_txt: AppCompatTextView = view.findViewById(R.id.chat_play_txt)
        var iv_live: ImageView = view.findViewById(R.id.iv_live)

        var tv_country: TextView = view.findViewById(R.id.tv_country) // 国家
    }
}
