/*
 * Sizes a grid cover from the first bitmap Glide delivers and then loads the lightly blurred cover
 * into it. The adapter starts a bitmap-only load into this target when the cover has no cached
 * size. onResourceReady turns the bitmap's aspect ratio into layout params and stores them on the
 * MediaResource, so later binds skip this step. It then starts the final load into square_image.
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

class BlurCoverTarget(
        private val holder: RecyclerView.ViewHolder,
        private val  adapter: SquareStaggeredGridItemAdapter,
        private val ref: MediaResource
    ) : CustomTarget<Bitmap>() {
    
        /**
         * Glide calls this when the request is cleared, so the view shows the given placeholder
         * instead of holding on to a bitmap Glide may reuse.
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
                // The ratio is clamped to 0.5..2 while the width stays at the column width.
                // Example with itemWidth 500: a 400x1000 bitmap (ratio 2.5) gets 500x1000, a
                // 1000x400 one (0.4) gets 500x250, and a 600x900 one (1.5) gets 500x750.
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
                // Reassigning the params makes the view request a new layout with the changed size
                // before the blurred cover is loaded into it.
                imageView.layoutParams = params
                // 缓存计算后的宽高
                ref.localWidth = params?.width ?: 0
                // Both values above zero let the next bind size the view directly and skip this
                // target. Without layout params both stay 0, and the measuring load runs again.
                ref.localHeight = params?.height ?: 0
    
                // 强制加载新图
                ImageLoader2.with(imageView)
                    .load(
                        CacheKeyGlideUrl(ref.cover)
                    )
                    .placeholder(R.drawable.square_list_image_bg)
                    .transform(BlurTransformation(15, 1))
                    .error(R.drawable.square_list_image_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView)
            }
        }
    }
