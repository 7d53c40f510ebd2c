/*
 * Shows a couple-space record list as a full-screen vertical pager with one
 * CoupleZoneDetailItemFragment per item. `onViewCreated` reads the data, start index and sound
 * state from the arguments and only then calls `initView`, which builds the pages, clamps the
 * start index and wires the back and music buttons. The music button does not change the icon
 * directly: it posts the new pause state on RxBus. `soundEvent` receives that state on the main
 * thread and redraws the icon, so other subscribers on the same tag stay in step with this screen.
 */
package com.example.other.cpzone.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.analytics.LogKeys
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CoupleSpaceData
import com.example.config.singleClick
import com.example.other.databinding.FragmentCoupleZoneDetailBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import org.json.JSONObject
import com.example.config.dialog.gift.GiftTabPageAdapter

@Suppress("UNUSED_PARAMETER")
class CoupleZoneDetailFragment : BaseViewPagerFragment() {
    private var _binding: FragmentCoupleZoneDetailBinding? = null

    companion object {
        fun newInstance(): CoupleZoneDetailFragment {
            return CoupleZoneDetailFragment()
        }

        /**
         * These are argument keys: the start page, the Serializable CoupleSpaceData and the
         * initial sound-paused flag.
         */
        const val PARAM_INDEX = "param_index"
        const val PARAM_DATA = "param_data"
        const val PARAM_SOUND = "param_sound"
    }

    private val binding get() = _binding

    /**
     * The fields below are filled from the arguments in `onViewCreated`; their defaults apply when
     * no arguments are set.
     */
    var coupleSpaceData: CoupleSpaceData? = null

    var defaultIndex = 0

    var soundPause = false

    override fun showError() {
    }

    var list: MutableList<Fragment> = ArrayList()

    private fun initView() {
        activity?.let {
            StatusBarHelper.applyStatusBar(it, binding?.backBtn)
        }
        binding?.backBtn?.singleClick {
            activity?.finish()
        }
        // Clearing first keeps the pages from being appended twice if the view is created again.
        list.clear()
        coupleSpaceData?.itemList?.forEachIndexed { index, item ->
            list.add(
                CoupleZoneDetailItemFragment.newInstance(
                    coupleSpaceData, index
                )
            )
        }

        binding?.cpZoneDetailVp?.orientation = ViewPager2.ORIENTATION_VERTICAL

        binding?.cpZoneDetailVp?.adapter = GiftTabPageAdapter(
            list, childFragmentManager, this@CoupleZoneDetailFragment.lifecycle
        )

        // Clamps into the valid range: with 3 items and `defaultIndex` 5 the pager starts at 2;
        // with no items or null data the size is 0, giving -1, which is raised to 0.
        var index = defaultIndex
        if (defaultIndex >= (coupleSpaceData?.itemList?.size ?: 0)) {
            index = (coupleSpaceData?.itemList?.size ?: 0) - 1
        }
        if (index < 0) {
            index = 0
        }

        binding?.cpZoneDetailVp?.setCurrentItem(
            index, false
        )

        // The icon is refreshed by soundEvent once the bus delivers the new state
        binding?.musicBtn?.singleClick {
            soundPause = !soundPause
            // The tag must match the `@Subscribe` tag on `soundEvent`, or the icon is not
            // refreshed.
            RxBus.get().post("CP_SPACE_SOUND_PAUSE", soundPause)
        }
        updateSoundUI()
    }

    private fun updateSoundUI() {
        if (soundPause) {
            binding?.musicBtn?.setImageResource(R.drawable.icon_turn_off_music)
        } else {
            binding?.musicBtn?.setImageResource(R.drawable.icon_turn_on_music)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.getPageKey(), "couple_zone_detail")
            // Reports a page-show event keyed by the page name; any exception is printed and does
            // not stop creation.
            UiLogHandler.getInstance().reportEvent(
                SensorsLogSender.Events.PAGE_SHOW, jsonObject
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentCoupleZoneDetailBinding.inflate(inflater, container, false)
        return binding?.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the fields keep their defaults, so the pager is built with no pages.
        arguments?.let {
            coupleSpaceData = it.getSerializable(PARAM_DATA) as? CoupleSpaceData
            defaultIndex = it.getInt(PARAM_INDEX, 0)
            soundPause = it.getBoolean(PARAM_SOUND, false)
        }
        initView()
    }

    /**
     * A null payload is ignored; otherwise the local flag takes the posted value, including posts
     * made from other screens.
     */
    @Subscribe(tags = [Tag("CP_SPACE_SOUND_PAUSE")], thread = EventThread.MAIN_THREAD)
    fun soundEvent(data: Boolean?) {
        data?.let {
            soundPause = it
            updateSoundUI()
        }
    }

}
