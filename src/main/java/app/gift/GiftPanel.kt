package app.gift

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.config.ThreadUtil
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.singleClick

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

    fun dismiss() {
        if (view != null) view!!.setVisibility(View.GONE)

        // The pending hide is cancelled too, so it cannot cut short a later show().
        ThreadUtil.cancelMainTask(hideTask)
    }
}
