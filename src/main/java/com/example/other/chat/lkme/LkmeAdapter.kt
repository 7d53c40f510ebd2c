/*
 * Backs a RecyclerView list of Girl records, drawing each row with an avatar, name, per-minute
 * video price, age and an optional status badge. Callers change the contents through replace,
 * addData, clearAll and removeById. Each of these edits the single backing list first and then
 * sends the matching notify call, so RecyclerView's view of the positions matches the list.
 * onBindViewHolder reads that list by position. The isIlike flag, fixed at construction, decides
 * whether names are blurred, and isShowStatus decides whether the badge is updated.
 */
package com.example.other.chat.lkme

import android.graphics.BlurMaskFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.R.drawable
import com.example.config.ToastUtils
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.R

class LkmeAdapter(private val isIlike: Boolean, mListener: OnLkmeActionListener) :
    RecyclerView.Adapter<LkmeAdapter.ViewHolder>() {
    private val TAG = "LkmeAdapter"
    /**
     * Every mutation method edits this list before notifying, and getItemCount reports its size.
     */
    private val data = arrayListOf<Girl>()

    private var mListener: OnLkmeActionListener? = null
    /**
     * While false, onBindViewHolder never touches the badge views, so they keep whatever state the
     * layout or an earlier bind left.
     */
    var isShowStatus = false
        set(value) {
            field = value
        }


    interface OnLkmeActionListener

    /**
     * Copies the incoming list, so later changes to the caller's list do not reach the adapter,
     * then redraws every row; an empty input also calls showIfDebug.
     */
    fun replace(girls: List<Girl>) {
        data.clear()
        data.addAll(girls.toList())
        notifyDataSetChanged()
        if (data.size==0){
            ToastUtils.showIfDebug("ilke replace no data")
        }
    }

    /**
     * Only the new range is announced; with 5 existing rows and 3 new ones, positions 5 to 7 are
     * inserted. The size check afterwards is true only when both lists were empty.
     */
    fun addData(girls: List<Girl>) {
        val oldSize = data.size
        val insertCount = girls.size
        data.addAll(girls)
        notifyItemRangeInserted(oldSize, insertCount)
        if (data.size==0){
            ToastUtils.showIfDebug("ilke no data")
        }
    }

    fun clearAll() {
        data.clear()
        notifyDataSetChanged()
    }


    /**
     * Matches the id against either udid or authorId, and only the first match is removed.
     */
    fun removeById(girlUdid: String) {
        AppLogger.info(TAG, "name:" + this + " removeById girlUdid:" + girlUdid)
        if (data.isNullOrEmpty()) {
            return
        }
        val size = data.size
        for (i in 0 until size) {
            val girl = data.get(i)
            if (girl.udid == girlUdid || girl.authorId == girlUdid) {
                data.removeAt(i)
                AppLogger.info(TAG, "name:" + this + " removeById girlUdid:" + girlUdid + " index:" + i)
                notifyItemRemoved(i)
                // itemCount already reflects the removal; with 10 rows and a match at 3, it is 9,
                // so rows 3 to 8 (six rows) are rebound to refresh their positions.
                val diffRange = itemCount - i
                if (diffRange > 0) {
                    notifyItemRangeChanged(i, diffRange)
                }
                // Leaving at once also keeps the loop, whose bound was read before removal, from
                // indexing past the shrunk list.
                break
            }
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LkmeAdapter.ViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_lkme, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (data.isNullOrEmpty()) {
            return
        }
        // A position outside the list leaves the holder untouched
        val girl = try {
            data.get(position)
        } catch (e: Throwable) {
            null
        }
        if (girl==null){
            return
        }
        AvatarLoader.getInstance().loadAvatarWithRetry(girl.avatarList?.getOrNull(0)?.url,girl.authorId,girl.avatarList, holder.icon,
            RequestOptions()
                .placeholder(drawable.girl_blur_round)
                .error(drawable.default_icon)
                .skipMemoryCache(false)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL),DrawableTransitionOptions.withCrossFade())
        holder.name.text = girl.nickname
        // Names are blurred unless the config allows them or this is the "I like" list
        if (!CommonConfig.getInstance().isNameUnlocked() && !isIlike) {
            holder.name.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // The blur radius follows the text size; 40px text gives a radius of 8.
            holder.name.paint.maskFilter =
                BlurMaskFilter(holder.name.textSize / 5, BlurMaskFilter.Blur.NORMAL)
        } else {
            // Clearing the filter matters because holders are recycled, and a row blurred earlier
            // would otherwise keep the blur.
            holder.name.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            holder.name.paint.maskFilter = null
        }
        // A missing per-girl price falls back to the config default.
        val videoPrice = girl.coinsPerMin ?: CommonConfig.getInstance().getDefaultCoinsPerMin()

        holder.msg.text = "Video chat: " + videoPrice + "/min"
        holder.status.visibility = View.GONE
        holder.itemView.singleClick {
        }
        holder.msg_icon.singleClick {
        }
        holder.videoCall.singleClick {
        }

        // An age of 0 shows a random whole number from 20 to 32, picked again on each bind, so it
        // can change when the row is rebound.
        if (girl.age == 0) {
            holder.age.text = (20..32).random().toString()
        } else {
            holder.age.text = girl.age.toString()
        }
        if (isShowStatus) {
            // Only these two exact, case-sensitive values show the badge; any other value,
            // including null, hides it.
            if (girl.girlOnlineStatus.equals("Living")) {
                holder.play_img.setImageResource(drawable.living_image)
                holder.play_ll.visibility = View.VISIBLE
                holder.play_txt.text = girl.girlOnlineStatus
            } else if (girl.girlOnlineStatus.equals("Online")) {
                holder.play_img.setImageResource(drawable.online)
                holder.play_ll.visibility = View.VISIBLE
                holder.play_txt.text = girl.girlOnlineStatus
            } else {
                holder.play_ll.visibility = View.GONE
            }
        }
    }

    /**
     * Looks up every child view once per inflated row, so later binds reuse these references.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val msg_icon: ImageView = view.findViewById(R.id.msg_icon)
        val videoCall: ImageView = view.findViewById(R.id.video_call_icon)
        val status: ImageView = view.findViewById(R.id.status)
        val name: AppCompatTextView = view.findViewById(R.id.name)
        val msg: AppCompatTextView = view.findViewById(R.id.msg)
        val age: AppCompatTextView = view.findViewById(R.id.age)
        val time: AppCompatTextView = view.findViewById(R.id.time)
        var play_ll = view.findViewById(R.id.chat_play_ll) as LinearLayout
        var play_img = view.findViewById(R.id.chat_play_img) as AppCompatImageView
        var play_txt = view.findViewById(R.id.chat_play_txt) as AppCompatTextView
    }

}
