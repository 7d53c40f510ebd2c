package com.brasabex.video.live.live

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.cache.CacheManager
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ImageLoader2
import com.example.config.base.BasePayActivity
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.model.live.MatchUserRespModel
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.BuyCountDownPop2
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.youth.banner.loader.ImageLoaderInterface
import app.constants.GiftTypeKeys
import app.constants.NewcomerKeys
import keyboard.KeyboardHeightListener

class LiveActivity : BasePayActivity(),
    LiveContract.View, KeyboardHeightListener {
    companion object {
        private val TAG = LiveActivity::class.java.simpleName
        /**
         * These live in the companion object, so every LiveActivity instance shares them; 5 * 1000
         * = 5000 ms.
         */
        private var gameAnimateShowMinInterval: Long = 5 * 1000L
        private var gameAnimateLastShowTm: Long = 0
    }

    var currentData: VideoCallBean? = null

    private var giftPanDialog: GiftPanDialog2? = null

    override lateinit var presenter: LiveContract.Presenter

    var buyEasyVipPopups: BuyEasyVipPopup?
        get() = null
        set(value) {}

    var buyCountDownPopNewOne: BuyCountDownPop2?
        get() = null
        set(value) {}

    /**
     * Shows the VIP / coins purchase popup, either for buying a gift or for unlocking the live video.
     */
    private fun showBuyPop(
        myBuyType: String,
        productType: Int,
        isVideoCall: Boolean,
        isInitLoading: Boolean,
        isGiftPop: Boolean
    ) {
        // Only "coinsBuyGift" picks the gift-purchase texts; any other value gets the unlock-video
        // texts.
        val title = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv21)
        } else {
            resources.getString(R.string.Buy_Vip_And_Coins_tv22)
        }
        val subTitle = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv23)
        } else {
            resources.getString(R.string.Buy_Vip_And_Coins_tv24)
        }
        val desc = if (myBuyType == "coinsBuyGift") {
            resources.getString(R.string.Buy_Vip_And_Coins_tv25)
        } else {
            // The unlock text is filled with the per-minute coin price.
            String.format(
                resources.getString(R.string.Buy_Vip_And_Coins_tv26),
                getCoinsPerMin().toString()
            )
        }
        // This source string is passed to showBuyVipAndCoins and tells gift purchases apart from
        // video unlocks.
        val source = if (myBuyType == "coinsBuyGift") "buy_live_gift" else "unlock_live_video"
        showBuyVipAndCoins(
            productType,
            0,
            title,
            subTitle,
            desc,
            source,
            currentData?.girlId ?: "",
            CacheManager.getInstance().getCachedAvatar(
                currentData?.girlId ?: "",
                currentData?.avatar ?: ""
            ),
            "",
            if (myBuyType == "coinsBuyGift") {
                resources.getString(R.string.Buy_Vip_And_Coins_tv27)
            } else {
                resources.getString(R.string.Buy_Vip_And_Coins_tv28)
            },
            myBuyType,
            {
                // Reopens the gift panel only when the popup was raised from it.
                if (isGiftPop) {
                    giftPanDialog?.show()
                }
            },
            {
                // Closes the screen only when the popup was raised during initial loading.
                if (isInitLoading) {
                    finish()
                }
            },
            currentData?.locale ?: ""
        )
    }

    /**
     * 赠送礼物动画
     */
    override fun showGiftAnimation(giftModel: GiftModel) {
        // The gift panel's stock is reduced before any animation, whatever the gift type.
        giftPanDialog?.decreaseStoreItem(giftModel)
        //是否中奖礼物，开中奖礼物动画
        if (giftModel.giftType == GiftTypeKeys.getLuckyType()) {
            showBigLuckyAnimation(giftModel)
        } else {
            //mp4 大礼物动画
            val showBigGiftMp4Animation =
                showBigGiftMp4Animation(giftModel)

            // The small animation plays only when no mp4 animation was shown. Lucky gifts take
            // neither path.
            if (!showBigGiftMp4Animation) {
                //小礼物动画
                showSmallGiftAnimation(giftModel)
            }
        }
    }

    private fun closeSudGame() {
    }

    //使用sud游戏
    private fun openSudGame(mgId: Long) {
    }

    private fun sendExitMsg() {
    }

    @Subscribe(tags = [Tag("COIN_OUT_POP")], thread = EventThread.MAIN_THREAD)
    fun openCoinFinish(action: String) {
    }

    override fun showChatGirl(dataBean: VideoCallBean) {

    }

    override fun showConnectingMock(
        mockVideoCallInfo: MatchUserRespModel.DataBean.MockVideoCallInfoBean
    ) {

    }

    open class BannerImageLoader : ImageLoaderInterface<View> {
        var rewardFlagList: ArrayList<View> = arrayListOf()

        override fun createImageView(context: Context): View {
            // TAG comes from the outer companion, so these logs carry the LiveActivity class name.
            AppLogger.info(TAG, "createImageView")
            return LayoutInflater.from(context).inflate(
                R.layout.item_banner_child_videocall, null
            )
        }

        override fun displayImage(context: Context, it: Any?, view: View) {
            // Every banner item must be a VideoCallBean.TempActivityOption. Any other type, or
            // null, makes this cast throw.
            val act = it as VideoCallBean.TempActivityOption

            AppLogger.info(TAG, "displayImage :" + act.activityName)
            when {
                act.activityName == NewcomerKeys.getNewcomerTask() -> {//新手任务
                    ImageLoader2
                        .with(context)
                        .load(R.drawable.icon_reward)
                        .into(view.findViewById<ImageView>(R.id.banner_iv))
                    // The discount label is hidden for every activity name; the safe call lets a
                    // layout without tv_discount pass.
                    view.findViewById<TextView>(R.id.tv_discount)?.apply { visibility = View.GONE }
                    val vFlag = view.findViewById<View>(R.id.v_flag)
                    // The red flag shows only while the first-show config flag is set.
                    if (CommonConfig.getInstance().getMarket_quiz_task_first_show()) {
                        vFlag.visibility = View.VISIBLE
                    } else {
                        vFlag.visibility = View.GONE
                    }
                    // Only newcomer-task views are collected, and the list is only appended to
                    // here, so a view bound twice is held twice.
                    rewardFlagList.add(vFlag)
                }
                act.activityName == NewcomerKeys.getQuiz() -> {//问卷调查
                    ImageLoader2
                        .with(context)
                        .load(R.drawable.icon_quiz_carnival)
                        .into(view.findViewById<ImageView>(R.id.banner_iv))
                    view.findViewById<TextView>(R.id.tv_discount)?.apply { visibility = View.GONE }
                }
                act.activityName == NewcomerKeys.getLuckyGiftWindow() -> {
                    ImageLoader2
                        .with(context)
                        .load(R.drawable.lucky_entrance_video)
                        .into(view.findViewById<ImageView>(R.id.banner_iv))
                    view.findViewById<TextView>(R.id.tv_discount)?.apply { visibility = View.GONE }
                }

                else -> {
                    // Unknown activity names fall back to the quiz icon.
                    ImageLoader2
                        .with(context)
                        .load(R.drawable.icon_quiz_carnival)
                        .into(view.findViewById<ImageView>(R.id.banner_iv))
                    view.findViewById<TextView>(R.id.tv_discount)?.apply { visibility = View.GONE }
                }
            }
        }
    }
}
