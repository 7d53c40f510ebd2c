/*
 * Runs the email login form: two text watchers check the account (as an email) and the password
 * (six or more characters) into flags, buttonStatus turns those flags into the button background
 * and isLoginBtn, and the login button sends a request only while isLoginBtn is set. The request
 * runs on the IO scheduler and its result is handled on the main thread; a response with code 0
 * stores the login state, user id and preferences, posts LOG_IN_SUCCESS and finishes the hosting
 * activity. Subscriptions are held in a CompositeDisposable that onDestroyView clears.
 */
package lover.heart.date.sweet.sweetdate.login

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import app.constants.PrefKeys
import app.analytics.UserSession
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.ViewClickUtils
import com.example.config.R
import com.example.config.AnalyticsEventLogger
import com.example.config.MmkvPreferences
import com.example.config.TextHelper
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.base.fragment.BaseLoginFragment
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommonResponseT
import com.example.config.model.LoginModel
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.databinding.FragmentLoginEmailBinding

/**
 * 用邮箱登录
 */
class EmailLoginFragment : BaseLoginFragment() {
    private var binding: FragmentLoginEmailBinding? = null
    private val disposables = CompositeDisposable()
    /**
     * True while the account text passes the email check; set only by the account watcher.
     */
    var isAccount = false
    /**
     * True while the password has at least six characters; set only by the password watcher.
     */
    var isPassword = false
    /**
     * Gate read by the login click handler, kept in step with the button background by
     * buttonStatus.
     */
    var isLoginBtn = false
    /**
     * True while the password is masked; the eye button flips it together with the transformation
     * method and icon.
     */
    var isHint = true

    /**
     * Enables the login button only when both flags are true; each watcher calls this only while
     * the other field is already valid, so a change in one field alone, with the other still
     * invalid, does not touch the button.
     */
    private fun buttonStatus() {
        if (isPassword && isAccount) {
            binding?.loginEmail?.setBackgroundResource(R.drawable.phone_button_bg)
            isLoginBtn = true
        } else {
            binding?.loginEmail?.setBackgroundResource(R.drawable.login_no_bg)
            isLoginBtn = false
        }
    }

    /**
     * Stores the returned udid as the user id, skipping null and skipping a value equal to the one
     * already stored, so the setter runs only on a change.
     */
    fun setUdid(udid: String?) {
        if (udid == null) return
        if (udid == ChannelInfo.getUserId()) return
        ChannelInfo.setUserId(udid)
    }

    override fun getLayoutResView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        binding = FragmentLoginEmailBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        // The sign up link navigates to the registration screen through the navigation graph
        // action.
        binding?.emailSignUp?.let {
            ViewClickUtils.onSingleClick(it) {
                //转到注册 ui
                Navigation.findNavController(it)
                    .navigate(lover.heart.date.sweet.sweetdate.R.id.action_email_login_to_sign_up)
            }
        }
        binding?.etAccountEmail?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val texts = s.toString()
                if (texts.contains(" ")) {
                    // 当包含空格，使用空格分割字符串
                    val arrs = s?.toString()?.split(" ")
                    val finalSb = StringBuffer()
                    arrs?.forEach {
                        finalSb.append(it)
                    }
                    binding?.etAccountEmail?.setText(finalSb.toString())
                    // Places the cursor at the position where the changed text began.
                    binding?.etAccountEmail?.setSelection(start)
                } else {
                    // The email hint stays visible only while the text fails the check.
                    isAccount = TextHelper.isValidEmail(s.toString())
                    if (isAccount) {
                        binding?.accountEmailHint?.visibility = View.INVISIBLE
                    } else {
                        binding?.accountEmailHint?.visibility = View.VISIBLE
                    }
                    if (isPassword) buttonStatus()
                }

            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding?.etPasswordEmail?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null, empty or under-six-character password is invalid, e.g. "abcde" gives
                // false and "abcdef" gives true.
                isPassword = !(s.isNullOrEmpty() || s.length < 6)
                if (isPassword) {
                    binding?.passwordEmailHint?.visibility = View.INVISIBLE
                } else {
                    binding?.passwordEmailHint?.visibility = View.VISIBLE
                }
                if (isAccount) buttonStatus()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        //设置密码是隐藏的
        binding?.etPasswordEmail?.transformationMethod =
            PasswordTransformationMethod.getInstance()
        // The eye button switches between plain and masked password text and swaps its icon to
        // match.
        binding?.passwordHints?.let {
            ViewClickUtils.onSingleClick(it) {
                if (isHint) {
                    //密码眼睛是隐藏的
                    binding?.etPasswordEmail?.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                    isHint = false
                    // After switching, the cursor is put at the end of the text; a null text gives
                    // position 0.
                    binding?.etPasswordEmail?.let {
                        it.setSelection(
                            it.text?.toString()?.length ?: 0
                        )
                    }
                    binding?.passwordHints?.setImageResource(R.drawable.ic_password_close)
                } else {
                    //密码眼睛是显示的
                    binding?.etPasswordEmail?.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                    isHint = true
                    binding?.etPasswordEmail?.let {
                        it.setSelection(
                            it.text?.toString()?.length ?: 0
                        )
                    }
                    binding?.passwordHints?.setImageResource(R.drawable.ic_password_show)
                }

            }
        }
        binding?.loginEmail?.let {
            ViewClickUtils.onSingleClick(it) {

                // Taps are ignored until both fields are valid.
                if (!isLoginBtn) return@onSingleClick
                // Sends the account and password as typed; the call runs on the IO scheduler and
                // results come back on the main thread so the toasts and view changes run there.
                val ob = ApiProvider.getApi()
                    .setLogin(
                        binding?.etAccountEmail?.text.toString(),
                        binding?.etPasswordEmail?.text.toString()
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                // Success needs a non-null response with code 0; any other response shows the
                // server message, and an error in the stream shows "Login failed".
                disposables.add(ob.subscribe({ response: CommonResponseT<LoginModel>? ->
                    if (response != null && response.code == 0) {
                        //提示登录成功
                        ToastUtils.showToast("Login success")
                        // The login flag and new udid are stored before the analytics, preference
                        // and config steps that read the user id.
                        CommonConfig.getInstance().setLoggedIn(true)
                        setUdid(response.data?.udid)
                        AnalyticsEventLogger.logLogin(UserSession.getUserId())
                        UiLogHandler.getInstance().reportIdentify()
                        MmkvPreferences.getDefault()
                            .putString(PrefKeys.AdKeysHolder.userIdKey(), UserSession.getUserId())
                        CommonConfig.getInstance().setUserId(UserSession.getUserId())
                        // Broadcasts the login to RxBus subscribers before the hosting activity is
                        // finished.
                        RxBus.get().post("LOG_IN_SUCCESS", "")
                        //销毁掉登录页面
                        activity?.finish()
                    } else {
                        ToastUtils.showToast("${response?.msg}")
                    }
                }, { ToastUtils.showToast("Login failed") }))
            }
        }
    }

    override fun onDestroyView() {
        // Clearing disposes pending login requests so their callbacks do not run after the view is
        // gone.
        disposables.clear()
        super.onDestroyView()
    }
}
