package lover.heart.date.sweet.sweetdate.spin

import com.example.config.model.Girl
import com.example.config.model.GirlPickData

/**
 * The pick wheel page driven by a SpinPresenter.
 */
interface SpinView2 {
    var presenter: SpinPresenter

    /** The girls are set on the reels, which then turn. */
    fun updateImages(data: ArrayList<Girl>?)

    /** The girls the reels will stop on, shown when they stop. */
    fun updateUserInfo(data: ArrayList<Girl>?)

    fun updateGirlPickData(girlPickData: GirlPickData)

    fun loadGirlPickDataFail()

    fun showLoadDialog()

    fun dismissDialog()
}
