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
    }

    /**
     * Asks for a fresh set of hot girls; [callback] hears only of a list that came back. A failed
     * request leaves the wheel as it was.
     */
    fun fetchGirlList(callback: SpinDataCallback) {
        ApiProvider.refreshHotGirls(object : Observer<GirlList> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: GirlList) {
                callback.onSuccess(t)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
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
