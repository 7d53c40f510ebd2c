package lover.heart.date.sweet.sweetdate.square

import com.example.config.model.BannerModel
import com.example.config.model.MomentsModelList

/**
 * A page of moments as the backend sends it: the moments and, on the tab that shows them, the
 * banners above them.
 */
data class MomentsListData(
    val itemList: ArrayList<MomentsModelList>? = null,
    val bannerList: ArrayList<BannerModel>? = null
)
