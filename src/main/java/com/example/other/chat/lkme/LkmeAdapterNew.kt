/*
 * Fills a two-column grid of Girl cards in a RecyclerView from a private list. Callers change that
 * list through addData, replace, clearAll and removeById, and each sends its own change
 * notification. onBindViewHolder sizes every card from the screen width. When the account is
 * logged in or isIlike is true, it shows the avatar, name, locale and an optional status badge.
 * Otherwise it hides the details and shows only a blurred avatar. Card and video-call clicks go to
 * the optional LkmeListener, which is also told when a load leaves the list empty.
 */
package com.example.other.chat.lkme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.constants.FreeTicketTypes
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.singleClick
import com.example.config.model.Girl
import jp.wasabeef.glide.transformations.BlurTransformation
import com.example.config.view.RoundImageView
import com.example.other.R
import com.example.config.R as ConfigR

/**
 * isIlike forces the full card view even for logged-out users; mListener may be null, in which
 * case clicks and empty-list signals are dropped.
 */
class LkmeAdapterNew(private val isIlike: Boolean, private val mListener: LkmeListener?) :
    androidx.recyclerview.widget.RecyclerView.Adapter<LkmeAdapterNew.ViewHolder>() {

    private val TAG = "LkmeAdapter"

    /**
     * Read on every bind, so changing it only affects rows bound afterwards unless the adapter is
     * notified.
     */
    var isShowStatus = false

    /**
     * Measured once on first access and kept for the adapter's lifetime.
     */
    val screenWidth by lazy {
        SystemUtil.getScreenWidth(AppContextHolder.appContext)
    }

    private val data = ArrayList<Girl>()

    /**
     * onVideoCallClick and showNoData default to doing nothing, so implementers only have to
     * supply onItemClick.
     */
    interface LkmeListener {
        fun onItemClick(data: Girl)
        fun onVideoCallClick(data: Girl) {}
        fun showNoData() {
        }
    }

    /**
     * Only the inserted range is notified, so existing rows are not rebound. The empty check runs
     * after the append, so it fires only when both the current list and girls are empty.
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

    /**
     * Unlike replace with an empty list, clearing never calls showNoData.
     */
    fun clearAll() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Only the first entry whose udid or authorId equals girlUdid is removed; any later matches
     * stay.
     */
    fun removeById(girlUdid: String) {
        AppLogger.info(TAG,"name:" + this + " removeById girlUdid:" + girlUdid)
        if (data.isEmpty()) return
        var t: Girl
        val s = data.size
        for (i in 0 until s) {
            t = data[i]
            if (t.udid == girlUdid || t.authorId == girlUdid) {
                data.removeAt(i)
                AppLogger.info(TAG,"name:" + this + " removeById girlUdid:" + girlUdid + " index:" + i)
                notifyItemRemoved(i)
                // Rebind the items after the removed one so their positions are updated
                val itemCount = itemCount - i
                // Removing the last row gives a count of 0, so no range change is sent.
                if (itemCount > 0) {
                    notifyItemRangeChanged(i, itemCount)
                }
                break
            }
        }
    }

    /**
     * Swaps the whole list and redraws every row; an empty girls list reaches the listener's
     * showNoData.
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

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (data.isEmpty()) return
        // getOrNull skips positions that no longer exist after a list change instead of throwing.
        val listData = data.getOrNull(position)
        if (listData == null) return

        //item 宽
        val width = ((screenWidth - DensityUtils.dp2px(22F)) / 2)
        //item 高
        val height = (width * 1.3).toInt()
        //设置item宽高
        holder.card_layout.layoutParams.width = width
        // Example: on a 1080px-wide screen where 22dp is 66px, width is (1080-66)/2 = 507 and
        // height is 507*1.3 = 659.1, truncated to 659.
        holder.card_layout.layoutParams.height = height

        // Logged-in users, or any user when isIlike is true, get the clear avatar and details;
        // everyone else gets the blurred-only card.
        val isLogin = CommonConfig.AccountManager.getInstance().isLoggedIn()
        if (isLogin || isIlike) {
            holder.info_layout.visibility = View.VISIBLE
            holder.icon.visibility = View.VISIBLE
            val options = RequestOptions()
            options.placeholder(ConfigR.drawable.icon_recommend_lodaing).centerCrop()
            val transitionOptions = DrawableTransitionOptions.withCrossFade()

            val url = listData.avatarList?.getOrNull(0)?.url
            // The first URL is null when avatarList is missing or empty; the full list and
            // authorId are passed along with it.
            AvatarLoader.getInstance().loadAvatarWithRetry(
                url,
                listData.authorId,
                listData.avatarList,
                holder.icon,
                options,
                transitionOptions
            )
            // A recycled holder may still show the blurred background from a logged-out bind, so
            // it is hidden here.
            holder.iv_recommend_bg.visibility = View.GONE
            holder.name.text = listData.nickname
            holder.girl_country.text = listData.locale

            if (isShowStatus) {
                holder.live_status.visibility = View.GONE
                // Living shows "Busy" with the living icon, Online shows the status text with the
                // online icon, and any other value hides the badge.
                when {
                    listData.girlOnlineStatus == "Living" -> {
                        holder.play_ll.visibility = View.VISIBLE
                        holder.play_txt.apply {
                            text = "Busy"
                            setShadowLayer(
                                3F,
                                DensityUtils.dp2px(0f).toFloat(),
                                DensityUtils.dp2px(1f).toFloat(),
                                ContextCompat.getColor(
                                    AppContextHolder.appContext,
                                    ConfigR.color.shadow_color
                                )
                            )
                        }
                        holder.play_img.apply {
                            visibility = View.VISIBLE
                            setImageResource(ConfigR.drawable.living_image)
                        }
                    }
                    listData.girlOnlineStatus == "Online" -> {
                        holder.play_ll.visibility = View.VISIBLE
                        holder.play_txt.apply {
                            text = listData.girlOnlineStatus
                            setShadowLayer(
                                3F,
                                DensityUtils.dp2px(0f).toFloat(),
                                DensityUtils.dp2px(1f).toFloat(),
                                ContextCompat.getColor(
                                    AppContextHolder.appContext,
                                    ConfigR.color.shadow_color
                                )
                            )
                        }
                        holder.play_img.apply {
                            visibility = View.VISIBLE
                            setImageResource(ConfigR.drawable.online)
                        }
                    }
                    else -> holder.play_ll.visibility = View.GONE
                }
                // A living entry overrides that badge: a liveStatus equal to
                // FreeTicketTypes.getLiveStatus() shows the live_status icon instead, and any
                // other value shows "Live" with the live tag.
                if (listData.living) {
                    when (listData.liveStatus) {
                        FreeTicketTypes.getLiveStatus() ->{
                            holder.play_ll.visibility = View.GONE
                            holder.live_status.visibility = View.VISIBLE
                        }
                        else -> {
                            holder.play_ll.visibility = View.VISIBLE
                            holder.live_status.visibility = View.GONE
                            holder.play_txt.apply {
                                text = "Live"
                                setShadowLayer(
                                    3F,
                                    DensityUtils.dp2px(0f).toFloat(),
                                    DensityUtils.dp2px(1f).toFloat(),
                                    ContextCompat.getColor(
                                        AppContextHolder.appContext,
                                        ConfigR.color.shadow_color
                                    )
                                )
                            }
                            holder.play_img.apply {
                                visibility = View.VISIBLE
                                setImageResource(ConfigR.drawable.feed_tag_live)
                            }
                        }
                    }

                }
            }
        } else {
            // The details and the clear avatar are hidden so a recycled holder shows only the
            // blurred image.
            holder.info_layout.visibility = View.GONE
            holder.icon.visibility = View.GONE
            holder.iv_recommend_bg.visibility = View.VISIBLE
            val url = listData.avatarList?.getOrNull(0)?.url
            // Loads at the card's own width and height, centre-cropped and blurred with radius 25
            // at a sampling of 5, skipping the memory cache; the placeholder doubles as the error
            // image.
            ImageLoader2.with(AppContextHolder.appContext).load(CacheKeyGlideUrl(url))
                .placeholder(ConfigR.drawable.icon_recommend_lodaing)
                .error(ConfigR.drawable.icon_recommend_lodaing).skipMemoryCache(true)
                .transform(
                    CenterCrop(),
                    BlurTransformation(25, 5)
                ).override(width, height).into(holder.iv_recommend_bg)
        }

        // Handlers are set again on every bind so a recycled holder reports the entry it currently
        // shows.
        holder.itemView.singleClick {
            mListener?.onItemClick(listData)
        }

        holder.videoCall.singleClick {
            mListener?.onVideoCallClick(listData)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with the parent for layout params but not attached, as RecyclerView requires.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lkme_new, parent, false))
    }

    /**
     * Each view is looked up once per holder and reused on every bind.
     */
    inner class ViewHolder(val view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val icon: RoundImageView = view.findViewById(R.id.icon)
        val videoCall: ImageView = view.findViewById(R.id.video_call_icon)
        val name: AppCompatTextView = view.findViewById(R.id.name)
        var play_ll: LinearLayout = view.findViewById(R.id.chat_play_ll)
        var play_img: AppCompatImageView = view.findViewById(R.id.chat_play_img)
        var play_txt: AppCompatTextView = view.findViewById(R.id.chat_play_txt)
        var iv_recommend_bg: RoundImageView = view.findViewById(R.id.iv_recommend_bg)
        var info_layout: ConstraintLayout = view.findViewById(R.id.info_layout)
        var card_layout: ConstraintLayout = view.findViewById(R.id.card_layout)
        var girl_country: TextView = view.findViewById(R.id.girl_country)
        var live_status: ImageView = view.findViewById(R.id.live_status)
    }

}
