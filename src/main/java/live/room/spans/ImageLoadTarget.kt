/*
 * Receives the outcome of one image load and swaps a placeholder ImageSpan inside a
 * SpannableStringBuilder for it. The span to replace arrives through a Ref.ObjectRef that
 * appendImageSpan fills before starting the load, and each callback posts its work to the main
 * thread before touching the builder. A ready image replaces the span at 16dp square and the
 * TextView, if there is one, is given the builder again; a failed or cleared load puts the
 * original placeholder drawable back at the same size.
 */
package live.room.spans

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.TextView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.ThreadUtil
import kotlin.jvm.internal.Ref

/**
 * 图片加载完成（或失败、清除）后，替换 Spannable 中的占位图
 */
class ImageLoadTarget(
    private val builder: SpannableStringBuilder,
    private val span: Ref.ObjectRef<Any?>,
    private val replaceTextView: TextView?,
    private val drawable: Drawable
) : CustomTarget<Drawable>() {

    /**
     * Takes the transition only to match onResourceReady and does not use it.
     */
    fun applyResource(resource: Drawable, transition: Transition<in Drawable>?) {
        ThreadUtil.runOnMainThread {
            applyLoadedImage(resource, builder, span,replaceTextView)
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        ThreadUtil.runOnMainThread {
            reloadClearedImage(drawable, builder, span)
        }
    }
    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        ThreadUtil.runOnMainThread {
            reloadFailedImage(drawable, builder, span)
        }
    }
    override fun onResourceReady(
        resource: Drawable,
        transition: Transition<in Drawable>?
    ) {
        applyResource(resource,transition)
    }

    private fun applyLoadedImage(
        resource: Drawable,
        builder: SpannableStringBuilder,
        span: Ref.ObjectRef<Any?>,
        replaceTextView:TextView?
    ) {
        // The text view is passed as null here, so the helper skips its own text update and the
        // line below sets it once.
        LiveMessageSpans.replacePlaceholderImage(
            resource,
            builder,
            span.element as ImageSpan,
            widthDp = 16f, heightDp =16f, verticalAlignment = ImageSpan.ALIGN_BOTTOM, replaceTextView = null
        )
        replaceTextView?.text = builder
    }

    private fun reloadFailedImage(
        drawable: Drawable,
        builder: SpannableStringBuilder,
        span: Ref.ObjectRef<Any?>,
    ) {
        // Puts the placeholder drawable back through the same helper; this path updates only the
        // builder, not any TextView.
        LiveMessageSpans.replacePlaceholderImage(
            drawable,
            builder,
            span.element as ImageSpan,
            widthDp = 16f, heightDp =16f, verticalAlignment = ImageSpan.ALIGN_BOTTOM, replaceTextView = null
        )

    }


    private fun reloadClearedImage(
        drawable:Drawable,
        builder: SpannableStringBuilder,
        span: Ref.ObjectRef<Any?>,
    ) {

        LiveMessageSpans.replacePlaceholderImage(
            drawable,
            builder,
            span.element as ImageSpan,
            widthDp = 16f, heightDp =16f, verticalAlignment = ImageSpan.ALIGN_BOTTOM, replaceTextView = null
        )
    }
}
