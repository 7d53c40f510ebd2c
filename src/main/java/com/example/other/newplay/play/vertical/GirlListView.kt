package com.example.other.newplay.play.vertical

import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import io.reactivex.disposables.CompositeDisposable

/**
 * The vertical list of hot girls (PlayVerticalFragment), driven by a GiftSendContract.
 */
interface GirlListView {
    var presenter: GiftSendContract

    /** Requests made for this view, dropped with it. */
    fun getmCompositeDisposable(): CompositeDisposable?

    /** The first page: the list is replaced. */
    fun replaceList(data: List<Girl?>)

    /** A further page: it is appended. */
    fun updateList(data: List<Girl?>)

    fun showSendGiftSuccess(gift: GiftModel)

    /** Called when a page fails to load. */
    fun checkError()
}
