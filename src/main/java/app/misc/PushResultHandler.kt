/*
 * Reports push delivery events and user feedback to the backend through fire-and-forget RxJava
 * calls. The two push reports read a uniqueId query parameter from the push URI and send it with
 * the status "online" or "receive". Nothing is sent when the URI or the parameter is missing or
 * empty. Each request runs and delivers on the IO scheduler. The success and failure handlers take
 * no action, so the results and errors are discarded.
 */
package app.misc

import android.net.Uri
import app.network.ApiProvider
import com.example.config.model.CommonResponse
import io.reactivex.schedulers.Schedulers

object PushResultHandler {

    private val TAG = "XLog"// 推送结果处理器（在线/收到回执）

    fun reportOnline(uri: Uri?) {
        val uniqueId = uri?.getQueryParameter("uniqueId")
        // isNullOrEmpty also covers a null URI, because the safe call above yields null.
        if (!uniqueId.isNullOrEmpty()) {
            ApiProvider
                .getApi()
                .sendPushResult(uniqueId,"online")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(::onOnlineSuccess, ::onOnlineFailure)
        }
    }

    fun reportReceive(uri:Uri?) {
        val uniqueId = uri?.getQueryParameter("uniqueId")
        if (!uniqueId.isNullOrEmpty()) {
            ApiProvider
                .getApi()
                .sendPushResult(uniqueId,"receive")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(::onReceiveSuccess, ::onReceiveFailure)
        }
    }


    private fun onOnlineSuccess(response: CommonResponse) {
    }

    private fun onOnlineFailure(e: Throwable) {
    }


    private fun onReceiveSuccess(response: CommonResponse) {
    }

    private fun onReceiveFailure(e: Throwable) {
    }

    /**
     * Unlike the push reports, feedback is sent with no check. Only the text argument is set, and
     * the other three report parameters are null.
     */
    fun onFeedbackReceived(feedback: String) {
        ApiProvider
            .getApi()
            .report(null, feedback, null, null)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(::onFeedbackSuccess, ::onFeedbackFailure)
    }

    private fun onFeedbackSuccess(response: CommonResponse) {
    }

    private fun onFeedbackFailure(e: Throwable) {
    }
}
