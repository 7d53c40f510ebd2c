/*
 * Bottom-sheet dialog that hosts the rank tabs for one Girl. The companion stores the Girl in the
 * arguments and getIntentData reads it back. initView then loads a background bitmap into the
 * binding and adds a GirlRankTabFragment for that Girl to the child fragment manager. The sheet's
 * peek height is fixed at 430 dp.
 */
package com.example.other.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.Girl
import com.example.other.databinding.DialogGirlLoveRankBinding
import com.example.other.rank.GirlRankTabFragment

class GirlLoveRankBottomSheetDialog : BaseBottomSheetDialog() {

    private var binding: DialogGirlLoveRankBinding? = null
    private var girl: Girl? = null

    companion object {
        @JvmStatic
        fun newInstance(girl: Girl): GirlLoveRankBottomSheetDialog {
            return createDialog(girl)
        }

        private const val ARG_DATA = "ARG_DATA"
        fun getArgDataKey(): String {
            return ARG_DATA
        }
        fun createDialog(info: Girl): GirlLoveRankBottomSheetDialog {
            val fragment = GirlLoveRankBottomSheetDialog()
            val bundle = Bundle()
            bundle.putSerializable(getArgDataKey(), info)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getIntentData(hostBundle: Bundle?) {
        // The as? cast yields null for a missing or non-Girl argument, and that null is passed on
        // to GirlRankTabFragment.createFragment.
        this.girl = hostBundle?.getSerializable(getArgDataKey()) as? Girl
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogGirlLoveRankBinding.inflate(inflater, container, false)
        binding?.let {
            return it.root
        }
        return null
    }

    override fun initView() {
        // The bitmap arrives asynchronously, so the binding is null-checked again when the image
        // is ready.
        ImageLoader2.with(this).asBitmap().load(R.drawable.icon_rank_pop_bg).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                binding?.background?.setImageBitmap(resource)
            }

        })
        // childFragmentManager ties the tab fragment to this dialog's lifecycle; the container id
        // comes from the config module's R.
        childFragmentManager.beginTransaction()?.add(
            R.id.content_fra,
            GirlRankTabFragment.createFragment(girl)
        )?.commit()
    }

    override fun setPeekHeight(): Int {
        // Converted from dp to pixels so the peek height scales with screen density.
        return DensityUtils.dp2px(430f)
    }
}
