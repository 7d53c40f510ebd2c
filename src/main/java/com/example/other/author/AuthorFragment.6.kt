package com.example.other.author

import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.R
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.PlayVideos
import com.example.config.model.Video
import com.example.config.model.liveroom.OpenLiveRoomBean
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.newplay.play.PlayActivityNew
import com.example.other.newplay.play.PlayFragmentNew
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.constants.FragmentNameKeys
import app.constants.PageKeys
import app.constants.VipPrivilegeKeys
import app.network.ApiProvider
import org.json.JSONObject

/**
 * 博主 fragment
 */
class AuthorFragment : BasePayFragment(), AuthorView {

    //入口资料卡卡片id
    private var cardId:Int? = null
    //sensorLogsPreviousPageBak
    private var consumptionPreviousPageBak: String? = null
    //消费前第二个页面
    private var consumptionSecondPreviousPageBak: String? = null
    //消费触发页面
    private var consumptionTriggerPageBak: String? = null
    //来源渠道
    private var sourceChannel: String? = null

    private var authorId: String? = null
    private var authorUdid: String? = null

    private var authorType: String? = null
    private val data: ArrayList<Video> = ArrayList()
    private var mediaPlayer:MediaPlayer? = null


    //上报在资料页的停留
    private val stayProfileLongRunnable = Runnable {
        // Both the result and any error of this stay report are ignored.
        ApiProvider.apiService().stayProfileLong(authorUdid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {
            })
    }

    private fun toAdd() {
        SensorLogReporter.setSecondPageName(UserSession.authorPage())
        SensorLogReporter.setFirstPageName(UserSession.coinPage())
        val openAddIntent = Intent(context, AddActivity::class.java)
        startActivity(openAddIntent)
    }


    private fun toImageDetail(video: Video, index:Int) {
        context?.let {
            val bundle = Bundle()
            val bundleData = PlayVideos(data)
            bundle.putSerializable(PlayFragmentNew.argData, bundleData)
            bundle.putSerializable(PlayFragmentNew.argAuthorId, presenter.currentGirl())
            // The list flag follows the current girl's locked state and is false when there is no
            // current girl.
            bundle.putBoolean(PlayFragmentNew.argList, presenter.currentGirl()?.locked ?: false)
            bundle.putInt(PlayFragmentNew.argPosition, index)
            bundle.putString(PlayFragmentNew.argAuthorType, authorId)
            bundle.putString(PlayFragmentNew.argLocked, authorType)
            bundle.putInt(PlayFragmentNew.argUnlockNum,
                if (authorType == "mock") CommonConfig.AccountManager.instance().mockUnlockNum() else presenter.unlockNum() ?: 0)

            val intent = Intent(context, PlayActivityNew::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    private fun toMsg(item: Girl) {

        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
        SensorLogReporter.setSecondPageName(UserSession.authorPage())
        SensorLogReporter.setFirstPageName(UserSession.chatPage())
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getSourcePageName())
        SensorLogReporter.setPreviousPageDefault(UserSession.authorPage())
        SensorLogReporter.setTriggerPageDefault(UserSession.chatPage())

        //跳到聊天页面
        val openNIMChatIntent = Intent(context, ChatDetailActivity::class.java)
        val acitivityBundle = Bundle()
        acitivityBundle.putString(ChatDetailActivity.argAuthorId, item.authorId)
        acitivityBundle.putString(ChatDetailActivity.argNickname, item.nickname)
        // Only the first avatar is passed, and a null avatar list gives a null avatar.
        acitivityBundle.putString(ChatDetailActivity.argAvatar, item.avatarList?.get(0)?.url)
        acitivityBundle.putSerializable(ChatDetailActivity.argGirl, item)
        acitivityBundle.putString(ChatDetailActivity.argAuthorType,authorType)
        // The gender extra is sent only for these two author types; other types receive no gender.
        if ("chatGirl" == authorType || "mock"== authorType) {
            acitivityBundle.putString(ChatDetailActivity.argGender, "female");
        }
        openNIMChatIntent.putExtras(acitivityBundle)
        startActivity(openNIMChatIntent)
    }

    private fun toVideoCall(item: Girl, isRecommend:Boolean = false, consumptionTriggerPage:String? = null) {
        // The click event is logged only for direct calls, not recommended ones.
        if(!isRecommend) {
            val jsonClick = JSONObject()
            try {
                jsonClick.put(
                    LogKeys.elementType(),
                    "BUTTON"
                )
                jsonClick.put(LogKeys.elementName(), "video_call")
                jsonClick.put(
                    LogKeys.action(),
                    "REDIRECT"
                )
                jsonClick.put("page_url",pageUrl)
                jsonClick.put("author_id_str",authorId)
                UiLogHandler.instance.reportClick(jsonClick)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }

        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        // A null or empty trigger page falls back to the stored trigger page.
        if(consumptionTriggerPage.isNullOrEmpty()){
            SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
        }else{
            SensorLogReporter.setTriggerPageDefault(consumptionTriggerPage)
        }
        // The second page is whichever page is current, not fixed to the author page.
        SensorLogReporter.setSecondPageName(SensorLogReporter.getCurrentPageName())
        SensorLogReporter.setFirstPageName(UserSession.videoCallPage())
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getSourcePageName())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getEntryPageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.videoCallPage())
        // The current activity is used as the context instead of the fragment's own context.
        val intent = Intent(AppManager.getCurrentActivity(), PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.argParamData, item)
        intent.putExtra(PlayVideoNewActivity.argParamVideo, -1)
        intent.putExtra(PlayVideoNewActivity.argParamFrom, "author")
        intent.putExtra(PlayVideoNewActivity.argParamChatId, authorId)
        intent.putExtra(PlayVideoNewActivity.argParamAuthorUdid, authorUdid)
        intent.putExtra(PlayVideoNewActivity.argParamAuthorType, authorType)
        intent.putExtra(PlayVideoNewActivity.argParamAuthorGender, "female")
        intent.putExtra(PlayVideoNewActivity.argParamAuthorSourceChannel, "author")
        // With no fragment arguments the value passed is null rather than false.
        intent.putExtra(PlayVideoNewActivity.isThreesome, arguments?.getBoolean(PlayVideoNewActivity.isThreesome, false))
        // The same key was set to "author" above; this later put replaces it, so only the
        // free-call lottery channel overrides the default.
        if (sourceChannel == PageKeys.freecallLottery) {
            intent.putExtra(
                PlayVideoNewActivity.argParamAuthorSourceChannel,
                sourceChannel
            )
        }
        // The card id extra is added only when an entry card id was set; otherwise the key is
        // absent.
        cardId?.let { intent.putExtra(PlayVideoNewActivity.cardId, it) }
        startActivity(intent)
    }

    //视频通话弹窗：购买会员和金币
    private fun toVideoCallPopBuy() {
        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        val subTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        // With no current girl, the author id and the avatar arguments fall back to "-1".
        val girlAuthorId = presenter.currentGirl()?.authorId?.toString() ?: "-1"
        val avatar = AvatarLoader.instance.avatarUrl(
            presenter.currentGirl()?.authorId ?: "-1",
            presenter.currentGirl()?.avatarList?.get(0)?.url ?: "-1"
        )
        val content = resources.getString(R.string.Buy_Vip_And_Coins_tv14)
        val locale = presenter.currentGirl()?.locale ?: ""
        showBuyVipAndCoins(
            0, 0, title, "", subTitle, "author_video_call", girlAuthorId, avatar, "", content, 0,
            locale = locale,
            privilege = VipPrivilegeKeys.videoCall,
            vipLevel = CommonConfig.AccountManager.instance().callVipLevel(),
            buttonText = resources.getString(R.string.Buy_Vip_And_Coins_tv59)
        )
    }

    //视频通话弹窗：直接拨打
    private fun toVideoCallPopCall(girl: Girl) {
        toVideoCall(girl)
    }

    //点击直播小窗，进入直播间
    private fun onLiveDragLayoutClick(girl: Girl, draglayoutIt: TextureView) {
        SensorLogReporter.setSecondPageName(UserSession.liveRoomPage())
        SensorLogReporter.setFirstPageName(UserSession.authorPage())
        val bean = OpenLiveRoomBean(null, FragmentNameKeys.authorFragment, girl)
        RxBus.get().post("OPEN_LIVE_ROOM_ACTIVITY", bean)
        // The small live window is hidden after the open event is posted.
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    private fun onLiveDragLayoutClose() {
        binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
    }

    private fun onLiveDragLayoutCall() {
        val girl = presenter.currentGirl()
        // With no current girl nothing happens, and the live window stays visible.
        if (girl != null) {
            toVideoCall(girl)
            binding?.includeAuthorLive?.liveDraglayout?.visibility = View.GONE
        }
    }

    private fun onRechargeLinkClick(girl: Girl, cl: ImageView) {
        var rechargeLink = girl.rechargeLink
        if (rechargeLink != null) {
            // This is set for every non-null link, including an empty one, before the link opens.
            CommonConfig.AccountManager.instance().setPaySourceChannel("cg_recharge_link")
            // The source channel is joined with "&", so the link is expected to already hold a
            // query string. For example, "L?a=1" becomes "L?a=1&sourceChannel=cg_recharge_link".
            if (rechargeLink.isNotEmpty() && rechargeLink.contains("new-pay")) {
                rechargeLink = "$rechargeLink&sourceChannel=cg_recharge_link"
            }
            val jsonShow = JSONObject()
            try {
                jsonShow.put(LogKeys.locale(), presenter.currentGirl()?.locale ?: "")
                jsonShow.put(LogKeys.authorId(), authorId)
                jsonShow.put(LogKeys.vipStatus(), CommonConfig.AccountManager.instance().vipStatus())
                UiLogHandler.instance.reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, jsonShow)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            // The author id is always appended with "&", even to links without "new-pay". A null
            // authorId is rendered as the text "null".
            LinkClickUtils.openLink("", "$rechargeLink&authorId=$authorId")
        }
    }

    private fun onVipCallDiscountClick(vip: Girl.VipCallDiscountInfo, view: ConstraintLayout) {
        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        val subTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        // With no current girl, the author id and the avatar arguments fall back to "-1".
        val girlAuthorId = presenter.currentGirl()?.authorId?.toString() ?: "-1"
        val avatar = AvatarLoader.instance.avatarUrl(
            presenter.currentGirl()?.authorId ?: "-1",
            presenter.currentGirl()?.avatarList?.get(0)?.url ?: "-1"
        )
        val content = resources.getString(R.string.Buy_Vip_And_Coins_tv14)
        val locale = presenter.currentGirl()?.locale ?: ""
        showBuyVipAndCoins(
            0, 0, title, "", subTitle, "author_video_call", girlAuthorId, avatar, "", content, 0,
            locale = locale,
            privilege = VipPrivilegeKeys.videoCall,
            vipLevel = vip.vipLevel,
            buttonText = resources.getString(R.string.Buy_Vip_And_Coins_tv59)
        )
    }

    //播放博主语音
    private fun onVoiceClick(view: LinearLayout) {
        binding?.voiceAnimation?.playAnimation()
        try {
            // Each click creates a new player, and the field then points to the newest one.
            val player = MediaPlayer()
            mediaPlayer = player
            player.setDataSource(presenter?.currentGirl()?.voice?.voiceUrl)
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener { player1 -> onVoicePrepared(player1) }
            mediaPlayer?.setOnCompletionListener { player1 -> onVoiceCompletion(player1) }
        } catch (e1: Exception) {
            e1.printStackTrace()
            CrashReport.postCatchedException(e1)
            // This second report carries the author id in its message so the failure can be traced
            // to an author.
            CrashReport.postCatchedException(Throwable("authorId:$authorId Exception: $e1"))
        }
    }

    private fun onVoicePrepared(player: MediaPlayer) {
        try {
            // This starts the player held in the field, not the one passed to the callback.
            mediaPlayer!!.start()
        } catch (e1: Exception) {
            e1.printStackTrace()
            CrashReport.postCatchedException(e1)
        }
    }

    private fun onVoiceCompletion(player: MediaPlayer) {
        binding?.voiceAnimation?.cancelAnimation()
        // Setting progress to 1.0 leaves the animation on its last frame after it is cancelled.
        binding?.voiceAnimation?.progress = 1.0f
    }

    companion object {
        private lateinit var pageUrl: String
    }
}
