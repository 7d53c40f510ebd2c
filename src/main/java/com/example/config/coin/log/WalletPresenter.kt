package com.example.config.coin.log

/** Loads the coin records page by page. */
interface WalletPresenter {
    /** Loads the first page again. */
    fun loadData()

    /** Loads the page after the rows already shown. */
    fun loadMore()
}
