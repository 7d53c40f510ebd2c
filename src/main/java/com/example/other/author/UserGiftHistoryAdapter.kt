/*
 * Adapter for the gift-history list. It keeps its own list of UserGiftHistoryModel rows and binds
 * each one to a single layout that shows the sender's avatar and name, the gift image, the love
 * value and the send time. The activity fills it through replaceData for a first page or a
 * refresh, and through addData for later pages. Avatar taps go back to the caller through
 * OnAvatarClickListener.
 */
package com.example.other.author

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.AppManager
import com.example.config.view.CircleCropTransform
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.TimeUtils
import com.example.config.model.UserGiftHistoryModel
import com.example.config.singleClick
import com.example.other.databinding.AdapterUserGiftHistoryBinding

class UserGiftHistoryAdapter(var myListener: OnAvatarClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var data: ArrayList<UserGiftHistoryModel> = arrayListOf()

    class UserGiftHistoryAdapterViewHolder(val binding: AdapterUserGiftHistoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        // The cast holds because onCreateViewHolder creates only this holder type.
        val view = holder as UserGiftHistoryAdapterViewHolder

        ImageLoader2.getRequestManager(AppManager.appContext)
            .load(CacheKeyGlideUrl(item.girlInfo?.avatar ?: ""))
            .placeholder(com.example.config.R.drawable.girl_blur_round)
            .error(com.example.config.R.drawable.girl_blur_round)
            .transform(CircleCropTransform(AppManager.appContext))
            .into(view.binding.girlAvatar)
        view.binding.girlName.text = item.girlInfo?.nickname

        // If the gift image fails to load, a local drawable chosen by GiftImageLoader from the
        // gift name is shown instead.
        ImageLoader2.getRequestManager(AppManager.appContext)
            .load(CacheKeyGlideUrl(item.giftImage ?: ""))
            .error(GiftImageLoader.instance.getDrawableResId(item.giftName))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(view.binding.giftIcon)
        view.binding.loveValue.text = "+" + item.addLoveValue
        // A missing send time is passed to the formatter as 0L.
        view.binding.sendTime.text = TimeUtils.formatDateTimeMinutes(item.sendTime ?: 0L)
        // The listener is set again on every bind, so a recycled row reports the item it currently
        // shows.
        view.binding.girlAvatar.singleClick { myListener.onAvatarClick(item) }

    }

    /**
     * Clears and reloads the whole list and redraws every row; the activity uses it for offset-0
     * results, including empty ones.
     */
    fun replaceData(newData: ArrayList<UserGiftHistoryModel>) {
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return UserGiftHistoryAdapterViewHolder(
            AdapterUserGiftHistoryBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    fun addData(newData: List<UserGiftHistoryModel>) {
        val curSize = data.size // 记住添加前的原始数据size
        data.addAll(newData)
        notifyItemRangeInserted(curSize, newData.size) // 刷新添加的部分
    }

    interface OnAvatarClickListener {
        fun onAvatarClick(item: UserGiftHistoryModel)
    }
}
