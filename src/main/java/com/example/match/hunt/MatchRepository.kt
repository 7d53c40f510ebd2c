/*
 * Fetches the match list from ApiProvider, copies its next-free time and empty-list text into
 * CommonConfig, keeps the latest items, and passes the result to a RepositoryCallback.
 */
package com.example.match.hunt

import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.model.GirlList
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class MatchRepository {
    companion object {
        private var instance: MatchRepository? = null

        /**
         * Each call makes a new repository and replaces the stored instance. The new repository's
         * subscriptions are added to the given disposables, or go untracked when it is null.
         */
        fun create(disposables: CompositeDisposable?): MatchRepository {
            val repo = MatchRepository()
            instance = repo
            repo.disposables = disposables
            return repo
        }
    }

    var disposables: CompositeDisposable? = null
    val items: ArrayList<Any> = ArrayList()

    interface RepositoryCallback {
        fun onSuccess(data: GirlList?)
        fun onError2()
        fun onComplete()
    }

    fun loadGirlList(callback: RepositoryCallback) {
        ApiProvider.getMatchList(0, object : Observer<GirlList> {
            override fun onSubscribe(disposable: Disposable) {
                disposables?.add(disposable)
            }

            override fun onNext(data: GirlList) {
                // The callback's onComplete fires before the data is processed and before
                // onSuccess, so a caller that clears its loading flag there has done so by the
                // time onSuccess runs. A null nextFreeTime is stored as 0.
                callback.onComplete()
                val config = CommonConfig.getInstance()
                config.setNextFreeTime(data.nextFreeTime ?: 0)
                config.setEmptyListDesc(data.emptyListDesc)

                // A null item list leaves the previous items in place, but onSuccess still
                // receives the response.
                data.itemList?.let {
                    // Every load is page 0, so items is replaced rather than appended to.
                    items.clear()
                    items.addAll(ArrayList(it))
                }
                callback.onSuccess(data)
            }

            override fun onError(e: Throwable) {
                callback.onError2()
            }

            override fun onComplete() {}
        })
    }
}
