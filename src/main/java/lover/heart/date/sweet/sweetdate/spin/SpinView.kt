package lover.heart.date.sweet.sweetdate.spin

import com.example.config.model.GirlList

/**
 * The wheel page driven by a SpinContract.
 */
interface SpinView {
    var presenter: SpinContract

    /** The loaded girls are set on the reels, which then turn. */
    fun updateImages(girlList: GirlList)

    /** The girls the reels stopped on are shown. */
    fun updateUserInfo(girlList: GirlList)

    fun showLoadDialog()

    fun dismissDialog()
}
