/*
 * Sizes a locked cover from the bitmap of a measuring load, stores that size on the MediaResource
 * and then loads the cover with the stronger blur (radius 25, sampling 5). onBindViewHolder uses
 * it for items with showBlur set when the user is not VIP. Once a size is stored, later binds set
 * it directly and skip this target, including binds in the plain branch after refreshItem clears
 * showBlur.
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
import jp.wasabeef.glide.transformations.BlurTransformation

/** 封面正在模糊时：抓取真实封面后，仍以“模糊”模式渲染 */
class StrongBlurCoverTarget(
    private val holder: RecyclerView.ViewHolder,
    private val  adapter: SquareStaggeredGridItemAdapter,
    private val ref: MediaResource
) : CustomTarget<Bitmap>() {

    /**
     * Restores Glide's placeholder when the request is cleared, so the view drops a bitmap Glide
     * may reuse.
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
            // Only the height-to-width ratio of the delivered bitmap is used, so its pixel size
            // does not affect the result. With itemWidth 500, a ratio of 3 gives 500x1000, 0.2
            // gives 500x250 and 1.2 gives 500x600.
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
            imageView.layoutParams = params
            // 缓存计算后的宽高
            ref.localWidth = params?.width ?: 0
            // A zero here, from missing layout params, makes the next bind run the measuring load
            // again.
            ref.localHeight = params?.height ?: 0

            // 强制加载新图
            ImageLoader2.with(imageView)
                .load(
                    CacheKeyGlideUrl(ref.cover)
                )
                .placeholder(R.drawable.square_list_image_bg)
                .transform(BlurTransformation(25,5))
                .error(R.drawable.square_list_image_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)
        }
    }
}
