package lover.heart.date.sweet.sweetdate.login

import android.os.CountDownTimer
import com.example.config.R
import kotlin.jvm.internal.Ref

/**
 * Counts down the wait before another e-mail code may be requested, showing the seconds left on
 * the send button. When it ends the button reads "Send" again and is enabled only while code
 * requests are left for today (codeCount, the count EmailSignUpFragment stores).
 */
class SendCodeTimer(
    private val codeCount: Ref.IntRef,
    private val fragment: EmailSignUpFragment,
    millis: Long
) : CountDownTimer(millis, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Rounded up, so a 60 s wait reads 60s, 59s … 1s.
        fragment.binding?.sendCode?.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        val sendCode = fragment.binding?.sendCode ?: return
        sendCode.text = sendCode.context.getString(R.string.send_str)
        if (codeCount.element > 0) {
            sendCode.setBackgroundResource(R.drawable.login_code_btn_bg)
            sendCode.isClickable = true
        }
    }
}
