/*
 * Asks the user to confirm paying a number of coins, which is passed through the arguments and
 * shown in the title, and reports the choice to PayConfirmListener. Both buttons forward whether
 * the skip checkbox is ticked and then close the dialog.
 */
package com.example.config.luckygift.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.AppContextHolder
import com.example.config.R
import com.example.config.ViewClickUtils
import com.example.config.dialog.BaseDialogFragment
import me.jessyan.autosize.utils.AutoSizeUtils

class LuckyGiftPayDialog(var listener: PayConfirmListener? = null) : BaseDialogFragment() {

    /**
     * Each callback receives whether the skip checkbox was ticked when the button was tapped.
     */
    interface PayConfirmListener {
        fun onPayConfirmed(isSkipSecondConfirmation: Boolean)
        fun onPayCancelled(isSkipSecondConfirmation: Boolean)
    }

    companion object PayDialogFactory {
        const val PARAMS_COINS = "PARAMS_COINS"

        /**
         * Only coins goes into the arguments Bundle; the listener is held in the constructor
         * property.
         */
        fun create(coins: Int, listener: PayConfirmListener?): LuckyGiftPayDialog {
            return LuckyGiftPayDialog(listener).apply {
                arguments = Bundle().apply {
                    putInt(PARAMS_COINS, coins)
                }
            }
        }

        @JvmStatic
        fun newInstance(coins: Int, listener: PayConfirmListener?): LuckyGiftPayDialog {
            return create(coins, listener)
        }
    }

    private var coins = 0
    private var _binding: com.example.config.databinding.DialogLuckyGiftConfirmPayBinding? = null
    /**
     * Read-only nullable view of _binding, so callers use safe calls on it.
     */
    private val binding get() = _binding

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        _binding = com.example.config.databinding.DialogLuckyGiftConfirmPayBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun getDialogWidth(): Int = AutoSizeUtils.dp2px(AppContextHolder.appContext, 315f)

    override fun getDialogHeight(): Int = AutoSizeUtils.dp2px(AppContextHolder.appContext, 212f)

    override fun getDialogAlpha(): Float = 0.78f

    override fun getIntentData(args: Bundle?) {}

    override fun initView() {
        dialog?.setCanceledOnTouchOutside(false)
        // Fills coins into the lucky_gift_pay_title format string; coins is 0 if the argument was
        // missing.
        binding?.titleTv?.text = context?.getString(R.string.lucky_gift_pay_title, coins.toString())

        binding?.noBtn?.let {
            ViewClickUtils.onSingleClick(it) {
                // Falls back to false when the binding or the checkbox is null.
                listener?.onPayCancelled(binding?.btnIsSkip?.isChecked ?: false)
                dismiss()
            }
        }

        binding?.yesBtn?.let {
            ViewClickUtils.onSingleClick(it) {
                // Same payload as the cancel path; only the callback differs.
                listener?.onPayConfirmed(binding?.btnIsSkip?.isChecked ?: false)
                dismiss()
            }
        }

        // Tapping anywhere on the skip row toggles the checkbox
        binding?.skipLayout?.setOnClickListener {
            // performClick is used rather than setting isChecked, so any click listener on the
            // checkbox also runs.
            binding?.btnIsSkip?.performClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            coins = it.getInt(PARAMS_COINS)
        }
    }
}
