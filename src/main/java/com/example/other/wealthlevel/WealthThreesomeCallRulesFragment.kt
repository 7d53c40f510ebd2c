/*
 * Shows a rules screen with a bundled image loaded as a bitmap, and adapts its header to where it
 * is hosted. Inside WealthLevelRulesBottomSheetDialog, back dismisses the sheet and the top
 * background is dropped; otherwise the screen fits the status bar and back finishes the activity.
 * The binding lives from onCreateView to onDestroyView, and initView runs between them.
 */
package com.example.other.wealthlevel

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.ViewClickUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.other.databinding.FragmentWealthThreesomeCallRulesBinding

class WealthThreesomeCallRulesFragment : BaseJavisFragment() {

    companion object {
        fun newInstance(): WealthThreesomeCallRulesFragment {
            return WealthThreesomeCallRulesFragment()
        }
    }

    private var _binding: FragmentWealthThreesomeCallRulesBinding? = null
    private val binding: FragmentWealthThreesomeCallRulesBinding? get() = _binding

    private fun initView() {

        // A null parent fails the is check, so a fragment placed directly in an activity takes the
        // else branch.
        parentFragment.let { fragment->
            if (fragment is WealthLevelRulesBottomSheetDialog) {
                binding?.back?.let {
                    ViewClickUtils.singleClick(it) {
                        fragment.dismiss()
                    }
                }
                // Hiding the top image and clearing the background lets the sheet's own background
                // show through.
                binding?.topBg?.visibility = View.GONE
                binding?.allCl?.setBackgroundColor(Color.TRANSPARENT)
            } else {
                activity?.let { StatusBarHelper.fitStatusBar(it, binding?.topCl!!) }
                binding?.back?.let {
                    ViewClickUtils.singleClick(it) {
                        activity?.finish()
                    }
                }
            }
        }

        // Loads the drawable through ImageLoader2 into a bitmap target, and only when a context is
        // attached.
        context?.let { context ->
            run {
                ImageLoader2.with(context).asBitmap().load(R.drawable.threesome_rules_image).into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        // Uses the nullable binding, so a bitmap that arrives after onDestroyView
                        // is dropped rather than set on a released view.
                        binding?.threesomeImage?.setImageBitmap(resource)
                    }
                })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentWealthThreesomeCallRulesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment stops holding the destroyed view hierarchy, and
        // later callbacks see null.
        _binding = null
    }


}
