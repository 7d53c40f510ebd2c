/*
 * Shows a screen with two swipeable list pages for one group, built from the group id and name
 * passed in the fragment arguments. onCreate reads those arguments, onCreateView inflates the
 * binding, and onViewCreated adapts the status bar before initView sets the title and buttons and
 * calls initMagicIndicator to build the pages and tab strip. Tabs and pager are kept in step in
 * both directions: tapping a title moves the pager, and pager callbacks drive the tab strip.
 * Confirming the quit dialog calls the quit API off the main thread and, on success, broadcasts
 * the group id over RxBus and finishes the activity.
 */
package com.example.other.chat.groupList.fans

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.constants.FanGroupKeys
import network.ApiLocator
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.ToastUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.singleClick
import com.example.config.view.comment.CommonVP2Adapter
import com.example.config.view.titles.ClipPagerTitleViewNew
import com.example.other.databinding.FragmentGroupFansBinding
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.autosize.utils.AutoSizeUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 团体列表内
 * */
class GroupFansFragment : BaseJavisFragment() {

    /**
     * Read from the arguments in onCreate; if it is missing, the list pages get an empty string
     * and quit returns without sending a request.
     */
    private var groupUdid: String? = null
    private var groupName: String? = null
    /**
     * Null until onCreateView runs, so every access uses safe calls and does nothing before then.
     */
    private var binding: FragmentGroupFansBinding? = null

    /**
     * Order here fixes tab and page order, and each key both labels a tab and is handed to the
     * page created for it.
     */
    private val titles = mutableListOf(
        FanGroupKeys.fans,
        FanGroupKeys.guardians
    )
    /**
     * Holds one page per entry in titles, in the same order, and is refilled on each
     * initMagicIndicator call.
     */
    private val fragments: MutableList<Fragment> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            groupUdid = it.getString(PARAM_GROUP_UDID)
            groupName = it.getString(PARAM_GROUP_Name)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentGroupFansBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            StatusBarHelper.adaptStatusBar(it, binding?.barLayout)
        }
        initView()
    }

    private fun initView() {
        // A null name becomes empty; names over 9 characters keep the first 9 plus "...", so a
        // 12-character name shows as 9 characters and an ellipsis, while a 9-character name is
        // shown whole.
        var name = groupName ?: ""
        if (name.length > 9) {
            name = name.substring(0, 9) + "..."
        }
        binding?.title?.text = getString(R.string.group_fans_title, name)

        binding?.back?.singleClick {
            activity?.finish()
        }

        // The left button of the confirm dialog does nothing, and only the right button triggers
        // quit.
        binding?.groupQuit?.singleClick {
            activity?.apply {
                val hintDialog = PopuWindowsHint.buildHintWindow(
                    this,
                    getString(R.string.leave_fans_group_chat),
                    "",
                    getString(R.string.no_upper),
                    getString(R.string.yes_upper),
                    leftListener = {},
                    rightListener = {
                        quit()
                    }, leftBold = true, rightBold = false
                )

                // The dialog is shown only while the fragment is attached and its activity is
                // neither finishing nor destroyed, so it is never attached to a window that is
                // going away.
                if (isAdded && this@GroupFansFragment.activity?.isFinishing == false
                    && this@GroupFansFragment.activity?.isDestroyed == false
                ) {
                    binding?.container?.let { hintDialog.show(it, this, "groupQuit") }
                }
            }
        }

        initMagicIndicator()
    }


    private fun initMagicIndicator() {
        fragments.clear() //防止重复进入Fragment造成重复资源添加
        titles.forEach {
            fragments.add(
                GroupFansListFragment.create(
                    it,
                    groupUdid ?: ""
                )
            )
        }
        // The adapter gets the child fragment manager and this fragment's lifecycle, tying the
        // pages to this fragment rather than to the activity.
        binding?.pager?.adapter =
            CommonVP2Adapter(fragments, childFragmentManager, lifecycle)

        val padding = DensityUtils.dp2px(5f)
        binding?.fansTab?.setBackgroundResource(R.drawable.round_indicator_bg_new)
        binding?.fansTab?.setPadding(
            padding,
            padding,
            padding,
            padding
        )

        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line is drawn as tall as 30dp, with a radius of half that height, so it
                // forms a fully rounded pill behind the selected title.
                val holderSize = AutoSizeUtils.dp2px(this@GroupFansFragment.context, 30f)
                indicator.setLineHeight(holderSize.toFloat())
                indicator.setRoundRadius((holderSize / 2).toFloat())
                indicator.setColors(Color.parseColor("#FFFF6B44"))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val clipTitleView = ClipPagerTitleViewNew(context)
                clipTitleView.init(context)
                // Each title gets 40dp of horizontal padding, which sets the width of the pill
                // under it.
                clipTitleView.setPadding(DensityUtils.dp2px(40f), 0, DensityUtils.dp2px(40f), 0)
                clipTitleView.setText(titles[index])
                clipTitleView.textSize = DensityUtils.sp2px(15f).toFloat()
                clipTitleView.setTextColor(Color.parseColor("#777777"))
                clipTitleView.setClipColor(Color.WHITE)
                // Resources.getFont needs API 26, so older devices fall back to a system
                // sans-serif face, normal for the plain text and bold for the clipped text.
                clipTitleView.setTypeface(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        AppContextHolder.appContext.resources.getFont(R.font.metropolis_medium)
                    else Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                )
                clipTitleView.setClipTypeface(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        AppContextHolder.appContext.resources.getFont(R.font.metropolis_bold)
                    else Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                )
                // A tap only changes the pager's current item; the tab strip then updates through
                // the page-change callback registered below.
                clipTitleView.singleClick {
                    selectPage(
                        this@GroupFansFragment,
                        index,
                        clipTitleView
                    )
                }
                return clipTitleView
            }
        }


        binding?.fansTab?.navigator = commonNavigator

        // Forwarding scroll state, offset and selection to the tab strip lets the indicator follow
        // finger swipes as well as tab taps.
        binding?.pager?.let { vp ->
            vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    binding?.fansTab?.onPageScrollStateChanged(state)
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    binding?.fansTab?.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    binding?.fansTab?.onPageSelected(position)
                }
            })
        }

    }


    /**
     * Only the index is used to set the pager's current item.
     */
    private fun selectPage(fragment: GroupFansFragment, index: Int, clipTitleView: ClipPagerTitleViewNew){
        fragment.binding?.pager?.setCurrentItem(index)
    }


    /**
     * Sends the quit request on the IO scheduler and handles the result on the main thread, where
     * the UI calls are made.
     */
    private fun quit() {
        val gUdid = groupUdid ?: return
        ApiLocator.getApi().quitGroupChat(gUdid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                    // Code 0 counts as success: the group id is posted under "QUIT_GROUP_CHAT" for
                    // any subscribers, and the activity closes. Any other code shows the server
                    // message, or a retry string if the message is null.
                    if (it.code == 0) {
                        RxBus.get().post("QUIT_GROUP_CHAT", gUdid)
                        activity?.finish()
                    } else
                        ToastUtils.showToast(
                            it.msg ?: AppContextHolder
                                .appContext
                                .getString(R.string.try_again)
                        )
                },
                {
                    // A request or network error leaves the screen open and only shows the retry
                    // message.
                    ToastUtils.showToast(
                        AppContextHolder
                            .appContext
                            .getString(R.string.try_again)
                    )
                }
            )

    }


    companion object {
        @JvmStatic
        fun newInstance(groupUdid: String, groupName: String): GroupFansFragment {
            // Delegates to create, so both factories build the same arguments bundle.
            return GroupFansFragment.create(groupUdid, groupName)
        }

        /**
         * Bundle keys that are written in create and read back in onCreate.
         */
        const val PARAM_GROUP_UDID = "PARAM_GROUP_UDID"
        const val PARAM_GROUP_Name = "PARAM_GROUP_Name"

        /**
         * Stores the id and name in the arguments bundle, so onCreate can read them back.
         */
        fun create(
            groupUdid: String,
            name: String
        ): GroupFansFragment {
            val fragment = GroupFansFragment()
            val args = Bundle()
            args.putString(PARAM_GROUP_UDID, groupUdid)
            args.putString(PARAM_GROUP_Name, name)
            fragment.arguments = args
            return fragment
        }
    }

}
