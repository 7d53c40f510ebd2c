/*
 * Shows a single rules text that the caller supplies, and changes its header and back button to
 * suit where it is hosted. newInstance puts the text in the arguments bundle, and onCreate reads
 * it back into desc. onCreateView inflates the binding, and onViewCreated then runs initView,
 * which needs both. Inside a WealthLevelRulesBottomSheetDialog, back dismisses that dialog and the
 * top background is hidden over a transparent container. Anywhere else, back finishes the activity
 * and the top bar is fitted to the status bar.
 */
package com.example.other.wealthlevel

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.StatusBarHelper
import com.example.config.singleClick
import com.example.config.base.fragment.BaseJavisFragment
import com.example.other.databinding.FragmentWealthAssistGirlRulesBinding

class WealthAssistGirlRulesFragment : BaseJavisFragment() {
    companion object {
        const val PAGE_QUESTION = "PAGE_QUESTION"

        fun newInstance(desc: String?): WealthAssistGirlRulesFragment {
            val fragment = WealthAssistGirlRulesFragment()
            val args = Bundle()
            args.putString(PAGE_QUESTION, desc)
            fragment.arguments = args
            return fragment
        }
    }

    private var _binding: FragmentWealthAssistGirlRulesBinding? = null
    private val binding get() = _binding

    var desc = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments and a null text both end up as an empty string, so the view always
        // gets a non-null value.
        desc = arguments?.getString(PAGE_QUESTION) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentWealthAssistGirlRulesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {
        val parent = parentFragment
        // Only the parent fragment is checked; a host activity or any other parent falls into the
        // else branch.
        if (parent != null && parent is WealthLevelRulesBottomSheetDialog) {
            binding?.back?.singleClick {
                parent.dismiss()
            }
            binding?.topBg?.visibility = View.GONE
            binding?.allCl?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            binding?.back?.singleClick {
                activity?.finish()
            }
            activity?.let { act ->
                StatusBarHelper.fitStatusBar(act, binding?.topCl!!)
            }
        }

        // Runs in both branches, after the hosting chrome is set up.
        binding?.rulesOne?.text = desc
    }
}
