package com.example.other.author

import com.example.config.model.ChatItem
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.Girl
import com.example.config.model.MomentsModelList
import com.example.config.model.Video
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import io.reactivex.disposables.CompositeDisposable

/**
 * An author's page (AuthorFragment, NewAuthorFragment), driven by an AuthorPresenter.
 */
interface AuthorView {
    var presenter: AuthorPresenter

    /** Requests made for this page, dropped with it. */
    fun getmCompositeDisposable(): CompositeDisposable

    /** The presenter's girl was loaded or replaced. */
    fun updateAuthorInfo()

    /** The girl was reloaded for the spin entry. */
    fun updateSpinInfo()

    fun updateAuthorWhatsapp(girl: Girl)

    fun updateWhatsapp(response: WhatsAppResponse)

    fun showMoment(list: ArrayList<MomentsModelList>?)

    fun showFansContents(list: List<Girl.FansContentBean>?)

    fun showVideos(videos: ArrayList<Video>)

    fun showRecommend(list: ArrayList<Girl>?, count: Int)

    fun cpOutfitConfig(it: CpOutfitConfigBean?)

    /** Loading the author failed. */
    fun showError()

    fun hideLoading()

    fun hideLike()

    fun showLikeResult(message: String)

    /** The girl was unlocked; locked items open up. */
    fun unlockView(girl: Girl)

    fun navigatePlayVideo(video: Video, position: Int)

    fun insertMsg(msg: ChatItem, isSend: Boolean)

    fun showSendGiftSuccess(gift: GiftModel)

    /** Offers coins or VIP when the balance does not cover what was asked. */
    fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean, isInit: Boolean)
}
