/*
 * Shows a fixed-size modal dialog announcing a coupon described by a CouponModel. The companion's
 * create stores the model in the fragment arguments, getIntentData reads it back into model, and
 * initView fills the text views from model, so the dialog should be built through create or
 * newInstance to show coupon details. A background image is loaded asynchronously into contentIv,
 * and the receive button opens CouponActivity and then closes the dialog.
 */
package com.example.config.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.coin.ui.add.CouponActivity
import com.example.config.AppContextHolder
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.singleClick
import com.example.config.config.IEnum
import com.example.config.databinding.CouponDialogLayoutBinding
import com.example.config.model.CouponModel

import kotlin.jvm.JvmStatic

import me.jessyan.autosize.utils.AutoSizeUtils

class CouponDialog : BaseDialogFragment() {
    private var binding: CouponDialogLayoutBinding? = null
    var model: CouponModel? = null

    /**
     * Sizes are given in dp and converted to pixels through AutoSizeUtils, so the dialog is 340 by
     * 480 dp on any screen.
     */
    override fun getDialogHeight(): Int {
        return AutoSizeUtils.dp2px(AppContextHolder.appContext, 480f)
    }

    override fun getDialogWidth(): Int {
        return AutoSizeUtils.dp2px(AppContextHolder.appContext, 340f)
    }

    override fun getIntentData(args: Bundle?) {
        args?.let {
            // The cast targets a nullable type, so a missing key leaves model null and initView
            // skips the coupon text; a value of another type would throw ClassCastException.
            model = args.getSerializable(PARAMS_ARG) as CouponModel?
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = CouponDialogLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        // Touches outside are ignored, so only the close icon or the receive button can dismiss
        // the dialog.
        dialog?.setCanceledOnTouchOutside(false)
        binding?.closeIv?.singleClick {
                dismiss()
        }
        context?.let {
            // The bitmap arrives later through this target; binding is read at that moment, so if
            // the view is already gone the image is simply not set.
            val myGlideTarget = object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    binding?.contentIv?.setImageBitmap(resource) // 静态图使用的是Bitmap模式

                }
            }


            ImageLoader2.with(it)
                .asBitmap()
                .load(R.drawable.coupon_dialog_bg)
                .into(myGlideTarget)
        }


        // The coupon screen is started only when a host activity is attached, but the dialog is
        // dismissed in either case.
        binding?.tvCouponDialogReceive?.singleClick {
            activity?.let { it ->
                it.startActivity(Intent(it, CouponActivity::class.java))
            }

            dismiss()
        }
        model?.let { itModel ->
            binding?.tvCouponDialogDesc?.setText(itModel.title.toString())
            // For discount coupons, tvReduce is hidden and the value is shown through toInt plus a
            // percent sign, so a discount of 20 shows "20%". Reduce coupons show tvReduce and the
            // plain discount text. Any other type leaves both views as laid out.
            if (itModel.type == IEnum.CouponType.DISCOUNT.type) {
                binding?.tvReduce?.visibility = View.GONE
                binding?.tvCouponDialogCouponValue?.setText("${(model?.discount?.toInt()).toString()}%")
            } else if (itModel.type == IEnum.CouponType.REDUCE.type) {
                binding?.tvReduce?.visibility = View.VISIBLE
                binding?.tvCouponDialogCouponValue?.setText("${(model?.discount).toString()}")
            }
        }

    }

    override fun getDialogAlpha(): Float {
        return 0.8f
    }

    companion object CouponDialogFactory {
        const val PARAMS_ARG = "PARAMS_ARG"

        @JvmStatic
        fun newInstance(model: CouponModel): CouponDialog {
            return create(model)
        }

        /**
         * Putting the coupon in the arguments bundle lets the fragment rebuild it from those
         * arguments when it is recreated. newInstance only delegates here.
         */
        fun create(coupon: CouponModel): CouponDialog {
            val home = CouponDialog()
            val bundle = Bundle()
            bundle.putSerializable(PARAMS_ARG, coupon)
            home.arguments = bundle
            return home
        }
    }

}
