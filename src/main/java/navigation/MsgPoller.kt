package navigation

import android.os.Handler
import android.os.Looper
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.model.NewMessagesModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * While the app is in the foreground, asks the server for the message feed every pullMsgInterval
 * seconds of the config (10 until it is loaded) and hands what comes back (new messages, likes, the
 * girl calling) to the live-room bridge.
 */
object MsgPoller {
    private val handler = Handler(Looper.getMainLooper())
    private var request: Disposable? = null

    private val poll = object : Runnable {
        override fun run() {
            pull()
            handler.postDelayed(this, intervalSec() * 1000L)
        }
    }

    private fun intervalSec(): Long =
        CommonConfig.getInstance().configData?.pullMsgInterval?.toLongOrNull()?.takeIf { it > 0 } ?: 10L

    @JvmStatic
    fun start() {
        handler.removeCallbacks(poll)
        handler.postDelayed(poll, intervalSec() * 1000L)
    }

    @JvmStatic
    fun stop() {
        handler.removeCallbacks(poll)
        request?.dispose()
    }

    private fun pull() {
        val bridge = GirlInfoSaver.liveRoomBridge ?: return
        request?.dispose()
        request = ApiProvider.getApi().getMsgList(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ msgList ->
                val model = NewMessagesModel()
                model.newMsgList = ArrayList(msgList.itemList.orEmpty().filter { it.unread > 0 })
                model.likeMeList = msgList.likeMeList.orEmpty()
                model.videoCallGirl = msgList.videoCallGirl
                model.unread = msgList.unread
                bridge.onNewMessages(model)
            }, { it.printStackTrace() })
    }
}
