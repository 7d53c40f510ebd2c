package com.example.other.chat.detail

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.analytics.LogKeys
import app.analytics.UserSession
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.coin.ui.add.AddVipActivity
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.ViewClickUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.fansContent.FansContentActivity
import com.example.other.groupChat.GroupChatActivity
import com.example.other.groupChat.GroupChatFragment
import com.example.other.play.PlayVideoNewActivity
import keyboard.KeyboardHeightListener
import app.constants.DeviceInfo2
import app.constants.MedalLevels
import app.constants.VipPrivilegeKeys
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textResource
import org.json.JSONObject
import popup.PopupBuilder

class ChatFragment : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {

    private var girl: Girl? = null

    private var presenter: ChatPresenter? = null

    private var sendPopup: PopupBuilder? = null

    /**
     * These defaults apply until real author data is set: id "0", type "mock" and gender "female".
     */
    private var authorId: String? = "0"
    private var authorNickName: String = ""
    private var authorAge: Int = 0
    private var authorAvator: String = ""
    private var authorType: String? = "mock"
    private var authorGender: String = "female"
    private var authorUdid: String? = ""
    private var from: String = ""

    /**
     * These are written back into SensorLogReporter before moving to the author page or the video
     * page.
     */
    private var consumptionPreviousPageBak: String? = null
    private var consumptionTriggerPageBak: String? = null
    private var consumptionSecondPreviousPageBak: String? = null

    /**
     * 发送失败弹窗：关闭弹窗
     */
    private fun onSendFailedDismiss(button: Button) {
        sendPopup?.dismiss()
    }

    /**
     * 发送失败弹窗：重新发送消息后关闭弹窗
     */
    private fun onSendFailedRetry(msg: ChatItem, button: Button) {
        // The message is resent before the popup closes. This runs even when presenter is null, in
        // which case only the popup closes.
        presenter?.resendMessage(msg)
        sendPopup?.dismiss()
    }

    /**
     * 显示成功提示的弹窗
     */
    private fun showSuccessPopuDialog(content: String) {
        // Any failure while building or showing the dialog is swallowed, so the user may see no
        // confirmation.
        try {
            // builder is null when the fragment is not attached to an activity. In that case
            // nothing is shown, but the layout is still inflated.
            val builder: Dialog? = activity?.let {
                Dialog(
                    it
                )
            }
            val inflate = LayoutInflater.from(activity).inflate(R.layout.popu_success, null)
            builder?.setContentView(inflate)
            builder?.show()
            // The dialog cannot be cancelled, so the ok button is the only way to close it.
            builder?.setCancelable(false)
            inflate.findViewById<TextView>(com.example.other.R.id.buy_number_et).text = content
            ViewClickUtils.singleClick(inflate.findViewById<TextView>(com.example.other.R.id.ok)) {
                builder?.dismiss()
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * 视频失败弹窗：关闭弹窗
     */
    private fun onVideoFailedDismiss(button: Button) {
        sendPopup?.dismiss()
    }

    /**
     * 视频失败弹窗：重试后关闭弹窗
     */
    private fun onVideoFailedRetry(button: Button) {
        // Same order as the message retry: resend the video, then close the popup.
        presenter?.resendVideo()
        sendPopup?.dismiss()
    }

    /**
     * 打开VIP购买页面
     */
    private fun showVipBuyPop(
        privilegeType: String,
        buyReason: String = "",
        author_id: String = "",
        author_country: String = "",
        vipTabType: String = MedalLevels.getEmptyString(),
        source_channel: String = ""
    ) {
        // When the fragment is detached, nothing is logged and no page opens.
        if (activity != null) {
            // setSecondPageName
            if (privilegeType == VipPrivilegeKeys.getSendPhotoInMsg()) {
                SensorLogReporter.setSecondPageName(UserSession.vipPageName())
            } else if (privilegeType == VipPrivilegeKeys.getVipGift()) {
                SensorLogReporter.setSecondPageName(UserSession.pageName())
            } else {
                SensorLogReporter.setSecondPageName(UserSession.chatPageName())
            }

            val firstPageName = UserSession.buyPageName()
            SensorLogReporter.setFirstPageName(firstPageName)

            val intent = Intent(context, AddVipActivity::class.java)
            // The extra keys are not in argument order: PARAMS_ARG takes the tab type, ARG2 the
            // privilege, ARG1 the reason and ARG3 the channel.
            intent.putExtra("PARAMS_ARG", vipTabType)
            intent.putExtra("PARAMS_ARG2", privilegeType)
            intent.putExtra("PARAMS_ARG1", buyReason)
            intent.putExtra("PARAMS_ARG3", source_channel)
            startActivity(intent)
        }
    }

    /**
     * 显示购买whatsApp的弹窗
     * @param coinsPerWhatsAppParam Int?   购买whatsApp的定价
     */
    private fun showWhatsAppBuyPop(coinsPerWhatsAppParam: Int? = null) {
        // An explicit price overrides the configured coinsPerWhatsApp.
        val coinsPerWhatsApp: Int =
            coinsPerWhatsAppParam ?: CommonConfig.instance().coinsPerWhatsApp
        activity?.let {
            PopuWindowsHint.createHintPopup(
                it,
                resources.getString(R.string.pop_whats_app_title),
                resources.getString(R.string.pop_whats_app_desc),
                resources.getString(R.string.pop_whats_app_btn, coinsPerWhatsApp.toString()),
                {
                    // When isYueka returns false for this key, the buy flow opens. Otherwise the
                    // number is requested directly.
                    if (!CommonConfig.instance().isYueka("coinsPerWhatsapp")) {
                        showBuyVipAndCoins(
                            1,
                            0,
                            resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                            resources.getString(R.string.Buy_Vip_And_Coins_tv16),
                            resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                            "unlock_whatsapp",
                            authorId ?: "",
                            AvatarLoader.instance().resolveUrl(
                                authorId,
                                girl?.avatarList?.get(0)?.url ?: ""
                            ),
                            "",
                            resources.getString(R.string.Buy_Vip_And_Coins_tv17),
                            "coinsPerWhatsapp",
                            WhatsAppPopCallback2(this@ChatFragment),
                            WhatsAppPopCallback3(),
                            girl?.locale ?: ""

                        )
                    } else {
                        // These returns leave only the popup callback, so nothing happens if girl
                        // or presenter is not set.
                        var g = girl ?: return@createHintPopup
                        var p = presenter ?: return@createHintPopup
                        p.getWhatsapp(g.authorId.toString())

                    }
                }
            ).show(
                getBinding()?.whatappNeedCoin,
                it,
                "showWhatsAppBuyPopup ChatFragment"
            )


        }


    }

    /**
     * 更新短信发送按钮的状态
     */
    private fun smsSendBtnUpdateStatus() {
        //短信功能提示
        getBinding()?.tvSmsDesc?.let { tvSmsDesc ->
            val string = resources.getString(R.string.fragment_chat_sms_desc)
            val reward = CommonConfig.instance().smsSendLimit
            // A null smsSendLimit is shown as 1 in the description text, while the counter below
            // shows it as 0.
            tvSmsDesc.text = String.format(string, (reward ?: 1).toString())
        }

        //判断是否有短信提醒权限
        if (!PayUtils.hasPrivilege(VipPrivilegeKeys.getSmsReminder())) {
            getBinding()?.tvSmsSend?.textResource = R.string.fragment_chat_sms_buy_vip
            getBinding()?.tvSmsSend?.backgroundResource = R.drawable.sms_send_btn_bg

        } else {
            //剩余发送条数
            val remaining = CommonConfig.instance().smsRemainingCount ?: 0
            val allNum = CommonConfig.instance().smsSendLimit ?: 0
            // With 3 remaining and a limit of 5, the label gets "3/5".
            getBinding()?.tvSmsSend?.text = context?.getString(
                R.string.fragment_chat_sms_send,
                "$remaining/$allNum"
            )
            //剩余条数为零或距上次发送时间过短时，按钮置灰
            val l = smsSendTimeMap[getAuthorUdidValue()] ?: 0L
            val time = System.currentTimeMillis() - l
            // Both limits are inclusive: a remaining count of exactly 0, or an elapsed time equal
            // to TimeUtils.interval10m, still greys the button.
            if (remaining <= 0 || time <= TimeUtils.interval10m) {
                getBinding()?.tvSmsSend?.backgroundResource = R.drawable.sms_send_btn_grey_bg
            } else {
                getBinding()?.tvSmsSend?.backgroundResource = R.drawable.sms_send_btn_bg
            }
        }
    }

    /**
     * 跳转到群聊页面
     */
    private fun startGroupChat() {

        SensorLogReporter.setSecondPageName(UserSession.chatPageName())
        SensorLogReporter.setFirstPageName(UserSession.groupPageName())
        SensorLogReporter.setPreviousPageAlt(UserSession.chatPageName())
        SensorLogReporter.setPreviousPageDefault(UserSession.chatPageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.groupPageName())

        val intent = Intent(context, GroupChatActivity::class.java)
        val bundle = Bundle()
        bundle.run {
            // authorId is passed as both the group id and the girl id.
            putString(GroupChatFragment.getArgGroupId(), authorId)
            putString(
                GroupChatFragment.getArgGirlAvatar(),
                girl?.avatar ?: girl?.avatarList?.get(0).let { if (it != null) it.url else "" }
            )
            putString(GroupChatFragment.getArgGirlName(), girl?.nickname)
            putString(GroupChatFragment.getArgGirlId(), authorId)
            putString(GroupChatFragment.getArgGirlCountry(), girl?.locale)
            putString(GroupChatFragment.getArgGirlLibrary(), girl?.cgLibrary)
            putString(GroupChatFragment.getArgPreviousPage(), UserSession.chatPageName())
        }

        intent.putExtras(bundle)

        startActivity(intent)

        SensorLogReporter.logFansChatIconClick(
            UserSession.chatPageName()
        )
    }


    /**
     * 显示充值页面
     */
    private fun toAddCoin() {
        SensorLogReporter.setSecondPageName(UserSession.chatPageName())
        SensorLogReporter.setFirstPageName(UserSession.coinPageName())
        startActivity(
            Intent(
                activity,
                AddActivity::class.java
            )
        )
    }

    /**
     * 跳转到用户主页
     */
    private fun toAuthor() {
        // Real authors and the user's own id never open the author page.
        if (authorType == "real" || authorId == CommonConfig.instance().userId) return
        val intent = Bundle()
        intent.run {
            putString(AuthorFragment.authorAge2, "" + authorAge)
            putString(AuthorFragment.authorId2, authorId)
            putInt(AuthorFragment.chatId, CommonConfig.instance().chatId)
            putString(
                AuthorFragment.authorUdid2,
                if (!authorUdid.isNullOrEmpty()) authorUdid else girl?.udid
            )
            putString(AuthorFragment.authorAvator2, authorAvator)
            putString(AuthorFragment.authorName2, authorNickName)
            putBoolean(AuthorFragment.authorLiked, girl?.liked ?: false)
            putSerializable(AuthorFragment.data2, girl)
            // The type key is left out when authorType is null or blank.
            if (!authorType.isNullOrBlank()) putString(
                AuthorFragment.authorType2,
                authorType
            )
            getBinding()?.whatappAccount?.let {
                // The WhatsApp account is passed only while its view is visible and has non-blank
                // text.
                if (it.visibility == View.VISIBLE && !it.text.isNullOrBlank()) {
                    putString(
                        AuthorFragment.whatsapp,
                        getBinding()?.whatappAccount?.text.toString()
                    )
                }
            }
            putString(AuthorFragment.sourceChannel2, DeviceInfo2.deviceId())
        }

        SensorLogReporter.run {
            // The saved consumption page values are written back first. The calls after them then
            // set the values for moving from the chat page to the author page.
            setPreviousPageAlt(consumptionSecondPreviousPageBak)
            setPreviousPageDefault(consumptionPreviousPageBak)
            setTriggerPageDefault(consumptionTriggerPageBak)
            setSecondPageName(UserSession.chatPageName())

            setFirstPageName(UserSession.authorPageName())
            setPreviousPageAlt(firstPageName)
            setPreviousPageDefault(UserSession.chatPageName())
            setTriggerPageDefault(UserSession.authorPageName())
        }

        val intent1 = Intent(activity, AuthorDetailActivity::class.java)
        intent1.putExtras(intent)
        startActivityForResult(intent1, videoCallRequestCode)
    }

    private fun toFansContent() {
        val intent = Intent(context, FansContentActivity::class.java)
        intent.putExtra(
            "ARG_PREVIOUS_PAGE",
            UserSession.chatPageName()
        )
        intent.putExtra("ARG_GIRL_DATA", girl)
        startActivity(intent)
    }

    /**
     * toAuthor and toVideoCall use the same request code, so a result cannot tell which screen
     * returned it.
     */
    private val videoCallRequestCode: Int = 0x01

    /**
     * 跳转到播放视频页
     */
    private fun toVideoCall(item: Girl?) {
        val videoOptions = JSONObject()
        // If building or reporting the click log fails, the error is only printed and navigation
        // still goes on.
        try {
            // 上报点击行为数据
            videoOptions.run {
                put(LogKeys.getKeyType(), "BUTTON")
                put(LogKeys.getKeyName(), "video_call")
                put(LogKeys.getKeyResult(), "REDIRECT")
                put("page_url", "Dialogue")
                put("author_id_str", authorId)
                put(LogKeys.getKeyLocale(), item?.locale ?: "")
            }

            UiLogHandler.instance().reportClick(videoOptions)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        SensorLogReporter.run {

            setPreviousPageAlt(consumptionSecondPreviousPageBak)

            setPreviousPageDefault(consumptionPreviousPageBak)

            setTriggerPageDefault(consumptionTriggerPageBak)

            setSecondPageName(currentPageName)

            setFirstPageName(UserSession.playPageName())

            setPreviousPageAlt(firstPageName)

            setPreviousPageDefault(triggerPageAlt)

            setTriggerPageDefault(UserSession.playPageName())
        }

        val intent = Intent(activity, PlayVideoNewActivity::class.java).apply {
            putExtra(PlayVideoNewActivity.argParamData, item)
            putExtra(PlayVideoNewActivity.argParamVideo, -1)
            putExtra(PlayVideoNewActivity.argMustThisGirl, true)
            putExtra(PlayVideoNewActivity.argParamPageUrl, "Dialogue")
            putExtra(PlayVideoNewActivity.argParamChatId, presenter?.callDuration ?: 0)
            // A null or blank authorType is sent as "mock", the same as the field's default.
            if (!authorType.isNullOrBlank()) {
                putExtra(PlayVideoNewActivity.argParamAuthorType, authorType)
            } else {
                putExtra(PlayVideoNewActivity.argParamAuthorType, "mock") // 如果不存在就默认为mock
            }
            // Gender and id are passed only for the "real" and "chatGirl" types.
            if (authorType == "real" || authorType == "chatGirl") {
                putExtra(PlayVideoNewActivity.argParamAuthorGender, authorGender)
                putExtra(PlayVideoNewActivity.argParamAuthorId, authorId)
            }
            putExtra(PlayVideoNewActivity.argParamFrom, "chatDetail")
            putExtra(
                PlayVideoNewActivity.argParamAuthorSourceChannel,
                "Dialogue"
            )
            putExtra(
                PlayVideoNewActivity.argParamAuthorUdid,
                if (!authorUdid.isNullOrEmpty()) authorUdid else authorId
            )
        }

        startActivityForResult(intent, videoCallRequestCode)
    }

    companion object {

        /**
         * The map is in the companion object, so it is shared by every ChatFragment in the process
         * and outlives each one. It maps an author udid to the time of the last SMS send in
         * milliseconds.
         */
        private var smsSendTimeMap: HashMap<String, Long> = HashMap()

    }

}
