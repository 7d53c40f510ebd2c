/*
 * Shows a live room's audience in a bottom sheet. Rooms in multi-host mode get a single "all
 * users" page, and other rooms also get a fans-rank page, laid out in a ViewPager2 with a
 * MagicIndicator tab strip. newInstance packs the room entry, room type and tab type into
 * arguments, and getIntentData reads them back. initView then fills the title and fragment lists
 * in step, and initTab wires the pager, the indicator and the starting page from those lists.
 * onStart keeps the sheet expanded, and a bus subscription lets other code dismiss the dialog.
 */
package com.example.other.audience

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.constants.LiveRoomModes
import app.constants.RankTypes
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.liveroom.EnterLive
import com.example.config.singleClick
import com.example.config.view.titles.ScaleTransitionPagerTitleView
import com.example.other.databinding.AudienceListDialogLayoutBinding
import com.example.other.rank.LiveUserRankTabFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.audience.AudienceListFragment
import com.example.config.DisplayUtils
import kotlin.jvm.JvmStatic
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import com.example.config.dialog.gift.GiftTabPageAdapter

class AudienceListBottomSheetDialog : BaseBottomSheetDialog() {

    /**
     * Room entry from the arguments; when it is null, initView adds no tabs or fragments and
     * initTab wires up empty lists.
     */
    var item: EnterLive? = null

    private var binding: AudienceListDialogLayoutBinding? = null
    /**
     * Tab titles, kept index-matched with list; its size is the navigator's tab count.
     */
    val tabList = mutableListOf<String>()
    var roomType: String = LiveRoomModes.liveRoom
    var tabType: String = RankTypes.audience

    /**
     * Pages shown by the pager, in the same order as tabList.
     */
    var list = mutableListOf<Fragment>()

    /**
     * Held so onStart can remove the previous callback before adding a new one; onStart can run
     * more than once, and without the removal each run would stack another callback.
     */
    private var sheetCallback: BottomSheetBehavior.BottomSheetCallback? = null


    /**
     * Any post on this tag dismisses the dialog; the command text is ignored.
     */
    @Subscribe(tags = [Tag("ClOSE_AUDIENCE_DISALOG")], thread = EventThread.MAIN_THREAD)
    fun close(command: String) {
        dismiss()
    }

    /**
     * A null bundle leaves the defaults in place. The cast is non-nullable, so the bundle must
     * carry an EnterLive under ARG_PARAMS, as newInstance puts there.
     */
    override fun getIntentData(args: Bundle?) {
        if (args != null) {
            item = args.getSerializable(ARG_PARAMS) as EnterLive
            roomType = args.getString(ARG_ROOM_TYPE) ?: LiveRoomModes.liveRoom
            tabType = args.getString(ARG_TAB_TYPE) ?: RankTypes.audience
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {

        binding = AudienceListDialogLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Expects initView to have filled tabList and list first, since the adapter and navigator read
     * them directly.
     */
    fun initTab() {
        binding?.audiencePager?.adapter =
            GiftTabPageAdapter(list, childFragmentManager, lifecycle)
        // There are at most two pages, so a limit of 2 keeps every page alive off screen.
        binding?.audiencePager?.offscreenPageLimit = 2
        val commonNavigator = CommonNavigator(context)
        commonNavigator.rightPadding = DensityUtils.dp(40f)
        val mHorizontalPadding = DensityUtils.dp(5f)
        binding?.audienceIndicator?.setPadding(
            mHorizontalPadding,
            mHorizontalPadding,
            mHorizontalPadding,
            mHorizontalPadding
        )
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = tabList[position];
                simplePagerTitleView.normalColor = Color.parseColor("#FF999999")
                simplePagerTitleView.selectedColor = Color.WHITE
                simplePagerTitleView.textSize = 18f
                // Tapping a title only moves the pager; the indicator then follows through the
                // page-change callback registered below.
                simplePagerTitleView.singleClick {
                    binding?.audiencePager?.currentItem = position

                }
                return simplePagerTitleView
            }

            override fun getCount(): Int {
                return tabList.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = DisplayUtils.dp(context, 3.0).toFloat()
                indicator.lineWidth = DisplayUtils.dp(context, 20.0).toFloat()
                indicator.roundRadius = DisplayUtils.dp(context, 3.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.ranking_tab_selected_text
                    )
                )
                return indicator
            }
        }
        binding?.audienceIndicator?.navigator = commonNavigator
        // The navigator is never bound to the pager itself, so scroll, state and selection events
        // are forwarded by hand; without this the indicator would not track swipes.
        binding?.audiencePager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                binding?.audienceIndicator?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                binding?.audienceIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                binding?.audienceIndicator?.onPageSelected(position)
            }
        })

        // Page 1 is the fans-rank fragment. In a multi-host room there is only one page, and
        // ViewPager2 clamps the index to the last item, so a rank request lands on page 0.
        if (tabType == RankTypes.rank) binding?.audiencePager?.currentItem =
            1 else binding?.audiencePager?.currentItem = 0

    }

    override fun initView() {
        item?.let {
            tabList.clear()
            list.clear()
            // The first fragment is the same audience list in both branches; only the title and
            // the presence of the rank page differ.
            if (roomType == LiveRoomModes.multiHosts) {
                tabList.add(resources.getString(R.string.all_users))// 所有用户
                list.add(AudienceListFragment.newInstance(it, "", it.roomInfo?.roomId.toString(), roomType))
            } else {
                tabList.add(resources.getString(R.string.viewers)) // 观众列表
                tabList.add(resources.getString(R.string.fans_rank))// 粉丝排行
                list.add(AudienceListFragment.newInstance(it, "", it.roomInfo?.roomId.toString(), roomType))
                // Added second so that its index, 1, matches the page initTab selects for the rank
                // tab type.
                list.add(LiveUserRankTabFragment.create(item?.streamerInfo))
            }
        }
        // Runs even when item is null, and the tab strip and pager are then empty.
        initTab()
    }

    override fun onStart() {
        super.onStart()

        // Opens the sheet fully expanded every time the dialog starts.
        mBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        sheetCallback?.let { mBehavior.removeBottomSheetCallback(it) }
        sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Each drag that starts is snapped back to expanded, so swiping cannot collapse or
                // hide the sheet.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) { }
        }
        sheetCallback?.let { mBehavior.addBottomSheetCallback(it) }

    }

    /**
     * Turns on the bus so the close subscription can receive events.
     */
    override fun setEnableBus(): Boolean = true

    companion object {

        const val ARG_PARAMS = "ARG_PARAMS"
        const val ARG_ROOM_TYPE = "ARG_ROOM_TYPE"
        const val ARG_TAB_TYPE = "ARG_TAB_TYPE"

        /**
         * roomType picks which tabs exist and tabType picks the starting page; both are stored as
         * strings and fall back to defaults if missing.
         */
        @JvmStatic
        fun newInstance(
            item: EnterLive,
            roomType: String,
            tabType: String,
        ): AudienceListBottomSheetDialog {

            val fragment = AudienceListBottomSheetDialog()

            val args = Bundle()
            args.putSerializable(ARG_PARAMS, item)
            args.putString(ARG_ROOM_TYPE, roomType)
            args.putString(ARG_TAB_TYPE, tabType)
            fragment.arguments = args

            return fragment
        }
    }
}
