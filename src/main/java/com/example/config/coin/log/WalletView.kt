package com.example.config.coin.log

import com.example.config.model.CoinItem
import io.reactivex.disposables.CompositeDisposable

/** The coin record screen as its presenter sees it. */
interface WalletView {
    var presenter: WalletPresenter

    /** Requests are kept here and cancelled with the screen. */
    fun getmCompositeDisposable(): CompositeDisposable

    fun showRefresh()

    fun hideRefresh()

    /** The first page: the rows shown so far are replaced. */
    fun replaceList(data: List<CoinItem?>)

    /** A further page, added below. */
    fun updateList(data: List<CoinItem?>)

    fun showError()
}
