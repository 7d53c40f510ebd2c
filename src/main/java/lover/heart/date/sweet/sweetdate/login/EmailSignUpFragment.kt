/*
 * Runs an email sign-up screen with three steps: request a verification code, verify it, then
 * register with email and password. Three text watchers keep isAccount, isPassword and isCode
 * current, and buttonStatus combines them into isLogUpBtn, which decides whether the next button
 * does anything. Code requests are limited per day by a remaining count and a timestamp kept in
 * MmkvPreferences. A countdown starts after each successful request. A successful registration
 * saves the session, posts "LOG_IN_SUCCESS" on RxBus and finishes the host activity.
 */
package lover.heart.date.sweet.sweetdate.login

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.constants.AuthActions
import app.constants.PrefKeys
import app.analytics.UserSession
import app.network.ApiProvider
import com.example.config.AnalyticsEventLogger
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.TextHelper
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.base.fragment.BaseLoginFragment
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.LoginModel
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import lover.heart.date.sweet.sweetdate.databinding.FragmentSignupEmailBinding

class EmailSignUpFragment : BaseLoginFragment() {

    /**
     * Set in getLayoutResView and null before then, so every view access goes through safe calls.
     */
    var binding: FragmentSignupEmailBinding? = null
    /**
     * Validity flags written by the text watchers. isLogUpBtn is written only by buttonStatus.
     */
    var isAccount = false
    var isPassword = false
    var isCode = false
    var isLogUpBtn = false
    /**
     * Countdown length in seconds: 60 becomes a label of "60s" and a 60 * 1000 = 60000 ms timer.
     */
    var sendCodeTime = 60
    var sendCodeCountDownTime = 60
    /**
     * Daily number of code requests. It is the default when no count is stored and the value
     * written back when a new day starts.
     */
    var CODE_NUMBER = 5
    /**
     * Cancelled before a new timer replaces it and again in onDestroy.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * True while the password is masked.
     */
    var isHint = true

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = FragmentSignupEmailBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        // The number of code requests left is reset once a new day starts
        val applicationCurrentTime = MmkvPreferences.getDefault().getLong(PrefKeys.codeTimeKey, 0)
        // The stored timestamp defaults to 0 when no code has ever been sent. If it falls on today
        // and the remaining count is 0 or less, the send button is disabled only here, when the
        // view is built.
        if (TimeUtils.isSameDay(applicationCurrentTime, System.currentTimeMillis(), TimeZone.getDefault())) {
            val i = MmkvPreferences.getDefault().getInt(PrefKeys.codeCountKey, CODE_NUMBER)
            if (i <= 0) {
                binding?.sendCode?.setBackgroundResource(R.drawable.login_code_btn_no_bg)
                binding?.sendCode?.isClickable = false
            }
        } else {
            // Only the count is reset; the timestamp is updated by the next successful send.
            MmkvPreferences.getDefault().putInt(PrefKeys.codeCountKey, CODE_NUMBER)
        }

        binding?.accountEmailUp?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Spaces are stripped from the email as it is typed
                if (s.toString().contains(" ")) {
                    val strArray = s?.toString()?.split(" ")
                    val sBuffer = StringBuffer()
                    for (i in 0 until strArray!!.size) {
                        sBuffer.append(strArray[i])
                    }
                    binding?.accountEmailUp?.setText(sBuffer.toString())
                    // Puts the cursor at the position where the edit happened.
                    binding?.accountEmailUp?.setSelection(start)
                } else {
                    isAccount = TextHelper.isValidEmail(s.toString())
                    if (isAccount) {
                        binding?.accountEmailHint?.visibility = View.INVISIBLE
                    } else {
                        binding?.accountEmailHint?.visibility = View.VISIBLE
                    }
                    // buttonStatus runs only when the other two flags are true. It then
                    // re-evaluates all three, so the next button is enabled or disabled as this
                    // field changes.
                    if (isPassword && isCode) {
                        buttonStatus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        binding?.passwordEmailUp?.transformationMethod = PasswordTransformationMethod.getInstance()

        binding?.passwordHint?.singleClick {
            if (isHint) {
                binding?.passwordEmailUp?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                isHint = false
                // Moves the cursor back to the end of the text after the transformation method
                // changes.
                binding?.passwordEmailUp?.setSelection(binding?.passwordEmailUp?.text.toString().length)
                binding?.passwordHint?.setImageResource(R.drawable.ic_password_close)
            } else {
                binding?.passwordEmailUp?.transformationMethod = PasswordTransformationMethod.getInstance()
                isHint = true
                binding?.passwordEmailUp?.setSelection(binding?.passwordEmailUp?.text.toString().length)
                binding?.passwordHint?.setImageResource(R.drawable.ic_password_show)
            }
        }

        binding?.passwordEmailUp?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Needs at least 6 characters, so "12345" fails and "123456" passes.
                isPassword = s != null && !s.isEmpty() && s.length >= 6
                if (isPassword) {
                    binding?.passwordEmailHint?.visibility = View.INVISIBLE
                } else {
                    binding?.passwordEmailHint?.visibility = View.VISIBLE
                }
                if (isAccount && isCode) {
                    buttonStatus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        binding?.etCode?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-empty code counts as valid; its length is not checked.
                isCode = !(s == null || s.isEmpty())
                if (isAccount && isPassword) {
                    buttonStatus()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })

        // Sending needs a valid email. The button is disabled before the request to block repeat
        // taps. It is enabled again on a non-zero response code or a request error, and after
        // success it stays disabled while the timer runs.
        binding?.sendCode?.singleClick {
            if (!isAccount) {
                ToastUtils.showToast("Please enter a valid email")
                return@singleClick
            }
            binding?.sendCode?.setBackgroundResource(R.drawable.login_code_btn_no_bg)
            binding?.sendCode?.isClickable = false

            ApiProvider.getApi().getRequestCode(
                binding?.accountEmailUp?.text.toString(),
                AuthActions.signup
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    if (data != null && data.code == 0) {
                        // The remaining count is read, lowered by one and saved with the current
                        // time, so a stored 5 becomes 4. The same IntRef is then handed to
                        // SendCodeTimer.
                        val i = Ref.IntRef()
                        i.element = MmkvPreferences.getDefault().getInt(PrefKeys.codeCountKey, CODE_NUMBER)
                        i.element = i.element - 1
                        MmkvPreferences.getDefault().putLong(PrefKeys.codeTimeKey, System.currentTimeMillis())
                        MmkvPreferences.getDefault().putInt(PrefKeys.codeCountKey, i.element)
                        // Shows the full countdown label at once, before the timer's first tick.
                        binding?.sendCode?.text = "$sendCodeTime" + "s"
                        countDownTimer?.cancel()
                        countDownTimer = SendCodeTimer(i, this, sendCodeTime * 1000L)
                        countDownTimer?.start()
                    } else {
                        ToastUtils.showToast(data.msg.toString())
                        binding?.sendCode?.setBackgroundResource(R.drawable.login_code_btn_bg)
                        binding?.sendCode?.isClickable = true
                    }
                }, {
                    binding?.sendCode?.setBackgroundResource(R.drawable.login_code_btn_bg)
                    binding?.sendCode?.isClickable = true
                })

        }

        // Does nothing until buttonStatus has set isLogUpBtn. The code is checked on the server
        // before any registration is attempted.
        binding?.next?.singleClick {
            if (!isLogUpBtn) return@singleClick
            ApiProvider.getApi().getVerifyCode(
                binding?.accountEmailUp?.text.toString(),
                binding?.etCode?.text.toString(),
                AuthActions.signup
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    if (data != null && data.code == 0) {
                        // Registration starts only after the server accepts the code with code 0.
                        initRegister()
                    }else{
                        ToastUtils.showToast(data.msg.toString())
                    }
                }, {
                    ToastUtils.showToast("Network error, please try again")
                })
        }
    }

    /**
     * Shows the enabled background and allows the next step only when all three flags hold;
     * otherwise it resets both.
     */
    private fun buttonStatus() {
        if (isPassword && isAccount && isCode) {
            binding?.next?.setBackgroundResource(R.drawable.phone_button_bg)
            isLogUpBtn = true
        } else {
            binding?.next?.setBackgroundResource(R.drawable.login_no_bg)
            isLogUpBtn = false
        }
    }

    /**
     * Sends the current email and password. On code 0 it marks the user logged in, stores the udid
     * and user id, notifies listeners and closes the activity. Any other code shows the server
     * message.
     */
    private fun initRegister() {
        ApiProvider.getApi().setRegister(
            binding?.accountEmailUp?.text.toString(),
            binding?.passwordEmailUp?.text.toString()
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code == 0) {
                    // Records both a sign-up and a login event for the id returned by UserSession.
                    AnalyticsEventLogger.logSignUp(UserSession.getUserId())
                    AnalyticsEventLogger.logLogin(UserSession.getUserId())
                    ToastUtils.showToast("Login success")
                    CommonConfig.getInstance().setLoggedIn(true)
                    // The response data is cast to a nullable LoginModel, so a null model passes a
                    // null udid, which setUdid ignores.
                    val model = response.data as LoginModel?
                    setUdid(model?.udid)
                    UiLogHandler.getInstance().reportIdentify()
                    // The token stored in CommonConfig is the user id from UserSession.
                    CommonConfig.getInstance().setToken(UserSession.getUserId())
                    MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.userIdKey(), UserSession.getUserId())
                    // Other RxBus subscribers learn of the login through this tag; the payload is
                    // an empty string.
                    RxBus.get().post("LOG_IN_SUCCESS", "")
                    activity?.finish()
                } else {
                    ToastUtils.showToast(response.msg.toString())
                }
            }) {
                ToastUtils.showToast("Network error, please try again")
            }
    }

    override fun onDestroy() {
        // Stops the countdown so it cannot keep running after the fragment is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * A null udid, or one equal to the stored id, leaves ChannelInfo unchanged.
     */
    fun setUdid(udid: String?) {
        if (udid != null && udid != ChannelInfo.getUserId()) {
            ChannelInfo.setUserId(udid)
        }
    }
}
