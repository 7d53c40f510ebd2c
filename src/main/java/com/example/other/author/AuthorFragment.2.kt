package com.example.other.author

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.constants.ChannelConfig
import app.constants.ContextProvider
import app.constants.PurchaseSourceKeys
import app.constants.TabCategories
import app.constants.VipPrivilegeKeys
import com.example.cache.AvatarLoader
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.model.Video
import com.example.config.model.gift.GiftModel
import com.example.other.play.PlayVideoNewActivity

class AuthorFragment : BasePayFragment(), AuthorView {

    /*
     * 视频的id.
     */
    private var videoId: String? = null
    var authorId: String? = null
    private var authorUdid: String? = null
    private var authorName: String? = null
    private var authorAvator: String? = null
    private var authorAge: String? = null
    private var whatsappAccount: String? = null
    private var argFrom: String? = null
    private var authorType: String? = null
    private var liked: Boolean = false

    private var followStatus: String? = null
    private var followModule: FollowModule? = null
    private var isFollowBtn = false

    private var cardId: Int? = null

    var giftPanDialog: GiftPanDialog2? = null

    private var authorCallback: AuthorAdapter.Callback? = null

    private val data = ArrayList<Video>()

    private var sourceChannel: String? = null
    private var label: String? = null
    private var isFromSwipe = false //是否是swipe视频
    private var swipeVideoUrl: String? = null  //swipe的视频
    private var swipePos = 0  // swipe的视频的position


    private fun initData() {
        val arg: Bundle? = arguments
        if (arg != null) {
            // Each optional value is read only when its key is present, so absent keys keep the
            // field defaults.
            if (arg[SOURCE_CHANNEL] != null) {
                sourceChannel = arg.getString(SOURCE_CHANNEL) ?: ""
            }
            if (arg[ARG_LABEL] != null) {
                label = arg.getString(ARG_LABEL) ?: TabCategories.getOther()
            }
            if (arg[IS_FROM_SWIPE] != null) {
                isFromSwipe = arg.getBoolean(IS_FROM_SWIPE) ?: false
            }
            if (arg[SWIPE_VIDEO_URL] != null) {
                swipeVideoUrl = arg.getString(SWIPE_VIDEO_URL) ?: ""
            }
            if (arg[ARG_PARAM_SWIPE_CUR_POS] != null) {
                swipePos = arg.getInt(ARG_PARAM_SWIPE_CUR_POS) ?: 0
            }
            if (arg[ARG_VIDEO_ID] != null) {
                // videoId is set only when the key exists; otherwise it stays null rather than
                // "-1".
                videoId = arg.getString(ARG_VIDEO_ID, "-1") ?: "-1"
            }
            // 防止 arguments 中有空数据
            authorAvator =
                arg.getString(ARG_AUTHOR_AVATOR, "") ?: presenter.getGirl()?.avatarList?.get(0)?.url
                        ?: ""
            authorName = arg.getString(ARG_AUTHOR_NAME, "") ?: presenter.getGirl()?.nickname ?: ""
            argFrom = arg.getString(ARG_DATA_FROM, "") ?: ""
            authorId = arg.getString(ARG_AUTHOR_ID, "-1") ?: presenter.getGirl()?.authorId ?: "-1"
            authorUdid = arg.getString(ARG_AUTHOR_UDID, "-1") ?: presenter.getGirl()?.udid ?: "-1"
            // getString defaults to "-1" when the key is absent, so a missing or empty udid falls
            // back to authorId, which may itself be "-1".
            if (authorUdid.isNullOrEmpty() || authorUdid == "-1") { //如果authorUdid没有，就赋值为authorId
                authorUdid = authorId
            }
            authorAge = arg.getString(ARG_AUTHOR_AGE, "0") ?: "0"
            whatsappAccount = arg.getString(WHATSAPP, "") ?: ""
            authorType = arg.getString(ARG_AUTHOR_TYPE, "") ?: ""
            liked = arg.getBoolean(ARG_AUTHOR_LIKED, false)
            // For "chatGirl" authors the presenter's girl takes the id from the arguments, so the
            // unlock and follow calls that read getGirl() use that same id.
            if (authorType == "chatGirl") {
                presenter.getGirl()?.authorId = authorId
            }
            // -1 means the key is absent; cardId stays null unless a non-negative id was passed.
            val card: Int = arg.getInt(PlayVideoNewActivity.getCardIdKey(), -1)
            if (card >= 0) {
                cardId = card
            }
        }
    }

    fun initGiftPan() {
        hideSoftInput()
        // The dialog and its listener are created once and reused on later calls. Picking a gift
        // checks the available amount and sends it, then closes the panel.
        if (giftPanDialog == null) {
            giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.getContext())
            giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                override fun onGiftSelected(gift: GiftModel) {
                    checkAvailableNumSendGift(gift)
                    giftPanDialog?.dismiss()
                }
            })
        }

        // Falls back to the girl's nickname. If both are empty, the generic text without a name is
        // used.
        var name = authorName
        if (name.isNullOrEmpty()) {
            name = presenter.getGirl()?.nickname ?: ""
        }
        if (!name.isNullOrEmpty()) {
            giftPanDialog?.setSendToGirlText(
                String.format(resources.getString(R.string.popu_gift_pan_tv3), name)
            )
        } else
            giftPanDialog?.setSendToGirlText(resources.getString(R.string.popu_gift_pan_tv1))

        val activity: FragmentActivity? = activity
        // The panel is shown only while the fragment is attached to an activity.
        activity?.let {

            giftPanDialog?.updateCoins("")
            giftPanDialog?.show(it.supportFragmentManager, "GiftPanDialog2 AuthorFragment")
        }
    }

    private fun initList() {
        // presenter.getGirl() must be non-null by now; the !! throws otherwise. Mock authors use
        // the configured mock unlock price, and all others use the presenter's price, or 0 when it
        // is null.
        binding?.list?.adapter = AuthorAdapter(
            data,
            presenter.getGirl()!!,
            authorCallback,
            ChannelConfig.getChannel(),
            if (authorType == "mock") CommonConfig.getInstance().getMockUnlockPrice() else presenter.getUnlockPrice() ?: 0
        )
    }

    override fun initView(view: View) {


        binding?.settingButton?.setOnClickListener { onDisplaySettingButton(2) }

        initList()

        binding?.reported?.setOnClickListener {
            // Tapping the reported overlay clears the flag on the girl and hides the overlay.
            presenter.getGirl()?.reported = false
            updateReportedOverlay(false)
        }

        binding?.close?.setOnClickListener { onBackPressedCompat() }

        // 锁定时：有权限直接解锁，否则弹出购买
        binding?.coins?.setOnClickListener {
            // Nothing happens unless the girl is locked; a null presenter or girl counts as
            // unlocked.
            if (presenter?.getGirl()?.locked == true) {
                if (PayUtils.hasPrivilege(VipPrivilegeKeys.getUnlockVideo())) {
                    presenter.unlock(authorId)
                } else {
                    // With a countdown SKU available, the countdown pop is shown first, and its
                    // buy action opens the same VIP/coins dialog as the branch below.
                    val sku = PayUtils.getCountDownSku()
                    if (sku != null) {
                        val buyCountDownPopPop = ViewUtils.showBuyCountDownPop(
                            activity!!,
                            sku,
                            PAGE,
                            "-1",
                            object : ViewUtils.BuyCountDownListener {},
                            source = PurchaseSourceKeys.getUnlockVideo(),
                            onBuy = {
                                val title = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
                                val content = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
                                val id = presenter.getGirl()?.authorId?.toString() ?: "-1"
                                val avatar = AvatarLoader.getInstance().getAvatarPath(
                                    presenter.getGirl()?.authorId ?: "-1",
                                    presenter.getGirl()?.avatarList?.get(0)?.url ?: "-1"
                                )
                                val tip = resources.getString(R.string.Buy_Vip_And_Coins_tv14)
                                showBuyVipAndCoins(
                                    0, 0, title, "", content, "unlock_the_video", id, avatar, "", tip, 0,
                                    locale = presenter.getGirl()?.locale ?: "",
                                    vipPrivilege = VipPrivilegeKeys.getUnlockVideo()
                                )
                            }
                        )
                        // 17 equals Gravity.CENTER. The popup is anchored to privateTip, so that
                        // binding must exist when the pop is shown.
                        buyCountDownPopPop?.showAtLocation(binding?.privateTip!!, 17, 0, 0)
                    } else {
                        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
                        val content = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
                        // "-1" stands in when the girl or her authorId is missing.
                        val id = presenter.getGirl()?.authorId?.toString() ?: "-1"
                        val avatar = AvatarLoader.getInstance().getAvatarPath(
                            presenter.getGirl()?.authorId ?: "-1",
                            presenter.getGirl()?.avatarList?.get(0)?.url ?: "-1"
                        )
                        val tip = resources.getString(R.string.Buy_Vip_And_Coins_tv14)
                        showBuyVipAndCoins(
                            0, 0, title, "", content, "unlock_the_video", id, avatar, "", tip, 0,
                            locale = presenter.getGirl()?.locale ?: "",
                            vipPrivilege = VipPrivilegeKeys.getUnlockVideo()
                        )
                    }
                }
            }
        }

        //关注按钮
        binding?.follow?.setOnClickListener {
            isFollowBtn = true
            // Only "Followed" (unfollow) and "Follow" (follow) send a request; any other value,
            // including null, ignores the tap.
            when (followStatus) {
                "Followed" -> followModule?.follow(
                    FollowModule.FollowType.UNFOLLOW, authorId,
                    presenter?.getGirl()?.locale ?: "", presenter?.getGirl()?.nickname ?: ""
                )

                "Follow" -> {
                    followModule?.follow(
                        FollowModule.FollowType.FOLLOW, authorId,
                        presenter?.getGirl()?.locale ?: "", presenter?.getGirl()?.nickname ?: ""
                    )
                    // SystemUtil.onFollow runs only on follow, never on unfollow.
                    activity?.let { SystemUtil.onFollow(it) }
                }
            }
        }
    }

}
