package com.example.other.author

import app.analytics.LogKeys
import analytics.PageNames
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.constants.EntryChannelKeys
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.Girl
import com.example.config.model.liveroom.OpenLiveRoomBean
import com.example.config.singleClick
import com.example.other.chat.detail.ChatDetailActivity
import com.hwangjr.rxbus.RxBus
import com.tencent.bugly.crashreport.CrashReport
import app.constants.CoupleFeatureKeys
import app.constants.ExpiredMarker
import constants.LiveEntryKeys
import app.constants.PrefKeys
import constants.SceneKeys
import constants.SourceKeys
import listener.KeyboardHeightListener
import org.json.JSONObject

class NewAuthorFragment : BasePayFragment(), AuthorView, KeyboardHeightListener {
    companion object {
        val pageUrl: String

        fun newInstance() = NewAuthorFragment().apply {
            arguments = Bundle()
        }

        fun newInstance(bundle: Bundle) = NewAuthorFragment().apply {
            arguments = bundle
        }
    }

    private var mediaPlayer: MediaPlayer? = null

    private var followModule: FollowModule? = null

    private var consumptionSecondPreviousPageBak: String? = null
    private var consumptionPreviousPageBak: String? = null
    private var consumptionTriggerPageBak: String? = null

    private var authorId: String? = null
    private var authorType: String? = null
    private var followStatus: String? = null
    private var blocked: Boolean = false

    private var isChecking: Boolean = false
    private var isFollowBtn: Boolean = false
    private var privilegeType: String? = null
    private var needShowPrivilegeExpired: Boolean = false
    private var showPrivilegePop: Boolean = false

    private fun onVoiceClick(view: LinearLayout) {
        binding?.voiceAnimation?.playAnimation()
        try {
            // Each click makes a new player and replaces the held reference. The new player is
            // stored before preparation so the prepared callback can start it.
            val player = MediaPlayer()
            mediaPlayer = player
            player.setDataSource(presenter?.getGirl()?.voice?.voiceUrl)
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener { preparedPlayer -> onVoicePrepared(preparedPlayer) }
            mediaPlayer?.setOnCompletionListener { completedPlayer -> onVoiceCompletion(completedPlayer) }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
            // This second report carries the author id, since the bare exception does not identify
            // which author's voice failed.
            CrashReport.postCatchedException(Throwable("authorId:$authorId Exception: $e"))
        }
    }

    private fun onVoicePrepared(player: MediaPlayer) {
        try {
            mediaPlayer!!.start()
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
    }

    private fun onVoiceCompletion(player: MediaPlayer) {
        binding?.voiceAnimation?.cancelAnimation()
        // After cancelling, the animation is left on its last frame rather than where it stopped.
        binding?.voiceAnimation?.progress = 1.0f
    }

    private fun onMoreClick(view: ImageView) {
        activity?.let { activity ->
            PopuWindowsHint.showAuthorMenu(
                activity,
                authorId,
                view,
                authorType,
                SceneKeys.authorScene,
                presenter?.getGirl()?.locale ?: "",
                SourceKeys.authorSource,
                blocked,
                presenter.getGirl()?.liked,
                "",
                { onFollowClick() },
                { isBlocked -> onBlockedChanged(isBlocked) }
            )
        }
    }

    private fun onFollowClick() {
        isFollowBtn = true
        // Only the exact strings "Followed" and "Follow" act. Any other value, including null,
        // leaves the follow state unchanged.
        when (followStatus) {
            "Followed" -> {
                followModule?.changeFollow(
                    FollowModule.FollowType.UNFOLLOW,
                    authorId,
                    presenter?.getGirl()?.locale ?: "",
                    presenter?.getGirl()?.nickname ?: ""
                )
            }
            "Follow" -> {
                followModule?.changeFollow(
                    FollowModule.FollowType.FOLLOW,
                    authorId,
                    presenter?.getGirl()?.locale ?: "",
                    presenter?.getGirl()?.nickname ?: ""
                )
                // Runs right after changeFollow returns, and only when following, not when
                // unfollowing.
                activity?.let { SystemUtil.onFollowSuccess(it) }
            }
        }
    }

    private fun onBlockedChanged(isBlocked: Boolean) {
        blocked = isBlocked
    }

    private fun onChatClick(view: ConstraintLayout) {
        // Without the loaded author there is nothing to pass to the chat screen, so it stops here.
        if (presenter.getGirl() == null) {
            ToastUtils.show("Load ad failed ,please try again")
            return
        }
        // Restore the saved consumption pages, then shift them for the chat page
        UiLogHandler.setConsumptionSecondPreviousPage(consumptionSecondPreviousPageBak)
        UiLogHandler.setConsumptionPreviousPage(consumptionPreviousPageBak)
        UiLogHandler.setConsumptionTriggerPage(consumptionTriggerPageBak)
        UiLogHandler.setPreviousPage(PageNames.authorPage)
        UiLogHandler.setCurrentPage(PageNames.chatPage)
        // This reads the previous page restored at 155 and must run before 160 overwrites it. The
        // page that was previous becomes second previous, and the author page becomes previous.
        UiLogHandler.setConsumptionSecondPreviousPage(UiLogHandler.getConsumptionPreviousPage())
        UiLogHandler.setConsumptionPreviousPage(PageNames.authorPage)
        UiLogHandler.setConsumptionTriggerPage(PageNames.chatPage)

        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        // This throws if authorId is null.
        bundle.putString(ChatDetailActivity.AUTHOR_ID, authorId!!)
        bundle.putString(ChatDetailActivity.NICKNAME, presenter.getGirl()?.nickname)
        bundle.putString(ChatDetailActivity.AVATAR, presenter.getGirl()?.avatarList?.getOrNull(0)?.url)
        bundle.putSerializable(ChatDetailActivity.GIRL, presenter.getGirl())
        bundle.putString(ChatDetailActivity.AUTHOR_TYPE, authorType)
        // Only these two author types get an explicit gender, and other types send none.
        if ("chatGirl" == authorType || "mock" == authorType) {
            bundle.putString(ChatDetailActivity.GENDER, "female")
        }
        intent.putExtras(bundle)
        startActivity(intent)

        // Tracking runs after navigation has started. A JSON failure is caught and does not affect
        // the chat launch.
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.elementName, "message")
            jsonObject.put(LogKeys.elementType, "BUTTON")
            jsonObject.put(LogKeys.actionType, "REDIRECT")
            jsonObject.put("author_id_str", authorId)
            jsonObject.put("page_url", pageUrl)
            jsonObject.put("page_url_parameter", "author_id=$authorId")
            SensorLogReporter.getInstance().track(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onLiveRoomClick(girl: Girl, draglayoutIt: TextureView) {
        val bean = OpenLiveRoomBean(null, LiveEntryKeys.authorPage, girl)
        // Entering the live room from here records the live page as previous and the author page
        // as current.
        UiLogHandler.setPreviousPage(PageNames.livePage)
        UiLogHandler.setCurrentPage(PageNames.authorPage)
        RxBus.get().post("OPEN_LIVE_ROOM_ACTIVITY", bean)
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    private fun onLiveVideoCall() {
        presenter.getGirl()?.let { girl ->
            toVideoCall(girl)
            binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
        }
    }

    private fun updateReportedOverlay(show: Boolean) {
        // All five reported-state views are always shown or hidden together.
        val visibility = if (show) View.VISIBLE else View.GONE
        binding?.reportedHeaderMask?.visibility = visibility
        binding?.reportedAvatarMask?.visibility = visibility
        binding?.reportedUnderReview?.visibility = visibility
        binding?.reportedRemove?.visibility = visibility
        binding?.reportedRemoveUnderline?.visibility = visibility
    }

    fun checkPrivilege() {
        // The flag is set here and never cleared in this class, so only the first call does any
        // work and later calls return at once.
        if (isChecking) return
        isChecking = true
        presenter.getGirl()?.let { girl ->
            if (girl.loveInfo?.lovePrivilegeStatus == ExpiredMarker.expired) {
                val sharedPreferences = MmkvPreferences.getOrCreate(girl.udid)
                val lastShowTime = sharedPreferences.getLong(PrefKeys.privilegeExpiredShowTime, 0L)
                // One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, which fits in an Int.
                // With no saved time the default 0 always counts as older than a day, so the first
                // expiry shows the popup.
                val oldHours = 24 * 60 * 60 * 1000
                if (System.currentTimeMillis() - lastShowTime > oldHours || needShowPrivilegeExpired) {
                    activity?.let { activity ->
                        PopuWindowsHint.createHintPopup(
                            activity,
                            activity.getString(R.string.privilege_locked),
                            activity.getString(R.string.privilege_love_locked_content),
                            activity.getString(R.string.active_str),
                            activity.getString(R.string.later_str),
                            {
                                onPrivilegeLaterAction()
                            }).apply {
                            // This leaves the outer let without showing anything when the host is
                            // finishing or destroyed or the fragment is detached. The timestamp
                            // below is still written in that case.
                            if (activity.isFinishing || activity.isDestroyed || !isAdded) return@let
                            binding?.loveLevelCl?.let { levelCl ->
                                this.showAt(
                                    levelCl,
                                    activity,
                                    "NewAuthorFragment checkPrivilege"
                                )
                            }
                        }
                    }
                    // 更新保存时间，24小时内只显示一次弹窗
                    if (!needShowPrivilegeExpired) {
                        // A forced showing does not save the time, so it does not start or extend
                        // the 24-hour window.
                        MmkvPreferences.getOrCreate(girl.udid)
                            .putLong(PrefKeys.privilegeExpiredShowTime, System.currentTimeMillis())
                    }
                }
            } else {
                // The privilege is not expired. For the three couple features, a simulated tap on
                // the love level opens that flow directly.
                val lovePrivilegeType = getLovePrivilegeType(privilegeType)
                when (lovePrivilegeType) {
                    CoupleFeatureKeys.coupleName, CoupleFeatureKeys.coupleAvatar, CoupleFeatureKeys.aiCouplePhoto -> {
                        binding?.loveLevelCl?.performClick()
                    }
                }
            }
        }
    }

    private fun onPrivilegeCheck() {
        // When showPrivilegePop is set, the love level opens without the expiry check and its
        // 24-hour limit.
        if (showPrivilegePop) {
            binding?.loveLevelCl?.performClick()
        } else {
            checkPrivilege()
        }
    }

    private fun hideLiveDraglayout() {
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    override fun clickEnough() {
        // Any other buyType does nothing.
        if (buyType == "coinsPerWhatsapp") {
            presenter?.getWhatsapp(authorId)
        } else if (buyType == "unlockAuthor") {
            presenter?.unlockAuthor(authorId)
        }
    }

    override fun cpOutfitConfig(it: CpOutfitConfigBean?) {
        if (it != null) {
            binding?.btnCpName?.visibility = View.VISIBLE
            binding?.btnCpName?.let { iv ->
                iv.singleClick { view ->
                    val coupleId: String
                    // If coupleInfo exists, its coupleId is used, falling back to "" rather than
                    // to the girl's own coupleId.
                    val coupleOtherData = presenter?.getGirl()?.coupleInfo
                    if (coupleOtherData != null) {
                        coupleId = coupleOtherData?.coupleId ?: ""
                    } else {
                        coupleId = presenter?.getGirl()?.coupleId ?: ""
                    }
                    CoupleDialogFragment.newInstance(
                        locationFrom = EntryChannelKeys.other,
                        coupleId = coupleId,
                        coupleConfigEnable = it.coupleConfigEnable,
                        authorId = authorId ?: "",
                        chargePoint = 0,
                        callBlock = {

                        },
                        openChat = {

                        },
                        cpIconUrl = presenter.getGirl()?.coupleInfo?.cpIconUrl ?: "",
                        isCanShowCpInfo = presenter.getGirl()?.coupleInfo != null,
                        aiCpPrice = presenter.getGirl()?.coupleInfo?.aiCpPrice ?: 0,
                        canUseVirtualImageFeeFree = !canUseAiCoupleFeeFree(this, presenter.getGirl()),
                        openCpCall = {

                        },
                        status = it.showStatus.toString(),
                        isVip = isPremium(),
                        author = presenter.getGirl()
                    ).show(childFragmentManager, "NewAuthorFragment")
                }
            }
        } else {
            // A null config hides the couple button, so an earlier click handler cannot be
            // reached.
            binding?.btnCpName?.visibility = View.GONE
        }

    }
}
