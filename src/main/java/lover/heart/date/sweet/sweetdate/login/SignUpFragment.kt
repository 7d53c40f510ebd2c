/*
 * Runs a phone sign-up form. The account field is prefilled with a dial code for the stored
 * country, and a text watcher keeps a leading '+'. The next button checks the phone and both
 * passwords, then calls ApiProvider.login; a zero result code saves the phone and shows
 * LoginSkipDialog, and any other result toasts the server's desc. An RxBus event tagged
 * NAVIGATE_TO_LOGIN_INFO moves the nav graph to the login info screen, and onDestroy releases
 * ApiProvider. Every step reads the binding, so initView depends on getLayoutResView having run
 * first.
 */
package lover.heart.date.sweet.sweetdate.login

import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import app.constants.PrefKeys
import app.network.ApiProvider
import app.network.CallbackSingleObserver
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.KeyboardHelper
import com.example.config.MmkvPreferences
import com.example.config.PhoneNumberValidator
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.base.fragment.BaseLoginFragment
import com.example.config.model.LoginModel
import com.example.config.singleClick
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import java.util.TreeSet
import lover.heart.date.sweet.sweetdate.R as AppR
import lover.heart.date.sweet.sweetdate.databinding.FragmentSignUpLayoutBinding

@StabilityInferred(parameters = 0)
class SignUpFragment : BaseLoginFragment() {
    private var binding: FragmentSignUpLayoutBinding? = null

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = FragmentSignUpLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.let {
            it.next?.let { view ->
                view.singleClick {
                    val phone = binding?.etAccount?.text.toString().trim()
                    val password = binding?.etPassword?.text.toString().trim()
                    val confirmPassword = binding?.etConfirmPassword?.text.toString().trim()

                    // Checks run in order: empty, length, match, phone format. The first one that
                    // fails shows its toast and ends the click.
                    if (phone.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
                        ToastUtils.showToast("Please fill in the phone and password")
                        return@singleClick
                    }
                    // Length is counted after trim, so " 12345 " counts as 5 and is rejected.
                    if (password.length < 6 || confirmPassword.length < 6) {
                        ToastUtils.showToast("Password needs at least six digits")
                        return@singleClick
                    }
                    if (password != confirmPassword) {
                        ToastUtils.showToast("The two passwords entered are inconsistent")
                        return@singleClick
                    }
                    // The field text, including the '+' and dial code kept by the watcher, goes to
                    // the validator along with the account's current country code.
                    val isValidPhone = PhoneNumberValidator.isValidPhoneNumber(phone, CommonConfig.AccountManager.getInstance().getCountryCode())
                    if (!isValidPhone) {
                        ToastUtils.showToast("The phone number format is incorrect, please check and enter")
                        return@singleClick
                    }
                    // The area code comes from preferences, with an empty default when no value is
                    // stored, and is sent to login separately from the phone text.
                    val areaCode = MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.getAreaCodeKey(), "").toString()
                    val callbackObserver = CallbackSingleObserver()
                    callbackObserver.setOnSuccess { result ->
                        val model = result as LoginModel?
                        if (model?.code?.takeIf { it == 0 } != null) {
                            MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getAccountKey(), phone)
                            Navigation.findNavController(view)
                            // The dialog is shown on whichever activity AppContextHolder reports
                            // as current; when it returns null, nothing is shown.
                            val appCompatActivity: FragmentActivity? = AppContextHolder.getCurrentAppCompatActivity()
                            appCompatActivity?.let {
                                LoginSkipDialog.newInstance().show(it.supportFragmentManager, "LoginSkipDialog")
                            }
                        } else {
                            ToastUtils.showToast(model?.desc.toString())
                        }
                    }
                    // The success handler set above receives this call's result.
                    ApiProvider.login(phone, password, areaCode, false, callbackObserver)
                }

            }
        }

        // The dial-code lookup below uses this uppercased form, so "us" is looked up as "US".
        val countryCode = CommonConfig.AccountManager.getInstance().getCountryCode().uppercase()
        // Limits typed keys to the ten digits; the '+' prefix comes from the setText calls in this
        // method.
        binding?.etAccount?.keyListener = DigitsKeyListener.getInstance("1234567890")
        // The suggestion list is built from the country code values, deduplicated and sorted by
        // the TreeSet and then copied into a list.
        val adapter = ArrayAdapter(
            AppContextHolder.appContext, // 当前上下文
            R.layout.item_whatsapp_country_code, // 自定义布局文件
            ArrayList(TreeSet(CommonConfig.AccountManager.getInstance().getCountryCodes().values))
        )
        binding?.let {
            it.etAccount?.setAdapter(adapter)
        }
        binding?.let {
            it.etAccount?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Runs after every change, including the setText calls made here and further down
                // in initView.
                override fun afterTextChanged(editable: Editable?) {
                    editable?.let {
                        // The tip hides once the text is longer than four characters: "+8613"
                        // (five characters) hides it, while "+861" shows it.
                        if (it.length > 4) {
                            binding?.phoneNumberTips?.visibility = View.GONE
                        } else {
                            binding?.phoneNumberTips?.visibility = View.VISIBLE
                        }
                    }

                    val s = editable.toString()
                    // Blank text becomes just "+", with the cursor placed after it. The setText
                    // call re-enters this watcher, which now finds a '+' and changes nothing.
                    if (s.isBlank()) {
                        binding?.let {
                            it.etAccount?.setText("+")
                        }
                        binding?.let {
                            it.etAccount?.setSelection(1)
                        }
                    } else if (!editable!!.contains("+")) {
                        binding?.let {
                            it.etAccount?.setText("+$editable")
                        }
                        binding?.let {
                            it.etAccount?.setSelection(it.etAccount?.text?.length ?: 0)
                        }
                    }
                }

            })
        }
        // Runs after the watcher is attached, so the watcher also sees this prefill. An unknown
        // country leaves only "+" with the cursor after it.
        if (CommonConfig.AccountManager.getInstance().getDialCodeMap().containsKey(countryCode)) {
            binding?.let {
                it.etAccount?.setText(CommonConfig.AccountManager.getInstance().getDialCodeMap().get(countryCode))
            }
            binding?.let {
                it.etAccount?.setSelection(binding!!.etAccount?.text?.length ?: 0)
            }
        } else {
            binding?.let {
                it.etAccount?.setText("+")
            }
            binding?.let {
                it.etAccount?.setSelection(1)
            }
        }
        binding?.let {
            // Send, Done or an Enter key-down hides the keyboard. Returning false leaves the event
            // unconsumed, so default handling still runs.
            it.etAccount?.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && KeyEvent.ACTION_DOWN == event.action)) {
                    KeyboardHelper.hideKeyboard(binding!!.etAccount!!)
                }
                false
            }
        }

    }

    /**
     * RxBus calls this on the main thread when an event with this tag is posted. The string
     * payload is ignored, and the next button is used only to find the NavController, so nothing
     * happens when the binding is null.
     */
    @Subscribe(tags = [Tag("NAVIGATE_TO_LOGIN_INFO")], thread = EventThread.MAIN_THREAD)
    fun navigationToLogininfo(msg: String) {
        binding?.let {
            it.next?.let { view ->
                Navigation.findNavController(view).navigate(AppR.id.action_sign_up_to_login_info)
            }
        }
    }

    /**
     * ApiProvider is released after the base teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        ApiProvider.release()
    }
}
