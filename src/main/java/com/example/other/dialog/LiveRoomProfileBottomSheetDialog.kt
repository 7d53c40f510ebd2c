/*
 * Shows a bottom-sheet profile card for someone tapped in a live room, in one of two forms picked
 * by userData.getUser(): a viewer card or a host card. newInstance packs the arguments and
 * getIntentData unpacks them. initView checks the ids, fills the first fields and starts one
 * request: initUserView leads to showUserView, and initGirlView leads to showGirlView. Their
 * responses fill shared fields (authorId, dataInfo, data, isWorks, cardId). Click handlers wired
 * later read those fields when a click happens, not when the handler is made. FOLLOW_EVENT posts
 * and guard purchases redraw the button rows through showBtnStyle and showGuardBtn.
 */
package com.example.other.dialog

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import network.ApiLocator
import com.bumptech.glide.request.RequestOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.DensityUtils
import com.example.config.BadgeMedalHelper
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.ToastUtils
import com.example.config.LevelDrawables
import com.example.config.BillingRepository
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.singleClick
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.dialog.ReportDialog
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommonResponse
import com.example.config.model.Girl
import com.example.config.model.MomentsModelList
import com.example.config.model.PlayVideos
import com.example.config.model.RealUser
import com.example.config.model.SkuModel
import com.example.config.model.Video
import com.example.config.model.VideoListModel
import com.example.config.model.liveroom.UserInfo
import com.example.config.view.CircleCropTransform
import com.example.other.author.AuthorAdapter
import com.example.other.author.AuthorFragment
import com.example.other.author.AuthorMomentsAdapter
import com.example.other.author.UserProfileVideoAdapter
import com.example.other.databinding.DialogLiveRoomProfileBinding
import com.example.other.databinding.FragmentAuthorDiscountVideocallBinding
import com.example.other.databinding.FragmentAuthorFreeVideocallBinding
import com.example.other.newplay.play.PlayActivityNew
import com.example.other.newplay.play.PlayFragmentNew
import com.example.other.play.PlayUserVideoActivity
import com.example.other.wealthlevel.WealthLevelActivity
import com.example.other.wealthlevel.WealthLevelRulesBottomSheetDialog
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.constants.EntryChannelKeys
import app.constants.PurchaseSourceKeys
import app.constants.ChannelConfig
import app.constants.ProfileKeys
import app.constants.CardTypes
import app.constants.VipPrivilegeKeys
import app.constants.MedalLevels
import app.constants.CallTypeKeys
import app.constants.FragmentType
import app.constants.GuardGirlTypes
import constants.ReportTypes
import app.analytics.ActionNames
import analytics.AuthorView
import app.constants.PageNames
import event.FollowEvent
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * 直播间资料弹窗
 * 直播间点击头像弹窗
 */
class LiveRoomProfileBottomSheetDialog : BaseBottomSheetDialog() {

    /**
     * Set in getLayoutResView. Every view access below goes through ?., so any call made while
     * this is null does nothing.
     */
    internal var binding: DialogLiveRoomProfileBinding? = null

    /**
     * The person whose avatar was tapped. getUser() on it decides between the viewer card and the
     * host card.
     */
    var userData: UserInfo? = null
    /**
     * The room's host, read from ARG_GIRL_DATA. The viewer card uses it for the partner avatar,
     * the userDetail query, loadGirlData and the love popup. It may be null.
     */
    var hostData: UserInfo? = null
    /**
     * Starts as "-1". initView overwrites it (device id on viewer cards, udid on host cards), and
     * showGirlView may overwrite it again. Report, follow, play and unlock all read whatever value
     * it holds at click time.
     */
    var authorId = "-1"
    /**
     * Filled by loadGirlData or showGirlView. It stays null until a response arrives, so guard
     * clicks, follow redraws and unlock do nothing before then.
     */
    var dataInfo: Girl? = null
    var followModule: FollowModule? = null
    /**
     * Set true just before a follow call. The in-call branch of showBtnStyle reads it to decide
     * whether to play the follow animation.
     */
    var isFollowBtn = false // 是否点击了关注按钮
    /**
     * Comes from USER_TO_LIVE_ROOM. Only when it is true does the host avatar forward clicks to
     * onAvatarClick.
     */
    var isToLiveRoom = false
    /**
     * True only when the host grid is an AuthorAdapter built from itemList. unlockWithVip returns
     * at once while it is false.
     */
    var isWorks = false // 是否有作品
    /**
     * Bound once the discount ViewStub is inflated. It stays null on cards that never get a
     * discount card.
     */
    private var discountBinding: FragmentAuthorDiscountVideocallBinding? = null
    /**
     * Bound once the free-call ViewStub is inflated. It stays null otherwise, so the ?. calls that
     * hide it simply skip.
     */
    private var freeBinding: FragmentAuthorFreeVideocallBinding? = null
    /**
     * Id of a free call card found in availableCardList. It is passed to onVideoCall and stays
     * null when no such card exists.
     */
    var cardId: Int? = null
    /**
     * The host's avatar, drawn as the partner picture inside a viewer's avatar frame. It is ""
     * when there is no host.
     */
    var cpAvatar = ""

    /**
     * Sent as the page value to the guard and countdown purchase popups.
     */
    var pageUrl = "LiveRoomProfilePop"

    /**
     * The video list shared by both grids and by the player screens. showUserView appends to it
     * without clearing, and toPlayVideo and toImageDetail pass it whole together with a position.
     */
    val data = ArrayList<Video>()

    /**
     * Set by the caller. Every call goes through ?., so with no listener the message and
     * video-call buttons only dismiss the card.
     */
    var onLiveProfileClick: LiveRoomProfileClickListener? = null
    /**
     * Taken from the host response, with 0 used when the response has null. For non-mock hosts it
     * is the unlock count handed to the player.
     */
    var girlOpenMomentsNum: Int = 0

    override fun setEnableBus(): Boolean {
        return true
    }

    /**
     * Inflates the layout without attaching it to container and hands the root back to the base
     * dialog.
     */
    override fun getLayoutResView(layoutInflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogLiveRoomProfileBinding.inflate(layoutInflater, container, false)
        return binding?.root
    }

    /**
     * hostData and the live-room flag are read only when USER_DATA is present. A null bundle or a
     * missing USER_DATA leaves userData null, and initView then dismisses. userData uses a hard
     * cast, while hostData uses as? and becomes null on any other type.
     */
    override fun getIntentData(bundle: Bundle?) {
        bundle?.let {
            if (it.getSerializable(USER_DATA) != null) {
                userData = it.getSerializable(USER_DATA) as UserInfo
                isToLiveRoom = it.getBoolean(USER_TO_LIVE_ROOM, false)
                hostData = it.getSerializable(ARG_GIRL_DATA) as? UserInfo
            }
        }
    }

    /**
     * Peek height is 473dp converted to pixels for the current screen density.
     */
    override fun setPeekHeight(): Int {
        return DensityUtils.dp2px(473F)
    }

    override fun initView() {
        // Without userData the card cannot pick a form, so it closes at once.
        if (userData == null) {
            dismiss()
            return
        }
        // A host card needs a non-empty udid. For example, getUser() false with udid "" dismisses
        // the card. The !! on getUser() throws if that flag is null.
        if (!userData?.getUser()!! && userData?.getUdid().isNullOrEmpty()) {
            dismiss()
            return
        }
        // A viewer card needs a device id. After this check, the later getDeviceId()!! calls are
        // safe.
        if (userData?.getUser()!! && userData?.getDeviceId() == null) {
            dismiss()
            return
        }

        // CP昵称
        if ((userData?.getCpNicknameBean()?.getOutfitId() ?: 0) > 0) {
            // An outfit id above 0 picks the two-part CP nickname at 14f; otherwise the plain
            // nickname is drawn at 25f. showUserView and showGirlView repeat this same choice with
            // server data and overwrite this first pass.
            binding?.liveProfileName?.setEndNickname(userData?.getCpNicknameBean()?.getNickname2() ?: "BB")?.setStartNickname(userData?.getCpNicknameBean()?.getNickname1() ?: "AA")
                ?.setCpBackground(userData?.getCpNicknameBean()?.getOutfitId()!!)?.enableCpNickname(true, 25)?.setTextSize(14f)
        } else {
            binding?.liveProfileName?.setNickname(userData?.getNickname() ?: "")?.setTextColor(Color.WHITE)?.setTypeface(R.font.metropolis_semibold)?.setBackgrounds(null)
                ?.enableCpNickname(false, 0)?.setTextSize(25f)
        }
        // Shows the raw country string for now. Both response handlers replace it once data
        // arrives.
        binding?.location?.text = userData?.getCountry()

        // Dismisses first, then posts LIVE_ROOM_AT_USER with the tapped person's data for the room
        // to act on.
        binding?.liveProfileAt?.singleClick {
            dismiss()
            RxBus.get().post("LIVE_ROOM_AT_USER", userData)
        }
        //用户资料卡
        if (userData?.getUser()!!) {
            // The host avatar is kept for the frame call in showUserView. It falls back to "" when
            // no host was passed.
            cpAvatar = hostData?.getAvatar() ?: ""

            // ageLl is hidden in both branches, so the age text set here is not visible on viewer
            // cards. The charm row appears only when a user level string exists.
            if (userData?.getUserLevel().isNullOrEmpty()) {
                binding?.ageLl?.visibility = View.GONE
                binding?.age?.text = userData?.getAge().toString()
                binding?.charmLl?.visibility = View.GONE
            } else {
                binding?.ageLl?.visibility = View.GONE
                binding?.charmLl?.visibility = View.VISIBLE
                binding?.charmNum?.text = userData?.getUserLevel()
            }
            // The device id becomes the report and follow target. The !! cannot fail here because
            // of the check above.
            authorId = userData?.getDeviceId()!!.toString()
            // On your own card the @ and report buttons are hidden, since neither makes sense for
            // yourself.
            if (userData?.getDeviceId() != null && userData?.getDeviceId() == CommonConfig.getInstance().getMyDeviceId()) {
                binding?.liveProfileAt?.visibility = View.GONE
                binding?.liveProfileReport?.visibility = View.GONE
            }

            //头像
            val avatarUrl = userData?.getAvatar()
            // Loads a circle-cropped avatar into playIcon, with a round default image while
            // loading and on error. The !! throws if playIcon has no avatar view.
            ImageLoader2.with(this)
                .load(CacheKeyGlideUrl(avatarUrl))
                .placeholder(R.drawable.default_icon_round)
                .error(R.drawable.default_icon_round)
                .apply(RequestOptions().transform(CircleCropTransform(activity)))
                .into(binding?.playIcon?.getAvatarIv()!!)
            // Hides the host-only views (live and party animations and the host icon) on viewer
            // cards.
            binding?.livingAnimation?.visibility = View.GONE

            binding?.icon?.visibility = View.GONE//主播的
            binding?.partyAnimation?.visibility = View.GONE

            // The detail request fills the rest of the card asynchronously.
            initUserView()
        } else {
            //主播资料卡
            binding?.ageLl?.visibility = View.VISIBLE
            // Host cards show age and hide the charm row. Avatar and frame go into icon rather
            // than playIcon.
            binding?.age?.text = userData?.getAge().toString()
            binding?.charmLl?.visibility = View.GONE
            // The udid was checked as non-empty above, so the !! holds.
            authorId = userData?.getUdid()!!
            binding?.playIcon?.visibility = View.GONE
            binding?.icon?.visibility = View.VISIBLE

            val avatarUrl = userData?.getAvatar()
            ImageLoader2.with(this)
                .load(CacheKeyGlideUrl(avatarUrl))
                .placeholder(R.drawable.girl_blur_round)
                .error(R.drawable.girl_blur_round)
                .apply(RequestOptions().transform(CircleCropTransform(activity)))
                .into(binding?.icon?.getAvatarIv()!!)
            // Frame id -1 is used when the host has none. showGirlView may later replace it with a
            // CP frame.
            binding?.icon?.setFrameFromServer(userData?.getAvatarFrameOutfitId() ?: -1)

            // The host video request fills the rest asynchronously.
            initGirlView()
        }

        // The report type depends on whether authorId equals the current live host id: host type
        // if it does, girl type otherwise. authorId is read at click time, so a value reassigned
        // in showGirlView applies. The card dismisses after opening the report dialog.
        binding?.liveProfileReport?.singleClick {
            if (authorId == CommonConfig.getInstance().getLiveHostId()) {
                activity?.supportFragmentManager?.let { it1 ->
                    ReportDialog.newInstance(authorId, ReportTypes.host()).show(
                        it1, "ReportDialog"
                    )
                }
            } else {
                activity?.supportFragmentManager?.let { it1 ->
                    ReportDialog.newInstance(authorId, ReportTypes.girl()).show(
                        it1, "ReportDialog"
                    )
                }
            }
            dismiss()
        }
        // The charm row opens the wealth-level rules sheet in live-room mode.
        binding?.charmLl?.singleClick {
            activity?.apply {
                WealthLevelRulesBottomSheetDialog.create(FragmentType.liveRoom())
                    .show(this.supportFragmentManager, "WealthLevelRulesBottomSheetDialog")
            }
        }
    }

    /**
     * Both avatar animations are released before the base dismiss runs. Either view may be absent,
     * in which case its call does nothing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        //销毁动画
        binding?.playIcon?.releaseAnim()
        binding?.icon?.releaseAnim()
        super.onDismiss(dialog)
    }


    //直播间用户信息查询
    private fun initUserView() {
        // Queries the viewer's details with the host udid, or "" when there is no host. The
        // lambda's userData is the RealUser response and shadows the field. Errors and completion
        // are ignored, so a failure leaves the values set by initView. The disposable goes to
        // compositeDisposable when one exists.
        ApiLocator.getApi().userDetail(userData?.getDeviceId()!!.toString(), hostData?.getUdid() ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userData ->
                showUserView(userData)
            }, {

            }, {

            }, {
                compositeDisposable?.add(it)
            })

    }

    /**
     * Fills the viewer card from the server response. The frame call receives the viewer's own
     * frame, the CP frame and the host avatar, with -1 for any missing id.
     */
    private fun showUserView(it: RealUser) {
        //头像框和头像
        binding?.playIcon?.setFrameFromServer(userData?.getAvatarFrameOutfitId() ?: -1, userData?.getCpAvatarOutfitId() ?: -1, cpAvatar)

        // CP昵称
        if ((it.cpNicknameBean?.getOutfitId() ?: 0) > 0) {
            // Same nickname choice as initView, now taken from the response's CP data.
            binding?.liveProfileName?.setEndNickname(it.cpNicknameBean?.getNickname2() ?: "BB")?.setStartNickname(it.cpNicknameBean?.getNickname1() ?: "AA")
                ?.setCpBackground(it.cpNicknameBean?.getOutfitId()!!)?.enableCpNickname(true, 25)?.setTextSize(14f)
        } else {
            binding?.liveProfileName?.setNickname(it.nickname ?: "")?.setTextColor(Color.WHITE)?.setTypeface(R.font.metropolis_semibold)?.setBackgrounds(null)
                ?.enableCpNickname(false, 0)?.setTextSize(25f)
        }

        // Nickname and avatar are copied back into userData, so showLovePop later shows the server
        // values.
        userData?.setNickname(it.nickname)
        userData?.setAvatar(it.avatar)

        //勋章图片
        if (!it.badgeList.isNullOrEmpty()) {
            // Only the first badge sets the medal. An empty or null badgeType is passed on as "".
            binding?.medalCl?.visibility = View.VISIBLE
            binding?.medalIv?.visibility = View.VISIBLE
            binding?.medalIv?.setImageResource(
                BadgeMedalHelper.getMedalIcon(if (it.badgeList?.get(0)?.badgeType
                        .isNullOrEmpty()
                ) "" else it.badgeList?.get(0)?.badgeType ?: ""))
        }

        //国家
        binding?.location?.text = it.country
        //魅力等级
        binding?.charmNum?.text = it.charmingLevel
        // A null levelInfo maps to level 0 for both drawables. The text then reads "Lv.null",
        // because the template prints the null.
        binding?.charmNum?.setBackgroundResource(LevelDrawables.getCharmCornerDrawable(it.levelInfo?.level ?: 0))
        binding?.charmImg?.setImageResource(LevelDrawables.getIconLevelDrawable(it.levelInfo?.level ?: 0))
        binding?.wealthLevelTv?.text = "Lv.${it.levelInfo?.level}"
        binding?.loveLevelTv?.text = "Lv.${it.loveInfo?.loveLevel}"
        binding?.loveLevelIv?.text = "${it.loveInfo?.loveLevel}"

        // The wealth row gets its viewer icon and title here, because showGirlView turns the same
        // views into a rank row.
        binding?.wealthLevelIv?.setImageResource(R.drawable.icon_profile_dialog_wealth_level)
        binding?.wealthLevelTitle?.text = resources.getString(R.string.Profile_Fragment_tv23)

        // Only true counts as guarded. Null and false both show the no-guard state.
        if (it.guarded == true) {
            binding?.guardBottomIv?.setImageResource(R.drawable.icon_room_guarding)
            binding?.guardBottomTv?.text = resources.getString(R.string.activated_str)
        } else {
            binding?.guardBottomIv?.setImageResource(R.drawable.icon_room_guard_new)
            binding?.guardBottomTv?.text = resources.getString(R.string.no_guard_str)
        }

        // Fetches the host's Girl into dataInfo, which the guard row below needs.
        loadGirlData()

        // Does nothing until loadGirlData has set dataInfo. It calls clickGuard with the default
        // empty privilege type.
        binding?.guardBottomLl?.singleClick {
            dataInfo?.let { girl ->
                clickGuard(girl)
            }
        }
        // The sensor source and first page are set before the wealth-level screen opens, so that
        // screen's logs carry them.
        binding?.wealthLevel?.singleClick {
            // 设置统计埋点来源
            SensorLogReporter.setSourcePageName(PageNames.profilePop())
            SensorLogReporter.setFirstPageName(PageNames.wealthLevel())
            val intent = Intent(context, WealthLevelActivity::class.java)
            startActivity(intent)
        }
        // The love popup is built from hostData plus the response's loveInfo. Missing host fields
        // become "".
        binding?.loveLevel?.singleClick { iv ->
            showLovePop(
                Girl(hostData?.getUdid() ?: "", hostData?.getAvatar() ?: "", hostData?.getNickname() ?: "").apply {
                    loveInfo = it.loveInfo
                })
        }

        // The age row is hidden on viewer cards, so only the text is updated here.
        binding?.age?.text = it.age.toString()

        //处理下面title和内容
        if (!it.momentList.isNullOrEmpty()) {   //用户动态
            // Moments take priority over resourceList. Each list is drawn in a 3-column grid with
            // nested scrolling off, so it scrolls together with the sheet.
            binding?.noDataImage?.visibility = View.GONE
            binding?.noDataTv?.visibility = View.GONE
            binding?.liveProfileMoments?.visibility = View.VISIBLE
            binding?.liveProfileMoments?.layoutManager = GridLayoutManager(context, 3)
            binding?.liveProfileMoments?.isNestedScrollingEnabled = false
            binding?.liveProfileMoments?.isFocusable = false
            binding?.liveProfileMoments?.adapter =
                AuthorMomentsAdapter(it.momentList!!, object : AuthorMomentsAdapter.OnMomentClickListener {
                    override fun onMomentClick(bean: MomentsModelList) {
                        // Only the first resource of a moment is opened. A moment with no
                        // resources ignores the tap, and no Girl is passed along.
                        if (!bean.resourceList.isNullOrEmpty()) {
                            val type = bean.resourceList!![0]!!.type
                            val cover = bean.resourceList!![0]!!.cover
                            val video = Video(cover = cover, type = type)
                            toMomentImage(video, null)
                        }
                    }
                }, ProfileKeys.liveRoomProfile())
        } else if (!it.resourceList.isNullOrEmpty()) {
            binding?.noDataImage?.visibility = View.GONE
            binding?.noDataTv?.visibility = View.GONE
            // The resources are appended to the shared data list. A second response would add
            // duplicates.
            data.addAll(it.resourceList!!)
            binding?.liveProfileMoments?.visibility = View.VISIBLE
            binding?.liveProfileMoments?.layoutManager = GridLayoutManager(context, 3)
            binding?.liveProfileMoments?.isNestedScrollingEnabled = false
            binding?.liveProfileMoments?.isFocusable = false
            // Every video opens in the single-item viewer. open() has no action.
            binding?.liveProfileMoments?.adapter = UserProfileVideoAdapter(data, object : UserProfileVideoAdapter.VideoActionListener {
                override fun onVideoClicked(item: Video) {
                    toMomentImage(item, null)
                }

                override fun open() {
                }
            }, ProfileKeys.liveRoomProfile())
        } else {
            // The empty-state image and text show when the viewer has neither moments nor
            // resources.
            binding?.liveProfileMoments?.visibility = View.GONE
            binding?.noDataImage?.visibility = View.VISIBLE
            binding?.noDataTv?.visibility = View.VISIBLE
        }
    }

    /**
     * With no host udid nothing is fetched and dataInfo stays null. Otherwise page 1 of the host's
     * videos is requested, only so that girlInfo lands in dataInfo. Errors are ignored.
     */
    private fun loadGirlData() {
        if (hostData?.getUdid().isNullOrEmpty()) {
            return
        } else {
            ApiLocator.getGirlVideos(hostData?.getUdid()!!, 1, false, true, object :
                Observer<VideoListModel> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable?.add(d)
                }

                override fun onNext(t: VideoListModel) {
                    if (t.girlInfo != null) {
                        dataInfo = t.girlInfo
                    }
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                }
            })
        }
    }

    // Main girl view
    private fun initGirlView() {
        // The follow module is created only for host cards. The follow buttons wired in
        // showGirlView call it.
        followModule = FollowModule("liveRoomPop", EntryChannelKeys.liveRoom())
        // Page 1 of the tapped host's videos is requested, and each onNext renders the card.
        // Errors leave the card as initView drew it.
        ApiLocator.getGirlVideos(userData?.getUdid()!!, 1, false, true, object :
            Observer<VideoListModel> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable?.add(d)
            }

            override fun onNext(t: VideoListModel) {
                showGirlView(t)
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {
            }
        })
    }

    private fun showGirlView(t: VideoListModel) {
        // No girlInfo means nothing is drawn. A null context means the dialog has been detached,
        // and the response is dropped.
        t.girlInfo?.let { b ->
            if (context != null) {
                girlOpenMomentsNum = if (t.girlOpenMomentsNum == null) {
                    0
                } else {
                    t.girlOpenMomentsNum!!
                }
                dataInfo = b
                // Only cards opened with USER_TO_LIVE_ROOM forward avatar taps.
                if (isToLiveRoom) {
                    binding?.icon?.singleClick {
                        onLiveProfileClick?.onAvatarClick(b)
                    }
                }

                // On host cards the wealth row becomes a rank row with the fixed text "Top.10".
                // Tapping it opens the rank sheet wired below.
                binding?.wealthLevelTv?.text = "Top.10"
                binding?.wealthLevelIv?.setImageResource(R.drawable.icon_profile_dialog_lover_rank)
                binding?.wealthLevelTitle?.text = resources.getString(R.string.girl_rank)
                // With no loveInfo, the literal text "null" is shown.
                binding?.loveLevelTv?.text = "Lv.${b.loveInfo?.loveLevel ?: "null"}"
                binding?.loveLevelIv?.text = "${b.loveInfo?.loveLevel ?: "null"}"

                // No loveInfo shows the activated state. Otherwise an empty guardExpireDays, or a
                // value of 0 or less, means no guard. For example, "3" gives 3 > 0 and shows
                // activated, while "0" shows no guard. toInt throws on text that is not a number.
                if (b.loveInfo == null) {
                    binding?.guardBottomIv?.setImageResource(R.drawable.icon_room_guarding)
                    binding?.guardBottomTv?.text = resources.getString(R.string.activated_str)
                } else {
                    val isNoGuard = if (b.loveInfo?.guardExpireDays.isNullOrEmpty()) {
                        true
                    } else {
                        b.loveInfo?.guardExpireDays!!.toInt() <= 0
                    }
                    if (isNoGuard) {
                        binding?.guardBottomIv?.setImageResource(R.drawable.icon_room_guard_new)
                        binding?.guardBottomTv?.text = resources.getString(R.string.no_guard_str)
                    } else {
                        binding?.guardBottomIv?.setImageResource(R.drawable.icon_room_guarding)
                        binding?.guardBottomTv?.text = resources.getString(R.string.activated_str)
                    }
                }

                // A party room swaps the live animation for the party one. Both branches turn on a
                // gradient border 2 wide, with different color pairs.
                if (b.partyRoomInfo != null) {
                    binding?.livingAnimation?.visibility = View.GONE
                    binding?.partyAnimation?.visibility = View.VISIBLE
                    binding?.icon?.getAvatarIv()?.isGradient(true)
                    binding?.icon?.getAvatarIv()?.setGradientColor(Color.parseColor("#FFFC46CD"), Color.parseColor("#FF9D25EB"))
                    binding?.icon?.getAvatarIv()?.setBorderWidth(2)
                } else {
                    binding?.icon?.getAvatarIv()?.isGradient(true)
                    binding?.icon?.getAvatarIv()?.setGradientColor(Color.parseColor("#FF6B44"), Color.parseColor("#FF4444"))
                    binding?.icon?.getAvatarIv()?.setBorderWidth(2)
                    binding?.livingAnimation?.visibility = View.VISIBLE
                    binding?.partyAnimation?.visibility = View.GONE
                }

                //头像框
                val roomStatus = CommonConfig.getInstance().getRoomStatusData()
                // A CP frame is drawn only when the stored room status names this host as the CP
                // girl and has an outfit id above 0. authorId still holds the udid from initView
                // at this point, because it is reassigned further down. Without a stored CP
                // avatar, the default round drawable is used instead.
                if (roomStatus != null) {
                    val cpOutfitBean = roomStatus.coupleOutfitBean
                    if (cpOutfitBean != null) {
                        if (authorId == cpOutfitBean.curCpAvatarOutfitGirlUdid) {
                            if ((cpOutfitBean.curCpAvatarOutfitId ?: 0) > 0) {
                                if (CommonConfig.getInstance().getCpAvatar().isNullOrEmpty()) {
                                    binding?.icon?.setFrameFromServer(
                                        -1,
                                        cpOutfitBean.curCpAvatarOutfitId ?: 0,
                                        R.drawable.default_icon_round
                                    )
                                } else {
                                    binding?.icon?.setFrameFromServer(
                                        -1,
                                        cpOutfitBean.curCpAvatarOutfitId ?: 0,
                                        CommonConfig.getInstance().getCpAvatar()
                                    )
                                }
                            }
                        }
                    }
                }

                // A badge gives the big medal icon and its name. An empty or null badgeType is
                // passed to both helpers as "".
                b.badgeBean?.apply {
                    binding?.medalCl?.visibility = View.VISIBLE
                    binding?.girlMedalIv?.visibility = View.VISIBLE
                    binding?.girlMedalIv?.setImageResource(
                        BadgeMedalHelper.getBigMedalIcon(
                            if (badgeType.isNullOrEmpty()) {
                                ""
                            } else badgeType ?: ""
                        )
                    )
                    binding?.medalTv?.visibility = View.VISIBLE
                    binding?.medalTv?.text = BadgeMedalHelper.getMedalName(
                        if (badgeType.isNullOrEmpty()) {
                            ""
                        } else badgeType ?: ""
                    )
                    binding?.medalClBg?.visibility = View.VISIBLE

                }
                // The PK row appears only for levels above 0. Its click handler is wired either
                // way, which has no effect while the row stays hidden.
                if ((b.pkLevel ?: 0) > 0) {
                    binding?.pkLevelCl?.visibility = View.VISIBLE
                    binding?.pkLevelTv?.text = "Lv.${b.pkLevel}"
                }
                binding?.pkLevelCl?.singleClick {
                    activity?.apply {
                        PopuWindowsHint.instance.showPkLevelExplainPop(this, it)
                    }
                }
                // The medal row explains PK badges with a popup anchored to the tapped view.
                binding?.medalCl?.singleClick {
                    activity?.apply {
                        PopuWindowsHint.instance.showPkBadgeExplainPop(this, it)
                    }
                }

                binding?.message?.visibility = View.VISIBLE
                // Hosts of type "chatGirl" are keyed by udid, and all others by authorId. The !!
                // throws if the chosen id is null. Follow, report, play and the country lookup use
                // this value from here on.
                authorId = if (b.type == "chatGirl") {
                    b.udid!!
                } else {
                    b.authorId!!
                }


                // CP昵称
                if ((t.cpNicknameBean?.getOutfitId() ?: 0) > 0) {
                    // Same nickname choice as in initView, now taken from the response's CP data.
                    binding?.liveProfileName?.setEndNickname(t.cpNicknameBean?.getNickname2() ?: "BB")?.setStartNickname(t.cpNicknameBean?.getNickname1() ?: "AA")
                        ?.setCpBackground(t.cpNicknameBean?.getOutfitId()!!)?.enableCpNickname(true, 25)
                        ?.setTextSize(14f)
                } else {
                    binding?.liveProfileName?.setNickname(b.nickname ?: "")?.setTextColor(Color.WHITE)?.setTypeface(R.font.metropolis_semibold)
                        ?.setBackgrounds(null)?.enableCpNickname(false, 0)?.setTextSize(25f)
                }

                // The country name is worked out from the locale and the new authorId.
                binding?.location?.text = CountryHelper.getCountryName(b.locale, authorId)
                binding?.age?.text = b.age.toString()

                // Buttons are laid out before pricing, so the card rows below can override
                // call-price visibility.
                showBtnStyle(b)
                // Uses the host's price, or the config default when it is null. A tab follows the
                // number.
                binding?.girlCoinPeerMinute?.text = "${b.coinsPerMin ?: CommonConfig.getInstance().getDefaultCoinsPerMin()}\t"

                // Only the first card decides the layout. A null or empty list leaves the price
                // rows exactly as they were.
                t.availableCardList?.let { cardList ->
                    if (cardList.isNotEmpty()) {
                        val type = cardList[0]?.cardType
                        val price = b.coinsPerMin ?: CommonConfig.getInstance().getDefaultCoinsPerMin()
                        val oriPrice = b.oriCoinsPerMin ?: CommonConfig.getInstance().getDefaultCoinsPerMin()

                        // A discount card shows only when the price really is lower. For example,
                        // price 60 with original 100 shows it, while 100 and 100 falls through to
                        // the last branch.
                        if (type == CardTypes.discount && price < oriPrice) {
                            // A ViewStub has a parent only before it is inflated, so it is
                            // inflated once. Later responses reuse discountBinding.
                            if (binding?.vsDiscount?.parent != null) {
                                val discountViewRoot = binding?.vsDiscount?.inflate()
                                discountBinding = FragmentAuthorDiscountVideocallBinding.bind(discountViewRoot!!)
                            }
                            discountBinding?.clDiscountRoot?.visibility = View.VISIBLE
                            // A discount figure from 1 to 99 is printed. Null or any value outside
                            // that range hides the label.
                            val range = 1..99
                            val discount = cardList[0]?.configDetail?.discount
                            if (discount != null && range.contains(discount)) {
                                discountBinding?.tvDiscount?.visibility = View.VISIBLE
                                discountBinding?.tvDiscount?.text = resources.getString(
                                    R.string.fragment_author_tv18,
                                    cardList[0]?.configDetail?.discount.toString()
                                )
                            } else {
                                discountBinding?.tvDiscount?.visibility = View.GONE
                            }
                            discountBinding?.tvDiscountPrice?.text = resources.getString(
                                R.string.fragment_author_tv16,
                                price.toString()
                            )
                            discountBinding?.tvDiscountOriPrice?.text = resources.getString(
                                R.string.fragment_author_tv16,
                                oriPrice.toString()
                            )

                            // Switches off the free card and the normal price row, so only the
                            // discount card shows.
                            freeBinding?.clFreeRoot?.visibility = View.GONE //免费卡
                            binding?.videoCallIcon?.visibility = View.GONE
                            binding?.tvVideoCallPrice?.visibility = View.GONE
                            binding?.llCoin?.visibility = View.GONE
                        } else if (type == CardTypes.free) {
                            // Same inflate-once pattern as the discount stub. The free card shows
                            // the current price as the price being waived.
                            if (binding?.vsFree?.parent != null) {
                                val freeViewRoot = binding?.vsFree?.inflate()
                                freeBinding = FragmentAuthorFreeVideocallBinding.bind(freeViewRoot!!)
                            }
                            freeBinding?.clFreeRoot?.visibility = View.VISIBLE
                            freeBinding?.tvFreeOriPrice?.text = resources.getString(
                                R.string.fragment_author_tv16,
                                price.toString()
                            )

                            discountBinding?.clDiscountRoot?.visibility = View.GONE
                            binding?.videoCallIcon?.visibility = View.GONE
                            binding?.tvVideoCallPrice?.visibility = View.GONE
                            binding?.llCoin?.visibility = View.GONE
                        } else {
                            // Any other card type restores the normal per-minute price row.
                            discountBinding?.clDiscountRoot?.visibility = View.GONE
                            freeBinding?.clFreeRoot?.visibility = View.GONE
                            binding?.videoCallIcon?.visibility = View.VISIBLE
                            binding?.tvVideoCallPrice?.visibility = View.VISIBLE
                            binding?.llCoin?.visibility = View.VISIBLE
                        }
                    }
                }

                // 是否是体验卡主播
                if (b.freeDesc.isNullOrEmpty() || CommonConfig.getInstance().getProfileScene() == CallTypeKeys.inCall()) {
                    // VIP折扣信息
                    b.vipCallDiscountInfo?.let {
                        // The outer check also lets the in-call scene through, but this inner
                        // check skips it. So the VIP discount shows only outside calls when
                        // freeDesc is empty.
                        if (CommonConfig.getInstance()
                                .getProfileScene() != CallTypeKeys.inCall()
                        ) {
                            binding?.discountCl?.visibility = View.VISIBLE
                            binding?.discountTv?.text = "${it.vipCallPrice}/min"
                            // Only the three medal levels set a grade label. Any other vipLevel
                            // leaves the text from the layout.
                            when (it.vipLevel) {
                                MedalLevels.getBronze() -> {
                                    binding?.vipGradeTv?.text = "BRONZE"
                                }

                                MedalLevels.getSilver() -> {
                                    binding?.vipGradeTv?.text = "SILVER"
                                }

                                MedalLevels.getGolden() -> {
                                    binding?.vipGradeTv?.text = "GOLD"
                                }
                            }
                            // Opens the VIP purchase with the call-discount privilege and the
                            // host's VIP level as the tab.
                            binding?.discountCl?.singleClick { v ->
                                showBuyVip("", b.locale ?: "", VipPrivilegeKeys.callDiscount, it.vipLevel, resources.getString(R.string.Buy_Vip_And_Coins_tv59))
                            }
                        }
                    }
                } else {
                    // A trial host shows freeDesc instead of the VIP discount. cardId ends up as
                    // the id of the last free card in the list.
                    binding?.discountCl?.visibility = View.VISIBLE
                    binding?.discountImage?.visibility = View.GONE
                    binding?.discountTv?.text = b.freeDesc
                    binding?.vipGradeTv?.visibility = View.GONE
                    t.availableCardList?.forEach {
                        if (it.getCardType() == CardTypes.free) {
                            cardId = it.getId()
                        }
                    }
                }

                // 女郎动态
                if (!b.momentList.isNullOrEmpty()) {
                    // Moments take priority and leave isWorks false, so unlock has no effect on
                    // them. Only the itemList grid sets isWorks true.
                    isWorks = false
                    binding?.noDataImage?.visibility = View.GONE
                    binding?.noDataTv?.visibility = View.GONE
                    binding?.liveProfileMoments?.visibility = View.VISIBLE
                    binding?.liveProfileMoments?.layoutManager = GridLayoutManager(context, 3)
                    binding?.liveProfileMoments?.isNestedScrollingEnabled = false
                    binding?.liveProfileMoments?.isFocusable = false
                    binding?.liveProfileMoments?.adapter =
                        AuthorMomentsAdapter(b.momentList!!, object : AuthorMomentsAdapter.OnMomentClickListener {
                            override fun onMomentClick(bean: MomentsModelList) {
                                if (!bean.resourceList.isNullOrEmpty()) {
                                    val type = bean.resourceList!![0]!!.type
                                    val cover = bean.resourceList!![0]!!.cover
                                    val userType = bean.user?.userType
                                    val video = Video(cover = cover, type = type, userType = userType)
                                    toMomentImage(video, b)
                                }
                            }
                        }, ProfileKeys.liveRoomProfile())
                } else if (!t.itemList.isNullOrEmpty()) {
                    isWorks = true
                    binding?.noDataImage?.visibility = View.GONE
                    binding?.noDataTv?.visibility = View.GONE
                    binding?.liveProfileMoments?.visibility = View.VISIBLE
                    binding?.liveProfileMoments?.layoutManager = GridLayoutManager(context, 3)
                    binding?.liveProfileMoments?.isNestedScrollingEnabled = false
                    binding?.liveProfileMoments?.isFocusable = false
                    // The adapter shares the data list, and insertVideos then adds a copy of
                    // itemList. Mock hosts get the unlock count from config; others get the
                    // response count, or 0.
                    val adapter = AuthorAdapter(
                        data, b, authorCallback, ChannelConfig.liveRoomProfile(),
                        if (b.type == "mock") CommonConfig.getInstance().getMockOpenMomentsNum() else t.girlOpenMomentsNum ?: 0
                    )
                    adapter.insertVideos(ArrayList(t.itemList!!))
                    binding?.liveProfileMoments?.adapter = adapter
                } else {
                    isWorks = false
                    binding?.liveProfileMoments?.visibility = View.GONE
                    binding?.noDataImage?.visibility = View.VISIBLE
                    binding?.noDataTv?.visibility = View.VISIBLE
                }
                // 关注
                binding?.liveProfileFollow?.singleClick {
                    // isFollowBtn is set before following, so a FOLLOW_EVENT redraw sees the tap.
                    // Both follow buttons do the same thing.
                    isFollowBtn = true
                    followModule?.follow(FollowModule.FollowType.FOLLOW, authorId, b.locale ?: "", b.nickname ?: "")
                    onLiveProfileClick?.onFollow(b)
                }
                binding?.followCl?.singleClick {
                    isFollowBtn = true
                    followModule?.follow(FollowModule.FollowType.FOLLOW, authorId, b.locale ?: "", b.nickname ?: "")
                    onLiveProfileClick?.onFollow(b)
                }
                // 守护
                binding?.liveProfileGuard?.singleClick {
                    // All three guard entry points pass the live-room privilege type to
                    // clickGuard.
                    clickGuard(b, GuardGirlTypes.liveRoom())
                }
                binding?.guardCl?.singleClick {
                    clickGuard(b, GuardGirlTypes.liveRoom())
                }
                // 守护跳转
                binding?.guardBottomLl?.singleClick {
                    clickGuard(b, GuardGirlTypes.liveRoom())
                }
                // 发消息
                binding?.message?.singleClick {
                    // The card is dismissed before the listener is told, so messaging happens
                    // outside this sheet.
                    dismiss()
                    onLiveProfileClick?.onMessage(b)
                }

                // 升级亲密度
                binding?.loveLevel?.singleClick {
                    showLovePop(b)
                }
                // 排行榜数据
                binding?.wealthLevel?.singleClick {
                    // The rank sheet is a child of this dialog, so it goes away when the dialog
                    // does.
                    GirlLoveRankBottomSheetDialog.newInstance(b).show(childFragmentManager, "GirlLoveRankBottomSheetDialog")
                }
                binding?.videoCall?.singleClick {
                    // Dismisses, then hands over cardId. It is still null unless a free card was
                    // found.
                    dismiss()
                    onLiveProfileClick?.onVideoCall(b, cardId)
                }
            }
        }
    }

    /**
     * In a call, the video-call button and the top follow and guard buttons are hidden, and the
     * bottom row shows follow or guard. Outside a call, the video-call button shows, the bottom
     * follow and guard are hidden, and the top row picks follow or guard. It runs from
     * showGirlView and from every FOLLOW_EVENT on host cards.
     */
    private fun showBtnStyle(b: Girl) {
        val source = CommonConfig.getInstance().getProfileScene()
        if (source == CallTypeKeys.inCall()) {
            binding?.videoCall?.visibility = View.GONE

            binding?.liveProfileFollow?.visibility = View.GONE
            binding?.liveProfileGuard?.visibility = View.GONE
            // After a follow tap in a call, a liked host gets the follow animation, and followIv
            // stays invisible until it finishes. A host not yet liked leaves the views unchanged.
            if (isFollowBtn) {//点击关注后的逻辑
                if (b.liked) {
                    binding?.videoCallCl?.visibility = View.VISIBLE

                    binding?.toFollow?.let { toFollow ->
                        binding?.followIv?.visibility = View.INVISIBLE
                        toFollow.callback = object : SVGACallback {
                            override fun onPause() {
                            }

                            override fun onFinished() {
                                binding?.followIv?.visibility = View.VISIBLE
                            }

                            override fun onRepeat() {
                            }

                            override fun onStep(frame: Int, percentage: Double) {
                            }
                        }
                        toFollow.context?.let { ctx ->
                            SVGAParser(ctx).decodeFromAssets("profile_follow.svga", object : SVGAParser.ParseCompletion {
                                override fun onComplete(videoItem: SVGAVideoEntity) {
                                    toFollow.setVideoItem(videoItem)
                                    toFollow.startAnimation()
                                }

                                override fun onError() {
                                }
                            })
                        }
                    }

                    binding?.followCl?.visibility = View.VISIBLE
                    binding?.guardCl?.visibility = View.GONE
                }
            } else {
                // Without a tap, a liked host shows the guard button only when the guard has run
                // out. loveInfo null counts as guarded. For example, guardExpireDays "" gives no
                // guard and shows the guard row, while "5" hides the whole call row.
                if (b.liked) {
                    // 守护
                    // 判断守护是否到期 到期才展示guardCl
                    val isNoGuard = if (b.loveInfo == null) {
                        false
                    } else {
                        if (b.loveInfo?.guardExpireDays.isNullOrEmpty()) {
                            true
                        } else {
                            b.loveInfo?.guardExpireDays!!.toInt() <= 0
                        }
                    }
                    if (isNoGuard) {
                        binding?.videoCallCl?.visibility = View.VISIBLE
                        binding?.followCl?.visibility = View.GONE
                        binding?.guardCl?.visibility = View.VISIBLE
                        binding?.guardIv?.visibility = View.VISIBLE
                    } else {
                        binding?.videoCallCl?.visibility = View.GONE
                    }

                } else {
                    // A host not yet liked in a call gets the follow button in the bottom row.
                    binding?.videoCallCl?.visibility = View.VISIBLE

                    binding?.followCl?.visibility = View.VISIBLE
                    binding?.guardCl?.visibility = View.GONE
                }
            }
        } else {
            binding?.videoCallCl?.visibility = View.VISIBLE

            binding?.videoCall?.visibility = View.VISIBLE
            binding?.followCl?.visibility = View.GONE
            binding?.guardCl?.visibility = View.GONE

            // Same expiry rule as above. A liked host with a guard still running shows neither top
            // button.
            if (b.liked) {
                // 判断守护是否到期 到期才展示liveProfileGuard
                val isNoGuard = if (b.loveInfo == null) {
                    false
                } else {
                    if (b.loveInfo?.guardExpireDays.isNullOrEmpty()) {
                        true
                    } else {
                        b.loveInfo?.guardExpireDays!!.toInt() <= 0
                    }

                }
                if (isNoGuard) {
                    binding?.liveProfileFollow?.visibility = View.GONE
                    binding?.liveProfileGuard?.visibility = View.VISIBLE
                } else {
                    binding?.liveProfileFollow?.visibility = View.GONE
                    binding?.liveProfileGuard?.visibility = View.GONE
                }
            } else {
                // A host not yet liked shows the top follow button.
                binding?.liveProfileFollow?.visibility = View.VISIBLE
                binding?.liveProfileGuard?.visibility = View.GONE
            }
        }
    }

    private fun clickGuard(b: Girl, privilegeType: String = "") {
        // Only the first guard SKU is offered. An empty or null list means the tap does nothing.
        // The popup is anchored to the bottom of playIcon, and a completed purchase reaches
        // showGuardBtn through GuardCallbackStub.
        val skuModels = PayUtils.getGuardSkuList()
        if (!skuModels.isNullOrEmpty()) {
            activity?.apply {
                ViewUtils.showBuyGuardGirlPop(
                    this,
                    price = skuModels[0],
                    page = pageUrl, commodity = "-1",
                    openDialogCallback = {
                    },
                    girlInfo = b,
                    sourceForm = "LiveRoom",
                    entrance = b.udid ?: "",
                    payBack = GuardCallbackStub(), privilegeType = privilegeType
                )?.showAtLocation(binding?.playIcon!!, Gravity.BOTTOM, 0, 0)
            }
        }

    }

    /**
     * 女郎亲密度显示
     */
    private fun showLovePop(girlInfo: Girl?) {
        // Nickname and avatar are filled only on viewer cards. Host cards pass "" for both.
        var nickname = ""
        var avatar = ""

        if (userData != null) {
            nickname = if (userData?.getUser()!!) {
                userData?.getNickname() ?: ""
            } else {
                ""
            }
            avatar = if (userData?.getUser()!!) {
                userData?.getAvatar() ?: ""
            } else {
                ""
            }
        }

        // The popup is built only when both the activity and the girl exist. The deviceId flag is
        // true when the card shows yourself. Its drump action posts a gift event for this host and
        // closes the card.
        val hintPopup = activity?.let { act ->
            girlInfo?.let { girl ->
                val deviceId = userData!!.getDeviceId()
                PopuWindowsHint.instance.showLovePopup(
                    act,
                    open = {
                    }, drump = {
                        RxBus.get().post("LIVE_ROOM_SPECIFIES_SEND_GIRL_GIFT", girl)
                        dismiss()
                    }, girlInfo = girl,
                    nickname = nickname,
                    head = avatar,
                    deviceId = deviceId != null && deviceId == CommonConfig.getInstance().getMyDeviceId()
                )
            }
        }
        val playIcon = binding?.playIcon
        // The popup is shown against playIcon. Nothing shows if either the popup or the anchor is
        // missing.
        if (playIcon != null && hintPopup != null) {
            hintPopup.showPopup(playIcon, activity, "LiveRoomProfileBottomSheetDialog showIntimacyPrivilegeUpgrade")
        }
    }

    /**
     * Handed to AuthorAdapter on host cards. It routes image, video and unlock clicks and sends a
     * click log for each.
     */
    var authorCallback: AuthorAdapter.Callback = object : AuthorAdapter.Callback {
        override fun onImageClick(it: Video, position: Int) {
            // Opens the player at this position first, then logs the click with the current
            // dataInfo.
            toImageDetail(it, position)

            SensorLogReporter.logClickWithGirl(AuthorFragment.pageUrl, dataInfo, ActionNames.clickImage, "CARD", "REDIRECT", SensorsLogSender.Events.CLICK)
        }

        // 解锁女郎动态
        override fun onUnlockClick(authorId: String) {
            // A host that allows unlocking is unlocked at once. Otherwise a countdown package
            // popup is offered if one exists: opening it unlocks, and its payBack opens VIP. With
            // no package the VIP page opens directly. The click is logged in every case, and JSON
            // errors are only printed.
            if (dataInfo != null && dataInfo!!.canUnlockMoments) { // 可直接解锁
                unlockWithVip(authorId)
            } else {
                activity?.let { activity ->
                    val skuModel = PayUtils.getCountDownSku() // 先检测是否有套餐
                    if (skuModel != null) {
                        ViewUtils.showBuyCountdownPop(
                            activity,
                            skuModel, page = pageUrl,
                            commodity = "-1",
                            openDialogCallback = {
                                unlockWithVip(authorId)
                            },
                            sourceForm = PurchaseSourceKeys.unlockMoments,
                            payBack = {
                                showBuyVip("unlock_the_video", dataInfo?.locale ?: "", VipPrivilegeKeys.unlockVideo, "", resources.getString(R.string.Buy_Vip_And_Coins_tv59))
                            })?.showAtLocation(binding?.playIcon!!, Gravity.CENTER, 0, 0)
                    } else {
                        showBuyVip("unlock_the_video", dataInfo?.locale ?: "", VipPrivilegeKeys.unlockVideo, "", resources.getString(R.string.Buy_Vip_And_Coins_tv59))
                    }
                }
            }
            val params = JSONObject()
            try {
                params.put(AuthorView.elementType(), "CARD")
                params.put(AuthorView.elementName(), "unlock_the_video")
                params.put("page_url", AuthorFragment.pageUrl)
                params.put("author_id_str", authorId)
                params.put(AuthorView.authorCountry(), dataInfo?.locale ?: "")
                UiLogHandler.getInstance().reportClick(params)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onVideoClick(it: Video, position: Int) {
            // Plays the tapped item, then logs it with video id, author and tag names.
            toPlayVideo(it, position)
            val params = JSONObject()
            try {
                params.put(AuthorView.elementName(), "author_video")
                params.put(AuthorView.elementType(), "CARD")
                params.put(AuthorView.actionType(), "REDIRECT")
                params.put(AuthorView.authorId(), authorId)
                params.put(AuthorView.authorCountry(), dataInfo?.locale ?: "")
                params.put("video_id", it.id)
                params.put("page_url", AuthorFragment.pageUrl)
                val tagArray = JSONArray()
                // Each tag name goes into the array. With no tags an empty array is sent.
                if (it.tagList != null && it.tagList!!.isNotEmpty()) {
                    for (j in it.tagList!!.indices) {
                        tagArray.put(it.tagList!![j].name)
                    }
                }
                params.put("tag_name", tagArray)
                params.put("card_type", "video_card")
                UiLogHandler.getInstance().reportClick(params)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun unlockWithVip(authorId: String) {
        // Unlocking applies only to the itemList grid. Anywhere else it returns without a request.
        if (!isWorks) {
            return
        }
        ApiLocator.unlockMoments(authorId, object : Observer<CommonResponse> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable?.add(d)
            }

            // A failed request shows a toast and leaves the lock state unchanged.
            override fun onError(t: Throwable) {
                ToastUtils.showToast("unlock failed ,please try again")
            }

            override fun onComplete() {
            }

            override fun onNext(it: CommonResponse) {
                // Any response is treated as success: the local copy is marked unlocked and the
                // adapter is refreshed.
                dataInfo!!.locked = false
                unlockView(dataInfo!!)
            }
        })
    }

    /**
     * Runs on the main thread for any FOLLOW_EVENT. It updates the liked flag and, on host cards,
     * redraws the buttons; nothing happens until dataInfo is loaded.
     */
    @Subscribe(tags = [Tag("FOLLOW_EVENT")], thread = EventThread.MAIN_THREAD)
    fun showFollowState(followModel: FollowEvent) {
        if (followModel.isFollowed) {
            dataInfo?.liked = true
        } else {
            dataInfo?.liked = false
        }
        // Viewer cards keep the liked flag but never redraw the host buttons.
        if (userData?.getUser() == true) {
            return
        }
        dataInfo?.let {
            showBtnStyle(it)
        }
    }

    /**
     * 守护按钮显示
     */
    fun showGuardBtn() {
        // Runs after a guard purchase. It shows the call row and the guard button, and hides
        // guardIv until the guard animation finishes. A decode error leaves guardIv invisible.
        binding?.videoCallCl?.visibility = View.VISIBLE

        binding?.guardCl?.visibility = View.VISIBLE
        binding?.toGuard?.let { toGuard ->
            binding?.guardIv?.visibility = View.INVISIBLE
            toGuard.callback = object : SVGACallback {
                override fun onPause() {
                }

                override fun onFinished() {
                    binding?.guardIv?.visibility = View.VISIBLE
                }

                override fun onRepeat() {
                }

                override fun onStep(frame: Int, percentage: Double) {
                }
            }
            toGuard.context?.let { ctx ->
                SVGAParser(ctx).decodeFromAssets("profile_guard.svga", object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        toGuard.setVideoItem(videoItem)
                        toGuard.startAnimation()
                    }

                    override fun onError() {
                    }
                })
            }
        }
    }

    fun toPlayVideo(video: Video, position: Int) {
        // Does nothing without a context. It sends the whole shared list with the tapped position,
        // the lock flag, the author id and type, and the unlock count, which comes from config for
        // mock hosts.
        if (context != null) {
            val bundle = Bundle()
            val bean = PlayVideos(data)
            bundle.putSerializable(PlayFragmentNew.getArgList(), bean)
            bundle.putSerializable(PlayFragmentNew.getArgData(), dataInfo)
            bundle.putBoolean(PlayFragmentNew.getArgLocked(), dataInfo?.locked ?: false)
            bundle.putInt(PlayFragmentNew.getArgPosition(), position)
            bundle.putString(PlayFragmentNew.getArgAuthorId(), authorId)
            bundle.putString(PlayFragmentNew.getArgAuthorType(), dataInfo?.type)
            bundle.putInt(
                PlayFragmentNew.getArgUnlockNum(),
                if (dataInfo?.type == "mock") CommonConfig.getInstance().getMockOpenMomentsNum() else girlOpenMomentsNum
            )
            val intent = Intent(context, PlayActivityNew::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    private fun toImageDetail(item: Video, position: Int) {
        // Builds the same bundle as toPlayVideo and opens the same player.
        if (context != null) {
            val bundle = Bundle()
            val bean = PlayVideos(data)
            bundle.putSerializable(PlayFragmentNew.getArgList(), bean)
            bundle.putSerializable(PlayFragmentNew.getArgData(), dataInfo)
            bundle.putBoolean(PlayFragmentNew.getArgLocked(), dataInfo?.locked ?: false)
            bundle.putInt(PlayFragmentNew.getArgPosition(), position)
            bundle.putString(PlayFragmentNew.getArgAuthorId(), authorId)
            bundle.putString(PlayFragmentNew.getArgAuthorType(), dataInfo?.type)
            bundle.putInt(
                PlayFragmentNew.getArgUnlockNum(),
                if (dataInfo?.type == "mock") CommonConfig.getInstance().getMockOpenMomentsNum() else girlOpenMomentsNum
            )
            val intent = Intent(context, PlayActivityNew::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    private fun toMomentImage(item: Video, mGirlInfo: Girl?) {
        // Opens a single item in the user video viewer. mGirlInfo is null for viewer moments.
        val intent = Intent(context, PlayUserVideoActivity::class.java)
        intent.putExtra("DATA_ARG", item)
        intent.putExtra("ART_GIRL_DATA", mGirlInfo)
        startActivity(intent)
    }

    fun unlockView(girl: Girl) {
        // The grid holds an AuthorAdapter only in the isWorks case, which is the state
        // unlockWithVip checks before calling here.
        binding?.liveProfileMoments?.adapter.let {
            if (it != null) {
                (it as AuthorAdapter).unlockVideo(girl)
            }
        }

    }

    /**
     * 前往购买VIP
     * @param buyReason 购买原因
     */
    fun showBuyVip(buyReason: String, author_country: String, privilegeType: String, vipTabType: String, title: String) {
        // Sets the sensor source and first page, then opens the VIP screen. vipTabType,
        // privilegeType and buyReason go into PARAMS_ARG, PARAMS_ARG2 and PARAMS_ARG1.
        SensorLogReporter.setSourcePageName(PageNames.wealthLevel())
        SensorLogReporter.setFirstPageName(PageNames.buyVip())
        val intent = Intent(context, AddVipActivity::class.java)
        intent.putExtra("PARAMS_ARG", vipTabType)
        intent.putExtra("PARAMS_ARG2", privilegeType)
        intent.putExtra("PARAMS_ARG1", buyReason)
        startActivity(intent)
    }

    /** A bought guard reveals the guard button of this card. */
    private inner class GuardCallbackStub : BillingRepository.BuyCallBack {
        /**
         * Every purchase type leads to the same showGuardBtn call.
         */
        override fun buySuccess(type: Int) {
            showGuardBtn()
        }
    }

    companion object {
        /**
         * Bundle keys shared by newInstance and getIntentData. The USER_DATA key holds the string
         * "USER_TYPE", so that string is what appears in the bundle.
         */
        val USER_DATA = "USER_TYPE"
        val USER_TO_LIVE_ROOM = "USER_TO_LIVE_ROOM"
        val ARG_GIRL_DATA = "ARG_GIRL_DATA"

        @JvmStatic
        fun newInstance(userData: UserInfo, toLiveRoom: Boolean = false, hostData: UserInfo?): LiveRoomProfileBottomSheetDialog {
            val fragment = LiveRoomProfileBottomSheetDialog()
            val args = Bundle()
            args.putSerializable(USER_DATA, userData)
            args.putSerializable(ARG_GIRL_DATA, hostData)
            args.putBoolean(USER_TO_LIVE_ROOM, toLiveRoom)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Implemented by the caller. onVideoCall carries the free card id or null, and onAvatarClick
     * is wired only when the card was opened with toLiveRoom set.
     */
    interface LiveRoomProfileClickListener {
        fun onFollow(girl: Girl)
        fun onMessage(girl: Girl)
        fun onVideoCall(girl: Girl, cardId: Int?)
        fun onAvatarClick(girl: Girl)
    }
}
