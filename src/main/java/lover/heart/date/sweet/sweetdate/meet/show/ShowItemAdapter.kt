/*
 * Shows a list of Video items as square tiles in a RecyclerView and forwards tile taps to a
 * ShowItemListener. onCreateViewHolder stores the screen width in the shared screenWidth field,
 * and onBindViewHolder uses it to size each tile. Because RecyclerView creates a holder before
 * binding it, the width is set before any tile is sized. Each bind takes either a locked path or a
 * path chosen by the item's type, and every path resets the state that a recycled holder may carry
 * over from an earlier item.
 */
package lover.heart.date.sweet.sweetdate.meet.show

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.CommonConfig
import com.example.config.model.Video
import com.example.config.singleClick
import com.example.config.view.ContextTransformation
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R
import com.example.config.SystemUtil
import me.jessyan.autosize.utils.AutoSizeUtils

class ShowItemAdapter(
    var data: List<Video>?,
    var locked: Boolean,
    var listener: ShowItemListener
) :
    RecyclerView.Adapter<ShowItemAdapter.ShowItemViewHolder>() {
    /**
     * Screen width in pixels, written on each onCreateViewHolder call and 0 until the first one.
     */
    var screenWidth = 0

    override fun getItemCount(): Int {
        // Null data counts as zero items.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ShowItemViewHolder, position: Int) {
        if (data.isNullOrEmpty()) return
        val mData = data!![position]

        // Total horizontal spacing of 45dp, taken off the screen width before it is split across
        // three tiles.
        val margin = AutoSizeUtils.dp2px(App.getInstance(), 45f)

        // For example, a width of 1080 px with a margin of 135 px gives tiles of 945 / 3 = 315 px
        // on each side; integer division drops any remainder.
        holder.item_girl_layout.layoutParams.width = (screenWidth - margin) / 3
        holder.item_girl_layout.layoutParams.height = (screenWidth - margin) / 3
        // Items beyond the free count are shown blurred and locked
        if (locked && position > CommonConfig.getInstance().freeShowCount() - 1) {
            // With freeShowCount() = 6, positions 0–5 take the other branch and positions from 6
            // onward are locked. The first cover is passed; get(0) throws on an empty list, and
            // id!! throws on a null id.
            AvatarLoader.getInstance().loadAvatar(
                mData?.coverList?.get(0),
                mData.id!!,
                mData.coverList,
                holder.girl_img,
                RequestOptions.bitmapTransform(ContextTransformation(App.getInstance())),
                DrawableTransitionOptions.withCrossFade()
            )
            holder.mask.visibility = View.VISIBLE
            holder.lock.visibility = View.VISIBLE
            // Both views send taps to onLockedClick and replace any listener left from a previous
            // bind of this recycled holder.
            holder.action.singleClick {
                listener.onLockedClick()
            }
            holder.girl_img.singleClick {
                listener.onLockedClick()
            }
        } else {
            // Unlocked covers are loaded with disk caching turned off.
            AvatarLoader.getInstance().loadAvatar(
                mData?.coverList?.get(0),
                mData.id!!,
                mData.coverList,
                holder.girl_img,
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE),
                DrawableTransitionOptions.withCrossFade()
            )

            // Hidden explicitly because a recycled holder may last have shown a locked item.
            holder.mask.visibility = View.GONE
            holder.lock.visibility = View.GONE
            // The type string picks the tap behaviour, and unrecognised types get no click
            // handling.
            when (mData.type) {
                "picture" -> {
                    holder.action.visibility = View.GONE
                    holder.girl_img.singleClick {
                        listener.onPictureClick(mData, position)
                    }
                }
                "video" -> {
                    holder.action.visibility = View.VISIBLE
                    holder.action.setImageResource(com.example.config.R.drawable.coin_play)
                    holder.action.singleClick {
                        listener.onVideoClick(mData, position)
                    }
                    holder.girl_img.singleClick {
                        listener.onVideoClick(mData, position)
                    }
                }
                else -> {
                    holder.action.visibility = View.GONE
                    // Clearing both listeners stops a reused holder from firing callbacks for an
                    // item bound earlier.
                    holder.action.setOnClickListener(null)
                    holder.girl_img.setOnClickListener(null)
                }
            }
        }
    }

    fun fib(n: Int) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowItemViewHolder {
        // The width is read from the parent's context each time a holder is inflated.
        screenWidth = SystemUtil.getScreenWidth(parent.context)
        return ShowItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.show_item_rv_item, parent, false)
        )
    }

    /**
     * Callbacks receive the tapped item and its adapter position; the locked callback receives
     * neither.
     */
    interface ShowItemListener {
        fun onVideoClick(item: Video, position: Int)
        fun onPictureClick(item: Video, position: Int)
        fun onLockedClick()
    }


    /**
     * Looks up the five child views once per inflated row so that binding does not search for them
     * again.
     */
    class ShowItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var item_girl_layout: CardView
        var girl_img: ImageView
        var action: ImageView
        var mask: View
        var lock: ImageView

        init {
            item_girl_layout = view.findViewById(R.id.item_girl_layout)
            girl_img = view.findViewById(R.id.girl_img)
            action = view.findViewById(R.id.action)
            mask = view.findViewById(R.id.mask)
            lock = view.findViewById(R.id.lock)
        }
    }
}
