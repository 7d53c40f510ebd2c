package lover.heart.date.sweet.sweetdate.view.dialog

import com.example.config.ToastUtils
import com.example.config.model.GirlList
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Receives the fresh set of hot girls asked for by the dialog's refresh button and shows it in
 * place of the current one.
 */
class RefreshCallback(private val dialog: HotGirlsDialog) : Observer<GirlList> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: GirlList) {
        val girls = t.itemList ?: return
        dialog.girlData = girls
        dialog.mAdapter.data.clear()
        dialog.mAdapter.addData(girls)
    }

    override fun onError(e: Throwable) {
        ToastUtils.showToast("Refresh failed")
    }

    override fun onComplete() {}
}
