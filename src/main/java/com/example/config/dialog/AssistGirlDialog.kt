/*
 * Shows a full-width, screen-height dialog with the number of assists left and a ratio shown as a
 * whole percent. The user can either just close it, or notify the registered AssistListener and
 * then close it. The values arrive in the arguments bundle built by newInstance and are copied
 * into fields by getIntentData. initView reads those fields and the binding created in
 * getLayoutResView, so both must have run before it.
 */
package com.example.config.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.AppManager
import com.example.config.R
import com.example.config.singleClick
import com.example.config.DensityUtils
import com.example.config.databinding.DialogAssistGirlBinding

class AssistGirlDialog : BaseDialogFragment() {
    private var listener: AssistListener? = null
    /**
     * A fraction. initView scales it to a truncated percent, so 0.356 becomes "35%".
     */
    private var ratio = 0.0
    private var leftCount = 0
    private var binding: DialogAssistGirlBinding? = null

    override fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getDialogHeight(): Int = DensityUtils.getScreenHeight(AppManager.appContext)

    override fun getIntentData(arguments: Bundle?) {
        if (null != arguments) {
            // Missing keys fall back to Bundle defaults, which are 0.0 and 0.
            ratio = arguments.getDouble(PARAM_RATIO)
            leftCount = arguments.getInt(PARAM_LEFT_COUNT)
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogAssistGirlBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.leftTv?.text = getString(R.string.assist_left_times, leftCount)
        val ratioStr = "${(ratio * 100).toInt()}%"
        binding?.tip?.text = getString(R.string.assist_girl_tip, ratioStr)
        binding?.laterBtn?.singleClick {
            dismissAllowingStateLoss()
        }
        // The listener runs before the dismiss. With no listener set, this button only closes the
        // dialog.
        binding?.assistBtn?.singleClick {
            listener?.onAssist()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Kept only in this field, unlike ratio and leftCount, which are stored in the arguments
     * bundle.
     */
    fun setListener(listener: AssistListener) {
        this.listener = listener
    }

    interface AssistListener {
        fun onAssist()
    }

    companion object {
        val PARAM_RATIO = "PARAM_RATIO"
        val PARAM_LEFT_COUNT = "PARAM_LEFT_COUNT"
        @JvmStatic
        fun newInstance(ratio: Double, leftCount: Int) = AssistGirlDialog().apply {
            arguments = Bundle().apply {
                putDouble(PARAM_RATIO, ratio)
                putInt(PARAM_LEFT_COUNT, leftCount)
            }
        }
    }
}
