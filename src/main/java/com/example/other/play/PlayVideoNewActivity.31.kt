package com.example.other.play

import android.os.CountDownTimer
import android.view.View
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnalyticsEventLogger
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.model.AssistGirlInfo
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.VideoCallBean
import com.example.config.model.WhatsAppResponse
import com.example.other.databinding.ActivityPlayNewBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import keyboard.KeyboardHeightListener
import kotlin.jvm.internal.Ref

class PlayVideoNewActivity : BasePayActivity(), VideoCallView,
    KeyboardHeightListener {
    var binding: ActivityPlayNewBinding? = null
    private var girl:Girl? = null
    private var authorType:String? = null
    private var assistGirlInfo:AssistGirlInfo? = null
    private var assistCountDownTimer: CountDownTimer? = null
    private var videoCallType: String? = null
    lateinit var presenter: VideoCallPresenter
    private var freeTime = -1
    private var bannerImageLoader: BannerImageLoader? = null
    private var currentBean: VideoCallBean? = null
    private var connectingStartTime:Long = 0
    var isFreeTime:Boolean = false
    override fun updateAssistInfo(assistGirlInfo:AssistGirlInfo?){
        // Skips the work when the same info arrives again. The field is updated before the null
        // check, so null is stored too.
        if (assistGirlInfo != this.assistGirlInfo) {
            this.assistGirlInfo = assistGirlInfo
            //判断还有多久过期
            if (assistGirlInfo == null) {
                binding?.assistLayout?.visibility = View.GONE
            } else {
                binding?.assistLayout?.visibility = View.VISIBLE
                // Time left until the assist expires. A past expiry shows the plain icon and no
                // income text or countdown.
                val mills = assistGirlInfo.assistExpireTime - System.currentTimeMillis()
                if (mills > 0) {
                    binding?.ivAssistGirl?.setImageResource(R.drawable.icon_assisted_girl)
                    binding?.assistIncomeTv?.visibility = View.VISIBLE
                    binding?.assistIncomeTv?.text =
                        "+" + (assistGirlInfo.assistRatio * 100).toInt() + "%"
                    binding?.countDownTv?.visibility = View.VISIBLE
                    // Cancels the previous timer so that only one countdown updates the view.
                    if (assistCountDownTimer != null) assistCountDownTimer!!.cancel()
                    assistCountDownTimer = CountdownHandler(mills, this)
                    assistCountDownTimer!!.start()
                } else {
                    binding?.ivAssistGirl?.setImageResource(R.drawable.icon_assistgirl)
                    binding?.assistIncomeTv?.visibility = View.GONE
                }
            }
        }
    }



    override fun updateCancelGiftStauts(msg: ChatItem) {
        // Runs the update on the UI thread, whichever thread calls this.
        runOnUiThread {  updateCancelGiftStatusLambda(this, msg) }
    }
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(i: String) {
        DebugLogger.info(TAG, "CommonConfig.instance.availableNum :" + CommonConfig.instance.availableNum)
        binding?.tvConnectedCoinNum?.text = "${CommonConfig.instance.availableNum}"
    }


    @Subscribe(tags = [Tag("REMAIN_MSG_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateMsgTimes(time:String){
        // Only a count no larger than the current one, or the first one while freeTime is -1, is
        // taken, so the count never goes back up. Zero or a negative value resets it to -1. A
        // non-numeric string makes toInt throw.
        if(time.toInt() <= freeTime || freeTime == -1){
            if(time.toInt() > 0){
                binding?.inputMsg?.hint = ""
                freeTime = time.toInt()
            }else if(time.toInt() < 0){
                binding?.inputMsg?.hint = ""
                freeTime = -1
            }else if(time.toInt() == 0){
                binding?.inputMsg?.hint = ""
                freeTime = -1
            }
        }
    }

    override fun updateMsgView(anotherId: String?, chatId: Int, data: HistoryListModel) {
        presenter.updateMsgView(anotherId, chatId, data)
    }

    @Subscribe(tags = [Tag("fwvs")], thread = EventThread.MAIN_THREAD)
    fun updateRewardTaskDot(hasCompleteTask: Boolean?) {
        // Nothing happens without a loader. A null flag hides the dots just as false does.
        val rewardFlagList = bannerImageLoader?.rewardFlagList ?: return
        for (view in rewardFlagList) {
            if (hasCompleteTask == true) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }

    override fun updateSayHelloMsgShow(sayHello: Boolean?) {
        ThreadUtil.runOnMainThread { updateSayHelloMsgShowLambda(sayHello, this) }
    }


    @Subscribe(tags = [Tag("HAS_BUY_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun updateSpecial(ignore: String) {
        val sku = ViewUtils.getSpecialSku()
        if(sku != null){
            if (binding != null) {
                binding!!.tvTimeRemainPrice.text = "$" + sku.price
                // Keeps the title up to its first space, so "500 Coins" gives "500". The title
                // must contain a space, because indexOf returns -1 otherwise.
                binding!!.tvTimeRemainCoins.text =  sku.title.substring(0,sku.title.indexOf(" "))
            }
        }
    }
    override fun updateStrategyMsgShow(
         msg: ChatItem,
        sayHello: Boolean?
    ) {
        // The holder starts with an empty model, so the lambda gets a model even when the content
        // is empty or fails to parse.
        val msgModel = Ref.ObjectRef<ChatContentModel?>()
        msgModel.element = ChatContentModel()
        if (msg.content.isNotEmpty()) {
            try {
                msgModel.element = CommonConfig.instance.gson!!.fromJson(
                    msg.content,
                    ChatContentModel::class.java
                )
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable(TAG, msg.content, e)
            }
        }
        ThreadUtil.runOnMainThread {   updateStrategyMsgShowLambda(msgModel, this, sayHello) }
    }

    override fun updateWhatsapp(response: WhatsAppResponse) {
        // This text is shown unless the code is 0, the data is not blank and authorType is not
        // "real". Only that case hides the coin badge and records the consumption.
        var content = "The girl hasn't update her whatsapp"
        if(response.code == 0){
            if(response.data != null && !response.data.isNullOrBlank() && authorType != "real"){
                binding?.whatappNeedCoin?.visibility = View.GONE
                content = "Whatsapp" + ": " + response.data
                CommonConfig.instance.recordConsume("coinsPerWhatsapp", currentBean?.girlId?:"", getConsumeLogModel())
            }
        }
      val popup =
            PopuWindowsHint.createHintPopup(
                this,
                content,
                { updateWhatsappLambda260() },
                { updateWhatsappLambda261() },
                false,
                false
            )
        // An exception from showing the popup is printed and not passed to the caller.
        try {
            popup.show(binding?.containerPlayNew, this, "PlayVideoNewActivity updateWhatsapp")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun videoCallDurationBuried(){
        val currentTime = System.currentTimeMillis()
        // Long division drops the remainder before ceil is applied, so 90,500 ms since
        // connectingStartTime logs 90.
        val seconds = (currentTime-connectingStartTime)/1000
        val double = Math.ceil(seconds.toDouble()).toLong()
        AnalyticsEventLogger.logVideoTime(
            double.toString(), videoCallType
        )
    }

    override fun showBuyPop(
        myBuyType: String,
        productType: Int,
        isVideoCall: Boolean,
        isInit: Boolean,
        isFinish: Boolean,
        isGiftPop: Boolean
    ) {
        val bannerText1: String =
            if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv21) else resources.getString(
                R.string.Buy_Vip_And_Coins_tv22
            )
        val bannerText: String =
            if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv23) else resources.getString(
                R.string.Buy_Vip_And_Coins_tv24
            )
        // "coinsBuyGift" selects the gift texts and entrance. Any other type uses the video-unlock
        // texts, which include getCoinsPerMin.
        val bannerText2: String =if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv25) else String.format(resources.getString(
            R.string.Buy_Vip_And_Coins_tv26),getCoinsPerMin().toString())
        val entrance: String = if (myBuyType == "coinsBuyGift") "buy_live_gift" else "unlock_live_video"
        showBuyVipAndCoins(
            productType, 0,
            bannerText1,
                bannerText, bannerText2, entrance,
            girl?.authorId ?: "",
            girl?.avatar ?: girl?.avatarList?.get(0)?.url ?: "",
            "",
            if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv27) else resources.getString(R.string.Buy_Vip_And_Coins_tv28),
            myBuyType,
            BuyPopClickCallBack(isGiftPop, this),
            PayCallback(isFinish, this),
            girl?.locale ?: "")
    }

    companion object {
        private val TAG: String = PlayVideoNewActivity::class.java.simpleName
    }

}
