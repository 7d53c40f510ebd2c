/*
 * Counts down a call offer once a second and shows the remaining time on the fragment's call
 * button. At zero it hides the free icon and switches the button to the text without a countdown.
 */
package lover.heart.date.sweet.sweetdate.spin

import android.os.CountDownTimer
import android.view.View
import com.example.config.R
import com.example.config.TimeUtils

internal class CallCountdownTimer(millisInFuture: Long, private val fragment: SpinFragmentNew) :
    CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        fragment.callBtn?.text = fragment.getString(
            R.string.call_her_with_countdown,
            TimeUtils.formatClockUtc(millisUntilFinished)
        )
    }

    override fun onFinish() {
        fragment.binding?.freeIcon?.visibility = View.GONE
        fragment.callBtn?.text = fragment.getString(R.string.call_her_without_countdown)
    }
}
