/*
 * Shows a bottom sheet holding a SevenDaysTaskFragment over a background image. newInstance stores
 * a boolean under the fragment's PARAMS_TYPE key, getIntentData reads it back into type, and
 * initView passes type on to a new fragment. initView therefore depends on getIntentData having
 * run first.
 */
package com.example.config.sevendaystask

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.databinding.DialogSevenDaysTaskBinding
import com.example.config.dialog.BaseBottomSheetDialog

import kotlin.jvm.JvmStatic

class SevenDaysTaskBottomSheetDialog : BaseBottomSheetDialog() {
    private var binding: DialogSevenDaysTaskBinding? = null
    var type = false
    override fun getIntentData(arguments: Bundle?) {
        // If there are no arguments, type stays false.
        type = arguments?.getBoolean(SevenDaysTaskFragment.PARAMS_TYPE) ?: false
    }
    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogSevenDaysTaskBinding.inflate(inflater, container, false)
        return binding?.root
    }
    override fun initView() {
        // The background bitmap is loaded with the dialog as the load owner and set on dialogIv
        // once it is ready.
        ImageLoader2.with(this).asBitmap().load(R.drawable.seven_days_task_bg1).into(object :
            SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                binding?.dialogIv?.setImageBitmap(resource)
            }
        })
        // The child fragment manager keeps the fragment tied to this dialog rather than to the
        // hosting activity.
        childFragmentManager.beginTransaction().add(R.id.content_fra, SevenDaysTaskFragment.newInstance(type))
            .commit()
    }

    companion object {
        @JvmStatic
        fun newInstance(type : Boolean): SevenDaysTaskBottomSheetDialog {

            return SevenDaysTaskBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    // The dialog uses the same key as the fragment, so a single constant governs
                    // both argument bundles.
                    putBoolean(SevenDaysTaskFragment.PARAMS_TYPE, type)
                }
            }
        }
    }
}
