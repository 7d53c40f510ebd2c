/*
 * Routes an RxJava Single's result to a success lambda that setOnSuccess must install first; each
 * subscription's Disposable joins the optional CompositeDisposable so its owner can cancel it, and
 * errors show a toast of their message.
 */
package app.network

import com.example.config.ToastUtils
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class CallbackSingleObserver(
    private val compositeDisposable: CompositeDisposable? = null
) : SingleObserver<Any> {

    /**
     * Because this is lateinit, a success that arrives before setOnSuccess throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onSuccess: (Any) -> Unit
    private var errorCallback: ((Throwable) -> Unit)? = null

    fun setOnSuccess(onSuccess: (Any) -> Unit) {
        this.onSuccess = onSuccess
    }

    override fun onError(e: Throwable) {
        ToastUtils.showToast(e.message.toString())
        errorCallback?.invoke(e)
    }

    override fun onSubscribe(d: Disposable) {
        compositeDisposable?.add(d)
    }

    override fun onSuccess(t: Any) {
        onSuccess.invoke(t)
    }
}
