/*
 * Shows a full-screen dialog with no arguments. The layout's binding is stored when the view is
 * inflated, and initView uses it to wire the two buttons. Both buttons only dismiss the dialog.
 * The size overrides make it span the parent's width and the screen's height.
 */
package com.example.other.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.example.config.DensityUtils
import com.example.config.AppContextHolder
import com.example.config.databinding.PopPkWinsNoRewardsLayoutBinding
import com.example.config.dialog.BaseDialogFragment
import com.example.config.singleClick

@StabilityInferred(parameters = 0)
class PKWinsNoRewardsDialog : BaseDialogFragment() {
    /**
     * Nullable until getLayoutResView runs, so initView uses safe calls and skips wiring if the
     * binding is missing.
     */
    private var binding: PopPkWinsNoRewardsLayoutBinding? = null

    override fun getIntentData(data: Bundle?) {
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = PopPkWinsNoRewardsLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.popBtn?.singleClick {
            dismiss()
        }
        binding?.popClose?.singleClick {
            dismiss()
        }
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogHeight(): Int {
        // Height comes from DensityUtils with the application context rather than MATCH_PARENT.
        return DensityUtils.getScreenHeight(AppContextHolder.appContext)
    }

    companion object {
        @JvmStatic
        fun newInstance(): PKWinsNoRewardsDialog {
            return PKWinsNoRewardsDialog()
        }
    }
}
