/*
 * Supplies a ViewUtils click callback whose enoughClick does nothing for any type.
 */
package lover.heart.date.sweet.sweetdate.home

import com.example.config.ViewUtils

class HomePopClickCallback : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
    }
}
