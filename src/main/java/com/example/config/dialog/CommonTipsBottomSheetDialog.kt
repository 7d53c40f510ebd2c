/*
 * Shows a bottom sheet with a title, a description and an optional OK button. newInstance stores
 * the three values in the arguments, and getIntentData restores them with empty strings and false
 * as fallbacks. initView writes them into the inflated binding and lets the button's visibility
 * decide the content's bottom padding, while the sheet's peek height is fixed.
 */
package com.example.config.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.DensityUtils
import com.example.config.databinding.DialogCommonTipsLayoutBinding
import com.example.config.singleClick
/**
 * 功能描述：通用的提示窗口
 */
class CommonTipsBottomSheetDialog : BaseBottomSheetDialog() {
    var title:String = ""
    var desc:String = ""
    var isBtn:Boolean = false
    companion object CommonTipsArgsFactory {
        val ARG_TITLE = "ARG_TITLE"
        val ARG_DESC = "ARG_DESC"
        val ARG_SHOW_BTN = "ARG_SHOW_BTN"
        @JvmStatic
        fun newInstance(title: String?, desc: String, isBtn: Boolean = false): CommonTipsBottomSheetDialog {
            val dialog = CommonTipsBottomSheetDialog()
            val bundle = Bundle()
            bundle.putString(CommonTipsArgsFactory.ARG_TITLE, title)
            bundle.putString(CommonTipsArgsFactory.ARG_DESC, desc)
            bundle.putBoolean(CommonTipsArgsFactory.ARG_SHOW_BTN, isBtn)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getIntentData(bundle: Bundle?) {
        // Bundle.getString with a default returns "" both when the key is absent and when a null
        // title was stored, so title never becomes null.
        title = bundle?.getString(ARG_TITLE,"") ?:""
        desc = bundle?.getString(ARG_DESC,"") ?:""
        isBtn = bundle?.getBoolean(ARG_SHOW_BTN)?:false
    }

    private var binding:DialogCommonTipsLayoutBinding? = null

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogCommonTipsLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.rulesTitle?.text = title
        binding?.rulesDesc?.text = desc
        // With the button shown the content gets 10dp of bottom padding, without it 25dp, each
        // converted to pixels by DensityUtils.
        if (isBtn){
            binding?.okBtn?.visibility = View.VISIBLE
            binding?.rulesCl?.setPadding(0,0,0, DensityUtils.dpToPx(10f))
        }else{
            binding?.rulesCl?.setPadding(0,0,0, DensityUtils.dpToPx(25f))
            binding?.okBtn?.visibility = View.GONE
        }
        // The listener is set in both branches, but while the button is GONE it cannot be tapped.
        binding?.okBtn?.singleClick {
            dismiss()
        }
    }

    override fun setPeekHeight(): Int {

       // 390dp converted to pixels is the sheet's collapsed peek height, whatever the content's
       // length.
       return DensityUtils.dpToPx(390f)
    }
}
