package com.example.other.chat.detail

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.CommonConfig
import com.example.config.GiftAnimUtil
import com.example.config.PopuWindows.EditCpNicknamePopup
import com.example.config.R as ConfigR
import com.example.config.UdidUtil
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.BuyCpOutfitTabDialog
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.SensorsLogger
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.FeedbackNode
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.config.view.BuyEasyPopupNew
import com.example.other.R
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.tencent.bugly.crashreport.CrashReport
import app.constants.AnimTypeKeys
import constants.BuySourceKeys
import app.constants.GiftTypeKeys
import app.constants.VipPrivilegeKeys
import keyboard.KeyboardHeightListener
import org.json.JSONObject
import app.analytics.LogKeys
import util.DensityUtil

class ChatFragment : BaseViewPagerFragment(), ChatView, KeyboardHeightListener {
    private var presenter: ChatPresenter? = null
    private var girl: Girl? = null
    private var cpOutfit: CpOutfitConfigBean? = null
    /**
     * Stays "0" until it is assigned, and is sent as-is in tracking and purchase popups.
     */
    private var authorId: String = "0"
    private var from: String = ""

    val PAGE_URL: String

    private var emojiPopup: QMUINormalPopup<*>? = null
    private var emojiPopupDimiss = false
    private var iconTranslate: ImageView? = null
    private var iconPhoto: ImageView? = null
    private var iconVideo: ImageView? = null
    private var iconGifg: ImageView? = null
    private var buyVipAndCoinEasyPopupNew: BuyEasyPopupNew? = null
    private var editCpPop: EditCpNicknamePopup? = null

    private fun sendMsg(txt: String, feedbackNode: FeedbackNode? = null) {
        val chatItem = ChatItem()
        chatItem.msgType = "text"
        chatItem.fromId = "-1"
        chatItem.feedbackNode = feedbackNode

        val chatModel = ChatContentModel()
        chatModel.setType("text")
        chatModel.setText(txt)
        // content stays null if getGson() returns null, while the content model is still attached.
        val json: String? = CommonConfig.getInstance().getGson()?.toJson(chatModel)
        chatItem.setContentModel(chatModel)
        chatItem.content = json
        presenter?.sendMessage(chatItem)

        val properties = JSONObject()
        // Tracking runs after sendMessage, so a tracking failure is only printed and never blocks
        // the send.
        try {
            properties.put("author_id_str", authorId)
            properties.put("page_url", PAGE_URL)
            properties.put(LogKeys.getLocaleKey(), girl?.locale)
            SensorsLogger.getInstance().track(Tasks.CHAT, properties)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    
    fun showBigGiftMp4Animation(giftModel: GiftModel?): Boolean {
        var isDisplay = false
        // Both a non-empty name and an mp4 animation for that name are required. The result is
        // true once a finishing or destroyed check passes, even if show() later throws inside the
        // try.
        if (!giftModel?.name.isNullOrEmpty() && GiftAnimUtil.hasMp4Anim(giftModel?.name ?: "")) {
            activity?.let {
                if (!it.isFinishing && !it.isDestroyed) {
                    isDisplay = true
                    try {
                        // Falls back to the first avatarList entry when the single avatar is null
                        // or empty, so avatarUrl can still be null.
                        var avatarUrl = girl?.avatar
                        if (avatarUrl.isNullOrEmpty()) {
                            val avatarList = girl?.avatarList
                            if (!avatarList.isNullOrEmpty()) {
                                avatarUrl = girl?.avatarList?.get(0)?.url
                            }
                        }
                        // userId holds the user's nickname and token holds the user's avatar; they
                        // are passed in that order to newInstance.
                        val userId = CommonConfig.getInstance().getUserNickname()
                        val token = CommonConfig.getInstance().getUserAvatar()
                        // The name is non-empty here, so `!!` cannot throw. isWhiteBgMp4 is true
                        // only for the white-background mp4 gift type.
                        val giftAnimDialog = GiftAnimDialog.newInstance(giftModel?.name!!,token,userId,avatarUrl,girl?.nickname, isWhiteBgMp4 = giftModel?.giftType==GiftTypeKeys.getWhiteBgMp4Type())
                        val fragmentManager = it.supportFragmentManager
                        giftAnimDialog.show(
                            fragmentManager,
                            "GiftAnimDialog showBigGiftMp4Animation"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CrashReport.postCatchedException(e)
                    }
                }
            }
        }
        return isDisplay
    }

    private fun showBigLuckyAnimation(giftModel: GiftModel?): Boolean {
        var isDisplay = false
        // Only the three lucky gift names from AnimTypeKeys get this animation; any other name
        // returns false.
        if (!giftModel?.name.isNullOrEmpty() && (giftModel?.name == AnimTypeKeys.getFirstLuckyGift() || giftModel?.name == AnimTypeKeys.getSecondLuckyGift() || giftModel?.name == AnimTypeKeys.getThirdLuckyGift())) {
            activity?.let {
                if (!it.isFinishing && !it.isDestroyed) {
                    isDisplay = true
                    val giftAnimDialog = GiftAnimDialog.newInstance(giftModel?.name!!)
                    // The listener is attached before show(), so the dialog already has it when
                    // its callbacks fire.
                    giftAnimDialog.setListener(GiftAnimListener(giftModel, this))
                    try {
                        val fragmentManager = it.supportFragmentManager
                        giftAnimDialog.show(
                            fragmentManager,
                            "GiftAnimDialog showBigLuckyAnimation"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CrashReport.postCatchedException(e)
                    }
                }
            }
        }
        return isDisplay
    }

    private fun showBuyCpOutfit() {
        // If either girl or cpOutfit is missing, nothing is shown.
        if (girl != null && cpOutfit != null) {
            var buyCpOutfitDialog = BuyCpOutfitTabDialog.newInstance(girl!!, cpOutfit!!)
            buyCpOutfitDialog.setMyListener(BuyCpOutfitListener(buyCpOutfitDialog,this, cpOutfit!!))
            buyCpOutfitDialog.show(
                childFragmentManager,
                "BuyCpOutfitTabDialog"
            )
        }
    }

    private fun showBuyFailedDialog(context: ChatFragment, tips: String) {
        try {
            // With no activity, dialog is null, and LayoutInflater.from(null) throws. The catch
            // then swallows the error, so nothing is shown and nothing is reported.
            var dialog = if (context.activity != null) Dialog(context.activity!!) else null
            val contentView =
                LayoutInflater.from(context.activity).inflate(ConfigR.layout.popu_success, null)
            dialog?.setContentView(contentView)
            dialog?.show()
            dialog?.setCancelable(false)
            contentView.findViewById<TextView>(R.id.buy_number_et).text = tips
            contentView.findViewById<TextView>(R.id.ok).singleClick {
                dialog?.dismiss()
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * The two branches differ in tracking source ("chat_video_call" or "unlock_whatsapp"), buy
     * source, tips text, callback and privilege key. Only the non-video branch sets desc and des.
     */
    private fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean) {
        var title = ""
        var desc = ""
        var des = ""
        var firstAnonymousAuthorId = ""
        var firstAnonymousAuthorIdAvatarUrl=""
        var authorTitle = ""
        if(isVideoCall){
            title = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv22)
            firstAnonymousAuthorId = authorId
            // An empty string is passed as the fallback avatar when avatarList has no first entry.
            firstAnonymousAuthorIdAvatarUrl = AvatarLoader.getInstance().getAvatarUrl(authorId,girl?.avatarList?.getOrNull(0)?.url?:"")
            authorTitle = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv17)
            val girlInvite = object : ViewUtils.ClickCallBack() {
                override fun enoughClick(type: Int) {
                    // Only type 0 triggers the WhatsApp request, and only while girl is set.
                    if (type == 0 && girl!=null) {
                        presenter?.getWhatsapp(girl!!.getAuthorId().toString())
                    }
                }
            }
            val buyPopCallBackA = BuyPopCallBackA()
            var gl = girl?.locale?:""
            var he = CommonConfig.getInstance().getBuySource()
            var vaTips = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv59)
            showBuyVipAndCoins(productType,0,title,desc,des,"chat_video_call",firstAnonymousAuthorId,firstAnonymousAuthorIdAvatarUrl,"",authorTitle,myBuyType,girlInvite, buyPopCallBackA,gl,he,
                vaTips,VipPrivilegeKeys.getVideoCallKey()
            )
        }else{
            title = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv15)
            desc = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv16)
            des = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv15)
            firstAnonymousAuthorId = authorId
            firstAnonymousAuthorIdAvatarUrl = AvatarLoader.getInstance().getAvatarUrl(authorId,girl?.avatarList?.getOrNull(0)?.url?:"")
            authorTitle = resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv17)
            val girlInvite = object : ViewUtils.ClickCallBack() {
                override fun enoughClick(type: Int) {
                    if (type == 0 && girl!=null) {
                        presenter?.getWhatsapp(girl!!.getAuthorId().toString())
                    }
                }
            }

            val buyPopCallBackB =
                BuyPopCallBackB()
            var gl = girl?.locale?:""
            var he = BuySourceKeys.getDefaultSource()
            var vaTips = ""
            showBuyVipAndCoins(
                productType,
                0,
                title,
                desc,
                des,
                "unlock_whatsapp",
                firstAnonymousAuthorId,
                firstAnonymousAuthorIdAvatarUrl,
                "",
                authorTitle,
                myBuyType,
                girlInvite,
                buyPopCallBackB,
                gl,
                he,
                vaTips,
                VipPrivilegeKeys.getWhatsappKey()
            )
        }
    }

    private fun showBuyVipAndCoinsPopup(context: ChatFragment,) {
        // A null activity does not return early here; it falls through to the binding check below.
        if ((context.activity != null && context.activity!!.isFinishing)) return
        if ((context.activity != null && context.activity!!.isDestroyed)) return
        // Nothing happens if binding, its list, or buyVipAndCoinEasyPopupNew is null.
        context.binding?.list?.let {
            context.buyVipAndCoinEasyPopupNew?.showAt(it, Gravity.BOTTOM, 0, 0)
        }
    }


    private fun showEditCoupleNicknamePopup(id: Int, myGirl: Girl) {
        editCpPop = PopuWindowsHint.createEditCpNicknamePopup(
            getContext()!!,
            id,
            myGirl
        ) {
            // The local nickname2 is updated and redrawn only when the other side's udid equals
            // this device's udid.
            if (presenter?.getCpNicknameBean()?.getAnotherUdid() == UdidUtil.getUdid()) {
                presenter?.getCpNicknameBean()?.setNickname2(
                    CommonConfig.getInstance().getUserNickname()
                )
                showNickname(myGirl)
            }
        }
        editCpPop?.let {
            // Throws if binding is null or btnCpName is null; getContext()!! above throws when the
            // fragment is detached.
            it.show(binding?.btnCpName!!, activity, "chat showEditCoupleNicknamePopup")
        }
    }

    private fun showEmojiPopu() {
        if (!emojiPopupDimiss) {
            dismissEmojiPopu()
            return
        }
        // The popup and its four icon views are built once and reused on later calls. The click
        // listener and the dismiss callback are bound only at this point.
        if (emojiPopup == null) {
            val contentView =
                LayoutInflater.from(activity).inflate(R.layout.popu_emoji_chat, null)
            iconTranslate = contentView.findViewById(R.id.emoji_1)
            iconPhoto = contentView.findViewById(R.id.emoji_3)
            iconVideo = contentView.findViewById(R.id.emoji_4)
            iconGifg = contentView.findViewById(R.id.emoji_5)
            val ocl = View.OnClickListener { onEmojiIconClicked(this, it) }
            iconTranslate!!.setOnClickListener(ocl)
            iconPhoto!!.setOnClickListener(ocl)
            iconVideo!!.setOnClickListener(ocl)
            iconGifg!!.setOnClickListener(ocl)
            emojiPopup = QMUIPopups.popup(
                activity,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
                .preferredDirection(0)
                .view(contentView)
                .offsetYIfTop(DensityUtil.dp2px(activity, 10))
                .offsetYIfBottom(DensityUtil.dp2px(activity, 5))
                .dismissIfOutsideTouch(true)
                .dimAmount(0.6f)
                .arrow(false)
                .animStyle(4)
                .onDismiss { onEmojiPopupDismissed(this) }
        }
        // The translate icon is refreshed on every show, because the presenter's translate state
        // can change while the popup is hidden.
        if (presenter != null && presenter!!.isTranslateOn()) {
            iconTranslate?.setImageResource(ConfigR.drawable.translateon)
        } else {
            iconTranslate?.setImageResource(ConfigR.drawable.translateoff)
        }
        emojiPopupDimiss = false
        // The `!!` throws if binding is null.
        emojiPopup?.show(binding?.editMsg!!)
        scaleEmoji()
    }

}
