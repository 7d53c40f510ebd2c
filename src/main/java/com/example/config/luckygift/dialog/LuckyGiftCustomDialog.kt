/*
 * Shows a dialog where the user types a custom count and sees its total cost, which is that count
 * times the per-unit coin price passed in through the arguments. A count from 1 to 100 is sent
 * back through CustomCoinListener. create stores the price in a Bundle and onCreate copies it into
 * perCoins. initView then wires a text watcher for the live total, plus the confirm, recharge and
 * close taps. Those taps close the dialog through the overridden dismiss, which hides the soft
 * keyboard first.
 */
package com.example.config.luckygift.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.KeyboardHelper
import com.example.config.ToastUtils
import com.example.config.ViewClickUtils
import com.example.config.databinding.DialogLuckyGiftCustomBinding
import com.example.config.dialog.BaseDialogFragment
import me.jessyan.autosize.utils.AutoSizeUtils

class LuckyGiftCustomDialog : BaseDialogFragment() {

    /**
     * Callback for the host: onCoinsConfirmed gets the accepted count, and onRecharge is sent from
     * both the recharge text and the coin balance row.
     */
    interface CustomCoinListener {
        fun onCoinsConfirmed(coins: Int)
        fun onRecharge()
    }

    private var listener: CustomCoinListener? = null
    private var binding: DialogLuckyGiftCustomBinding? = null
    /**
     * Coin price per unit, taken from the arguments in onCreate; it stays 0 if the key is absent,
     * because Bundle.getInt defaults to 0.
     */
    private var perCoins = 0

    companion object DialogFactory {
        const val PARAMS_COINS_PER = "PARAMS_COINS_PER"

        /**
         * Only the price goes into the arguments Bundle; the listener must be set separately with
         * setListener.
         */
        fun create(perCoins: Int): LuckyGiftCustomDialog {
            return LuckyGiftCustomDialog().apply {
                arguments = Bundle().apply {
                    putInt(PARAMS_COINS_PER, perCoins)
                }
            }
        }

        /**
         * Same as create, exposed as a static method for Java callers.
         */
        @JvmStatic
        fun newInstance(perCoins: Int): LuckyGiftCustomDialog = create(perCoins)
    }

    fun setListener(listener: CustomCoinListener?) {
        this.listener = listener
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogLuckyGiftCustomBinding.inflate(inflater, container, false)
        // binding was assigned on the line above, so this non-null assertion cannot fail here.
        return binding!!.root
    }

    override fun getDialogWidth(): Int = AutoSizeUtils.dp2px(AppContextHolder.appContext, 315f)

    override fun getDialogHeight(): Int = AutoSizeUtils.dp2px(AppContextHolder.appContext, 240f)

    override fun getDialogAlpha(): Float = 0.78f

    override fun getIntentData(args: Bundle?) {}

    override fun initView() {
        // Outside taps do not close the dialog; it is closed by the close, confirm or recharge
        // taps.
        dialog?.setCanceledOnTouchOutside(false)

        binding?.myCoinsTv?.text = CommonConfig.AccountManager.getInstance().getCoins().toString()

        binding?.customEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // An empty field hides the total row.
                if (binding?.customEdit?.text?.toString().isNullOrEmpty()) {
                    binding?.coinsNumLayout?.visibility = View.GONE
                } else {
                    try {
                        // toInt throws for non-digits or for values past the Int range, e.g.
                        // "99999999999"; the catch below only logs, so the total row keeps
                        // whatever visibility it had.
                        val coins = binding?.customEdit?.text?.toString()?.toInt()
                        if (coins != null && coins > 0) {
                            binding?.coinsNumLayout?.visibility = View.VISIBLE
                            // Multiplies in Long so a large product cannot overflow Int, e.g.
                            // perCoins 30000 with 100000 typed gives 3000000000, above
                            // Int.MAX_VALUE; perCoins 50 with 3 typed gives 150.
                            binding?.coinsNumTv?.text = (perCoins.toLong() * coins).toString()
                        } else {
                            binding?.coinsNumLayout?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })

        binding?.okBtn?.let {
            ViewClickUtils.onSingleClick(it) {
                val customText = binding?.customEdit?.text?.toString()
                if (customText.isNullOrEmpty()) {
                    context?.getString(R.string.lucky_gift_play_custom_hint)?.let { hint ->
                        ToastUtils.showToast(hint)
                    }
                } else {
                    try {
                        // A parse failure here jumps to the catch, which shows the same hint as an
                        // out-of-range amount.
                        val coins = customText.toInt()
                        // Only amounts from 1 to 100 are accepted; anything else shows the hint
                        if (coins > 0) {
                            if (coins > 100) {
                                context?.getString(R.string.lucky_gift_play_custom_hint)?.let { hint ->
                                    ToastUtils.showToast(hint)
                                }
                            } else {
                                // The listener gets the amount before dismiss hides the keyboard
                                // and closes the dialog.
                                listener?.onCoinsConfirmed(coins)
                                dismiss()
                            }
                        } else {
                            context?.getString(R.string.lucky_gift_play_custom_hint)?.let { hint ->
                                ToastUtils.showToast(hint)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        context?.getString(R.string.lucky_gift_play_custom_hint)?.let { hint ->
                            ToastUtils.showToast(hint)
                        }
                    }
                }
            }
        }

        // Both this and the balance row below ask the host to recharge and then close.
        binding?.rechargeTv?.let {
            ViewClickUtils.onSingleClick(it) {
                listener?.onRecharge()
                dismiss()
            }
        }

        binding?.coinsLayout?.let {
            ViewClickUtils.onSingleClick(it) {
                listener?.onRecharge()
                dismiss()
            }
        }

        binding?.closeIv?.let {
            ViewClickUtils.onSingleClick(it) {
                dismiss()
            }
        }

        // Focusing the field before showSoftInput makes the keyboard open on the amount entry as
        // the dialog appears.
        binding?.customEdit?.requestFocus()
        KeyboardHelper.showSoftInput()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            perCoins = it.getInt(PARAMS_COINS_PER)
        }
    }

    override fun dismiss() {
        // Hides the keyboard through the edit view while it is still attached, before the base
        // class closes the dialog.
        binding?.customEdit?.let {
            KeyboardHelper.hideKeyboard(it)
        }
        super.dismiss()
    }
}
