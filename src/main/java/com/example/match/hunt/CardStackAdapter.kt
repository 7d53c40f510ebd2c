/*
 * Binds a list of Girl profiles into swipe cards for a RecyclerView. Each card gets a
 * non-swipeable ViewPager2 of detail fragments built from up to two media entries, a row of
 * indicator bars, left and right tap zones that step through pages and bounce at the edges, and
 * buttons that forward to an OnCardClickListener. Data enters through setData (replace) or addData
 * (append). Click callbacks only reach anything after setClickListener has stored a listener.
 */
package com.example.match.hunt

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.config.DensityUtils
import com.example.config.R.drawable
import com.example.config.adapter.CardDetailFragmentAdapter
import com.example.config.model.Girl
import com.example.config.model.SwipeDetialModel
import com.example.config.singleClick
import com.example.match.R
import com.example.other.swipecard2.SwipeDetailItemFragment

/**
 * The given fragment is the host passed to every card's CardDetailFragmentAdapter, so card pages
 * live under its fragment manager.
 */
class CardStackAdapter(val fragment: Fragment) : RecyclerView.Adapter<CardStackAdapter.ViewHolder>() {

    /**
     * Computed once and reused as the end margin of every indicator bar.
     */
    private val dp10 = DensityUtils.dp2px(10f)
    private var data: MutableList<Girl> = mutableListOf<Girl>()
    private var clickListener: OnCardClickListener? = null
    /**
     * A single callback object is shared by all holders; it only calls super, and bind unregisters
     * it before registering so one pager never holds it twice.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(page: Int) {
            super.onPageSelected(page)
        }
    }
    /**
     * Null input is ignored; new items are announced as a range starting at the old size, e.g. 3
     * existing plus 2 new gives notifyItemRangeInserted(3, 2).
     */
    fun addData(newData: List<Girl>?) {
        newData?.let {
            val positionStart = data.size
            data.addAll(it)
            notifyItemRangeInserted(positionStart, it.size)
        }
    }

    /**
     * Both branches yield data.size, so an empty list reports 0 items.
     */
    override fun getItemCount(): Int {
        return if (data.isNotEmpty()) {
            data.size
        } else {
            0
        }
    }

    /**
     * A null argument is ignored, so passing null keeps the previously set listener instead of
     * clearing it.
     */
    fun setClickListener(listener: OnCardClickListener?) {
        listener?.let {
            clickListener = it
        }
    }

    /**
     * Null leaves the current items untouched; otherwise the whole list is replaced and every item
     * is rebound.
     */
    fun setData(newData: List<Girl>?) {
        newData?.let {
            data.clear()
            data.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val itemData = data[position]
        itemData?.run {
            holder.usernameTV.text = nickname
            // Age and coin price are numbers, so they are turned into strings before being set as
            // text.
            holder.ageTV.text = "$age"
            holder.locationTV.text = locale
            holder.priceTV.text = "${coinsPerMin}"
            holder.descTV.text = description
            // The description line is collapsed when there is no text, so it takes no space.
            if (description.isNullOrEmpty()) {
                holder.descTV.visibility = View.GONE
            } else {
                holder.descTV.visibility = View.VISIBLE
            }
            // The online badge shows only when the status string equals "Living" exactly; any
            // other value, null included, hides it.
            if (girlOnlineStatus == "Living") {
                holder.onlineTV.visibility = View.VISIBLE
            } else {
                holder.onlineTV.visibility = View.GONE
            }
            // Holds at most two pages: the first play URL of the first resource (flagged true) and
            // the first avatar URL (flagged false), with empty strings skipped.
            val list = mutableListOf<SwipeDetialModel>()
            // Only an explicit false puts the video first; true or null puts the avatar first.
            if (showAvatarFirst == false) {

                this.resourceList?.getOrNull(0)?.playUrlList?.getOrNull(0)?.let {
                    if (it.isNotEmpty()) {
                        list.add(SwipeDetialModel(it, true, this))
                    }
                }
                this.avatarList?.get(0)?.url?.let {
                    if (it.isNotEmpty()) {
                        list.add(SwipeDetialModel(it, false, this))
                    }
                }
            } else {
                this.avatarList?.get(0)?.url?.let {
                    if (it.isNotEmpty()) {
                        list.add(SwipeDetialModel(it, false, this))
                    }
                }
                this.resourceList?.getOrNull(0)?.playUrlList?.getOrNull(0)?.let {
                    if (it.isNotEmpty()) {
                        list.add(SwipeDetialModel(it, true, this))
                    }
                }
            }
            // With no usable media the else branch clears the pager and tap zones instead.
            if (list.isNotEmpty()) {
                holder.indicatorContainer.removeAllViews()
                val showIndicatorCount = list.size
                // Indicators are shown only when there is more than one page to step through.
                if (showIndicatorCount > 1) {
                    holder.indicatorContainer.visibility = View.VISIBLE
                } else {
                    holder.indicatorContainer.visibility = View.GONE
                }
                var parentList = mutableListOf<Fragment>()
                var viewList = mutableListOf<View>()
                // Local to this bind and captured by both tap listeners, so every rebind starts
                // the card back on page 0.
                var currentIndex = 0
                // Each entry gets one indicator bar and one fragment at the same index; bars split
                // the row equally through weight 1 and fill its height with -1.
                for (i in 0 until showIndicatorCount) {
                    val view = View(holder.indicatorContainer.context)
                    holder.indicatorContainer.addView(view)
                    view.setBackgroundResource(drawable.small_coner_white_33)
                    val params =
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1, 1f)
                    params.marginEnd = dp10
                    view.layoutParams = params
                    viewList.add(view)

                    // The cover comes from the first cover of the first resource and is the same
                    // for every page; it stays empty when any of those lists is missing or empty.
                    var cover = ""
                    data[position].resourceList?.let {
                        if (it.isNotEmpty()) {
                            data[position].resourceList?.get(0)?.coverList?.let {
                                if (it.isNotEmpty()) {
                                    data[position].resourceList?.get(0)?.coverList?.get(0)?.let {
                                        cover = it
                                    }
                                }
                            }
                        }
                    }

                    val fragment = SwipeDetailItemFragment.createInstance(
                        list[i],
                        position,
                        false,
                        cover
                    )
                    parentList.add(fragment)
                }
                // A fresh adapter is built on every bind, so a recycled holder shows this item's
                // pages rather than the previous item's.
                val detailAdapter = CardDetailFragmentAdapter(parentList, this@CardStackAdapter.fragment)
                // Swiping is turned off; pages change only through the tap zones below.
                holder.detailVP.isUserInputEnabled = false
                holder.detailVP.adapter = detailAdapter
                holder.detailVP.unregisterOnPageChangeCallback(pageChangeCallback)
                holder.detailVP.registerOnPageChangeCallback(pageChangeCallback)
                // Highlights the first bar to match the pager's starting page 0.
                viewList[currentIndex].setBackgroundResource(drawable.white_20_corner)
                // Steps one page back. Going below 0 tilts the pager to -3 degrees over 200 ms,
                // RewindAnimatorListener turns it back, and the index is clamped to 0. Otherwise
                // the pager moves and only the current bar is highlighted.
                holder.clickLeft.setOnClickListener {
                    currentIndex--
                    if (currentIndex < 0) {
                        // 回弹动画
                        val rewindAnimator = ObjectAnimator.ofFloat(holder.detailVP, "rotationY", 0f, -3f)
                        rewindAnimator.duration = 200
                        rewindAnimator.addListener(RewindAnimatorListener(holder, rewindAnimator))
                        rewindAnimator.start()
                        currentIndex = 0
                        return@setOnClickListener
                    } else {
                        holder.detailVP.currentItem = currentIndex
                        for (i in viewList.indices) {
                            viewList[i].setBackgroundResource(drawable.small_coner_white_33)
                        }
                        if (currentIndex < viewList.size) {
                            viewList[currentIndex].setBackgroundResource(drawable.white_20_corner)
                        }
                    }
                }
                // Steps one page forward. With 2 pages, a tap on index 1 gives 2, which is not
                // below 2, so the pager bounces to +3 degrees and the index is clamped back to 1.
                holder.clickRight.setOnClickListener {
                    currentIndex++
                    if (currentIndex >= viewList.size) {
                        // 回弹动画
                        val forwardAnimator = ObjectAnimator.ofFloat(holder.detailVP, "rotationY", 0f, 3f)
                        forwardAnimator.duration = 200
                        forwardAnimator.addListener(ForwardAnimatorListener(holder, forwardAnimator))
                        forwardAnimator.start()
                        currentIndex = viewList.size-1
                        return@setOnClickListener
                    } else {
                        holder.detailVP.currentItem = currentIndex
                        for (i in viewList.indices) {
                            viewList[i].setBackgroundResource(drawable.small_coner_white_33)
                        }
                        if (currentIndex < viewList.size) {
                            viewList[currentIndex].setBackgroundResource(drawable.white_20_corner)
                        }
                    }
                }
                // Reports the page currently shown, so the detail screen can open at the same
                // media entry.
                holder.playControl.singleClick {
                    clickListener?.onDetailClick(holder.itemView, itemData, holder.detailVP.currentItem)
                }
                holder.dislikeIV.singleClick {
                    clickListener?.onDislikeClick(itemData)
                }
                holder.likeIV.singleClick {
                    clickListener?.onLikeClick(itemData)
                }
            } else {
                // With no media, indicators and pager adapter are cleared and the tap listeners
                // removed, so a recycled holder cannot step through a list from an older item;
                // like and dislike stay bound.
                holder.indicatorContainer.removeAllViews()
                holder.indicatorContainer.visibility = View.GONE
                holder.detailVP.adapter = null
                holder.clickLeft.setOnClickListener(null)
                holder.clickRight.setOnClickListener(null)
                holder.playControl.setOnClickListener(null)
                holder.dislikeIV.singleClick {
                    clickListener?.onDislikeClick(itemData)
                }
                holder.likeIV.singleClick {
                    clickListener?.onLikeClick(itemData)
                }
            }
            // The listeners from here down are set whether or not the card has media.
            holder.userInfoLayout.singleClick {
                clickListener?.onDetailClick(holder.itemView, itemData,holder.detailVP.currentItem)
            }
            holder.report.singleClick {
                clickListener?.onReportClick(itemData, holder.report)
            }
            holder.msgIV.singleClick {
                clickListener?.onMessageClick(itemData)
            }
            holder.videoIV.singleClick {
                clickListener?.onVideoClick(itemData)
            }
        }
    }

    // Rotates the pager back to rest once the edge bounce has finished.
    private class RewindAnimatorListener(
        private val holder: ViewHolder,
        private val animator: ObjectAnimator
    ) : AnimatorListenerAdapter() {
        /**
         * Rotates from wherever the bounce ended back to 0, reusing the bounce's duration of 200
         * ms.
         */
        override fun onAnimationEnd(animation: Animator) {
            ObjectAnimator.ofFloat(holder.detailVP, "rotationY", holder.detailVP.rotationY, 0f)
                .setDuration(animator.duration)
                .start()
        }
    }

    // Rotates the pager back to rest once the edge bounce has finished.
    private class ForwardAnimatorListener(
        private val holder: ViewHolder,
        private val animator: ObjectAnimator
    ) : AnimatorListenerAdapter() {
        /**
         * Same return to rest as the rewind listener, ending the +3 degree forward bounce.
         */
        override fun onAnimationEnd(animation: Animator) {
            ObjectAnimator.ofFloat(holder.detailVP, "rotationY", holder.detailVP.rotationY, 0f)
                .setDuration(animator.duration)
                .start()
        }
    }

    /**
     * Looks every view up once when the holder is created, so binding does no view searches.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val detailVP: ViewPager2 = itemView.findViewById(R.id.detail_vp)
        val indicatorContainer: LinearLayout = itemView.findViewById(R.id.indicator_container)
        val report: ImageView = itemView.findViewById(R.id.report_iv)
        val onlineTV: TextView = itemView.findViewById(R.id.online_tv)
        val userInfoLayout: ConstraintLayout = itemView.findViewById(R.id.bottom_layout)
        val usernameTV: TextView = itemView.findViewById(R.id.user_name)
        val ageTV: TextView = itemView.findViewById(R.id.tv_age)
        val locationTV: TextView = itemView.findViewById(R.id.tv_loaction)
        val priceTV: TextView = itemView.findViewById(R.id.tv_price)
        val descTV: TextView = itemView.findViewById(R.id.tv_desc)
        val clickLeft: View = itemView.findViewById(R.id.click_left)
        val clickRight: View = itemView.findViewById(R.id.click_right)
        val msgIV: ImageView = itemView.findViewById(R.id.iv_message)
        val dislikeIV: ImageView = itemView.findViewById(R.id.iv_dislike)
        val likeIV: ImageView = itemView.findViewById(R.id.iv_like)
        val videoIV: ImageView = itemView.findViewById(R.id.iv_video)
        val playControl: View = itemView.findViewById(R.id.play_control)
    }

    /**
     * Each callback receives the bound Girl; detail also gets the card view and pager page, and
     * report gets the report icon view.
     */
    interface OnCardClickListener {
        fun onDislikeClick(itemData: Girl)
        fun onLikeClick(itemData: Girl)
        fun onMessageClick(itemData: Girl)
        fun onVideoClick(itemData: Girl)
        fun onDetailClick(view: View, girl: Girl, position: Int)
        fun onReportClick(itemData: Girl, view: View)
    }

    /**
     * Inflates without attaching to the parent, as RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_swipe_card_girl, parent, false)
        return ViewHolder(view)
    }
}
