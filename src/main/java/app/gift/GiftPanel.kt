package app.gift

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.config.ThreadUtil
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus

class GiftPanel(view: View) {
    private var view: View? = view
    private val hideTask: Runnable = Runnable {
        if (this.view != null) this.view!!.setVisibility(View.GONE)
    }

    /**
     * A null desc or giftId leaves the previous text or image in place.
     */
    fun show(desc: String?,  giftId: Int?, duration: Int?, sendClick: () -> Unit?) {
        if (desc != null) view?.let { it?.findViewById<TextView?>(R.id.desc_tv)?.text = desc }

        if (giftId != null)  view?.let { view!!.findViewById<ImageView?>(R.id.gift_iv)?.let {
            GiftImageLoader.findGiftById(giftId.toLong())?.let { model -> GiftImageLoader.loadGiftImage(model, it) }
        } }

        view?.let {
            view!!.findViewById<ImageView?>(R.id.send_iv)?.singleClick {
                sendClick()
            }
        }

        view?.let {
            it.visibility = View.VISIBLE
        }

        // Cancelling first restarts the countdown, so the panel hides duration seconds after the
        // latest call; duration 5 gives 5000 ms, null gives 10 s.
        ThreadUtil.cancelMainTask(hideTask)
        ThreadUtil.runOnMainThreadDelayed(hideTask, (duration ?: 10) * 1000L)
    }

    /**
     * The invite panel for the girl the user is with: its send button opens the gift panel of the screen that
     * listens on "OPEN_NEW_LUCKY_GIFT" (the call screen), where the gift is picked and sent to her.
     */
    fun showGiftInvite(authorType: String, desc: String, activity: Activity, girlId: String, entryChannel: String) {
        show(desc.ifEmpty { null }, null, null) { RxBus.get().post("OPEN_NEW_LUCKY_GIFT", girlId) }
    }

    fun dismiss() {
        if (view != null) view!!.setVisibility(View.GONE)

        // The pending hide is cancelled too, so it cannot cut short a later show().
        ThreadUtil.cancelMainTask(hideTask)
    }
}
