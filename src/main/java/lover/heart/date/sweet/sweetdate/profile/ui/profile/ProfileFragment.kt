/*
 * Shows the signed-in user's own profile tab: a header with avatar, nickname, VIP state, coin
 * count, masked id and wealth level, two lists of entry rows, a floating entrance banner and an
 * optional banner ad. Local values from the CommonConfig singleton and preferences are drawn first
 * by initData. loadData then fetches the server profile and writes avatar, nickname, age and
 * gender back into CommonConfig and preferences before redrawing those parts. Main-thread RxBus
 * handlers rebuild the row lists or parts of the header when other screens post tagged events.
 * Each rebuild makes a new ProfileAdapter, whose click handler routes by item type to activities,
 * bus posts or popups. Views are reached through the nullable _binding, so calls made before
 * onCreateView change nothing on screen.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.profile

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ActionNames
import analytics.EntranceSources
import app.analytics.LinkParams
import app.analytics.LogKeys
import analytics.TaskNames
import app.analytics.UserSession
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AdManager
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.GameInfoHelper
import com.example.config.ImageLoader2
import com.example.config.LevelDrawables
import com.example.config.LinkClickUtils
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.coin.AddActivity
import com.example.config.dialog.GameCenterBottomSheetDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ConsumeLogModel
import com.example.config.model.FloatEntranceData
import com.example.config.model.SlotShowLogNeed
import com.example.config.model.UserRequset
import com.example.config.royalpass.RoyalPassActivity
import com.example.config.sevendaystask.SevenDaysTaskActivity
import com.example.config.singleClick
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.CircleCropTransform
import com.example.other.CallNotificationManager
import com.example.other.PrivacySetting.PrivacySettingActivity
import com.example.other.aiphoto.AIPhotoActivity
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.groupList.GroupActivity
import com.example.other.outfit.OutfitStoreActivity
import com.example.other.wealthlevel.WealthLevelActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.live.LiveActivityMatchX
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import entrance.EntranceBanner
import app.navigation.AppNavigator
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone
import lover.heart.date.sweet.sweetdate.backpack.AllBackPackActivity
import lover.heart.date.sweet.sweetdate.databinding.AdmobBannerBinding
import lover.heart.date.sweet.sweetdate.databinding.ProfileFragmentBinding
import lover.heart.date.sweet.sweetdate.guide.GirlEnterActivity
import lover.heart.date.sweet.sweetdate.login.SelectLoginActivity
import lover.heart.date.sweet.sweetdate.profile.EditProfileActivity
import lover.heart.date.sweet.sweetdate.profile.LimitSettingActivity
import lover.heart.date.sweet.sweetdate.profile.SetupActivity
import lover.heart.date.sweet.sweetdate.profile.entity.ProfileItemBean
import lover.heart.date.sweet.sweetdate.profile.ui.camouflage.CamouflageActivity
import app.constants.BackpackMessages
import app.constants.CardTypes
import app.constants.EntryChannelKeys
import app.constants.FeatureKeys
import app.constants.GameTypes
import app.constants.LinkTargets
import medal.LiveSources
import app.constants.MedalLevels
import medal.MsgListTabs
import app.constants.PrefKeys
import app.constants.PurchaseSourceKeys
import app.constants.SourceChannel
import app.constants.VipPrivilegeKeys
import app.constants.WealthTaskKeys
import app.misc.MainThreadHelper
import app.network.ApiProvider
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.textColor
import org.json.JSONException
import org.json.JSONObject
import app.popup.PopupHelper
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView

/**
 * Depends on the base pager fragment for compositeDisposable (used by loadData), rootView (used by
 * the girl-enter popups) and the onFragmentVisibleChangeNew callback that drives the ad and
 * avatar-frame logic.
 */
class ProfileFragment : BaseViewPagerFragment() {

    /**
     * The inflated layout returned by onCreateView; _binding is bound to it. It is distinct from
     * the base class rootView used when showing popups.
     */
    var rootViews: View? = null
    var adChoicesContainer: LinearLayout? = null
    var adView: View? = null
    /**
     * Replaced by a new list on every initDataAndList call; the adapter built in that call keeps
     * its own reference to the list.
     */
    var profileList: ArrayList<ProfileItemBean>? = null
    /**
     * Entries for the four-column grid above the main list. Like profileList, it is rebuilt from
     * scratch on each initDataAndList call.
     */
    var profileTopList: ArrayList<ProfileItemBean>? = null
    /**
     * Built lazily by showCountryChoose on first use and reused afterwards, so the picker keeps
     * its option list and callback for the life of the fragment.
     */
    var optionsPopu: OptionsPickerView<String>? = null
    /**
     * Stays null until the bannerAd stub is inflated, either directly when a banner is cached or
     * later from the ad-ready callback.
     */
    private var admobBannerBinding: AdmobBannerBinding? = null
    private var _binding: ProfileFragmentBinding? = null

    /**
     * Last avatar URL drawn into the header. initData compares it with CommonConfig so it reloads
     * the image and posts UPDATE_UNLOCK_NEW_CG_TAB only on a change. When both values are null,
     * nothing is loaded and the layout's own image stays.
     */
    var avatar: String? = null
    /**
     * Text shown as the description of the country row. It falls back to the English prompt when
     * the preference is missing, and initData also applies that fallback when the stored value is
     * empty.
     */
    var defaultCountry: String =
        MmkvPreferences.getDefault().getString(PrefKeys.Profile.countryKey, "Set preferences countries")
            ?: "Set preferences countries"

    /**
     * VIP flag as of the last initVipUI call. onFragmentVisibleChangeNew compares it with
     * CommonConfig so the header is redrawn only when the state has changed.
     */
    var isVip: Boolean = false
    var videoCallPopu: BuyEasyVipPopup?
        get() = null
        set(value) {}

    /**
     * Compose snapshot list read by EntranceBanner; clearing or refilling it in
     * updateBannerEntrance recomposes the banner without any manual refresh.
     */
    val bannerList: SnapshotStateList<FloatEntranceData> = mutableStateListOf()
    /**
     * Compose state passed to the banner as the slot pool figure; only updateTigerLapNum writes
     * it.
     */
    var tigerCoins: String by mutableStateOf("")
    /**
     * Mirrors the pager visibility set in onFragmentVisibleChangeNew. The banner reads it, and
     * updateTigerLapNum skips its update while it is false.
     */
    var isPageShow: Boolean by mutableStateOf(false)


    companion object {
        // Takes no arguments; all state comes from CommonConfig and preferences once the view
        // exists.
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    /**
     * Runs from both onViewCreated and onResume. It redraws the VIP block, coins, masked id,
     * avatar and nickname, re-reads the stored country, and ends by rebuilding both row lists.
     */
    private fun initData() {
        initVipUI()
        _binding?.coinNum?.text = "" + CommonConfig.getInstance().coins
        // Shows the masked id, while the copy button in onViewCreated puts the full
        // ChannelInfo.getUserId() value on the clipboard.
        _binding?.copyUdid?.text =
            String.format(resources.getString(R.string.Profile_Fragment_tv3), ChannelInfo.getMaskedUserId())

        if (avatar != CommonConfig.getInstance().userAvatar) {
            // The bus event goes out before the field is updated, and only when the avatar differs
            // from the one last drawn here.
            RxBus.get().post("UPDATE_UNLOCK_NEW_CG_TAB", "")
            avatar = CommonConfig.getInstance().userAvatar
            DebugLogger.debug("profile", "avatar:$avatar")
            // A null or empty avatar loads the bundled default drawable with no transform; a URL
            // gets the same drawable as placeholder and error image, plus a circle crop.
            if (avatar.isNullOrEmpty()) {
                _binding?.icon?.avatarIv?.let {
                    ImageLoader2.with(this).load(R.drawable.default_icon_round)
                        .error(R.drawable.default_icon_round)
                        .into(it)
                }
            } else {
                _binding?.icon?.avatarIv?.let {
                    ImageLoader2.with(this)
                        .load(
                            CacheKeyGlideUrl(avatar)
                        )
                        .placeholder(R.drawable.default_icon_round)
                        .error(R.drawable.default_icon_round)
                        .transform(CircleCropTransform(context))
                        .into(it)
                }
            }
        }

        showNickname()

        // Re-read on each pass so a choice stored by the country picker, or by other code, shows
        // up. An empty stored string is replaced with the prompt just below.
        defaultCountry = MmkvPreferences.getDefault().getString(PrefKeys.Profile.countryKey, "Set preferences countries")
            ?: "Set preferences countries"
        if (defaultCountry.isEmpty()) {
            defaultCountry = "Set preferences countries"
        }
        initDataAndList()
    }

    /**
     * Builds both row lists from the current config flags and attaches brand-new adapters. The
     * order of the add calls is the order shown on screen. The top grid always holds outfit store,
     * backpack and reward task, plus fans group when enabled, so it fits one row of four. The main
     * list always has like, country, and exactly one of assistant or feedback.
     */
    private fun initDataAndList() {
        profileList = ArrayList()
        profileTopList = ArrayList()


        val sdf1 = SimpleDateFormat(TimeUtils.localizeFormat("yyyy-MM-dd"))
        val dateStr = sdf1.format(CommonConfig.getInstance().totalDuration)
        val vipStr = if (CommonConfig.getInstance().totalDuration == 0L) {
            resources.getString(R.string.Profile_Fragment_tv7)
        } else {
            resources.getString(R.string.Profile_Fragment_tv8)
        }

        // Outfit store is always the first cell of the top grid.
        profileTopList!!.add(
            ProfileItemBean(
                ProfileItemBean.getOutfitStore(),
                R.drawable.profile_outfit_store,
                resources.getString(R.string.outfit_store_str),
                ""
            )
        )
        val config = CommonConfig.getInstance().roomStatusData
        // A missing roomStatusData counts as false, so the fans group cell is left out.
        if (config?.safeUser == true){
            profileTopList!!.add(
                ProfileItemBean(
                    ProfileItemBean.getFansGroup(),
                    R.drawable.profile_fans_group,
                    resources.getString(R.string.fans_group_str),
                    ""
                )
            )
        }
        profileTopList!!.add(
            ProfileItemBean(
                ProfileItemBean.getBACKPACK(),
                R.drawable.profile_backpack,
                resources.getString(R.string.Profile_Fragment_tv19),
                resources.getString(R.string.Profile_Fragment_tv20)
            )
        )


        //添加奖励任务入口
        profileTopList!!.add(
            ProfileItemBean(
                ProfileItemBean.getRewardTask(),
                R.drawable.profile_reward_task,
                resources.getString(R.string.Profile_Fragment_tv29),
                resources.getString(R.string.Profile_Fragment_tv30)
            )
        )


        // The like row is always first in the main list; the adapter gives it the count badge.
        profileList!!.add(
            ProfileItemBean(
                ProfileItemBean.getLIKE(),
                R.drawable.profile_heart,
                resources.getString(R.string.Profile_Fragment_tv4),
                resources.getString(R.string.Profile_Fragment_tv5)
            )
        )


        val configNav = CommonConfig.getInstance().configData
        // Transfer account appears only while configData carries a non-null newAppInfo.
        if(configNav?.newAppInfo !=null ){
            profileList!!.add(
                ProfileItemBean(
                    ProfileItemBean.getTransferAccount(),
                    R.drawable.profile_transfer_account,
                    resources.getString(R.string.Profile_Fragment_tv31),
                    resources.getString(R.string.Profile_Fragment_tv32)
                )
            )
        }

        if (CommonConfig.getInstance().isSignInVisible) profileList!!.add(
            ProfileItemBean(
                ProfileItemBean.getSIGN_IN(),
                R.drawable.profile_sign_in,
                resources.getString(R.string.Profile_Fragment_tv13),
                resources.getString(R.string.Profile_Fragment_tv14)
            )
        )


        // The royal pass row depends only on CommonConfig's isRefreshing flag.
        if (CommonConfig.getInstance().isRefreshing) {
            profileList!!.add(
                ProfileItemBean(
                    ProfileItemBean.getRoyalPass(),
                    R.drawable.profile_royal_pass,
                    resources.getString(R.string.royal_pass_reward_str),
                    resources.getString(R.string.royal_pass_reward_tips)
                )
            )

        }

        val roomStatus = CommonConfig.getInstance().roomStatusData
        if (roomStatus?.showAiCouplePhoto == true) {
            profileList!!.add(
                ProfileItemBean(
                    ProfileItemBean.getAIPhoto(),
                    R.drawable.icon_profile_ai_photo,
                    resources.getString(R.string.ai_group_photo),
                    resources.getString(R.string.ai_photo_profile_content)
                )
            )
        }

        // Assistant and feedback use opposite tests on baseSecret, so exactly one of the two rows
        // is ever added. A non-empty secret gives assistant and a null or empty one gives
        // feedback.
        if (!CommonConfig.getInstance().baseSecret.isNullOrEmpty()) {
            profileList!!.add(
                ProfileItemBean(
                    ProfileItemBean.getASSISTANT(),
                    R.drawable.icon_profile_svip_assistant,
                    resources.getString(R.string.Profile_Fragment_assistant_title),
                    resources.getString(R.string.Profile_Fragment_assistant_desc)
                )
            )
        }
        // 奖励入口条件控制
        val roomStatusReward = CommonConfig.getInstance().configData
        // The newcomer reward row needs configData.showNewcomerTask to be exactly true; null
        // config or null flag leaves it out.
        if (roomStatusReward?.showNewcomerTask == true) {
            profileList!!.add(
                ProfileItemBean(
                    ProfileItemBean.getREWARD(),
                    R.drawable.icon_profile_reward,
                    resources.getString(R.string.Profile_Fragment_reward_title),
                    resources.getString(R.string.Profile_Fragment_reward_desc)
                )
            )
        }

        // The country row always appears. Its description is defaultCountry, so a picker choice
        // shows after the rebuild the picker triggers.
        profileList!!.add(
            ProfileItemBean(
                ProfileItemBean.getCOUNTRY(),
                R.drawable.feed_live_country,
                resources.getString(R.string.Profile_Fragment_country_title),
                defaultCountry
            )
        )

        // The clocking row is added only for VIP users; tapping it opens the privacy settings
        // screen.
        if (CommonConfig.getInstance().isVip) profileList!!.add(
            ProfileItemBean(
                ProfileItemBean.getCLOCKING(),
                R.drawable.profile_clocking,
                resources.getString(R.string.Profile_Fragment_tv18),
                ""
            )
        )

        if (CommonConfig.getInstance().baseSecret.isNullOrEmpty()) {
            profileList!!.add(
                ProfileItemBean(
                    ProfileItemBean.getFEEDBACK(),
                    R.drawable.icon_feedback,
                    resources.getString(R.string.Profile_Fragment_tv9),
                    resources.getString(R.string.Profile_Fragment_tv10)
                )
            )
        }

        // Gender is lowercased before the compare, so "Female" also qualifies. isForeverMale being
        // true hides the row regardless of gender.
        if ("female" == CommonConfig.getInstance().gender.lowercase() && !CommonConfig.getInstance().isForeverMale) profileList!!.add(
            ProfileItemBean(
                ProfileItemBean.getENTER(),
                R.drawable.profile_girl_enter,
                resources.getString(R.string.Profile_Fragment_tv11),
                resources.getString(R.string.Profile_Fragment_tv12)
            )
        )

        // The login row shows only when the server asks for the button and the user is not yet
        // logged in (isLoaded false).
        if (CommonConfig.getInstance().configData?.showLoginBtn == true && !CommonConfig.getInstance().isLoaded)
            profileList!!.add(
                ProfileItemBean(
                    ProfileItemBean.getLOGIN_IN(),
                    R.drawable.icon_profile_login,
                    resources.getString(R.string.Profile_Fragment_tv16),
                    resources.getString(R.string.Profile_Fragment_tv17)
                )
            )

        _binding?.profileList?.layoutManager = LinearLayoutManager(context)
        // The main list uses the full-width row layout with descriptions.
        _binding?.profileList?.adapter = ProfileAdapter(profileList!!, false)

        _binding?.profileTopList?.layoutManager = GridLayoutManager(context, 4)
        // The top adapter uses the grid cell layout; its descriptions are always hidden in
        // onBindViewHolder.
        _binding?.profileTopList?.adapter = ProfileAdapter(profileTopList!!, true)


    }

    /**
     * Caches the VIP flag in isVip, then styles the header. For VIP, eventTag picks title and icon
     * for bronze, silver or golden. Any other tag keeps whatever text and image the views already
     * had, while colour, visibility and expiry text are still set. The expiry line formats
     * CommonConfig.totalDuration with TimeUtils.formatDate.
     */
    fun initVipUI() {
        isVip = CommonConfig.getInstance().isVip
        if (CommonConfig.getInstance().isVip) {
            _binding?.vipType?.setTextColor(Color.parseColor("#FF7F9CFF"))
            _binding?.vipIv?.visibility = View.VISIBLE
            if (CommonConfig.getInstance().eventTag == MedalLevels.bronze) {
                _binding?.vipType?.text = resources.getString(R.string.vip_tab_title)
                _binding?.vipIv?.setImageResource(R.drawable.special_vip_pop_icon)
            } else if (CommonConfig.getInstance().eventTag == MedalLevels.silver) { //银
                _binding?.vipType?.text = resources.getString(R.string.vip_tab_title1)
                _binding?.vipIv?.setImageResource(R.drawable.special_vip_pop_icon1)
            } else if (CommonConfig.getInstance().eventTag == MedalLevels.golden) {
                _binding?.vipType?.text = resources.getString(R.string.vip_tab_title2)
                _binding?.vipIv?.setImageResource(R.drawable.special_vip_pop_icon2)
            }
            _binding?.vipTime?.visibility = View.VISIBLE
            _binding?.vipTime?.text = resources.getString(
                R.string.vip_banner_desc2,
                TimeUtils.formatDate(CommonConfig.getInstance().totalDuration)
            )
        } else {
            // Non-VIP users get the invite text in half-transparent white, and both the VIP icon
            // and the expiry line are hidden.
            _binding?.vipType?.setText(resources.getString(R.string.Profile_Fragment_tv27))
            _binding?.vipType?.setTextColor(Color.parseColor("#80FFFFFF"))
            _binding?.vipIv?.visibility = View.GONE
            _binding?.vipTime?.visibility = View.GONE
        }
    }

    /**
     * Requests the server profile on the io scheduler and handles the result on the main thread.
     * The disposable joins the base class compositeDisposable. Errors are ignored, so the header
     * keeps the values initData drew from local data.
     */
    fun loadData() {
        ApiProvider.getApi().profile.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserRequset> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable?.add(d)
                }

                override fun onNext(t: UserRequset) {
                    t.data?.avatarList?.let { avatarList ->
                        if (avatarList.size > 0) {
                            // Only the first avatar in the server list is used. CommonConfig and
                            // the local avatar field are both updated, so the next initData finds
                            // no change and neither reloads nor posts again.
                            val newAvatar = avatarList[0].url
                            if (newAvatar != null && CommonConfig.getInstance().userAvatar != newAvatar) {
                                CommonConfig.getInstance().setUserAvatar(newAvatar)
                                avatar = newAvatar
                                RxBus.get().post("UPDATE_UNLOCK_NEW_CG_TAB", "")
                                _binding?.icon?.let {
                                    ImageLoader2.with(it)
                                        .load(CacheKeyGlideUrl(newAvatar))
                                        .transform(CircleCropTransform(context))
                                        .placeholder(R.drawable.default_icon_round)
                                        .error(R.drawable.default_icon_round).into(it.avatarIv)
                                }
                            }
                        }
                    }
                    // When there is no level info, the whole wealth block is hidden.
                    if (t.data?.levelInfo != null) {
                        //用户等级信息
                        t.data?.levelInfo?.let { levelInfo ->
                            _binding?.wealthLevelCl?.visibility = View.VISIBLE
                            levelInfo.level?.let { level ->
                                _binding?.wealthLevelIv?.setImageResource(LevelDrawables.getLevelDrawable(level.toInt()))
                            }
                            levelInfo.levelStr?.let { levelStr ->
                                _binding?.wealthLevelTv?.text = levelStr
                            }
                            // Reads as the label, then "value/maxValue"; for example value 350 and
                            // maxValue 1000 give "... 350/1000".
                            _binding?.wealthValue?.text =
                                resources.getString(R.string.Profile_Fragment_tv24) + " " + levelInfo.value + "/" + levelInfo.maxValue
                            // The progress fraction is clamped to 0..100. For example 0.456
                            // becomes 45 because toInt truncates, 1.2 becomes 100, -0.1 becomes 0,
                            // and null becomes 0.
                            if (levelInfo.progress != null) {
                                if (levelInfo.progress!! >= 1.0) {
                                    _binding?.wealthLevelProgress?.progress = 100
                                } else if (levelInfo.progress!! <= 0.0) {
                                    _binding?.wealthLevelProgress?.progress = 0
                                } else {
                                    _binding?.wealthLevelProgress?.progress = (levelInfo.progress!! * 100).toInt()
                                }
                            } else {
                                _binding?.wealthLevelProgress?.progress = 0
                            }
                            // The claim tip is shown only for an explicit true; false or null
                            // hides it.
                            if (levelInfo.hasUnclaimedRewards == true) {
                                _binding?.claimPrivilegeTips?.visibility = View.VISIBLE
                            } else {
                                _binding?.claimPrivilegeTips?.visibility = View.GONE
                            }
                        }
                    } else {
                        _binding?.wealthLevelCl?.visibility = View.GONE
                    }

                    // The nickname is stored in CommonConfig and in preferences before
                    // showNickname runs, so the header and later launches use the server value.
                    t.data?.nickname?.let { nickName ->
                        CommonConfig.getInstance().userNickname = nickName
                        MmkvPreferences.getDefault().putString(PrefKeys.Profile.nicknameKey, nickName)
                        showNickname()
                    }
                    // The edit page opens with the age the server holds.
                    t.data?.age?.takeIf { it > 0 }?.let { MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.getAgeKey(), it.toString()) }

                    // A changed gender affects the girl-enter row only at the next
                    // initDataAndList.
                    t.data?.gender?.let { gender ->
                        if (gender != CommonConfig.getInstance().gender) {
                            CommonConfig.getInstance().gender=gender
                        }
                    }
                }

                // Failures are silent: no retry and no message, and the disposable is still
                // tracked.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the app module's R, as the layout and binding live there, while strings
        // and drawables elsewhere come from the config module's R.
        rootViews = inflater.inflate(lover.heart.date.sweet.sweetdate.R.layout.profile_fragment, container, false)
        rootViews?.let { _binding = ProfileFragmentBinding.bind(it) }
        return rootViews
    }

    /**
     * Cancels any countdown held by the adapters currently attached to the two lists.
     */
    override fun onDestroy() {
        super.onDestroy()
        (_binding?.profileList?.adapter as? ProfileAdapter)?.stopCountDown()
        (_binding?.profileTopList?.adapter as? ProfileAdapter)?.stopCountDown()
    }


    override fun showError() {

    }

    /**
     * Called by the pager base class when this tab becomes visible or hidden. It refreshes the VIP
     * block, avatar frame and nickname, may open the camouflage page once, and attaches or
     * detaches the banner ad.
     */
    override fun onFragmentVisibleChangeNew(isVisible: Boolean) {
        super.onFragmentVisibleChangeNew(isVisible)
        // Set first so the Compose banner and updateTigerLapNum see the new visibility during this
        // same call.
        isPageShow = isVisible

        if (isVisible) {
            if (CommonConfig.getInstance().isVip != isVip) {
                initVipUI()
            }


            // 更新头像框
            _binding?.icon?.apply {
                // Missing outfit ids default to -1 and a missing partner image to an empty string
                // before they are handed to the avatar view.
                val curIconID = CommonConfig.getInstance().roomStatusData?.avatarFrameOutfitId ?: -1
                val curFrameId = CommonConfig.getInstance().roomStatusData?.coupleOutfitBean?.curCpAvatarOutfitId ?: -1
                val girlImage = CommonConfig.getInstance().roomStatusData?.coupleOutfitBean?.curCpAvatarOutfitGirlImage ?: ""
                setFrameFromServer(
                    curIconID,
                    curFrameId,
                    girlImage
                )
            }
            showNickname()

            val configData = CommonConfig.getInstance().configData
            // The camouflage page opens at most once. The preference flag is written right after
            // scheduling, not when the page actually opens, so it is not offered again even if the
            // delayed start never runs.
            if (configData?.showChangeAppIcon == true &&
                !MmkvPreferences.getDefault().getBoolean(PrefKeys.changeIconKey,false)) {
                MainThreadHelper.postDelayed({
                    startActivity(Intent(context, CamouflageActivity::class.java))
                }, 200)
                // 标记已弹出
                MmkvPreferences.getDefault().putBoolean(PrefKeys.changeIconKey, true)
            }

        } else {
            // Stops the avatar view's animation while the tab is hidden.
            _binding?.icon?.stopAnim()
        }

        // 广告展示
        AdManager.takeIf { it.isConfigAvailable() }?.let { adManager ->
            if (isVisible) {
                // bannerAd is a ViewStub: its parent is non-null only until the first inflate, so
                // the layout is inflated once and later calls reuse admobBannerBinding.
                if (adManager.hasBannerViews) {
                    // 有缓存直接展示
                    if (_binding?.bannerAd?.parent != null) {
                        val bannerView = _binding?.bannerAd?.inflate()
                        if (bannerView != null) admobBannerBinding = AdmobBannerBinding.bind(bannerView)
                    }

                    admobBannerBinding?.bannerAdContainer?.let { adManager.attachBannerToContainer(it) }
                } else {
                    // With no cached banner, a listener is installed that inflates the stub and
                    // attaches the banner once it loads. Each visible call replaces the listener.
                    adManager.adListener = object : AdManager.AdCallback {
                        override fun onAdReady() {
                            //展示广告
                            if (_binding?.bannerAd?.parent != null) {
                                val bannerView = _binding?.bannerAd?.inflate()
                                if (bannerView != null) admobBannerBinding = AdmobBannerBinding.bind(bannerView)
                            }
                            admobBannerBinding?.bannerAdContainer?.let { AdManager.attachBannerToContainer(it) }
                        }
                    }
                }
            } else {
                // Clearing container and listener while hidden keeps a banner that loads later
                // from attaching to this page.
                adManager.adContainer = null
                adManager.adListener = null
            }
        }

    }


    override fun onResume() {
        super.onResume()
        ToastUtils.showIfDebug("onResume")
        // Local data is drawn before the network request so the header shows cached values while
        // loadData is in flight.
        initData()
        loadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets the status bar helper adjust the header layout for the host activity's status bar.
        activity?.let { StatusBarHelper.applyLayout(it, _binding?.profileLayout!!) }

        // The guide overlay shows until onGuideClick stores the shown flag.
        if (!MmkvPreferences.getDefault().getBoolean(PrefKeys.guideShownKey, false)) {
            _binding?.guideCl?.visibility = View.VISIBLE
        }

        //悬浮入口
        _binding?.composeView?.visibility = View.GONE
        // The banner starts hidden; updateBannerEntrance below makes it visible only when there
        // are entries.
        _binding?.composeView?.setContent {
            // The first callback gets a page index that may run past the list, so it is wrapped
            // with modulo; for example index 7 with 3 entries selects entry 1. When that entry is
            // the slot game, the pool figure is refreshed.
            EntranceBanner(80, 64, bannerList, tigerCoins, isPageShow, {
                if (bannerList.size > 0 && it % bannerList.size < bannerList.size) {
                    if (bannerList[it % bannerList.size].uri == GameTypes.slotType){
                        updateTigerLapNum()
                    }
                }
            }) { index -> handleBannerClick(index) }
        }
        //刷新悬浮入口
        updateBannerEntrance("")

        // 新手引导点击事件
        _binding?.guideCl?.singleClick { onGuideClick() }

        _binding?.wealthLevelCl?.singleClick { onWealthLevelClick() }

        // 数据设置
        initDataAndList()
        initData()

        _binding?.edit2?.singleClick { toUserProfile() }
        // 复制 UDID
        _binding?.copyUdidFl?.singleClick {
            // Copies the full user id, not the masked one shown in copyUdid.
            SystemUtil.copyToClipboard(
                ChannelInfo.getUserId(),
                AppManager.appContext
            )
            ToastUtils.showToast("Udid has been copied to the clipboard\uff01")
        }
        _binding?.icon?.singleClick { toUserProfile() }
        _binding?.profileLayout?.singleClick { toUserProfile() }
        // Coins go to the coin purchase page; the VIP block below goes to the VIP purchase page
        // through the same helper.
        _binding?.coinsCl?.singleClick { toAddCoin(ProfileItemBean.getGOLD()) }
        _binding?.vipCl?.singleClick {
            toAddCoin(ProfileItemBean.getVIP())
        }
        // 设置
        _binding?.setup?.singleClick {
            startActivity(
                Intent(
                    context,
                    SetupActivity::class.java
                )
            )
        }

    }

    /**
     * Opens the user's own page, hides the overlay, and stores the flag so onViewCreated never
     * shows it again.
     */
    private fun onGuideClick() {
        toUserProfile()
        _binding?.guideCl?.visibility = View.GONE
        MmkvPreferences.getDefault().putBoolean(PrefKeys.guideShownKey, true)
    }

    /**
     * Sends a click event with page "privilege_entrance" and then opens the wealth level page. A
     * JSON failure is only printed, so the page still opens.
     */
    private fun onWealthLevelClick() {
        val model = JSONObject()
        try {
            model.put(LogKeys.keyModule, ActionNames.profileAction)
            model.put(
                LogKeys.keyPage,
                "privilege_entrance"
            )
            UiLogHandler.getInstance().reportEvent(
                SensorsLogSender.Events.CLICK,
                model
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SensorLogReporter.setFirstPageName(UserSession.firstPage)
        SensorLogReporter.setSecondPageName(UserSession.secondaryPage)
        val intent = Intent(this.activity, WealthLevelActivity::class.java)
        startActivity(intent)
    }

    /**
     * Takes the slot pool coins, defaulting to 3000, and raises them to the configured minimum,
     * which also defaults to 3000. For example a pool of 1200 with minimum 3000 gives 3000, and a
     * pool of 5000 gives 5000. The result is stored only while the page is visible.
     */
    private fun updateTigerLapNum() {
        var coins = CommonConfig.getInstance().slotPoolCoins ?: 3000
        val minCoins = CommonConfig.getInstance().roomStatusData?.feedShowSlotGameMinCoins ?: 3000
        if (coins < minCoins) {
            coins = minCoins
        }
        if (!isPageShow) {
            return
        }
        tigerCoins = coins.toString()
    }

    /**
     * 悬浮 Banner入口跳转
     */
    private fun handleBannerClick(index: Int) {
        // Indexes at or past the end are ignored, which covers a list refilled smaller after the
        // banner last rendered.
        if(index >= bannerList.size){
            return
        }
        // appLink entries are routed by the path of their uri; web entries go through
        // LinkClickUtils.handleLink; outWeb entries open with SystemUtil.openUrl; any other type
        // is treated as a game key.
        val type = bannerList[index].type
        if (type == LinkTargets.appLink) {
            val path = Uri.parse(bannerList[index].uri).path
            // The privilege path logs a click with page "profile_floating" and opens the wealth
            // level page.
            if (path == FeatureKeys.userLevelPrivilege) {
                val model = JSONObject()
                try {
                    model.put(LogKeys.keyModule, ActionNames.profileAction)
                    model.put(
                        LogKeys.keyPage,
                        "profile_floating"
                    )
                    UiLogHandler.getInstance().reportEvent(
                        SensorsLogSender.Events.CLICK,
                        model
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                SensorLogReporter.setFirstPageName(UserSession.firstPage)
                SensorLogReporter.setSecondPageName(UserSession.secondaryPage)
                val intent = Intent(context, WealthLevelActivity::class.java)
                startActivity(intent)
            } else if (path == FeatureKeys.backpack) {
                SensorLogReporter.setFirstPageName(UserSession.firstPage)
                SensorLogReporter.setSecondPageName(UserSession.secondaryPage)
                SensorLogReporter.setTriggerPageAlt(UserSession.triggerRecord)
                SensorLogReporter.setSourcePageName(UserSession.sourceChannelPage)
                val model = JSONObject()
                try {
                    model.put(LogKeys.keySpec, "ICON")
                    model.put(LogKeys.keyType, "REDIRECT")
                    model.put(LogKeys.keyFrom, SensorLogReporter.getTriggerPageAlt())
                    UiLogHandler.getInstance().reportEvent(
                        SensorsLogSender.Events.click_backpack,
                        model
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (activity != null) {
                    RxBus.get().post("OPEN_BACK_PACK", CardTypes.backpackCard)
                }
            } else if (path == FeatureKeys.spinGirl) {
                RxBus.get().post("TO_SPIN")
            } else if (path == FeatureKeys.luckyWheel || path == LinkTargets.tigerGame) {
                //打开老虎机
                SensorLogReporter.logGameIconClick(
                    GameTypes.slotType,
                    LinkParams.defaultParams
                )
                RxBus.get().post(
                    "HOME_SHOW_TIGER",
                    SlotShowLogNeed(
                        UserSession.slotSource,
                        EntranceSources.floatingProfile
                    )
                )
            } else if (path == FeatureKeys.INSTANCE.liveGiftRank) {
                SensorLogReporter.setFirstPageName(UserSession.firstPage)
                SensorLogReporter.setSecondPageName(UserSession.secondaryPage)
                val intent = Intent(this.activity, WealthLevelActivity::class.java)
                intent.putExtra("TAB_TYPE", WealthTaskKeys.rewardTask)
                startActivity(intent)
            } else if (path == FeatureKeys.slotGame) {
                RxBus.get().post("HOME_SHOW_LOTTERY_GAME", "")
            } else if (path == FeatureKeys.carRace) {
                SensorLogReporter.logGameIconClick(GameTypes.carRaceType, LinkParams.defaultParams)
                val model = ConsumeLogModel()
                model.function = EntryChannelKeys.other
                model.trigger_page = UserSession.altTrigger
                model.previous_page = UserSession.getPreviousPage()
                LinkClickUtils.openGameFromLog("false", model)
            } else if (path == FeatureKeys.greedy) {
                SensorLogReporter.logGameIconClick(GameTypes.webType, LinkParams.defaultParams)
                LinkClickUtils.showGameDialog(
                    UserSession.getPreviousPage(),
                    UserSession.currentPageAlt,
                    UserSession.currentPageAlt,
                    GameInfoHelper.getGameUrl(GameTypes.webType),
                    "false",
                    GameTypes.webType,
                    true
                )
            } else LinkClickUtils.handleLink("", bannerList[index].uri)
        } else if (type == LinkTargets.web) {
            LinkClickUtils.handleLink("", bannerList[index].uri)
        } else if (type == LinkTargets.outWeb) {
            activity?.let {
                SystemUtil.openUrl(
                    it,
                    bannerList[index].uri ?: ""
                )
            }
        } else {
            // For the game type the uri is the game key; any other type is used as the key itself.
            // For example type game with the tiger uri opens the slot game.
            var finalType = bannerList[index].type
            if (bannerList[index].type == LinkTargets.game) {
                finalType = bannerList[index].uri
            }

            if (finalType != null) {
                if (finalType == LinkTargets.tigerGame || finalType == FeatureKeys.luckyWheel) {
                    // 打开老虎机
                    SensorLogReporter.logGameIconClick(
                        GameTypes.slotType,
                        LinkParams.defaultParams
                    )

                    RxBus.get().post(
                        "HOME_SHOW_TIGER",
                        SlotShowLogNeed(
                            UserSession.slotSource,
                            EntranceSources.floatingProfile
                        )
                    )

                } else {
                    // Non-slot keys open a web game dialog only if a URL is known for that key;
                    // webType also sets the last flag to true.
                    val gameUrl = GameInfoHelper.getGameUrl(finalType)
                    val isGreed = finalType == GameTypes.webType

                    if (!gameUrl.isNullOrEmpty()) {
                        //打开webview
                        LinkClickUtils.showGameDialog(
                            UserSession.getPreviousPage(),
                            finalType,
                            finalType,
                            gameUrl,
                            "false",
                            finalType,
                            isGreed
                        )
                    }
                }
            }


        }
        // Every click that passed the index check is logged, including game keys with no known URL
        // that opened nothing.
        val model = JSONObject()
        try {
            model.put(LogKeys.keyItem, bannerList[index])
            model.put(LogKeys.keyUser, UserSession.secondaryPage)
            UiLogHandler.getInstance().reportEvent(
                SensorsLogSender.Events.click_entranceIconList,
                model
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @Subscribe(tags = [Tag("OPEN_LIVE_ACTIVITY")], thread = EventThread.MAIN_THREAD)
    fun openLiveActivity(arg: String) {
        // Bus entry point that forwards to toLive.
        toLive()
    }

    @Subscribe(tags = [Tag("REFRESH_PROFILE_ADAPTER")], thread = EventThread.MAIN_THREAD)
    fun refreshClocking(arg: String) {
        // Rebuilds both lists so clocking and other flag-driven rows match the current config.
        initDataAndList()
    }


    /**
     * Runs on the UI thread through the context. Inside that block "this" is the Context, which
     * the Dialog takes. The dialog cannot be cancelled, so only the ok button closes it. Any
     * exception while building it is swallowed, and with no context nothing is shown.
     */
    fun showBuyFailed(s: String) {
        context?.runOnUiThread {
            try {
                val mDialog = Dialog(this)
                val mDialogView = LayoutInflater.from(this@ProfileFragment.context).inflate(R.layout.popu_success, null)
                mDialog.setContentView(mDialogView)
                mDialog.show()
                mDialog.setCancelable(false)
                (mDialogView.findViewById(R.id.buy_number_et) as TextView).text = s
                mDialogView.findViewById<TextView>(R.id.ok).singleClick { mDialog.dismiss() }
            } catch (e: Throwable) {
            }
        }
    }

    @Subscribe(tags = [Tag("PROFILE_VIP_POPU")], thread = EventThread.MAIN_THREAD)
    fun showVipPop(pageurl: String) {
        // Bus entry point that forwards the page url to the VIP page helper.
        showVideoCallNewPopup(pageurl)
    }

    /**
     * Builds a popup listing each description as a dotted line. type decides whether the buy
     * button shows. popu is assigned only after the listeners are set, but it is shown before any
     * tap can happen, so the dismiss calls see it.
     */
    private fun showClockingPopu(descs: List<String>, view: View, type: Boolean) {
        var popu: QMUIPopup? = null
        val layoutInflater = LayoutInflater.from(context)
        val mShareView = layoutInflater.inflate(R.layout.popu_profile_clocking, null)
        val pop_content = mShareView.findViewById<LinearLayout>(R.id.pop_content)
        val pop_ok_btn = mShareView.findViewById<TextView>(R.id.pop_ok_btn)
        mShareView.findViewById<TextView>(R.id.pop_no_btn).singleClick {
            popu?.dismiss()
        }
        if (!type) {
            pop_ok_btn?.visibility = View.GONE
        } else {
            pop_ok_btn?.visibility = View.VISIBLE
        }
        pop_ok_btn.singleClick {
            popu?.dismiss()
            // Uses the cheapest VIP product when one exists; otherwise, or when the user switches
            // from the countdown popup, the VIP purchase page opens with "profile".
            val skuModel = PayUtils.findLowPriceVip()
            if (skuModel != null) {
                val buyCountDownPopPop = ViewUtils.showBuyCountDownPopup(
                    activity!!,
                    skuModel,
                    "profile",
                    "-1",
                    object : ViewUtils.BuyCountDownListener {},
                    source = PurchaseSourceKeys.vip,
                    onSwitchPopup = {
                        showVideoCallNewPopup("profile")
                    })

                buyCountDownPopPop?.showAtLocation(_binding?.profile!!, Gravity.CENTER, 0, 0)
            } else {
                showVideoCallNewPopup("profile")
            }

        }
        for (desc in descs) {
            val link = TextView(context)
            val params =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            // Adds a 10dp gap above each description line.
            params.setMargins(0, DensityUtils.dpToPx(10f), 0, 0)
            link.textColor = Color.parseColor("#FF222222")
            // Resources.getFont needs API 26, so older devices fall back to the system sans-serif.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                link.typeface = resources.getFont(R.font.metropolis_regular)
            } else {
                link.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
            }
            link.textSize = 14f
            link.layoutParams = params
            // The image span covers only the first of the two leading spaces, so a 6dp dot
            // replaces it and the second space separates dot and text.
            val spanString = SpannableString("  $desc")
            val drawable = context?.getDrawable(R.drawable.popup_report_rb_check)
            drawable?.setBounds(
                0,
                0,
                DensityUtils.dpToPx(6f),
                DensityUtils.dpToPx(6f)
            )
            drawable?.let {
                spanString.setSpan(
                    ImageSpan(it, ImageSpan.ALIGN_BASELINE),
                    0,
                    1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            link.text = spanString
            pop_content.addView(link)
        }
        popu = QMUIPopups.popup(context, -1, -2).preferredDirection(2)
            .view(mShareView)
            .dismissIfOutsideTouch(true)
            .dimAmount(0.6f)
            .arrow(false)
            .animStyle(3)
            .onDismiss { }
        // Anchors the popup to the view passed in.
        popu.show(view)
    }


    /**
     * Builds the country picker once, then shows it. A choice sets defaultCountry, rebuilds the
     * lists so the row shows it, persists it, and reports a settings task. initData then reads the
     * stored value back.
     */
    private fun showCountryChoose() {
        if (optionsPopu == null) {
            val optionList = ArrayList<String>()
            optionList.addAll(
                arrayOf("India", "Saudi Arabia", "Malaysia", "USA", "Ghana", "UAE", "Indonesia", "Others")
            )
            val mOptionsPv = OptionsPickerBuilder(context) { options1, option2, options3, v ->
                defaultCountry = optionList[options1]
                initDataAndList()
                MmkvPreferences.getDefault().putString(PrefKeys.Profile.countryKey, defaultCountry)
                val model = JSONObject()
                try {
                    model.put("task_result", "Country")
                    model.put("library", defaultCountry.toString())
                    UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.settings, model)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }.build<String>()
            optionsPopu = mOptionsPv
            mOptionsPv?.setPicker(optionList)
        }

        optionsPopu?.show()
    }


    /**
     * With a couple nickname outfit (id above 0), the view shows the outfit background, the user's
     * name first and the partner's name second, falling back to "BB". Otherwise it shows the
     * nickname through ViewUtils.truncateText with limit 12 in bold white at 18sp.
     */
    private fun showNickname() {
        val id = CommonConfig.getInstance().roomStatusData?.coupleOutfitBean?.curCpNicknameOutfitId ?: -1

        if (id > 0) {
            _binding?.name?.let { nickView ->
                nickView.setCpBackground(
                    CommonConfig.getInstance().roomStatusData?.coupleOutfitBean?.curCpNicknameOutfitId!!
                )
                    .setStartNickname(CommonConfig.getInstance().userNickname)
                    .setEndNickname(CommonConfig.getInstance().roomStatusData?.coupleOutfitBean?.curCpNicknameOutfitGirlName?:"BB")
                    .enableCpNickname(true, 25)
                    .setTextSize(14f)
            }
        } else {
            _binding?.name?.let { nickView ->
                nickView.setNickname(
                    ViewUtils.truncateText(CommonConfig.getInstance().userNickname, 12)
                )
                    .setTypeface(R.font.metropolis_bold)
                    .setBackgrounds(null)
                    .enableCpNickname(false, 0)
                    .setTextColor(Color.WHITE)
                    .setTextSize(18f)
            }
        }
    }

    /**
     * Opens the VIP purchase page directly. The page url "profile" selects the invisible-status
     * privilege, and any other value selects unlimited match.
     */
    private fun showVideoCallNewPopup(pageurl: String) {
        SensorLogReporter.setFirstPageName(UserSession.secondaryPage)
        SensorLogReporter.setSecondPageName(UserSession.currentPage())
        val intent = Intent(
            context,
            AddVipActivity::class.java
        )
        intent.putExtra(
            "PARAMS_ARG2",
            if (pageurl == "profile") VipPrivilegeKeys.invisibleStatus else VipPrivilegeKeys.unlimitedMatch
        )
        startActivity(intent)

    }

    /**
     * The VIP type opens the VIP purchase page. Any other type logs a coin-entrance click and
     * opens the coin page, with page names set differently for each path.
     */
    private fun toAddCoin(type: Int) {
        if (type == ProfileItemBean.getVIP()) {
            SensorLogReporter.setFirstPageName(UserSession.secondaryPage)
            SensorLogReporter.setSecondPageName(UserSession.currentPage())
            val intent = Intent(
                context,
                AddVipActivity::class.java
            )
            startActivity(intent)
        } else {
            val model = JSONObject()
            try {
                model.put(LogKeys.keyUser, UserSession.secondaryPage)
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.click_coinEntrance,
                    model
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            SensorLogReporter.setFirstPageName(UserSession.secondaryPage)
            SensorLogReporter.setSecondPageName(UserSession.getSourcePage())
            val intent = Intent(
                context,
                AddActivity::class.java
            )
            startActivity(intent)
        }
    }

    /**
     * 跳转到用户页面
     */
    private fun toUserProfile() {
        // Passes the user's own numeric id, full user id, avatar and nickname under
        // AuthorFragment's keys, with type "real".
        val bundle = Bundle()
        bundle.run {
            putString(AuthorFragment.getDeviceId(),CommonConfig.getInstance().getUserNumericId().toString())
            putString(
                AuthorFragment.getAuthorUdidKey(),
                ChannelInfo.getUserId()
            )
            putString(
                AuthorFragment.getAuthorAvatorKey(),
                CommonConfig.getInstance().userAvatar
            )
            putString(
                AuthorFragment.getAuthorNameKey(),
                CommonConfig.getInstance().userNickname
            )
            putString(AuthorFragment.getAuthorTypeKey(), "real")
        }

        SensorLogReporter.setFirstPageName(UserSession.firstPage)
        SensorLogReporter.setSecondPageName(UserSession.secondaryPage)
        SensorLogReporter.setPreviousPageAlt(UserSession.firstPage)
        SensorLogReporter.setPreviousPageDefault(UserSession.firstPage)
        SensorLogReporter.setTriggerPageDefault(UserSession.secondaryPage)

        val intent = Intent(
            context,
            AuthorDetailActivity::class.java
        )
        intent.putExtras(bundle)
        // Started from the host activity, so the result for request code 1111 reaches the
        // activity's onActivityResult, not this fragment.
        activity?.startActivityForResult(intent, 1111)
    }

    fun toLive() {
        // Asks any picture-in-picture live room to close before the live page starts.
        RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")
        val intent = Intent(context, LiveActivityMatchX::class.java)
        intent.putExtra("data", LiveSources.defaultSource)
        startActivity(intent)
    }

    @Subscribe(tags = [Tag("UPDATE_MY_CP_NICKNAME")], thread = EventThread.MAIN_THREAD)
    fun toUpdateNickname(arg: String?) {
        // Redraws the nickname after the couple nickname outfit changes.
        showNickname()
    }

    /** The edit icon on the user's own page asks for the edit page. */
    @Subscribe(tags = [Tag("EDIT_PROFILE_JUMP")], thread = EventThread.MAIN_THREAD)
    fun toEditProfile(arg: String?) {
        startActivity(Intent(context, EditProfileActivity::class.java))
    }

    @Subscribe(tags = [Tag("ADMIN_NOTIFY_UDID_CHANGE")], thread = EventThread.MAIN_THREAD)
    fun updateAdminShow(arg: String?) {
        // Rebuilds the lists, since the assistant and feedback rows depend on baseSecret.
        initDataAndList()
    }

    @Subscribe(tags = [Tag("UPDATE_BACK_PACK_ENTRANCE")], thread = EventThread.MAIN_THREAD)
    fun updateBackpackEntrance(arg: Boolean?) {
        initDataAndList()
    }

    @Subscribe(tags = [Tag("REFRESH_FEED_ENTRANCE_ICON_LIST")], thread = EventThread.MAIN_THREAD)
    fun updateBannerEntrance(arg: String?) {
        // Clears and refills the banner from roomStatusData; with no list the banner ends up empty
        // and hidden. onViewCreated also calls this directly.
        bannerList.clear()
        CommonConfig.getInstance().roomStatusData?.floatEntranceList?.let {
            bannerList.addAll(it)
        }
        if (bannerList.size > 0) {
            _binding?.composeView?.visibility = View.VISIBLE
        } else {
            _binding?.composeView?.visibility = View.GONE
        }
    }

    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(i: String) {
        // Redraws only the coin count from CommonConfig.
        _binding?.coinNum?.text = "" + CommonConfig.getInstance().coins
    }

    @Subscribe(tags = [Tag("BUY_PRODUCT_SUCCESS")], thread = EventThread.MAIN_THREAD)
    fun updateData(i: String) {
        // After a purchase, the VIP block is redrawn from local state at once and loadData then
        // refreshes the rest from the server.
        initVipUI()
        loadData()
    }

    @Subscribe(tags = [Tag("fwvs")], thread = EventThread.MAIN_THREAD)
    fun updateReward(arg: Boolean?) {
        // Rebuilds the lists so flag-driven rows such as the reward entry follow the config.
        initDataAndList()
    }

    @Subscribe(tags = [Tag("REFRESH_REWARD_TASK_RED_DOT")], thread = EventThread.MAIN_THREAD)
    fun updateRewardTask(arg: String?) {
        initDataAndList()
    }

    @Subscribe(tags = [Tag("UPDATE_PROFILE_ROYAL_PASS"), Tag("UPDATE_AIPHOTO_ENTRANCE")], thread = EventThread.MAIN_THREAD)
    fun updateRoyalPass(arg: String?) {
        initDataAndList()
    }

    @Subscribe(tags = [Tag("UPDATE_LKME_UNREAD")], thread = EventThread.MAIN_THREAD)
    fun updateUnread(i: String) {
        // An empty payload is ignored. A positive count rebinds the main list so the like badge
        // reads CallNotificationManager again, while zero or less leaves the list untouched.
        if (i.isEmpty()) {
            return
        }
        if (i.toInt() > 0) {
            _binding?.profileList?.adapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(tags = [Tag("UPDATE_PROFILE_WEALTH_LEVE")], thread = EventThread.MAIN_THREAD)
    fun updateWealthLevel(arg: String?) {
        // Wealth level data comes only from the server profile, so a full reload is needed.
        loadData()
    }

    @Subscribe(tags = [Tag("UPDATE_SLOT_GAME_POOL_SIZE")], thread = EventThread.MAIN_THREAD)
    fun updateTigerLapNumNotifation(arg: String?) {
    }

    @Subscribe(tags = [Tag("UPDATE_VIP")], thread = EventThread.MAIN_THREAD)
    fun updateVIPSubscriptionStatus(arg: String?) {
    }

    /**
     * Inner class so click handlers can start activities and call the fragment's helpers.
     * isTopView selects the grid cell layout and hides every description.
     */
    inner class ProfileAdapter(
        val profileList: ArrayList<ProfileItemBean>,
        val isTopView: Boolean = false
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Cancelled and cleared by stopCountDown from the fragment's onDestroy.
         */
        var countDown: CountDownTimer? = null
        var isSwitch: Boolean = false
        var checked: Boolean = false

        private fun getTime(time: Long): String? {

            val df = SimpleDateFormat(TimeUtils.localizeFormat("HH:mm:ss"))
            df.timeZone = TimeZone.getTimeZone("GMT+00:00")
            return df.format(time)

        }

        /**
         * Safe to call repeatedly; after the first call countDown is null and nothing happens.
         */
        fun stopCountDown() {
            if (countDown != null) {
                countDown?.cancel()
                countDown = null
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Both layouts must contain every id ProfileViewHolder looks up, because its fields
            // are non-null and a missing view fails when the holder is built.
            return if (!isTopView) {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(lover.heart.date.sweet.sweetdate.R.layout.item_profile_setting, parent, false)
                ProfileViewHolder(view)

            } else {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(lover.heart.date.sweet.sweetdate.R.layout.item_profile_top_setting, parent, false)
                ProfileViewHolder(view)
            }
        }


        override fun getItemCount(): Int {
            return profileList.size
        }

        /**
         * Binds text, icon and badges for one item, then installs the click handler. A new handler
         * replaces the old one each time a recycled holder is bound.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val holder = viewHolder as ProfileViewHolder
            val profileItemBean = profileList[position]
            holder.desc.text = profileItemBean.desc
            holder.title.text = profileItemBean.title
            holder.icon.setImageResource(profileItemBean.icon)
            if (profileItemBean.type == ProfileItemBean.getLIKE()) {
                holder.icons.visibility = View.VISIBLE
                val count = CallNotificationManager.getHandledLikeCount()

                // When the count is zero, the num text is left as it was, either the layout's text
                // or the value from an earlier binding of this holder.
                if (count > 0) holder.num.text = count.toString() + ""

            } else {
                holder.icons.visibility = View.GONE
            }

            // The red hint follows a different flag per type: reward uses isPaused2, reward task
            // uses isSubscribed, sign in shows for non-VIP users, and all other types hide it.
            if (profileItemBean.type == ProfileItemBean.getREWARD()) {
                holder.icon_hint.visibility =
                    if (CommonConfig.getInstance().isPaused2) View.VISIBLE else View.GONE
            } else if (profileItemBean.type == ProfileItemBean.getRewardTask()) {
                holder.icon_hint.visibility =
                    if (CommonConfig.getInstance().isSubscribed) View.VISIBLE else View.GONE
            } else if (profileItemBean.type == ProfileItemBean.getSIGN_IN()) {
                holder.icon_hint.visibility =
                    if (CommonConfig.getInstance().isVip) View.GONE else View.VISIBLE
            } else {
                holder.icon_hint.visibility = View.GONE
            }

            // 设置皇室通行证红点
            if (profileItemBean.type == ProfileItemBean.getRoyalPass() &&
                CommonConfig.getInstance().isPassHintShown) {
                holder.pass_hint.visibility = View.VISIBLE
            } else {
                holder.pass_hint.visibility = View.GONE
            }

            // Clocking and limit rows drop their description in the list, and grid cells always
            // do.
            if (profileItemBean.type == ProfileItemBean.getCLOCKING()
                || profileItemBean.type == ProfileItemBean.getLimit() || isTopView) {
                holder.desc.visibility = View.GONE
            } else {
                holder.desc.visibility = View.VISIBLE
            }

            holder.itemView.singleClick {
                // The first branches handle types that need their own logging or page setup;
                // everything else falls to the NO_ACTION guard further down.
                if (profileItemBean.type == ProfileItemBean.getOutfitStore()) {
                    SensorLogReporter.setTriggerPageDefault(UserSession.secondaryPage)
                    SensorLogReporter.setPreviousPageDefault(UserSession.firstPage)
                    startActivity(Intent(context, OutfitStoreActivity::class.java))
                }else if(profileItemBean.type == ProfileItemBean.getFansGroup()){
                    startActivity(Intent(context, GroupActivity::class.java))
                }else if (profileItemBean.type == ProfileItemBean.getREWARD()) {
                    startActivity(Intent(context, SevenDaysTaskActivity::class.java))
                    SensorLogReporter.logClickWithGirl(
                        TaskNames.sevenDays,
                        null,
                        ActionNames.sevenDaysTask,
                        "ICON",
                        "REDIRECT",
                        SensorsLogSender.Events.click_7days_task
                    )
                } else if (profileItemBean.type == ProfileItemBean.getRoyalPass()) {
                    SensorLogReporter.setFirstPageName(UserSession.firstPage)
                    SensorLogReporter.setSecondPageName(UserSession.secondaryPage)

                    // Royal pass opens with the shared source channel extra so the page knows
                    // where it was opened from.
                    val intent = Intent(
                        context,
                        RoyalPassActivity::class.java
                    )
                    intent.putExtra(
                        "ARG_SOURCE_CHANNEL",
                        SourceChannel.channel
                    )
                    startActivity(intent)

                } else if (profileItemBean.type == ProfileItemBean.getBACKPACK()) {
                    SensorLogReporter.setFirstPageName(UserSession.firstPage)
                    SensorLogReporter.setSecondPageName(UserSession.secondaryPage)
                    SensorLogReporter.setTriggerPageAlt(UserSession.backpackRecord)
                    SensorLogReporter.setSourcePageName(UserSession.sourceChannelPage)
                    // The backpack opens through the AllBackPack page with the backpack message
                    // type, then the click is logged with the trigger page set just above.
                    val intent = Intent(activity, AllBackPackActivity::class.java)
                    intent.putExtra("ACTIVITYTYPE", BackpackMessages.backPack)
                    startActivity(intent)

                    val model = JSONObject()
                    try {
                        model.put(LogKeys.keySpec, "ICON")
                        model.put(LogKeys.keyType, "REDIRECT")
                        model.put(LogKeys.keyFrom, SensorLogReporter.getTriggerPageAlt())
                        UiLogHandler.getInstance().reportEvent(
                            SensorsLogSender.Events.click_backpack,
                            model
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (profileItemBean.type == ProfileItemBean.getCLOCKING()) {
                    val intent = Intent(activity, PrivacySettingActivity::class.java)
                    startActivity(intent)
                } else if (profileItemBean.type == ProfileItemBean.getLIKE()) {
                    // Likes are shown by asking the host over the bus to open the message list on
                    // the like tab, not by starting an activity here.
                    RxBus.get()
                        .post("SHOW_MSG_LIST", MsgListTabs.likeTab)
                    val model = JSONObject()
                    try {
                        model.put(LogKeys.keyUser, UserSession.secondaryPage)
                        UiLogHandler.getInstance().reportEvent(
                            SensorsLogSender.Events.click_likeMeEntrance,
                            model
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (profileItemBean.type == ProfileItemBean.getRewardTask()) {
                    SensorLogReporter.setFirstPageName(UserSession.firstPage)
                    SensorLogReporter.setSecondPageName(UserSession.secondaryPage)
                    val intent = Intent(activity, WealthLevelActivity::class.java)
                    intent.putExtra("TAB_TYPE", WealthTaskKeys.rewardTask)
                    startActivity(intent)
                } else if (profileItemBean.type == ProfileItemBean.getGOLD()) {
                    if (profileItemBean.desc == "9.9 per month to get VIP") {
                        toAddCoin(ProfileItemBean.getGOLD())
                    } else {
                        toAddCoin(ProfileItemBean.getGOLD())
                    }
                    // Logs the open event for the gold and VIP module after navigation.
                    val model = JSONObject()
                    try {
                        model.put(LogKeys.keyModule, "gold_vip")
                        model.put(LogKeys.keySpec, "BUTTON")
                        model.put(LogKeys.keyType, "OPEN")
                        model.put("page_url", "Account")
                        UiLogHandler.getInstance().reportClick(model)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (profileItemBean.type == ProfileItemBean.getVIP()) {
                    if (profileItemBean.desc == "9.9 per month to get VIP") {
                        toAddCoin(ProfileItemBean.getVIP())
                    } else {
                        toAddCoin(ProfileItemBean.getVIP())
                    }
                    val model = JSONObject()
                    try {
                        model.put(LogKeys.keyModule, "gold_vip")
                        model.put(LogKeys.keySpec, "BUTTON")
                        model.put(LogKeys.keyType, "OPEN")
                        model.put("page_url", "Account")
                        UiLogHandler.getInstance().reportClick(model)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (profileItemBean.type == ProfileItemBean.getCOUNTRY()) {
                    // Shows the country picker; the selection callback, not this click, updates
                    // the row.
                    showCountryChoose()
                    val model = JSONObject()
                    try {
                        model.put(LogKeys.keyModule, "settings")
                        model.put(LogKeys.keySpec, "BUTTON")
                        model.put(LogKeys.keyType, "OPEN")
                        model.put("page_url", "Account")
                        UiLogHandler.getInstance().reportClick(model)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (profileItemBean.type != ProfileItemBean.getNO_ACTION()) {
                    if (profileItemBean.type == ProfileItemBean.getASSISTANT()) {
                        RxBus.get().post("SHOW_ADMIN_CHAT_DETILA", false)
                    } else if (profileItemBean.type == ProfileItemBean.getFEEDBACK()) {
                        // Feedback needs a logged-in user, otherwise the login page opens.
                        // Logged-in users go to the admin chat when baseSecret is set, and to the
                        // feedback page otherwise.
                        if (CommonConfig.getInstance().isLoaded) {
                            activity?.let {
                                SensorLogReporter.setFirstPageName(UserSession.accountPage)
                                SensorLogReporter.setSecondPageName(UserSession.feedbackPage)
                                SensorLogReporter.setPreviousPageAlt(UserSession.firstPage)
                                SensorLogReporter.setPreviousPageDefault(UserSession.accountPage)
                                SensorLogReporter.setTriggerPageDefault(UserSession.feedbackPage)
                                if (!CommonConfig.getInstance().baseSecret.isNullOrEmpty()) {
                                    RxBus.get().post("SHOW_ADMIN_CHAT_DETILA", false)
                                } else {
                                    AppNavigator.openFeedback(it)
                                }
                            }
                            val model = JSONObject()
                            try {
                                model.put(LogKeys.keyModule, "feedback")
                                model.put(LogKeys.keySpec, "BUTTON")
                                model.put(LogKeys.keyType, "OPEN")
                                model.put("page_url", "Account")
                                UiLogHandler.getInstance().reportClick(model)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            startActivity(Intent(activity, SelectLoginActivity::class.java))
                        }
                    } else if (profileItemBean.type == ProfileItemBean.getENTER()) {
                        // The context is cast to an Activity, and the click is dropped if that
                        // activity is finishing or destroyed.
                        val hostActivity = context as Activity
                        if (hostActivity.isFinishing || hostActivity.isDestroyed) {
                            return@singleClick
                        }
                        // Before the shown flag is set, the start popup appears and its second
                        // callback opens the girl entry page. Afterwards the end popup appears
                        // with empty callbacks.
                        if (!MmkvPreferences.getDefault().getBoolean(PrefKeys.girlEnterShownKey, false)) {
                            val popup = context?.let { ctx ->
                                PopupHelper.createStartPopup(ctx, {}, {
                                    startActivity(Intent(ctx, GirlEnterActivity::class.java))
                                })
                            }
                            // Uses the base class rootView as the popup anchor; without it no
                            // popup is shown.
                            val rootView = this@ProfileFragment.rootView
                            if (rootView != null && popup != null) {
                                popup.show(rootView, hostActivity, "ProfileFragment showGirlStartPopu")
                            }
                        } else {
                            val popup = context?.let { ctx ->
                                PopupHelper.createEnterEndPopup(ctx, {}, {})
                            }
                            val rootView = this@ProfileFragment.rootView
                            if (rootView != null && popup != null) {
                                popup.show(rootView, hostActivity, "ProfileFragment showGirlEndPopu")
                            }
                        }
                    } else if (profileItemBean.type == ProfileItemBean.getSIGN_IN()) {
                        SensorLogReporter.setFirstPageName(UserSession.firstPage)
                        SensorLogReporter.setSecondPageName(UserSession.secondaryPage)
                        // VIP users must be logged in before the sign-in dialog opens, while
                        // non-VIP users get the dialog directly.
                        if (CommonConfig.getInstance().isVip) {
                            if (CommonConfig.getInstance().isLoaded) {
                                activity?.let { ViewUtils.showSignIn(it) }
                            } else {
                                startActivity(Intent(activity, SelectLoginActivity::class.java))
                            }
                        } else {
                            activity?.let { ViewUtils.showSignIn(it) }
                        }
                    } else if (profileItemBean.type == ProfileItemBean.getGameCenter()) {
                        activity?.let {
                            // The game center sheet is shown through the host activity's fragment
                            // manager, so it needs an attached FragmentActivity.
                            val dialog = GameCenterBottomSheetDialog.newInstance()
                            dialog.setOnClickGameCenter(GameCenterLinkClickListener())
                            dialog.show(it.supportFragmentManager, "GameCenterBottomSheetDialog")
                        }
                    } else if (profileItemBean.type == ProfileItemBean.getTransferAccount()) {
                        activity?.let { PopuWindowsHint.showTransferAccountPopup(it) }
                    } else if (profileItemBean.type == ProfileItemBean.getLOGIN_IN()) {
                        startActivity(Intent(activity, SelectLoginActivity::class.java))
                    } else if (profileItemBean.type == ProfileItemBean.getLimit()) {
                        startActivity(Intent(activity, LimitSettingActivity::class.java))
                    } else if (profileItemBean.type == ProfileItemBean.getAIPhoto()) {
                        startActivity(Intent(activity, AIPhotoActivity::class.java))
                    }
                }

            }

        }
    }

    /**
     * A nested, not inner, class: it only looks views up by id and holds no fragment reference.
     * The adapter reads icon, title, desc, num, icons, icon_hint and pass_hint.
     */
    class ProfileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.icon)
        val icon1: ImageView = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.img1)
        val icon2: ImageView = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.img2)
        val icon3: ImageView = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.img3)
        val title: TextView = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.title)
        val desc: TextView = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.desc)
        val num: TextView = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.num)
        val icons: View = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.icons)
        val icon_hint: View = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.icon_hint)
        val pass_hint: View = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.pass_hint)
        val right_arrow: View = view.findViewById(lover.heart.date.sweet.sweetdate.R.id.right_arrow)

    }
}
