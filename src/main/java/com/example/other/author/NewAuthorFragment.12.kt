package com.example.other.author

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.BadgeMedalHelper
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.DensityUtils
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.base.fragment.BasePayFragment
import com.example.config.model.RoomStatusData
import com.example.config.model.Video
import com.example.config.singleClick
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import app.constants.DeviceInfo2
import app.constants.PrefKeys
import app.constants.StatusLabels
import keyboard.KeyboardHeightListener
import kotlin.random.Random
import org.jetbrains.anko.e

/**
 * This is the author profile screen. It fills the views from presenter.girl and wires the live
 * preview, the group chat, badges, voice, report and message actions.
 */
class NewAuthorFragment : BasePayFragment(), AuthorView, KeyboardHeightListener {

    /**
     * This stays empty until updateAuthorInfo picks either udid or authorId. The click handlers
     * treat an empty value as "not ready".
     */
    private var authorId: String = ""
    private var authorAge: String? = ""
    private var sourceChannel = ""
    private var authorType: String? = ""
    private var liveController: LiveController? = null
    private val data = ArrayList<Video>()
    private var blocked = false
    private var avatarLoadFailed = false
    private var argFrom: String? = null

    companion object {
        private lateinit var ARG_FROM_SPIN: String
        private lateinit var ARG_FROM_MATCH: String

        /**
         * These arguments are empty, so argFrom has nothing to be read from.
         */
        fun newInstance(): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(args: Bundle): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = args
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    override fun updateAuthorInfo() {
        // The method returns early once the fragment is detached, because the resources and colors
        // below need a context.
        if (context == null) return
        val girl = presenter.girl
        if (girl != null) {
            val roomInfo = girl.roomInfo
            // The null check on liveController means the preview is bound at most once per
            // fragment, even though this method can run again on every refresh. If a normal live
            // room bound it, the party-room block below skips binding.
            if (roomInfo != null && roomInfo.playSec > 0 && liveController == null) {
                liveController = LiveController()
                val imgUrl = girl.avatarList?.firstOrNull()?.url ?: ""
                getBinding()?.includeAuthorLive?.liveTextureview?.singleClick {
                    PushLive.currentOvMode = PushLive.OvMode.Live
                    OverlayManager.currentHeadUrl = girl.avatarList?.get(0)?.url ?: ""
                    // The avatar URL is re-read on each click. The click is dropped if either it
                    // or authorId is empty.
                    if (TextUtils.isEmpty(authorId) || TextUtils.isEmpty(OverlayManager.currentHeadUrl)) return@singleClick
                    when (PushLive.currentOvMode) {
                        0 -> if (!PushLive.isStatusShow()) {
                            if (Build.VERSION.SDK_INT > 23 && !FloatWindow.get().permission()) FloatWindow.get().permissionApply()
                            else FloatWindow.get().rect()
                        }
                        1 -> {
                            PushLive.isTriggerImage = false
                            liveController?.onPause()
                            activity?.let { activity ->
                                if (System.currentTimeMillis() - pipClickTime > 2000) {
                                    activity.startActivity(Intent(activity, LivePushActivity::class.java))
                                    if (FloatWindow.get() != null && FloatWindow.get().isShowing()) {
                                        activity.finish()
                                    }
                                    pipClickTime = System.currentTimeMillis()
                                }
                            } ?: run {
                                startActivity(Intent(activity, LivePushActivity::class.java))
                            }
                        }
                        2 -> {
                            PushLive.isTriggerImage = true
                            liveController?.onPause()
                            if (FloatWindow.get() != null && FloatWindow.get().isShowing()) {
                                FloatWindow.get().dismiss(false)
                            }
                            startActivity(Intent(activity, LivePushActivity::class.java))
                        }
                    }
                }
                // Both views are unwrapped with !!, so the binding and the include must exist by
                // now, or this throws.
                liveController?.bind(
                    getBinding()?.includeAuthorLive?.liveTextureview!!,
                    getBinding()?.includeAuthorLive?.liveDraglayout!!,
                    this@NewAuthorFragment.activity,
                    roomInfo,
                    imgUrl,
                    onLoading = {
                        getBinding()?.includeAuthorLive?.liveLoadingIcon?.playAnimation()
                    },
                    onPrepared = {
                        getBinding()?.includeAuthorLive?.liveLoadingIcon?.isVisible = false
                        getBinding()?.includeAuthorLive?.liveTextureview?.isVisible = true
                    }
                )
                liveController?.onResume()
            }
            val partyRoomInfo = girl.partyRoomInfo
            if (partyRoomInfo != null) {
                getBinding()?.thumb?.avatarIv?.isGradient(true)
                context?.let { context ->
                    getBinding()?.thumb?.avatarIv?.setGradientColor(ContextCompat.getColor(context, R.color.profile_live_avatar_frame_color3), ContextCompat.getColor(context, R.color.profile_live_avatar_frame_color4))
                }
                getBinding()?.thumb?.avatarIv?.setBorderWidth(2)
                // The thumb is resized to a fixed 87.5 dp square so the gradient ring fits around
                // the avatar.
                val layoutParams1 = getBinding()?.thumb?.layoutParams
                layoutParams1?.width = DensityUtils.dp2px(87.5f)
                layoutParams1?.height = DensityUtils.dp2px(87.5f)
                getBinding()?.thumb?.layoutParams = layoutParams1

                getBinding()?.partyingIv?.visibility = View.VISIBLE
                // The party-room preview is bound only when the live-room block above did not
                // already create a controller, so a playing live room takes precedence.
                if (liveController == null) {
                    liveController = LiveController()
                    val imgUrl = girl.avatarList?.firstOrNull()?.url ?: ""
                    getBinding()?.includeAuthorLive?.liveTextureview?.singleClick {
                        PushLive.currentOvMode = PushLive.OvMode.Audio
                        OverlayManager.currentLiveId = 0L
                        OverlayManager.currentHeadUrl = girl.avatarList?.get(0)?.url ?: ""
                        if (TextUtils.isEmpty(authorId) || TextUtils.isEmpty(OverlayManager.currentHeadUrl)) return@singleClick
                        when (PushLive.currentOvMode) {
                            0 -> {
                                if (!PushLive.isStatusShow()) {
                                    if (Build.VERSION.SDK_INT > 23 && !FloatWindow.get().permission()) FloatWindow.get().permissionApply()
                                    else FloatWindow.get().rect()
                                }
                            }

                            1 -> {
                                PushLive.isTriggerImage = false
                                liveController?.onPause()
                                activity?.let { activity ->
                                    if (System.currentTimeMillis() - pipClickTime > 2000) {
                                        activity.startActivity(Intent(activity, LivePushActivity::class.java))
                                        if (FloatWindow.get() != null && FloatWindow.get().isShowing()) {
                                            activity.finish()
                                        }
                                        pipClickTime = System.currentTimeMillis()
                                    }
                                } ?: run {
                                    startActivity(Intent(activity, LivePushActivity::class.java))
                                }
                            }

                            2 -> {
                                PushLive.isTriggerImage = true
                                liveController?.onPause()
                                if (FloatWindow.get() != null && FloatWindow.get().isShowing()) {
                                    FloatWindow.get().dismiss(false)
                                }
                                startActivity(Intent(activity, LivePushActivity::class.java))
                            }
                        }
                    }
                    liveController?.bind(
                        getBinding()?.includeAuthorLive?.liveTextureview!!,
                        getBinding()?.includeAuthorLive?.liveDraglayout!!,
                        this@NewAuthorFragment.activity,
                        partyRoomInfo,
                        imgUrl,
                        true,
                        {
                            getBinding()?.includeAuthorLive?.liveLoadingIcon?.playAnimation()
                        },
                        {
                            getBinding()?.includeAuthorLive?.liveLoadingIcon?.isVisible = false
                            getBinding()?.includeAuthorLive?.liveTextureview?.isVisible = true
                        }
                    )
                    liveController?.onResume()
                }
            }
            blocked = girl.blocked
            updateReportedOverlay(girl.reported)

            // authorId is assigned here, after the click handlers above were registered. Those
            // handlers read authorId when clicked, not when created, so they see this value. They
            // do nothing while it is still empty.
            if ("chatGirl" == authorType) authorId =
                girl.udid else authorId =
                girl.authorId
            // 情侣圈头像
            setCoupleAvatar()
            // Group chat visibility depends on the current account's room status, not on the
            // author.
            val roomStatus: RoomStatusData? = CommonConfig.AccountManager.getInstance().getRoomStatus()
            run groupChatGuide@{
                // The group chat entry is shown only to users flagged safeUser, and never for the
                // "mock" author type.
                if (roomStatus?.safeUser == true && "mock" != authorType) {
                    getBinding()?.groupChat?.visibility = View.VISIBLE
                    val joined = MmkvPreferences.getOrCreate(PrefKeys.settingsStore.getUserKey())
                        .getBoolean(authorId, false)
                    // On the default channel the guide is always shown to eligible users. On any
                    // other channel it is shown only if this author's flag is not yet set and
                    // guardStatus is fans or opened.
                    if (sourceChannel != DeviceInfo2.channel.getDefaultChannel()) {
                        if (joined) return@groupChatGuide
                        if (girl.guardStatus != StatusLabels.instance.getFans() && girl.guardStatus != StatusLabels.instance.getOpened()) return@groupChatGuide
                    }
                    getBinding()?.groupChatGuideTop?.visibility = View.VISIBLE
                    getBinding()?.groupChatGuideDesc?.visibility = View.VISIBLE
                    MmkvPreferences.getOrCreate(PrefKeys.settingsStore.getUserKey())
                        .joinGroupChat(authorId, needShowJoinToast = true)
                } else {
                    getBinding()?.groupChat?.visibility = View.GONE
                }
            }
            getBinding()?.groupChat?.singleClick {
                // This reads the same per-author boolean, keyed by authorId in the user store, as
                // the guide check above. The button stays inert until that flag is true.
                if (!MmkvPreferences.getOrCreate(PrefKeys.settingsStore.getUserKey(), Context.MODE_PRIVATE).getBoolean(authorId, false)) return@singleClick
                if (blocked) {
                    ToastUtils.show(getString(R.string.blocked_enter_dis))
                    return@singleClick
                }
                // With no love-level data loaded, the room opens at level 1.
                GroupChatRoomActivity.instance7SimpleMode(this@NewAuthorFragment.activity, loveListLevelBean?.loveLevel ?: 1, from = "authorGroupChat", _family = authorId)
            }

            // link
            val rechargeLink = girl.rechargeLink
            // A null or empty recharge link hides the coins entry. Its click handler below reads
            // girl.rechargeLink.
            if (rechargeLink == null || rechargeLink.isEmpty()) getBinding()?.coinsLink?.visibility = View.GONE else getBinding()?.coinsLink?.visibility = View.VISIBLE

            val showCoupleSpace = girl.showCoupleSpace
            if (showCoupleSpace == true) {
                getBinding()?.cpZone?.visibility = View.VISIBLE
            } else {
                getBinding()?.cpZone?.visibility = View.GONE
            }
            if (girl.showAiCouplePhoto == true) {
                getBinding()?.aiPhotoBtn?.visibility = View.VISIBLE
            } else {
                getBinding()?.aiPhotoBtn?.visibility = View.GONE
            }


            // A null pkLevel counts as 0 and hides the row. A level of 3 shows "Lv.3".
            if ((girl.pkLevel ?: 0) > 0) {
                getBinding()?.pkLevelCl?.visibility = View.VISIBLE
                getBinding()?.pkLevelTv?.text = "Lv." + girl.pkLevel
            } else {
                getBinding()?.pkLevelCl?.visibility = View.GONE
            }
            getBinding()?.pkLevelCl?.singleClick {
                if (blocked) {
                    ToastUtils.show(getString(R.string.blocked_enter_dis))
                    return@singleClick
                }
                // The gender of the current account picks the title prefix. With gender 1 and
                // authorId "abc", the title is "Man abc's Badges".
                val genderNegation = if (CommonConfig.AccountManager.getInstance().getGirl().getGender()==1) "Man "  else "Woman "
                WebViewFullPop.getInstance(activity,"${BuildConfig.HOST_URL}${Constant.URL_USER_PK_BADGES}?userId=$authorId&${LanguageContent.getInstance(activity)}"
                ,"${genderNegation}${authorId}'s Badges")
                    .setCustomTitle(context?.resources?.getString(R.string.fragment_author_tv18)?:"")
                    .show()
            }
            getBinding()?.pkBadgeCl?.singleClick {
                if (blocked) {
                    ToastUtils.show(getString(R.string.blocked_enter_dis))
                    return@singleClick
                }
                if (CommonConfig.AccountManager.getInstance().getGirl().gender==1) {
                    SwitchPageUtil.withIntent("/module_other/PkBadgeActivity","selfUserID",
                        if (authorType == "chatGirl") {
                            // For chatGirl the "sample_ai_" prefix is stripped, e.g.
                            // "sample_ai_42" becomes "42". Other ids are passed unchanged.
                            authorId.removePrefix("sample_ai_")
                        } else {
                            authorId
                        }
                        )

                } else {
                    WebViewFullPop.getInstance(activity,"${BuildConfig.HOST_URL}${Constant.URL_USER_PK_BADGES}?${LanguageContent.getInstance(activity)}")
                        .setCustomTitle(context?.resources?.getString(R.string.fragment_author_tv18)?:"")
                        .show()

                }

            }
            if (girl.badgeBean!=null) {
                getBinding()?.pkBadgeCl?.visibility = View.VISIBLE
                // A missing badgeType is passed as "", so the helper must accept an empty key.
                getBinding()?.pkBadgeIv?.setImageResource(BadgeMedalHelper.getMedalIcon(girl.badgeBean?.badgeType?:""))
                getBinding()?.pkBadgeTv?.text = BadgeMedalHelper.getMedalName(girl.badgeBean?.badgeType?:"")
            } else {
                getBinding()?.pkBadgeCl?.visibility = View.GONE
            }
            if (!girl.badgeBeanList.isNullOrEmpty()) {
                getBinding()?.medalList?.visibility = View.VISIBLE
                getBinding()?.badgeTv?.visibility = View.VISIBLE
                getBinding()?.medalList?.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                getBinding()?.medalList?.adapter = MedalAdapter(girl.badgeBeanList!!, object :
                    MedalAdapter.BadgeClickListener {}, false)
            } else {
                getBinding()?.badgeTv?.visibility = View.GONE
                getBinding()?.medalList?.visibility = View.GONE
            }

            getBinding()?.coinsLink?.singleClick {
                if (blocked) {
                    ToastUtils.show(getString(R.string.blocked_enter_dis))
                    return@singleClick
                }
                StartPayHelper.open(requireActivity(), girl.rechargeLink, mSource = "girlHome", mAuthorUdid = authorId)
            }
            // The voice section is hidden when there is no voice object or its URL is blank.
            if (girl.voice == null || girl.voice?.voiceUrl.isNullOrBlank()) {
                getBinding()?.info3?.visibility = View.GONE
            } else {
                getBinding()?.info3?.visibility = View.VISIBLE
                if ((girl.voice?.duration
                        ?: 0L) > 0L
                ) {
                    getBinding()?.durationTv?.visibility = View.VISIBLE
                    if (context != null) {
                        getBinding()?.durationTv?.text = resources.getString(R.string.fragment_author_tv11)
                    }
                } else {
                    getBinding()?.durationTv?.visibility = View.GONE
                }
                getBinding()?.info3?.singleClick {
                    if (blocked) {
                        ToastUtils.show(getString(R.string.blocked_enter_dis))
                        return@singleClick
                    }
                    // The duration label is visible only when duration > 0, so a voice clip with a
                    // zero or missing duration never plays, even though its section is shown.
                    if (getBinding()?.durationTv?.isVisible == false) return@singleClick
                    // The !! requires avatarVoice to be present; a missing view throws here.
                    if (getBinding()?.avatarVoice?.isPlaying()!!) {
                        MediaUtil.getInstance().pauseSound()
                        getBinding()?.avatarVoice?.stopAudio()
                    } else {
                        // The URL is rebuilt from presenter.girl at click time, as imageHost +
                        // "if/" + voiceUrl. It is not taken from the girl captured when the
                        // handler was set.
                        MediaUtil.getInstance().startSound(
                            Constant.imageHost + "if/" + presenter.girl?.voice?.voiceUrl,
                            this@NewAuthorFragment.context
                        )
                        getBinding()?.avatarVoice?.setHole(true)
                        getBinding()?.avatarVoice?.startMark()
                    }
                }
            }

            // 填充数据
            showNackname(girl)
            getBinding()?.girlNameTop?.text = girl.nickname
            if (girl.description.isNullOrBlank()) {
                // An activeTime of 0 or 1 shows the fixed string. Any other value is shown as a
                // count of minutes.
                if (girl.activeTime == 0L || girl.activeTime == 1L) {
                    getBinding()?.girlDesc?.setText(resources.getString(R.string.fragment_author_tv13))
                } else {
                    getBinding()?.girlDesc?.text = "Active " + girl.activeTime + "minutes ago"
                }
            } else {
                girl.description?.let { getBinding()?.girlDesc?.text = it }
            }

            // The option icon is loaded again only if an earlier avatar load failed.
            if (avatarLoadFailed)
                loadOptionIcon()

            // This runs after the party-room block, so when both apply, the live gradient colors
            // replace the party ones.
            if (girl.living) {
                getBinding()?.thumb?.avatarIv?.isGradient(true)
                context?.let { context ->
                    getBinding()?.thumb?.avatarIv?.setGradientColor(ContextCompat.getColor(context, R.color.profile_live_avatar_frame_color), ContextCompat.getColor(context, R.color.profile_live_avatar_frame_color1))
                }
                getBinding()?.thumb?.avatarIv?.setBorderWidth(2)
                val layoutParams1 = getBinding()?.thumb?.layoutParams
                layoutParams1?.width = DensityUtils.dp2px(87.5f)
                layoutParams1?.height = DensityUtils.dp2px(87.5f)
                getBinding()?.thumb?.layoutParams = layoutParams1

                getBinding()?.livingIv?.visibility = View.VISIBLE

            }
            getBinding()?.location?.text = CountryHelper.getCountryName(girl.locale,authorId)
            // An age passed in the arguments wins, unless it is empty or "0". Otherwise the age
            // comes from girl.
            if (!(TextUtils.isEmpty(authorAge)) && "0" != authorAge) {
                getBinding()?.age?.text = authorAge
            } else if (0 == girl.age) {
                // An age of 0 is replaced with a random value from 21 to 30; nextInt excludes the
                // upper bound. The value is written back to girl, so later refreshes show the same
                // number instead of a new one.
                girl.age = Random.nextInt(21, 31)
                getBinding()?.age?.text = girl.age.toString()
            } else {
                getBinding()?.age?.text = girl.age.toString()
            }
            // addLabel
            if (girl.showTagList.isNullOrEmpty()) {
                getBinding()?.tvLabel?.visibility = View.GONE
                getBinding()?.userTagRv?.visibility = View.GONE
            } else {
                getBinding()?.userTagRv?.apply {
                    getBinding()?.tvLabel?.visibility = View.VISIBLE
                    visibility = View.VISIBLE
                    val layoutManager = FlexboxLayoutManager(this@NewAuthorFragment.context)
                    layoutManager.flexDirection =
                        FlexDirection.ROW
                    layoutManager.justifyContent = JustifyContent.FLEX_START
                    isNestedScrollingEnabled = false
                    isFocusable = false
                    this.layoutManager = layoutManager
                    this.adapter = AuthorTagNumAdapter(R.layout.adapter_item_user_tag_num, girl.showTagList).apply {
                        showNum = true
                    }
                }
            }
            initGiftPan(girl.giftInfo?.giftInfoList)

            // ARG_FROM_MATCH and ARG_FROM_SPIN are lateinit, so both must be assigned before this
            // comparison runs, or reading them throws UninitializedPropertyAccessException. A null
            // argFrom matches none of the branches, so the follow button is left unchanged; only
            // an empty argFrom follows girl.liked.
            if (argFrom == ARG_FROM_MATCH) {
                showUnLike()
            } else if (argFrom == ARG_FROM_SPIN) {
                if (getBinding()?.toFollowDefault != null) {
                    showUnLike()
                }
            } else if (argFrom == "") {
                if (girl.liked) {
                    if (getBinding()?.toFollowDefault != null) showUnLike()
                } else {
                    if (getBinding()?.toFollowDefault != null) showLike()
                }
            }
            getBinding()?.report?.singleClick {
                if (blocked) {
                    ToastUtils.show(getString(R.string.blocked_action_dis))
                    return@singleClick
                }
                // Users whose gender is not 1 are sent to the payment page first. The report
                // screen is opened in either case.
                if (CommonConfig.AccountManager.getInstance().getGirl().getGender() != 1) {
                    StartPayHelper.open(requireActivity(), CommonConstants.PAYMENT_SUB_REPORT)
                }
                ViewUtil.startActivity(
                    ReportActivity::class.java, intArrayOf(0),
                    arrayOf(Constant.EXTRA_FAMILY),
                    arrayOf(presenter.girlId)
                )
            }
            getBinding()?.message?.singleClick {
                if (blocked) {
                    ToastUtils.show(getString(R.string.blocked_action_dis))
                    return@singleClick
                }
                ToChatDetailActivityUtils.instance?.startUserHome(presenter.girl, mUrl = authorId)
            }
            initList()

            showGuardGirl(girl)
            showRankList(girl.rankUserAvatarList)
            updateAuthorWhatsapp(girl)
            showVideoCallStyle(girl)

            // 打招呼: 展示 Say Hi 按钮
            getBinding()?.message?.visibility = View.VISIBLE
            if (girl.sayHello == true) {
                // 修改样式为 "Say Hi"
                getBinding()?.ivMsg?.layoutParams?.width = DensityUtils.dp2px(35f)
                getBinding()?.ivMsg?.layoutParams?.height = DensityUtils.dp2px(35f)
                getBinding()?.ivMsg?.setImageResource(R.drawable.icon_author_fragment_say_hi)
                getBinding()?.tvMsg?.e(R.string.fragment_author_say_hi)
            }
            // post defers this until after the next layout pass. The loadLovelevelDlgRunnable flag
            // limits the popup to one attempt per fragment, however often this method runs.
            getBinding()?.loveLevelCl?.post {
                if (!loadLovelevelDlgRunnable) {
                    loadLovelevelDlgRunnable = true
                    if (LoveLevelPop.page == 0) {
                        // Page 0 opens only when the first detail entry is not yet a level. A null
                        // or empty list shows nothing.
                        if (!loveListLevelBean?.detailList.isNullOrEmpty() && !loveListLevelBean?.detailList!![0].isLevel) {
                            loveListLevelBean?.let { LoveLevelPop.instance?.show(activity, it, parentFragmentManager, !authorId.isNullOrEmpty(), selectPage = 0, authorId = authorId ?: "") }
                        }
                    } else {
                        loveListLevelBean?.let { LoveLevelPop.instance?.show(activity, it, parentFragmentManager, !authorId.isNullOrEmpty(), selectPage = 1, authorId = authorId ?: "") }
                    }
                }
            }
        }
    }


}
