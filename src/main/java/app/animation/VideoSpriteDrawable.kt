package app.animation

import android.graphics.Canvas
import android.widget.ImageView
import app.image.ImageScaleHelper
import androidx.core.util.Pools.SimplePool as SpritePool
import entity.Keyframe
import video.SvgaVideoItem

abstract class VideoSpriteDrawable(private val videoItem: SvgaVideoItem) {

    /**
     * Sized to the layer count, at least 1, since each layer yields at most one sprite per frame.
     */
    private val spritePool = SpritePool<Sprite>(Math.max(1, videoItem.layers().size))

    private val renderer = ImageScaleHelper()

    fun key(): SvgaVideoItem = videoItem

    /**
     * Only computes the scale matrix; subclasses draw using it, reachable through imageName().
     */
    open fun draw(canvas: Canvas, frame: Int, scaleType: ImageView.ScaleType) {
        renderer.computeMatrix(
            canvas.width, canvas.height,
            videoItem.videoSize().width().toFloat(), videoItem.videoSize().height().toFloat(), scaleType
        )
    }

    fun imageName(): ImageScaleHelper = renderer

    fun addSprites(sprites: List<Sprite>) {
        // Returned sprites may be reused by later getActiveSprites calls, so callers must stop
        // using them.
        sprites.forEach { spritePool.release(it) }
    }

    fun getActiveSprites(frame: Int): List<Sprite> {
        return videoItem.layers()
            .mapNotNull { layer ->
                if (frame in layer.frames().indices) {
                    val imageName = layer.imageName()
                    // Matte layers are kept even when fully transparent
                    if (imageName != null && (imageName.endsWith(".matte") || !(layer.frames()[frame].alpha() <= 0.0))) {
                        (spritePool.acquire() ?: Sprite()).let { sprite ->
                            sprite.key = layer.key()
                            sprite.imageName = layer.imageName()
                            sprite.frame = layer.frames()[frame]
                            sprite
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
    }

    inner class Sprite constructor(
        var key: String? = null, var imageName: String? = null,
        frame: Keyframe? = null
    ) {
        /**
         * Reading frame while it is null throws a NullPointerException.
         */
        var frame: Keyframe? = frame
            get() = field!!
    }
}
