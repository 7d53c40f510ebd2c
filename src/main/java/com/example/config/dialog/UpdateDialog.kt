/*
 * Shows an update prompt built from a CommandModel that create stores in the arguments Bundle and
 * getIntentData reads back before initView binds the title and description. The store button opens
 * a Play Store details page, and skip just dismisses.
 */
package com.example.config.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.example.config.AppManager
import com.example.config.DensityUtils
import com.example.config.databinding.DialogUpdateLayoutBinding
import com.example.config.model.CommandModel
import com.example.config.singleClick
class UpdateDialog : BaseDialogFragment() {
    private var binding: DialogUpdateLayoutBinding? = null
    var model: CommandModel? = null
    /**
     * If the screen width is 1080 and dpToPx(80f) returns 240, the width is 840 and the height is
     * (840 * 1.2).toInt() = 1008.
     */
    override fun getDialogWidth(): Int = ((DensityUtils.getScreenWidth(AppManager.appContext) - DensityUtils.dpToPx(80f)))

    override fun getDialogHeight(): Int = (getDialogWidth() * 1.2).toInt()

    override fun getIntentData(arguments: Bundle?) {
        model = arguments?.getSerializable(PARAMS_ARG) as? CommandModel
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogUpdateLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.tvTitle?.text = model?.data?.title.toString()
        binding?.tvContent?.text = model?.data?.desc.toString()
        binding?.btnToAppStore?.singleClick {
            try {
                // A null or empty bundleId falls back to this app's own package name.
                val appPackageName = if (model?.data?.bundleId.isNullOrEmpty()) {
                    AppManager.appContext.packageName
                } else {
                    model?.data?.bundleId
                }
                val uri = Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // NEW_TASK lets the store page start as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The dialog is dismissed whether startActivity succeeds or throws.
                dismiss()
            }
        }
        binding?.btnSkip?.singleClick { dismiss() }
    }

    override fun setOnKeyEnable(): Boolean {
        return false
    }

    companion object {
        const val PARAMS_ARG = "PARAMS_ARG"

        @JvmStatic
        fun newInstance(model: CommandModel): UpdateDialog {
            return create(model)
        }

        /**
         * Passing the model through arguments lets the fragment get it back when it is recreated.
         */
        fun create(model: CommandModel): UpdateDialog {
            val params: Bundle = Bundle().apply {
                putSerializable(PARAMS_ARG, model)
            }
            val fragment = UpdateDialog()
            fragment.arguments = params
            return fragment
        }
    }


}
