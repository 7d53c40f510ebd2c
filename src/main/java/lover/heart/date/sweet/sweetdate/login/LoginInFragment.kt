/*
 * Login screen for phone and password: the view binding is inflated first, then initView wires the
 * buttons and the account field. The login button checks the input locally before calling
 * ApiProvider.login. On success it stores the account and udid, then either clears the token and
 * shows a restart dialog or finishes the activity. A text watcher keeps the account field starting
 * with "+". The field is seeded from the configured country and offers sorted country codes as
 * suggestions.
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
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.navigation.Navigation
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.KeyboardHelper
import com.example.config.MmkvPreferences
import com.example.config.PhoneNumberValidator
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.base.fragment.BaseLoginFragment
import com.example.config.model.LoginModel
import com.example.config.singleClick
import app.constants.PrefKeys
import java.util.TreeSet
import lover.heart.date.sweet.sweetdate.databinding.FragmentLoginInLayoutBinding
import app.network.ApiProvider
import app.network.CallbackSingleObserver

class LoginInFragment : BaseLoginFragment() {
    /**
     * Set in getLayoutResView and read by initView, so getLayoutResView must run first; the
     * non-null assertions below depend on it.
     */
    private var binding: FragmentLoginInLayoutBinding? = null


    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val binding = FragmentLoginInLayoutBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding?.root
    }

    override fun initView() {
        // The keyboard is hidden before navigating so it does not stay open over the sign-up
        // screen.
        binding?.signUp?.singleClick {
            val findNavController = Navigation.findNavController(it)
            KeyboardHelper.hideKeyboard(binding!!.etAccount)
            findNavController.navigate(lover.heart.date.sweet.sweetdate.R.id.action_login_to_sign_up)
        }
        binding?.login?.singleClick {
            // The text includes the leading "+" kept by the watcher, so "+12345678" already counts
            // as nine characters in the length check below.
            val account = binding?.etAccount?.text.toString().trim()
            val password = binding?.etPassword?.text.toString().trim()
            // Checks run in order, and only the first failure is shown: empty fields, phone
            // length, password length, then format against the configured country code.
            if (account.isEmpty() || password.isEmpty()) {
                ToastUtils.showToast("Please fill in the phone and password")
                return@singleClick
            }
            if (account.length < 9) {
                ToastUtils.showToast("Phone number needs at least nine digits")
                return@singleClick
            }
            if (password.length < 6) {
                ToastUtils.showToast("Password needs at least six digits")
                return@singleClick
            }
            if (!PhoneNumberValidator.isValidPhoneNumber(
                    account,
                    CommonConfig.getInstance().getCountryCode()
                )
            ) {
                ToastUtils.showToast("The phone number format is incorrect, please check and enter")
                return@singleClick
            }
            // The stored value under the country key, or "" if none is stored, is sent as the
            // login's code argument.
            val code =
                MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.getCountryKey(), "")
            // The fourth argument is passed as true; its meaning is inside ApiProvider.login.
            ApiProvider.login(
                account, password, code.toString(), true, CallbackSingleObserver().apply {
                    setOnSuccess { result ->
                        val model = result as LoginModel
                        val code = model.code
                        // A missing or non-zero result code shows the server's desc and stops,
                        // with nothing stored.
                        if (code == null || code != 0) {
                            ToastUtils.showToast(model.desc.toString())
                            return@setOnSuccess
                        }
                        // Without a udid the callback ends silently, and neither the account nor
                        // the udid is saved.
                        val udid = model.udid ?: return@setOnSuccess
                        MmkvPreferences.getDefault()
                            .putString(PrefKeys.AdKeysHolder.getAccountKey(), account)
                        PrefKeys.saveString(PrefKeys.EnvKeys.getUdidKey(), udid)
                        // A different account logged in: clear the token and ask for a restart
                        if (udid != ChannelInfo.instance.getUserId()) {
                            MmkvPreferences.getDefault()
                                .putString(PrefKeys.AdKeysHolder.getTokenKey(), "")
                            val appCompatActivity =
                                AppManager.getCurrentAppCompatActivity()
                            // If no current activity is found, the token is still cleared but no
                            // dialog appears.
                            if (null != appCompatActivity) {
                                ReStartDialog().show(
                                    appCompatActivity.supportFragmentManager, "ReStartDialog"
                                )
                            }
                        } else {
                            // Same user as before: show the server message and close the hosting
                            // activity.
                            ToastUtils.showToast(model.desc.toString())
                            getActivity()?.finish()
                        }

                    }
                })
        }

        val providerConfig = CommonConfig.getInstance()
        val countryCode = providerConfig.getCountryCode().uppercase()

        // Typed input is limited to digits, so the leading "+" is added by code rather than by the
        // user.
        binding?.etAccount?.keyListener = DigitsKeyListener.getInstance(("1234567890"))

        // The TreeSet drops duplicate codes and sorts them, and ArrayList turns the set into a
        // list for the adapter.
        val adapter = ArrayAdapter(
            AppManager.appContext, R.layout.item_whatsapp_country_code, ArrayList(
                TreeSet(providerConfig.getCountryCodes().values)
            )
        )
        binding?.etAccount?.setAdapter(adapter)

        // Keeps the account field prefixed with "+" and hides the tips once enough is typed
        binding?.etAccount?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) = Unit

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) =
                Unit

            // The tips disappear once the length passes 4: "+1234" (5 characters) hides them,
            // "+123" shows them.
            override fun afterTextChanged(editable: Editable?) {
                if (null != editable) {
                    if (editable.length > 4) binding?.phoneNumberTips?.visibility =
                        View.GONE else binding?.phoneNumberTips?.visibility =
                        View.VISIBLE
                }
                // setText calls this watcher again. The second pass sees "+" or text that already
                // has "+", so it stops. Pasting "86123" becomes "+86123", with the cursor right
                // after the "+".
                if (editable.toString().isBlank()) {
                    binding?.etAccount?.setText("+")
                    binding?.etAccount?.setSelection(1)
                } else {
                    if (!editable!!.contains("+")) {
                        binding?.etAccount?.setText("+$editable")
                        binding?.etAccount?.setSelection(1)
                    }
                }
            }
        })

        // The uppercased country code is looked up. Its mapped value goes through the watcher, and
        // the cursor moves to the end so typing continues after it.
        if (providerConfig.getDialCodeMap().containsKey((countryCode))) {
            binding?.etAccount?.setText(providerConfig.getDialCodeMap()[countryCode])
            val length = binding?.etAccount?.text?.length ?: 0
            binding?.etAccount?.setSelection(length)
        }else{
            binding?.etAccount?.setText("+")
            binding?.etAccount?.setSelection(1)
        }

        // Send, Done or an Enter key-down hides the keyboard. Returning false lets the default
        // editor action still run.
        binding?.etAccount?.setOnEditorActionListener(OnEditorActionListener { _: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || null != event && KeyEvent.KEYCODE_ENTER == event.keyCode && KeyEvent.ACTION_DOWN == event.action) {
                KeyboardHelper.hideKeyboard(
                    binding!!.etAccount
                )
            }
            false
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // ApiProvider is released when this fragment is destroyed, after the superclass teardown.
        ApiProvider.release()
    }

}
