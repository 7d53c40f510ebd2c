/*
 * Shows one BuyCpOutfitItemFragment page for each entry of the config's cpOutfitList in a
 * ViewPager2, with left and right arrows that step between pages. create puts the arguments into a
 * Bundle, onCreate reads them back, and onViewCreated builds the pages. currentPosition is shared
 * between swipes and arrow taps, and selected() derives the arrows' visibility from it. The
 * purchase listener is handed to the pages when they are built.
 */
package com.example.config.couple

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.constants.CoupleItemKeys
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentBuyCpOutfitBinding
import com.example.config.model.CpOutfitConfigItem
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.comment.CommonVP2Adapter

class BuyCpOutfitFragment : BaseJavisFragment() {
    companion object {
         const val ARG_TYPE = "ARG_TYPE"
         const val ARG_GIRL_DATA = "ARG_GIRL_DATA"
         const val ARG_OUTFIT_DATA = "ARG_OUTFIT_DATA"
        @JvmStatic
        fun newInstance(type:String, girl:Girl?, outfitConfig:CpOutfitConfigItem?) = create(type, girl, outfitConfig)

        /**
         * Arguments go into the Bundle so they survive fragment recreation. A null girl or config
         * is stored as null.
         */
        fun create(type:String, girl:Girl?, outfitConfig:CpOutfitConfigItem?): BuyCpOutfitFragment {
            val fragment = BuyCpOutfitFragment()
            val bundle = Bundle()
            bundle.putString(ARG_TYPE, type)
            bundle.putSerializable(ARG_GIRL_DATA, girl)
            bundle.putSerializable(ARG_OUTFIT_DATA, outfitConfig)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var binding: FragmentBuyCpOutfitBinding?=null
    private val titleType = mutableListOf<String>()
    private val fragmentList = mutableListOf<Fragment>()
    private var currentPosition = 0
    private var girl: Girl? =null
    private var data: CpOutfitConfigItem? =null
    private var type = CoupleItemKeys.cpNickname

    /**
     * Copied into each page in initView, so it must be set before the view is created. Changing it
     * later does not reach pages that were already built.
     */
    var myListener: BuyCpOutfitItemFragment.OnPurchaseListener? =null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentBuyCpOutfitBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? yields null when the argument is missing or of another type.
        girl = arguments?.getSerializable(ARG_GIRL_DATA) as? Girl
        data = arguments?.getSerializable(ARG_OUTFIT_DATA) as? CpOutfitConfigItem
        type = arguments?.getString(ARG_TYPE) ?: CoupleItemKeys.cpNickname
    }

    private fun initView() {
        // Both lists are cleared because initView runs again whenever the view is recreated;
        // without this, the pages would be duplicated.
        titleType.clear()
        fragmentList.clear()
        data?.cpOutfitList?.forEach {
            titleType.add(type)
            // An empty string is passed when the config has no description.
            fragmentList.add(BuyCpOutfitItemFragment.newInstance(type, girl, it, data?.description?:"").apply {
                myListener = this@BuyCpOutfitFragment.myListener
            })
        }

        // Sets the arrows for the current position, which is 0 on the first build.
        selected()
        binding?.viewPager?.adapter = CommonVP2Adapter(fragmentList, childFragmentManager, lifecycle)
        // ViewPager2 rejects a limit of 0, so the limit is only set when there are pages. It keeps
        // every page alive offscreen.
        if (fragmentList.size > 0){
            binding?.viewPager?.offscreenPageLimit = fragmentList.size
        }
        binding?.viewPager?.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Swipes update currentPosition so the arrows match the visible page.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                selected()
            }
        })

        binding?.leftTv?.singleClick {
            // The prefix decrement changes the field before it is used, so from page 2 the pager
            // moves to page 1.
            val position = --currentPosition
            binding?.viewPager?.setCurrentItem(position)
            selected()
        }
        binding?.rightTv?.singleClick {
            val position = ++currentPosition
            binding?.viewPager?.setCurrentItem(position)
            selected()
        }
    }

    /**
     * With 0 or 1 outfits, both arrows are hidden. With 3 outfits, position 0 shows only the right
     * arrow, position 2 only the left arrow, and position 1 both.
     */
    private fun selected() {
        val size = data?.cpOutfitList?.size?:0
        if (size <= 1){
            binding?.leftTv?.isVisible = false
            binding?.rightTv?.isVisible = false
        }else{
            if (currentPosition == 0){
                binding?.leftTv?.isVisible = false
                binding?.rightTv?.isVisible = true
            }else{
                if (currentPosition == (data?.cpOutfitList?.size?:0)-1){
                    binding?.leftTv?.isVisible = true
                    binding?.rightTv?.isVisible = false
                }else{
                    binding?.leftTv?.isVisible = true
                    binding?.rightTv?.isVisible = true
                }
            }
        }
    }
}
