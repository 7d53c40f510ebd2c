package com.example.other.author

import android.content.Intent
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.LogKeys
import app.analytics.UserSession
import constants.ChannelSource
import app.constants.FragmentNameKeys
import app.constants.LiveRoomModes
import app.constants.VipPrivilegeKeys
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.R
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.liveroom.ChatGirlRoomInfo
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.model.liveroom.OpenLiveRoomBean
import com.example.config.model.liveroom.RoomInfo
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.groupChat.GroupChatActivity
import com.example.other.groupChat.GroupChatFragment
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import keyboard.KeyboardHeightListener
import org.json.JSONObject

class NewAuthorFragment : BasePayFragment(), AuthorView, KeyboardHeightListener {
    companion object {
        /**
         * pageUrl lives in the companion object, so it is shared by every instance of this
         * fragment. Only this class can set it.
         */
        lateinit var pageUrl: String
            private set

        fun newInstance(): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(bundle: Bundle?): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            // A null bundle leaves arguments null. Callers read it with safe calls.
            fragment.arguments = bundle
            return fragment
        }
    }

    private var cardId: Int? = null

    private var consumptionSecondPreviousPageBak = ""
    private var consumptionPreviousPageBak = ""
    private var consumptionTriggerPageBak = ""
    private var sourceChannel: String? = null
    var authorId: String? = null
        private set
    private var authorUdid: String? = null
    private var authorType: String? = null

    private fun openLiveRoomAndHideDrag(roomInfoBean: ChatGirlRoomInfo, data: Girl, draglayoutIt: TextureView) {
        val liveRecommendItem: LiveRecommendItem = LiveRecommendItem()
        liveRecommendItem.roomInfo = RoomInfo(
            "",
            "",
            "",
            roomInfoBean.partyId ?: 0,
            LiveRoomModes.multiHosts
        )

        val openLiveRoomBean = OpenLiveRoomBean(liveRecommendItem, FragmentNameKeys.profile, data)
        SensorLogReporter.secondPage1Name = UserSession.liveRoomPage
        SensorLogReporter.firstPageName = UserSession.authorPage
        // The live room is opened through an RxBus event tag. The subscriber must listen on this
        // exact string.
        RxBus.get().post("OPEN_LIVE_ROOM_ACTIVITY", openLiveRoomBean)
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    private fun openLiveRoomAndHide(roomInfoBean: ChatGirlRoomInfo, data: Girl) {
        val liveRecommendItem: LiveRecommendItem = LiveRecommendItem()
        liveRecommendItem.roomInfo = RoomInfo(
            "",
            "",
            "",
            roomInfoBean.partyId ?: 0,
            LiveRoomModes.multiHosts
        )

        val openLiveRoomBean = OpenLiveRoomBean(liveRecommendItem, FragmentNameKeys.profile, data)
        SensorLogReporter.secondPage1Name = UserSession.liveRoomPage
        SensorLogReporter.firstPageName = UserSession.authorPage
        RxBus.get().post("OPEN_LIVE_ROOM_ACTIVITY", openLiveRoomBean)
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    private fun hideLiveDrag() {
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    private fun openGroupChatFromAuthor(view: ImageView) {
        //begin 关闭引导浮层
        binding?.groupChatGuideTop?.visibility = View.GONE
        binding?.groupChatGuideDesc?.visibility = View.GONE
        //end 关闭引导浮层

        SensorLogReporter.secondPage1Name = UserSession.authorPage
        SensorLogReporter.firstPageName = UserSession.groupChatPage
        SensorLogReporter.previousPage2 = UserSession.authorPage
        SensorLogReporter.previousPage1 = UserSession.authorPage
        SensorLogReporter.triggerPage = UserSession.groupChatPage

        // The author id is passed as both the group id and the girl id.
        val intent = Intent(context, GroupChatActivity::class.java)
        val bundle = Bundle()
        bundle.putString(GroupChatFragment.ARG_GROUP_ID, authorId)
        bundle.putString(
            GroupChatFragment.ARG_GIRL_AVATAR,
            presenter.authorGirl()?.avatar ?: presenter.authorGirl()?.avatarList?.get(0)?.url ?: ""
        )
        bundle.putString(GroupChatFragment.ARG_GIRL_NAME, presenter.authorGirl()?.nickname)
        bundle.putString(GroupChatFragment.ARG_GIRL_ID, authorId)
        bundle.putString(GroupChatFragment.ARG_GIRL_COUNTRY, presenter.authorGirl()?.locale)
        bundle.putString(GroupChatFragment.ARG_GIRL_LIBRARY, presenter.authorGirl()?.cgLibrary)
        bundle.putString(GroupChatFragment.ARG_PREVIOUS_PAGE, UserSession.groupChatSourcePage)
        intent.putExtras(bundle)
        startActivity(intent)
        SensorLogReporter.logFansChatIconClick(UserSession.authorPage)
    }

    private fun toMsg(girl: Girl) {
        // The saved values are written back first and then shifted. The end result is
        // previousPage2 = consumptionPreviousPageBak, previousPage1 = author page and triggerPage
        // = chat page, so the write on this line is always overwritten.
        SensorLogReporter.previousPage2 = consumptionSecondPreviousPageBak
        SensorLogReporter.previousPage1 = consumptionPreviousPageBak
        SensorLogReporter.triggerPage = consumptionTriggerPageBak
        SensorLogReporter.secondPage1Name = UserSession.authorPage
        SensorLogReporter.firstPageName = UserSession.chatPage
        SensorLogReporter.previousPage2 = SensorLogReporter.previousPage1
        SensorLogReporter.previousPage1 = UserSession.authorPage
        SensorLogReporter.triggerPage = UserSession.chatPage

        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.ARG_AUTHOR_ID, girl.authorId)
        bundle.putString(ChatDetailActivity.ARG_NICKNAME, girl.nickname)
        bundle.putString(ChatDetailActivity.ARG_AVATAR, girl.avatarList?.get(0)?.url)
        bundle.putSerializable(ChatDetailActivity.ARG_GIRL, girl)
        bundle.putString(ChatDetailActivity.ARG_AUTHOR_TYPE, authorType)
        // Gender is only passed for chatGirl and mock authors. Other types leave it unset.
        if ("chatGirl" == authorType || "mock" == authorType) {
            bundle.putString(ChatDetailActivity.ARG_GENDER, "female")
        }
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun toVideoCall(girl: Girl, isRecommend: Boolean = false, consumptionTriggerPage: String? = null) {
        if (!isRecommend) {//推荐卡片不打这个埋点
            val jsonObject = JSONObject()
            try {
                jsonObject.put(LogKeys.buttonType, "BUTTON")
                jsonObject.put(LogKeys.buttonName, "video_call")
                jsonObject.put(LogKeys.buttonAction, "REDIRECT")
                // pageUrl is lateinit. Reading it before it is set throws, but the catch below
                // absorbs that and the click report is skipped.
                jsonObject.put("page_url", pageUrl)
                jsonObject.put("author_id_str", authorId)
                UiLogHandler.getInstance().reportClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        SensorLogReporter.previousPage2 = consumptionSecondPreviousPageBak
        SensorLogReporter.previousPage1 = consumptionPreviousPageBak
        // The trigger page passed in wins only when it is non-empty. Null or "" falls back to the
        // value saved in consumptionTriggerPageBak.
        if (!consumptionTriggerPage.isNullOrEmpty()) {
            SensorLogReporter.triggerPage = consumptionTriggerPage
        } else {
            SensorLogReporter.triggerPage = consumptionTriggerPageBak
        }
        // Order matters here: secondPage1Name takes the old firstPageName before it is replaced.
        // Likewise, previousPage2 and previousPage1 shift down one slot before triggerPage becomes
        // the video call page.
        SensorLogReporter.secondPage1Name = SensorLogReporter.firstPageName
        SensorLogReporter.firstPageName = UserSession.videoCallPage
        SensorLogReporter.previousPage2 = SensorLogReporter.previousPage1
        SensorLogReporter.previousPage1 = SensorLogReporter.triggerPage
        SensorLogReporter.triggerPage = UserSession.videoCallPage

        val intent = Intent(AppManager.currentActivity(), PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, "author")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, authorId)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, authorUdid)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, authorType)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, "author")
        // When arguments is null, for example after newInstance(null), the threesome flag is sent
        // as null rather than false.
        intent.putExtra(PlayVideoNewActivity.IS_THREESOME, arguments?.getBoolean(PlayVideoNewActivity.IS_THREESOME, false))
        // Putting the same key again replaces the "author" channel set above, but only for
        // forwarded traffic.
        if (this@NewAuthorFragment.sourceChannel == ChannelSource.forwardedChannel) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, sourceChannel)
        }
        // The card id extra is only added when cardId has a value. Otherwise the receiver gets no
        // CARD_ID at all.
        cardId?.let {
            intent.putExtra(PlayVideoNewActivity.CARD_ID, it)
        }
        startActivity(intent)
    }

    private fun toVideoCallPopBuy() {
        val willVip = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        val sourceChannel = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        // When no author girl is loaded, the id and photo fall back to "-1".
        val chatGirlId = presenter.authorGirl()?.authorId ?: "-1"
        val photo = AvatarLoader.getInstance().resolveUrl(presenter.authorGirl()?.authorId ?: "-1", presenter.authorGirl()?.avatarList?.get(0)?.url ?: "-1")

        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv14)
        val countryCode = presenter.authorGirl()?.locale ?: ""
        val bannerImgNavigation = VipPrivilegeKeys.callDiscount
        val bannerImg = CommonConfig.getInstance().getCallBannerImg()
        val period = resources.getString(R.string.Buy_Vip_And_Coins_tv59)
        showBuyVipAndCoins(0, 0, willVip, "", sourceChannel, "author_video_call", chatGirlId, photo,
            "",
            title, 0, countryCode = countryCode, bannerImgNavigation = bannerImgNavigation, bannerImg = bannerImg,
            period = period)
    }

    private fun toVideoCallPopRetry(girl: Girl) {
        // A retry goes through the same path as the first call, including the click report,
        // because isRecommend defaults to false.
        toVideoCall(girl)
    }

    private fun showPkLevelFromView(view: ConstraintLayout) {
        // Explain popups need an activity. They are skipped when the fragment is detached.
        activity?.let { PopuWindowsHint.showPkLevelExplainPop(it, view) }
    }

    private fun showPkBadgeFromView(view: ConstraintLayout) {
        activity?.let { PopuWindowsHint.showPkBadgeExplainPop(it, view) }
    }

    private fun showGirlHelpPop(girl: Girl, cl: ImageView) {
        // Without a context, such as when the fragment is detached, no popup is shown.
        context?.let {
            val title = resources.getString(R.string.pop_girl_help_title)
            val summary = resources.getString(R.string.pop_girl_help_desc)
            val actionBtn = resources.getString(R.string.pop_girl_help_btn)
            val dialog = PopuWindowsHint.showConfirmPopup(it, title, summary, actionBtn) {
                val rechargeLink = girl.rechargeLink
                // With no recharge link, confirming the popup does nothing.
                if (rechargeLink != null) {//充值链接
                    val sourceChannel = "cg_recharge_link"
                    // This is set before the event below, so the logged paySourceChannel matches
                    // the one the pay page will read.
                    CommonConfig.getInstance().setPaySourceChannel(sourceChannel)
                    var link: String = rechargeLink
                    // The source channel is only tagged onto pay links containing "new-pay". Other
                    // links keep their own query.
                    if (link.isNotEmpty() && link.contains("new-pay")) {
                        link += "&sourceChannel=$sourceChannel"
                    }
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.countryCode, presenter.authorGirl()?.locale ?: "")
                        jsonObject.put(LogKeys.authorId, authorId)
                        jsonObject.put(LogKeys.paySourceChannel, CommonConfig.getInstance().getPaySourceChannel())
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // authorId is always appended with "&", so the link is expected to already
                    // carry a query. For example, "new-pay?a=1" becomes
                    // "new-pay?a=1&sourceChannel=cg_recharge_link&authorId=42".
                    link = "$link&authorId=$authorId"
                    LinkClickUtils.handleLink("", link)
                }
            }
            // The popup may not be created. In that case nothing is shown.
            if (dialog != null) {
                dialog.showAt(binding?.coinsLink, activity, "NewAuthorFragment coinsLink")
            }
        }
    }

}
