package lover.heart.date.sweet.sweetdate.meet.video

import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel

/**
 * Pages the hot girls into a GirlListView and sends gifts from it (HotGirlPresenter).
 */
interface GirlListPresenter {
    /** Starts again from the first page. */
    fun reload()

    /** Loads the next page. */
    fun loadGirls()

    /** Sends [gift] to the author as a chat message; coin gifts are paid from the balance. */
    fun sendGift(authorId: String, authorType: String, gift: GiftModel, coins: Int, girl: Girl)
}
