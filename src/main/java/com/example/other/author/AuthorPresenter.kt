package com.example.other.author

import com.example.config.model.AllCardList
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.CpNicknameBean

/**
 * What an author's page asks of its presenter (AuthorPresenterImpl): the girl and her feed,
 * unlocking her, following her, gifts and the page's reports.
 */
interface AuthorPresenter {
    fun getGirl(): Girl?

    fun setGirl(girl: Girl?)

    /** The girl shown; the pages read her under several names. */
    fun currentGirl(): Girl? = getGirl()

    fun getCurrentGirl(): Girl? = getGirl()

    fun getAuthorInfo(): Girl? = getGirl()

    fun authorGirl(): Girl? = getGirl()

    fun girl(): Girl? = getGirl()

    /** The id the girl is addressed by: her udid, else her author id. */
    val girlId: String?
        get() = getGirl()?.let { if (it.udid.isNullOrBlank()) it.authorId else it.udid }

    fun loadGirlInfo(girlUdid: String, viewType: Int)

    fun loadAuthorDetail(authorId: String, videoId: String)

    /** How many items of a locked profile stay free. */
    fun getOpenMomentsNum(): Int?

    fun getUnlockPrice(): Int? = getOpenMomentsNum()

    fun unlockNum(): Int? = getOpenMomentsNum()

    fun getVideoLimit(): Int? = getOpenMomentsNum()

    fun getAuthorAdapterValue(): Int? = getOpenMomentsNum()

    fun getCurrentPosition(): Int? = getOpenMomentsNum()

    fun getSelectedIndex(): Int? = getOpenMomentsNum()

    fun getCpNickname(): CpNicknameBean?

    fun cpNicknameBean(): CpNicknameBean? = getCpNickname()

    /** The video-call cards the user holds for this girl. */
    fun getAvailableCardList(): ArrayList<AllCardList>?

    fun allCards(): ArrayList<AllCardList>? = getAvailableCardList()

    fun cardList(): ArrayList<AllCardList>? = getAvailableCardList()

    fun getCardList(): ArrayList<AllCardList>? = getAvailableCardList()

    fun hasEnoughCoinsForNickname(): Boolean

    fun inviteCoupleNickname(outfitId: Int, authorId: String, expireTime: Long, girlAwardGems: Int)

    fun sendCpNicknameMsg(outfitId: Int, authorId: String, expireTime: Long, girlAwardGems: Int) =
        inviteCoupleNickname(outfitId, authorId, expireTime, girlAwardGems)

    fun unlockGirl(authorId: String)

    /** Spends the unlock price and opens the girl's locked items. */
    fun unlockAuthor(authorId: String)

    fun unlock(authorId: String) = unlockAuthor(authorId)

    fun unlockVideo(authorId: String) = unlockAuthor(authorId)

    fun unlockWithCoins(authorId: String) = unlockAuthor(authorId)

    /** Whether the balance covers the unlock price. */
    fun canUnlock(): Boolean

    fun canUnlockWithCoins(): Boolean = canUnlock()

    /** Opens the girl's moments. */
    fun unlockMoments(authorId: String)

    fun getWhatsapp(authorId: String)

    fun playVideo(video: Video, position: Int)

    fun openVideo(video: Video, position: Int) = playVideo(video, position)

    fun sendGift(authorId: String, authorType: String, gift: GiftModel)

    /**
     * Follows or unfollows the girl from her page; returns the new state, or null when nothing
     * changed.
     */
    fun handleFavoriteClicked(didLike: Boolean): Boolean?

    fun handleFavoriteClickedV2(didLike: Boolean): Boolean? = handleFavoriteClicked(didLike)

    /** Tells the server what the user did on the page (liked, or stayed [stayMillis]). */
    fun postStatus(liked: Boolean, stayMillis: Long, source: String, extra: String)

    /** Reports that the user has read the page for a while. */
    fun sensorProfileDepth10s(authorId: String?, pageUrl: String?, action: String, girl: Girl?, entrance: String)

    fun release()
}

/** The girl of an author page's presenter, read and written as a property. */
var AuthorPresenter.girl: Girl?
    get() = getGirl()
    set(value) = setGirl(value)
