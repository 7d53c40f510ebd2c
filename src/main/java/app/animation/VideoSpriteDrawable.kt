/*
 * Builds, for each frame of an SVGA video entity, the list of sprites to draw, and reuses Sprite
 * objects through a pool sized to the entity's layer count. getActiveSprites keeps a layer when
 * the frame index falls inside its frames and it has an image key. Matte layers are kept at any
 * alpha, and other layers only when their alpha is above zero. Callers should hand the sprites
 * back through addSprites after drawing so that later frames can reuse them. The base draw only
 * computes the scale matrix, and subclasses extend it.
 */
package app.animation

import android.graphics.Canvas
import android.widget.ImageView
import app.image.ImageScaleHelper
import androidx.core.util.Pools.SimplePool as SpritePool
import com.opensource.svgaplayer.entities.SVGAVideoSpriteFrameEntity
import com.opensource.svgaplayer.SVGAVideoEntity

abstract class VideoSpriteDrawable(private val videoItem: SVGAVideoEntity) {

    /**
     * SimplePool rejects a capacity of zero or less, so an entity with no layers still gets a pool
     * of size 1.
     */
    private val spritePool = SpritePool<Sprite>(Math.max(1, videoItem.spriteList.size))

    private val renderer = ImageScaleHelper()

    fun key(): SVGAVideoEntity = videoItem

    open fun draw(canvas: Canvas, frame: Int, scaleType: ImageView.ScaleType) {
        // The matrix maps the video's own width and height onto the canvas size under the given
        // scale type.
        renderer.computeMatrix(
            canvas.width.toFloat(), canvas.height.toFloat(),
            videoItem.videoSize.width.toFloat(), videoItem.videoSize.height.toFloat(), scaleType
        )
    }

    fun imageName(): ImageScaleHelper = renderer

    /**
     * SimplePool throws if a sprite that is already pooled is released again, and it silently
     * drops releases once it is full.
     */
    fun addSprites(sprites: List<Sprite>) {
        sprites.forEach { spritePool.release(it) }
    }

    /**
     * For example, with a layer of 10 frames, frame 10 is outside its indices and yields no
     * sprite.
     */
    fun getActiveSprites(frame: Int): List<Sprite> {
        return videoItem.spriteList
            .mapNotNull { layer ->
                if (frame in layer.frames.indices) {
                    val imageName = layer.imageKey
                    // Matte layers are kept even when fully transparent
                    if (imageName != null && (imageName.endsWith(".matte") || !(layer.frames[frame].alpha <= 0.0))) {
                        (spritePool.acquire() ?: Sprite()).let { sprite ->
                            sprite.key = layer.matteKey
                            sprite.imageName = layer.imageKey
                            sprite.frame = layer.frames[frame]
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
        frame: SVGAVideoSpriteFrameEntity? = null
    ) {
        /**
         * Reading this throws when the value is null. Sprites from getActiveSprites always have it
         * set.
         */
        var frame: SVGAVideoSpriteFrameEntity? = frame
            get() = field!!
    }
}
