/*
 * Binds each AI photo entry as a preview page that shows its CDN image. Two buttons send their
 * taps, together with the bound entry, to an optional PreviewListener, which the preview activity
 * implements to set an avatar or save the image.
 */
package com.example.other.aiphoto

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.model.AIPhotoHistoryModel
import com.example.config.singleClick
import com.example.other.R

class AIPhotoPreviewAdapter(layoutId: Int, data: MutableList<AIPhotoHistoryModel>, val listener: PreviewListener?)
    : BaseQuickAdapter<AIPhotoHistoryModel, BaseViewHolder>(layoutId, data) {

    override fun convert(holder: BaseViewHolder, item: AIPhotoHistoryModel) {
        holder.getView<ImageView>(R.id.thumb_new)?.let {
            ImageLoader2.with(AppManager.appContext)
                .load(CacheKeyGlideUrl(item?.photoUrlCdn?:""))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(it)
        }
        // The handlers are set again on every bind and capture this item, so a recycled page
        // reports the entry it now shows. A null listener makes both buttons do nothing.
        holder.getView<TextView>(R.id.use_btn)?.singleClick{
            listener?.onSetAsAvatar(item)
        }
        holder.getView<TextView>(R.id.save_btn)?.singleClick{
            listener?.onSaveImage(item, holder.getView<ImageView>(R.id.thumb_new))
        }
    }

    // Callbacks for the "use as avatar" and "save" buttons of a preview item
    public interface PreviewListener{
        fun onSetAsAvatar(model: AIPhotoHistoryModel)
        /**
         * Also receives the page's thumbnail ImageView, taken from the same holder.
         */
        fun onSaveImage(model: AIPhotoHistoryModel, view: ImageView)
    }
}
