/*
 * Bottom-sheet version of the wealth rules pages. create packs a page type and a question text
 * into the arguments. getIntentData copies them into fields, and initView uses the type to put one
 * rules or level-task fragment into R.id.content_fra.
 */
package com.example.other.wealthlevel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.constants.FragmentType
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.other.R
import com.example.other.databinding.DialogWealthLevelRulesBinding
import com.example.other.wealthlevel.leveltask.WealthLevelTaskFragment
import kotlin.jvm.JvmStatic

class WealthLevelRulesBottomSheetDialog : BaseBottomSheetDialog() {
    private var binding: DialogWealthLevelRulesBinding? = null
    /**
     * Filled from DIALOG_TYPE in getIntentData, and compared against FragmentType constants in
     * initView.
     */
    var fragmentType:String = ""
    var isData:Boolean = false

    /**
     * The question text, passed only to the assist-girl page.
     */
    var desc = ""

    override fun getIntentData(arguments: Bundle?) {
        // Missing arguments leave both fields as empty strings rather than null.
        fragmentType = arguments?.getString(DIALOG_TYPE)?:""
        desc = arguments?.getString(PAGE_QUESTION) ?: ""
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogWealthLevelRulesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Compared with the activity, this uses an asynchronous commit. It opens the avatar page
     * without a rule type, and it adds a levelTask branch that opens WealthLevelTaskFragment with
     * true. Any other type, including threesomeCall, shows level rules.
     */
    override fun initView() {
        if(fragmentType==FragmentType.levelRules){
            childFragmentManager.beginTransaction().replace(R.id.content_fra, WealthLevelRulesFragment.newInstance()).commit()
        }else if(fragmentType==FragmentType.avatar){
            childFragmentManager.beginTransaction().replace(R.id.content_fra, WealthAvatarRulesFragment.newInstance()).commit()
        }else if(fragmentType==FragmentType.extraCoins){
            childFragmentManager.beginTransaction().replace(R.id.content_fra, WealthExtraCoinsRulesFragment.newInstance()).commit()
        }else if(fragmentType==FragmentType.assistGirl){
            childFragmentManager.beginTransaction().replace(R.id.content_fra, WealthAssistGirlRulesFragment.newInstance(desc)).commit()
        }
        else if(fragmentType==FragmentType.levelTask){
            childFragmentManager.beginTransaction().replace(R.id.content_fra, WealthLevelTaskFragment.newInstance(true)).commit()
        }
        else{
            childFragmentManager.beginTransaction().replace(R.id.content_fra, WealthLevelRulesFragment.newInstance()).commit()
        }
    }

    companion object {
        /**
         * desc defaults to empty, so PAGE_QUESTION is always written to the arguments.
         */
        fun create(type:String, desc:String = ""): WealthLevelRulesBottomSheetDialog {
            val dialog = WealthLevelRulesBottomSheetDialog()
            val extra = Bundle()
            extra.putString(DIALOG_TYPE,type)
            extra.putString(PAGE_QUESTION,desc)
            dialog.arguments = extra
            return dialog
        }

        @JvmStatic
        fun newInstance(type: String, desc: String): WealthLevelRulesBottomSheetDialog {
            return create(type, desc)
        }

        /**
         * This key and PAGE_QUESTION must match the keys read in getIntentData.
         */
        const val DIALOG_TYPE = "DIALOG_TYPE"
        const val PAGE_QUESTION = "PAGE_QUESTION"
    }

    override fun setEnableBus(): Boolean {
        return true
    }
}
