/*
 * Sizes a grid cover from the bitmap of a measuring load and then loads the unblurred cover into
 * square_image. The steps match the blurred cover targets in this package, except that no blur is
 * applied and the computed size is not written back to the MediaResource. As a result,
 * onBindViewHolder's plain branch uses this target again on a later bind unless a blurred target
 * already stored a size.
 */
package lover.heart.date.sweet.sweetdate.square.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.CacheKeyGlideUrl
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.model.square.MediaResource

class PlainCoverTarget(
        private val holder: RecyclerView.ViewHolder,
        private val adapter: SquareStaggeredGridItemAdapter,
        private val ref: MediaResource
    ) : CustomTarget<Bitmap>() {
    /**
     * Shows Glide's placeholder when the request is cleared, so the view no longer holds the
     * released bitmap.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        val imageView = (holder as SquareStaggeredGridItemAdapter.SquareItemAdapterViewHolder).square_image
        imageView?.setImageDrawable(placeholder)
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val imageView = (holder as SquareStaggeredGridItemAdapter.SquareItemAdapterViewHolder).square_image
        if (imageView != null) {
            // 获取原始图片的宽度和高度
            val originalWidth = resource.width
            val originalHeight = resource.height
            // 控件的宽度为适配器宽度的一半减去 11dp
            val itemWidth = (adapter.width / 2) - DensityUtils.dp2px(11f)

            // 计算高宽比例，确保不超过2或小于0.5
            val aspectRatio = originalHeight.toFloat() / originalWidth

            // 根据比例设置控件的宽高
            val params = imageView.layoutParams
            // Example with itemWidth 500: a ratio above 2 gives 500x1000, one below 0.5 gives
            // 500x250, and 1.5 gives 500x750. toInt() drops any fractional part of the height, so
            // 1.25 with width 507 gives 633.
            if (aspectRatio > 2) {
                params?.height = itemWidth * 2
                params?.width = itemWidth
            } else if (aspectRatio < 0.5f) {
                params?.height = itemWidth / 2
                params?.width = itemWidth
            } else {
                // 使用正常的比例
                params?.height = (aspectRatio * itemWidth).toInt()
                params?.width = itemWidth
            }
            // Setting the params again asks for a new layout. The final load's placeholder and
            // error drawable then keep the sized view filled until the cover arrives or fails.
            imageView.layoutParams = params
            // 强制加载新图
            ImageLoader2.with(imageView)
                .load(
                    CacheKeyGlideUrl(ref.cover)
                )
                .placeholder(R.drawable.square_list_image_bg)
                .error(R.drawable.square_list_image_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)

        }
    }
}
