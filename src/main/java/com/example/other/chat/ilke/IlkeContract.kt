package com.example.other.chat.ilke

import com.example.config.model.Girl
import io.reactivex.disposables.CompositeDisposable

/** The "I like" screen: the girls the user follows. */
interface IlkeContract {

    /** The screen as IlkePresenterImpl fills it. */
    interface View {
        var presenter: IlkePresenter

        /** Requests are kept here and cancelled with the screen. */
        fun getmCompositeDisposable(): CompositeDisposable

        /** The first page: the rows shown so far are replaced. */
        fun replaceList(data: List<Girl>)

        /** A further page, added below. */
        fun updateList(data: List<Girl>)

        fun showError()

        /** The first page came back empty. */
        fun showNoData()

        /** A further page came back empty: there is nothing more to load. */
        fun showNoMoreData()

        fun hideLoadMore()

        fun hideRefresh()

        /** The load failed: the empty state shows when nothing is listed. */
        fun checkError()
    }
}
