/*
 * Shows the spin cooldown in parentheses on the fragment's spin button each second. When the time
 * runs out, it has the presenter load the girl list again.
 */
package lover.heart.date.sweet.sweetdate.spin

import android.os.CountDownTimer
import com.example.config.TimeUtils

internal class SpinCountdownTimer(millisInFuture: Long, private val fragment: SpinFragmentNew) :
    CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        fragment.spinBtnCountdown?.text =
            "(${TimeUtils.formatClockUtc(millisUntilFinished)})"
    }

    override fun onFinish() {
        fragment.presenter.loadGirlList()
    }
}
