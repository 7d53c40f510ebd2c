/*
 * Receives a bitmap loaded by a Glide request and shows it in the ImageView held by a shared
 * reference; the transition is ignored.
 */
package lover.heart.date.sweet.sweetdate.home

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.jvm.internal.Ref

class HomeImageTarget(private val imageRef: Ref.ObjectRef<ImageView>) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        imageRef.element.setImageBitmap(resource)
    }
}
