/*
 * Tells the user the day's sign-in is already done, using the sign model cached in CommonConfig.
 * initView sets the title and a default message. If the cached model has a next sign time, it
 * swaps in a label followed by that time. The OK button closes the dialog.
 */
package com.example.config.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.singleClick
import com.example.config.databinding.PaypalPopuSuccessBinding
import com.example.config.dialog.BaseDialogFragment
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class SignInTipDialog : BaseDialogFragment() {
    private var binding: PaypalPopuSuccessBinding? = null

    @Suppress("unused")
    companion object {

        @JvmStatic
        fun newInstance(): SignInTipDialog {
            return create()
        }

        fun create(): SignInTipDialog = SignInTipDialog()
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = PaypalPopuSuccessBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun getIntentData(args: Bundle?) {

    }

    /**
     * Unlike SignInDialog's version, this one uses a fixed pattern with no localizing; initView
     * calls it only after finding a non-null nextSignTime.
     */
    fun getNextCheckInTime(mill: Long?): String {
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = mill?.let { Date(it) }
        return format.format(date)
    }

    override fun initView() {
        binding?.title?.text = resources.getString(R.string.paypal_popu_success_tv4)
        var tip = resources.getString(R.string.paypal_popu_success_tv5)

        // Runs only when a cached model has a non-null nextSignTime; otherwise the default tip
        // text stays.
        CommonConfig.getInstance().getSignModel()?.nextSignTime?.let { nextSignTime ->
            tip = "${resources.getString(R.string.paypal_popu_success_tv6)} ${
                getNextCheckInTime(
                    CommonConfig.getInstance().getSignModel()?.nextSignTime
                )
            }."
        }

        binding?.buyNumberEt?.text = tip

        binding?.ok?.singleClick {
            dismiss()
        }
    }
}
