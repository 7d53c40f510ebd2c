package lover.heart.date.sweet.sweetdate.meet.recommend

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Child attach listener of the live list. The adapter logs exposure in its own attach callbacks,
 * so nothing is done per child here, as in the party list.
 */
class RecommendAttachStateListener : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {}

    override fun onChildViewDetachedFromWindow(view: View) {}
}
