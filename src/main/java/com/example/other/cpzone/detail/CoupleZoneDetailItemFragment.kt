/*
 * Shows one couple-space event as a single page: the factory puts the data and a position into
 * arguments, onViewCreated reads them back and picks the item at that position, and initView fills
 * the views from that item and from the shared user and girlInfo records. The item's type decides
 * which of five display blocks is visible and what they show. An unlock button opens the author
 * detail screen. A sound-pause event is posted on the RxBus when that screen opens or when the app
 * is found in the background.
 */
package com.example.other.cpzone.detail

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.LogKeys
import app.constants.RewardTypeKeys
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.TimeUtils
import com.example.config.ChannelInfo
import com.example.config.singleClick
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CoupleSpaceData
import com.example.config.model.CoupleSpaceItem
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.author.NewAuthorFragment
import com.example.other.databinding.FragmentCoupleZoneDetailItemBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import org.json.JSONObject

/**
 * Each instance is built through newInstance, because its state comes only from the arguments
 * Bundle that onViewCreated reads.
 */
class CoupleZoneDetailItemFragment : BaseViewPagerFragment() {

    /**
     * The binding is held as nullable and read through the getter below, so every view access in
     * this class uses safe calls and does nothing when the binding is null.
     */
    private var _binding: FragmentCoupleZoneDetailItemBinding? = null
    private val binding get() = _binding

    /**
     * The whole CoupleSpaceData is passed to every page, and coupleSpaceItem is the one entry of
     * its itemList that this page shows.
     */
    private var coupleSpaceData: CoupleSpaceData? = null
    private var coupleSpaceItem: CoupleSpaceItem? = null
    /**
     * This is the position in itemList. When PARAM_INDEX is missing, Bundle.getInt returns 0, so a
     * page created with a null index shows the first item.
     */
    private var index: Int = 0

    companion object FragmentFactory {
        const val PARAM_DATA = "param_data"
        const val PARAM_INDEX = "param_index"

        /**
         * Null arguments are left out of the Bundle rather than stored. A missing data entry later
         * reads back as null, and a missing index reads back as 0.
         */
        fun newInstance(data: CoupleSpaceData?, index: Int?): CoupleZoneDetailItemFragment {
            val fragment = CoupleZoneDetailItemFragment()
            val bundle = Bundle()
            data?.apply {
                bundle.putSerializable(PARAM_DATA, this)
            }
            index?.apply {
                bundle.putInt(PARAM_INDEX, this)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Runs on the main thread for each event posted with the NOTIFY_APP_BACKGROUND tag. The string
     * payload is ignored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("NOTIFY_APP_BACKGROUND")])
    fun AppBackground(arg: String) {
        // The event alone is not trusted: the pause is posted only if AppManager confirms the app
        // is really out of the foreground.
        if (!AppManager.isAppInForeground()) {
            RxBus.get().post("CP_SPACE_SOUND_PAUSE", true)
        }
    }


    /**
     * Reports one page-show analytics event, with a fixed page name, each time the fragment is
     * created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.pageName, "couple_zone_detail_item")
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.PAGE_SHOW, jsonObject)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showError() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached here; attachToRoot false leaves that to the container.
        _binding = FragmentCoupleZoneDetailItemBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments are read here and not in onCreate, so coupleSpaceItem is set right before
        // initView uses it.
        arguments?.let {
            coupleSpaceData = it.getSerializable(PARAM_DATA) as CoupleSpaceData?
            index = it.getInt(PARAM_INDEX)

            // The bounds check leaves coupleSpaceItem null when the index is out of range. For
            // example, index 3 with two items shows an empty page with the default layout.
            coupleSpaceData?.itemList?.apply {
                if (size > index && index >= 0) {
                    coupleSpaceItem = this[index]
                }
            }
        }

        initView()
    }

    /**
     * Every view is filled from coupleSpaceData and coupleSpaceItem, so this must run only after
     * onViewCreated has set them.
     */
    private fun initView() {
        activity?.let { StatusBarHelper.applyTo(it) }

        // The swipe-down hint is hidden only on the last page. With 5 items, index 4 hides it.
        // With no itemList the size counts as 0, the target is -1, and the hint stays visible.
        if (index == (coupleSpaceData?.itemList?.size ?: 0) - 1) {
            binding?.swipeDownBtn?.visibility = View.GONE
        } else {
            binding?.swipeDownBtn?.visibility = View.VISIBLE
        }

        /// 动态详情
        binding?.eventTimeTv?.apply {
            // A missing time falls back to 0 and is still formatted, not left blank.
            this.text = TimeUtils.formatDateTimeMinutes(coupleSpaceItem?.time ?: 0)
        }
        // The description text uses a four-colour gradient with evenly spaced stops at 0, 0.33,
        // 0.66 and 1.
        binding?.eventDetailTv?.apply {
            this.setColors(
                intArrayOf(
                    Color.parseColor("#8CD4D4"),
                    Color.parseColor("#B7E3BF"),
                    Color.parseColor("#EFF7A4"),
                    Color.parseColor("#FF69EB")
                ),
                floatArrayOf(0f, 0.33f, 0.66f, 1f)
            )
            this.setText(coupleSpaceItem?.description ?: "")
        }
        // The scrolling long-description block is shown only when the text is non-empty. A null or
        // empty value hides the whole block.
        if (coupleSpaceItem?.longDescription?.isNotEmpty() == true) {
            binding?.longDescNs?.visibility = View.VISIBLE
            binding?.eventLongDescTv?.apply {
                this.text = coupleSpaceItem?.longDescription ?: ""
            }
        } else {
            binding?.longDescNs?.visibility = View.GONE
        }


        // Unlocking is offered only for love-upgrade events that belong to the current user, as
        // decided by isSelf.
        if (coupleSpaceItem?.type == RewardTypeKeys.loveUpgrade && isSelf()) {
            binding?.unlockBtn?.visibility = View.VISIBLE
        } else {
            binding?.unlockBtn?.visibility = View.GONE
        }

        /// 解锁
        binding?.unlockBtn?.singleClick {
            // The author screen gets its udid, avatar, nickname and type from girlInfo. Any of
            // these may be null, and each is put into the Bundle as it is.
            val girlInfo: Girl? = coupleSpaceData?.girlInfo
            val bundle = Bundle()
            bundle.putString(AuthorFragment.getAuthorUdidKey(), girlInfo?.udid)
            bundle.putString(AuthorFragment.getAuthorAvatorKey(), girlInfo?.avatar)
            bundle.putString(AuthorFragment.getAuthorNameKey(), girlInfo?.nickname)
            bundle.putString(AuthorFragment.getAuthorTypeKey(), girlInfo?.type)
            // This flag tells the author screen it was opened from the couple zone.
            bundle.putBoolean(NewAuthorFragment.fromCoupleZone, true)
            val intent = Intent(context, AuthorDetailActivity::class.java).apply {
                this.putExtras(bundle)
            }
            startActivity(intent)
            // The sound is paused after startActivity, so playback stops once this page gives way
            // to the author screen.
            RxBus.get().post("CP_SPACE_SOUND_PAUSE", true)
        }

        /// 头像
        var avatarUrl: String? = null
        // The avatar field wins when it is non-empty. Otherwise the url of the first avatarList
        // entry is used, and with an empty list avatarUrl stays null and later loads as an empty
        // string.
        if (coupleSpaceData?.girlInfo?.avatar.isNullOrEmpty()) {
            if (coupleSpaceData?.girlInfo?.avatarList?.isNotEmpty() == true) {
                avatarUrl = coupleSpaceData?.girlInfo?.avatarList?.get(0)?.url
            }
        } else {
            avatarUrl = coupleSpaceData?.girlInfo?.avatar
        }

        // Each branch below sets the visibility of all five display blocks, so what appears
        // depends only on the item type and never on an earlier state.
        if (coupleSpaceItem?.type == RewardTypeKeys.message || coupleSpaceItem?.type == RewardTypeKeys.call) {
            binding?.onlyPicLayout?.visibility = View.GONE
            binding?.eventText?.visibility = View.GONE
            binding?.cpNameView?.visibility = View.GONE
            binding?.cpAvatarView?.visibility = View.GONE
            binding?.couplePicLayout?.visibility = View.VISIBLE

            /// 聊天 或者 电话
            if (coupleSpaceItem?.type == RewardTypeKeys.message) {
                binding?.eventIcon?.setImageResource(R.drawable.icon_cp_space_message)
            } else if (coupleSpaceItem?.type == RewardTypeKeys.call) {
                binding?.eventIcon?.setImageResource(R.drawable.icon_cp_space_call)
            }

            /// 男头像
            binding?.boyHeader?.apply {
                // With no user avatar an empty URL is loaded, which leaves the round default image
                // from placeholder and error.
                ImageLoader2.with(this).load(CacheKeyGlideUrl(coupleSpaceData?.userInfo?.avatar ?: ""))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .centerCrop()
                    .into(this)
            }
            binding?.boyName?.apply {
                this.text = (coupleSpaceData?.userInfo?.nickname  ?: "")
            }
            /// 女头像
            binding?.girlHeader?.apply {
                ImageLoader2.with(this).load(CacheKeyGlideUrl(avatarUrl ?: ""))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .centerCrop()
                    .into(this)
            }
            binding?.girlName?.apply {
                this.text = coupleSpaceData?.girlInfo?.nickname ?: ""
            }
        } else if (coupleSpaceItem?.type == RewardTypeKeys.topRank || coupleSpaceItem?.type == RewardTypeKeys.guard) {
            // Top-rank and guard events show only a large fixed image, chosen by type.
            binding?.onlyPicLayout?.visibility = View.VISIBLE
            binding?.eventText?.visibility = View.GONE
            binding?.cpNameView?.visibility = View.GONE
            binding?.cpAvatarView?.visibility = View.GONE
            binding?.couplePicLayout?.visibility = View.GONE

            if (coupleSpaceItem?.type == RewardTypeKeys.topRank) {
                binding?.onlyPicLayout?.setImageResource(R.drawable.icon_cp_space_rank_top_big)
            } else if (coupleSpaceItem?.type == RewardTypeKeys.guard) {
                binding?.onlyPicLayout?.setImageResource(R.drawable.icon_cp_space_guard_big)
            }

        } else if (coupleSpaceItem?.type == RewardTypeKeys.gift || coupleSpaceItem?.type == RewardTypeKeys.girlGift ||
            coupleSpaceItem?.type == RewardTypeKeys.bigGift || coupleSpaceItem?.type == RewardTypeKeys.superBigGift) {
            binding?.onlyPicLayout?.visibility = View.VISIBLE
            binding?.eventText?.visibility = View.GONE
            binding?.cpNameView?.visibility = View.GONE
            binding?.cpAvatarView?.visibility = View.GONE
            binding?.couplePicLayout?.visibility = View.GONE

            /// 礼物
            val giftId = coupleSpaceItem?.extraInfo?.giftId ?: 0L
            // A missing giftId becomes 0L. When no GiftModel is found, nothing is loaded and
            // onlyPicLayout stays visible with whatever image it already holds.
            val giftModel: GiftModel? = GiftImageLoader.findGiftById(giftId)
            giftModel?.apply {
                binding?.onlyPicLayout?.let { GiftImageLoader.loadGiftImage(this, it) }
            }
        } else if (coupleSpaceItem?.type == RewardTypeKeys.loveUpgrade) {
            // The love-upgrade block shows the heart image and, over it, the love level as text. A
            // missing level shows as 0.
            binding?.onlyPicLayout?.visibility = View.VISIBLE
            binding?.eventText?.visibility = View.VISIBLE
            binding?.cpNameView?.visibility = View.GONE
            binding?.cpAvatarView?.visibility = View.GONE
            binding?.couplePicLayout?.visibility = View.GONE

            binding?.onlyPicLayout?.setImageResource(R.drawable.icon_cp_space_love_big)
            binding?.eventText?.text = (coupleSpaceItem?.extraInfo?.loveLevel ?: 0).toString()
        } else if (coupleSpaceItem?.type == RewardTypeKeys.cpNickname) {
            // INVISIBLE rather than GONE keeps the space of the picture block, so the nickname
            // view below sits where a picture would be.
            binding?.onlyPicLayout?.visibility = View.INVISIBLE
            binding?.eventText?.visibility = View.GONE
            binding?.cpNameView?.visibility = View.VISIBLE
            binding?.cpAvatarView?.visibility = View.GONE
            binding?.couplePicLayout?.visibility = View.GONE

            binding?.cpNameView?.apply {
                // The user's nickname goes at the start and girlInfo's nickname at the end. Each
                // call in the chain is made through a safe call, so a null return stops the rest
                // of the chain.
                this.setCpBackground(-0x1)?.setStartNickname(coupleSpaceData?.userInfo?.nickname
                    ?: "")?.setEndNickname(coupleSpaceData?.girlInfo?.nickname
                    ?: "")?.enableCpNickname(
                    true,
                    35
                )?.setTextSize(19.89f)
            }
        } else if (coupleSpaceItem?.type == RewardTypeKeys.cpAvatar) {
            binding?.onlyPicLayout?.visibility = View.INVISIBLE
            binding?.eventText?.visibility = View.GONE
            binding?.cpNameView?.visibility = View.GONE
            binding?.cpAvatarView?.visibility = View.VISIBLE
            binding?.couplePicLayout?.visibility = View.GONE

            // The user's avatar goes into the inner image, while the frame is built from
            // avatarUrl, the girlInfo avatar chosen above.
            binding?.cpAvatarView?.apply {
                ImageLoader2.with(this).load(
                    CacheKeyGlideUrl(
                        coupleSpaceData?.userInfo?.avatar ?: ""
                    )
                )
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .into(this.avatarIv)
                this.setDefaultCpFrame(avatarUrl ?: "", 0)
            }
        } else {
            // Any other type, including a null item, falls back to the same two-avatar layout as
            // chat, with the message icon.
            binding?.onlyPicLayout?.visibility = View.GONE
            binding?.eventText?.visibility = View.GONE
            binding?.cpNameView?.visibility = View.GONE
            binding?.cpAvatarView?.visibility = View.GONE
            binding?.couplePicLayout?.visibility = View.VISIBLE

            binding?.eventIcon?.setImageResource(R.drawable.icon_cp_space_message)

            /// 男头像
            binding?.boyHeader?.apply {
                ImageLoader2.with(this).load(CacheKeyGlideUrl(coupleSpaceData?.userInfo?.avatar ?: ""))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .centerCrop()
                    .into(this)
            }
            binding?.boyName?.apply {
                this.text = coupleSpaceData?.userInfo?.nickname ?: ""
            }
            /// 女头像
            binding?.girlHeader?.apply {
                ImageLoader2.with(this).load(CacheKeyGlideUrl(avatarUrl ?: ""))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .centerCrop()
                    .into(this)
            }
            binding?.girlName?.apply {
                this.text = coupleSpaceData?.girlInfo?.nickname ?: ""
            }
        }
    }
    /// 判断是否是自己
    fun isSelf(): Boolean {
        // Either check is enough: a matching user id, or a matching device id compared as strings.
        return coupleSpaceData?.userInfo?.udid == ChannelInfo.getUserId() ||
                coupleSpaceData?.userInfo?.deviceId?.toString() == CommonConfig.getInstance().deviceId.toString()
    }
}
