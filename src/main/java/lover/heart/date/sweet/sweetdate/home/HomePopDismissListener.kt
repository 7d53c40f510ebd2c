/*
 * Supplies a ViewUtils popup dismiss listener whose onDismiss does nothing.
 */
package lover.heart.date.sweet.sweetdate.home

import com.example.config.ViewUtils

class HomePopDismissListener : ViewUtils.PopDismissListener {
    override fun onDismiss() {
    }
}
