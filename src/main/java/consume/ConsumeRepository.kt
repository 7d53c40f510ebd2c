package consume

import app.network.ApiProvider
import com.example.config.model.ConsumeLogModel

/** Coin spends of the chat screen that are logged with the consumption event. */
object ConsumeRepository {
    /**
     * Spends coins to open the locked picture msgId of authorId's chat; the spend is logged with
     * the girl's country from the log model.
     */
    @JvmStatic
    fun unlockMessagePhoto(coins: Int, eventKey: String, chatStatus: Int, authorId: String, msgId: Long?, model: ConsumeLogModel) {
        ApiProvider.unlockMsgImage(model.girlCountry, eventKey, chatStatus, authorId, msgId ?: 0L, model)
    }
}
