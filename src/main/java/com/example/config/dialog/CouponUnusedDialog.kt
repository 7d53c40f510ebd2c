/*
 * Shows a dialog that explains why a coupon cannot be used: either its spending limit is not met,
 * or the chosen payment method is not allowed. The factory stores the flag and the coupon in the
 * arguments, getIntentData restores them into isLimit and model, and initView builds the message
 * from them. Both the close and ok buttons only dismiss the dialog.
 */
package com.example.config.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.singleClick
import com.example.config.databinding.DialogCouponUnusedLayoutBinding
import com.example.config.model.CouponModel

import kotlin.jvm.JvmStatic

class CouponUnusedDialog : BaseDialogFragment() {
    private var binding: DialogCouponUnusedLayoutBinding? = null
    var isLimit: Boolean = false
    var model: CouponModel? = null

    override fun getDialogWidth(): Int {
        // Width is the screen width minus 50 dp, which leaves margins at the sides.
        return DensityUtils.screenWidth(AppContextHolder.appContext) - DensityUtils.dp2px(50f)
    }

    override fun getIntentData(args: Bundle?) {
        // Missing arguments fall back to the payment-method message with no coupon. The as? cast
        // gives null for a wrong type instead of throwing.
        isLimit = args?.getBoolean(PARAMS_ARG) ?: false
        model = args?.getSerializable(PARAMS_ITEM) as? CouponModel
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogCouponUnusedLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.close?.singleClick { dismiss() }
        binding?.ok?.singleClick { dismiss() }
        if (isLimit){
            // In the limit case the coupon's limit, followed by a dollar sign, is appended to a
            // string resource.
            binding?.tvContent?.setText(resources.getString(R.string.dialog_coupon_unused_layout_tv4)+
            "\t: ${(model?.limit).toString()}$")
        }else{
            val payTypeMsg = StringBuffer("Pay method not available : To use this coupon the payment method needs to be selected as\t:")
            model?.payTypeList?.let {
                // Each payment type is appended as tab, name, tab, bar, and "payerMax" is shown as
                // "wallet". For example, ["card","payerMax"] ends the text with
                // ":\tcard\t|\twallet\t|".
                for (s in it) {
                    if (s== "payerMax"){
                        payTypeMsg.append("\twallet\t|")
                    }else payTypeMsg.append("\t$s\t|")

                }
            }
            // Dropping the last character removes the trailing bar. With a null or empty list, it
            // removes the closing colon instead.
            binding?.tvContent?.setText(payTypeMsg.substring(0,payTypeMsg.length-1))
        }

    }
    override fun getDialogAlpha(): Float {
        return 0.8f
    }


    companion object CouponUnusedDialogFactory {
        const val PARAMS_ARG = "PARAMS_ARG"
        const val PARAMS_ITEM = "PARAMS_ITEM"

        @JvmStatic
        fun newInstance(isLimit: Boolean, item:CouponModel): CouponUnusedDialog {
            return create(isLimit, item)
        }

        fun create(isLimit: Boolean, item:CouponModel): CouponUnusedDialog {
            val home = CouponUnusedDialog()
            val bundle = Bundle()
            bundle.putBoolean(PARAMS_ARG, isLimit)
            bundle.putSerializable(PARAMS_ITEM, item)
            home.arguments = bundle
            return home
        }
    }
}
