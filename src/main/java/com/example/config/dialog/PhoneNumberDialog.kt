/*
 * Asks the user for a phone number with its dial code, validates it and passes it to
 * DataHandLogic.onPhoneConfirmed before dismissing. getIntentData reads an optional prompt and
 * starting number from the arguments set by newInstance. initView then wires the buttons, shows
 * the prompt, limits typing to digits, offers country codes as suggestions and fills the field. A
 * TextWatcher keeps a "+" in the field, and the starting text is set after the watcher is attached
 * so it gets prefixed too. The keyboard is hidden on send, done or enter and again on dismiss.
 */
package com.example.config.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.KeyboardHelper
import com.example.config.PhoneNumberValidator
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.databinding.WhatsappInputPopLayoutBinding
import com.example.config.singleClick
import data.DataHandLogic
import java.util.ArrayList
import java.util.Locale
import java.util.TreeSet

class PhoneNumberDialog : BaseDialogFragment() {

    private var binding: WhatsappInputPopLayoutBinding? = null
    var message: String? = null
    var whatsApp: String? = null

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = WhatsappInputPopLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun getIntentData(args: Bundle?) {
        args?.run {
            message = getString(PARAM_MESSAGE)
            whatsApp = getString(PARAM_PHONE)
        }
    }

    override fun initView() {
        binding?.tvCancel?.singleClick {
            dismiss()
        }
        binding?.tvSubmit?.singleClick {
            // The text includes the "+" and the dial code, so the length check counts them:
            // "+919876543" is 10 characters and passes, which leaves the format check to
            // PhoneNumberValidator with the configured country code.
            val phone = binding?.etWhatsappAccount?.text.toString().trim()
            if (phone.length < 10) {
                binding?.phoneError?.visibility = View.VISIBLE
                return@singleClick
            }
            if (!PhoneNumberValidator.instance.isValidPhoneNumber(phone, CommonConfig.getInstance().countryCode)) {
                ToastUtils.showToast("The phone number format is incorrect, please check and enter")
                return@singleClick
            }
            // The error label is hidden only once both checks pass.
            binding?.phoneError?.visibility = View.GONE
            DataHandLogic.instance.onPhoneConfirmed(phone)
            dismiss()
        }
        // A null or blank message leaves the layout's own text in tvContent.
        if (!message.isNullOrBlank()) {
            binding?.tvContent?.text = message
        }
        // 国家码相关处理
        val countryCodeConfig = CommonConfig.getInstance().countryCode.uppercase(Locale.getDefault())
        // Keyboard input is limited to digits.
        binding?.etWhatsappAccount?.keyListener = DigitsKeyListener.getInstance("1234567890")
        // The TreeSet drops duplicate values and sorts them, which sets the order of the
        // suggestion list.
        val codeAdapter = ArrayAdapter(AppManager.appContext, R.layout.item_whatsapp_country_code, ArrayList(TreeSet(CommonConfig.getInstance().countryCodes.values)))
        binding?.etWhatsappAccount?.setAdapter(codeAdapter)
        binding?.etWhatsappAccount?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Calling setText here runs afterTextChanged again, and that second call stops
                // because the new text contains "+". If the whole text is replaced by "9", it
                // becomes "+9" with the cursor at 1, between "+" and "9".
                if (s.toString().isBlank()) {
                    // 清空时保留"+"前缀
                    binding?.etWhatsappAccount?.setText("+")
                    binding?.etWhatsappAccount?.setSelection(1)
                } else {
                    // A "+" anywhere in the text counts, so text such as "12+3" is left unchanged.
                    if (!s!!.contains("+")) {
                        binding?.etWhatsappAccount?.setText("+$s")
                        binding?.etWhatsappAccount?.setSelection(1)
                    }
                }
            }
        })
        // 检查是否在配置中存在当前国家
        if (CommonConfig.getInstance().dialCodeMap.containsKey(countryCodeConfig)) {
            // 仅当未传入号码时, 使用默认区号
            if (whatsApp.isNullOrEmpty()) {
                // The dial code is looked up with the uppercased country code, the same key that
                // was checked above.
                binding?.etWhatsappAccount?.setText(CommonConfig.getInstance().dialCodeMap[countryCodeConfig])
            } else {
                binding?.etWhatsappAccount?.setText(whatsApp)
            }
            // Take a passed number "919876543210": the watcher has already turned it into
            // "+919876543210" with the cursor at 1, and this line moves the cursor to the end.
            binding?.etWhatsappAccount?.setSelection(binding?.etWhatsappAccount?.text?.length ?: 0)
        } else {
            // A country with no dial code in the config starts with the passed number, or a bare "+".
            if (whatsApp.isNullOrEmpty()) {
                binding?.etWhatsappAccount?.setText("+")
            } else {
                binding?.etWhatsappAccount?.setText(whatsApp)
            }
            binding?.etWhatsappAccount?.setSelection(binding?.etWhatsappAccount?.text?.length ?: 0)
        }
        binding?.etWhatsappAccount?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
                KeyboardHelper.instance.hideKeyboard(binding?.etWhatsappAccount!!)
            }
            return@setOnEditorActionListener false
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The !! throws if binding was never inflated.
        KeyboardHelper.instance.hideKeyboard(binding?.etWhatsappAccount!!)
    }

    override fun getDialogAlpha(): Float {
        return 0.8f
    }

    companion object {
        const val PARAM_MESSAGE = "PARAM_MESSAGE"
        const val PARAM_PHONE = "PARAM_PHONE"
        @JvmStatic
        fun newInstance(message: String?, phone: String?): PhoneNumberDialog {
            val fragment = PhoneNumberDialog()
            val args = Bundle()
            // Either value may be null. getIntentData then yields null, and initView falls back to
            // the layout's text or to the default prefix.
            args.putString(PARAM_MESSAGE, message)
            args.putString(PARAM_PHONE, phone)
            fragment.arguments = args
            return fragment
        }
    }

}
