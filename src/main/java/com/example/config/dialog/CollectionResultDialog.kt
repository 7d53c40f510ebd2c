/*
 * Shows a full-screen result dialog after collecting coins. newInstance packs the success flag and
 * coin count into the arguments bundle, and getIntentData reads them back into fields.
 * getLayoutResView inflates and keeps the view binding, and initView fills the views from those
 * fields. initView needs both earlier steps to have run: it reads isSuccess and coins, and every
 * view access goes through the nullable binding, which does nothing while binding is null.
 */
package com.example.config.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.databinding.CollectionResultLayoutBinding
import com.example.config.singleClick
/**
 * 功能描述：领取金币的弹窗
 */

class CollectionResultDialog : BaseDialogFragment() {
    /**
     * Null until getIntentData runs with a bundle. A bundle without the key yields false, so only
     * an explicit true takes the success branch in initView.
     */
    var isSuccess:Boolean? = null
    /**
     * A bundle without this key yields 0 rather than null.
     */
    var coins:Int?=null

    companion object CollectionResultArgsFactory {
      const val PARAMS_IS_SUCCESS = "PARAMS_IS_SUCCESS"
      const val PARAMS_GET_COINS = "PARAMS_GET_COINS"
        @JvmStatic
        fun newInstance(success: Boolean, coins: Int): CollectionResultDialog {
            val dialog = CollectionResultDialog()
            val bundle = Bundle()
            bundle.putInt(PARAMS_GET_COINS, coins)
            bundle.putBoolean(PARAMS_IS_SUCCESS, success)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getIntentData(bundle: Bundle?) {
        isSuccess = bundle?.getBoolean(PARAMS_IS_SUCCESS)
        coins = bundle?.getInt(PARAMS_GET_COINS)
    }

    private var binding:CollectionResultLayoutBinding? = null

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = CollectionResultLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        // Null or false leaves the layout's own image and texts untouched, so only the two dismiss
        // listeners below are set.
        if (isSuccess == true){
            context?.let {
                // The bitmap loads asynchronously and is set on iocnResult only when ready,
                // through whatever binding holds at that moment.
                ImageLoader2.getRequestManager(it).asBitmap()
                    .load(R.drawable.icon_collection_success)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            binding?.iocnResult?.setImageBitmap(resource)
                        }
                    })
            }
            binding?.coinCollect?.visibility = View.VISIBLE
            // For example, coins = 50 shows "50 " followed by the collection_result_layout_tv4
            // string.
            binding?.coinCollect?.text = coins.toString() + " " + resources.getString(R.string.collection_result_layout_tv4)
            binding?.resultTips?.text = resources.getString(R.string.collection_result_layout_tv5)
        }
        binding?.bntResult?.singleClick {
            dismiss()
        }
        // Tapping the result icon closes the dialog as well as the button.
        binding?.iocnResult?.singleClick {
            dismiss()
        }
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
