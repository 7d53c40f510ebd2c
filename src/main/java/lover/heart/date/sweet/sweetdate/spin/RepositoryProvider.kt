package lover.heart.date.sweet.sweetdate.spin

import app.network.ApiProvider
import com.example.config.model.GirlList
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Where the spin pages get the girls for the wheel: a fresh set of hot girls from the backend.
 */
class RepositoryProvider private constructor() {

    interface SpinDataCallback {
        fun onSuccess(data: GirlList)

        /** The request failed, e.g. with no network. */
        fun onError() {}
    }

    /**
     * Asks for a fresh set of hot girls; [callback] hears of the list that came back, or of the
     * failure. A failed request leaves the wheel as it was.
     */
    fun fetchGirlList(callback: SpinDataCallback) {
        ApiProvider.refreshHotGirls(object : Observer<GirlList> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: GirlList) {
                callback.onSuccess(t)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                callback.onError()
            }

            override fun onComplete() {}
        })
    }

    companion object {
        private val shared by lazy { RepositoryProvider() }

        @JvmStatic
        fun getInstance(): RepositoryProvider = shared
    }
}
