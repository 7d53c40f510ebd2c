package com.example.other.play

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.coin.ui.add.AddVipActivity
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.GiftWall
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.view.BuyCountDownPop2
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyEasyVipPopup
import com.example.other.databinding.ActivityPlayNewBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.youth.banner.loader.ImageLoaderInterface
import keyboard.KeyboardHeightListener
import java.util.ArrayList
import app.analytics.AppInfoHolder
import app.analytics.UserSession
import app.constants.BuyTypes
import app.constants.NewcomerKeys
import app.constants.VideoChatKeys

class PlayVideoNewActivity : BasePayActivity(), ChatView, KeyboardHeightListener {
    fun getBuyCountDownPopNewOne(): BuyCountDownPop2? {
        return null
    }

    fun setBuyCountDownPopNewOne(buyCountDownPopNewOne: BuyCountDownPop2?) {
    }

    fun getBuyEasyVipPopups(): BuyEasyVipPopup? {
        return null
    }

    fun setBuyEasyVipPopups(buyEasyVipPopups: BuyEasyVipPopup?) {
    }

    fun showBuyVipAndCoins(
        type: Int, index: Int,
        btnStr: String, notEnoughStr: String, notEnoughBtStr: String,
        buyReason: String, author_id: String,
        girlIconUrl: String, checkBoxStr: String, buyLabelStr: String,
        buyType: String, clickCallBack: ViewUtils.ClickCallBack,
        buyCallBack: BillingRepository.BuyCallBack, author_country: String
    ) {
        // Nothing is shown or saved once the activity is going away or no girl is set, so a late
        // purchase prompt is dropped silently.
        if (isFinishing || isDestroyed || girl == null) {
            return
        }

        // Here the request is parked, not shown. The pending type plus every argument is stored,
        // and the early return skips both the VIP screen and the popup.
        if (showSpecialPop()) {
            //保存确认被打断，满足的规则条件
            buyPopPendingType = BuyTypes.getBuyVipAndCoins()
            saveShowBuyVipAndCoins(
                type,
                index,
                btnStr,
                notEnoughStr,
                notEnoughBtStr,
                buyReason,
                author_id,
                girlIconUrl,
                checkBoxStr,
                buyLabelStr,
                buyType,
                clickCallBack,
                buyCallBack,
                author_country
            )
            return
        }
        // Type 0 opens the full VIP screen; any other type builds a bottom popup. The two branches
        // attribute the report to different page names, so set them before starting either.
        if (type == 0) {
            SensorLogReporter.setSecondPageName(UserSession.getPreviousPage())
            SensorLogReporter.setFirstPageName(UserSession.getTriggerPage())
            var intent = Intent(this, AddVipActivity::class.java)
            intent.putExtra("PARAMS_ARG1", buyReason)
            startActivity(intent)
        } else {
            SensorLogReporter.setSecondPageName(rechargePreviousPage)
            SensorLogReporter.setFirstPageName(rechargeTriggerPage)
            buyVipAndCoinPopup = ViewUtils.createBuyVipAndCoinPopup(
                this,
                AppInfoHolder.getAppInfo(),
                type,
                index,
                buyType,
                clickCallBack,
                object : ViewUtils.PopDismissListener {
                    // Clearing the reference means a later show call does nothing until a new
                    // popup is built. If exit was asked for while connecting, finishing waits
                    // until the popup closes.
                    override fun onDismiss() {
                        buyVipAndCoinPopup = null
                        resetWindow()
                        if (isExitOnConnecting) finish()
                    }
                },
                buyCallBack,
                btnStr,
                notEnoughStr, notEnoughBtStr, buyReason, author_id, girlIconUrl, checkBoxStr, buyLabelStr, chatId,
                pageProvider = VideoChatKeys.videoCallKey,
                logFunctionValue = getLogFunctionValue(),
                videoCallType = videoCallType,
                authorCountryValue = author_country,
                isVideoCallPage = true
            )
        }

        try {
            // The activity can start finishing while the popup is built, so the lifecycle check is
            // repeated before showing.
            if (isFinishing || isDestroyed || supportFragmentManager == null || isFinishing || isDestroyed) {
                return
            }
            //如果小键盘弹出，需要延迟弹出
            if (isKeyboardShow) {
                val activity: PlayVideoNewActivity = this@PlayVideoNewActivity
                // The popup opens only after 300 ms, so the keyboard can drop first. The ?. means
                // nothing shows if the popup was dismissed and cleared during that delay.
                ThreadUtil.runOnMainThreadDelayed({ ->
                    activity.buyVipAndCoinPopup?.showAtLocation(
                        activity.binding?.editFake!!, Gravity.BOTTOM, 0, 0
                    )
                }, 300)
            } else {
                // A null binding throws here, and the empty catch swallows it, so no popup appears
                // and no error surfaces.
                buyVipAndCoinPopup?.showAtLocation(binding?.editFake!!, Gravity.BOTTOM, 0, 0)
            }
        } catch (e: Throwable) {
        }
    }

    private fun closeSudGame() {

    }

    companion object {
        val TAG: String = "PlayVideoNewActivity"

        val ARG_PARAM_DATA: String = "ARG_PARAM_DATA"

        val ARG_PARAM_PAGE_URL: String = "ARG_PARAM_PAGE_URL"

        val ARG_PARAM_VIDEO: String = "ARG_PARAM_VIDEO"

        /**
         * 1000 * 60 * 5 = 300000 ms, i.e. five minutes between game animations.
         */
        var gameAnimateShowMinInterval = 1000 * 60 * 5L
        private var gameAnimateLastShowTm = 0L

        val ARG_PARAM_CHATID: String = "ARG_PARAM_CHATID"

        val ARG_PARAM_AUTHOR_TYPE: String = "ARG_PARAM_AUTHOR_TYPE"

        val ARG_PARAM_AUTHOR_GENDER: String = "ARG_PARAM_AUTHOR_GENDER"


        val ARG_PARAM_AUTHOR_ID: String = "ARG_PARAM_AUTHOR_ID"

        val ARG_PARAM_AUTHOR_UDID: String = "ARG_PARAM_AUTHOR_UDID"

        val ARG_PARAM_AUTHOR_SOURCE_CHANNEL: String = "ARG_PARAM_AUTHOR_SOURCE_CHANNEL"

        val UNLOCK_TYPE_2 = 2
        val UNLOCK_TYPE_3 = 3

        val ARG_MUST_THIS_GIRL: String = "ARG_MUST_THIS_GIRL"

        val ARG_PARAM_FROM: String = "ARG_PARAM_FROM"

        val ARG_PARAM_PARTY_TYPE: String = "ARG_PARAM_PARTY_TYPE"

        val IS_FROM_VERTICAL: String = "IS_FROM_VERTICAL"

        val CARD_ID: String = "CARD_ID"

        val IS_THREESOME: String = "IS_THREESOME"

        /**
         * The last-show time is private, so this is the only way to write it from outside.
         */
        fun setGameAnimateLastShowTm(l: Long) {
            gameAnimateLastShowTm = l
        }
    }

    open class BannerImageLoader : ImageLoaderInterface<View> {

        // 加载的是本地图片
        override fun createImageView(context: Context?): View {
            DebugLogger.info(TAG, "createImageView")
            val inflateView =
                LayoutInflater.from(context).inflate(R.layout.item_banner_child_videocall, null)
            return inflateView
        }

        /**
         * Collects the reward-flag view of each newcomer-task item shown. It is only ever added to
         * here, so repeated displays keep adding entries.
         */
        var rewardFlagList = ArrayList<View>()

        override fun displayImage(
            context: Context,
            path: Any?,
            view: View,
        ) {
            // A path that is not a TempActivityOption throws here, and so does a null path, since
            // the cast is to a non-null type.
            var option = path as VideoCallBean.TempActivityOption
            DebugLogger.info(TAG, "displayImage :" + option.activityName)
            if (option.activityName == NewcomerKeys.newcomerTask) {
                ImageLoader2.with(context).load(R.drawable.icon_reward)
                    .into(view.findViewById<ImageView>(R.id.banner_iv))
                val tvDiscount = view.findViewById<TextView>(R.id.tv_discount)
                tvDiscount?.visibility = View.GONE
                val vFlag = view.findViewById<View>(R.id.v_flag)
                // The flag is visible or gone per the global config at bind time; later config
                // changes do not touch views already bound.
                if (CommonConfig.getInstance().isShowRewardFlag()) {
                    vFlag.visibility = View.VISIBLE
                } else {
                    vFlag.visibility = View.GONE
                }
                rewardFlagList.add(vFlag)

            } else if (option.activityName == NewcomerKeys.quiz) {
                ImageLoader2.with(context).load(R.drawable.icon_quiz_carnival)
                    .into(view.findViewById<ImageView>(R.id.banner_iv))
                val tvDiscount = view.findViewById<TextView>(R.id.tv_discount)
                tvDiscount?.visibility = View.GONE
            } else if (option.activityName == NewcomerKeys.luckyGiftWindow) {
                ImageLoader2.with(context).load(R.drawable.lucky_entrance_video)
                    .into(view.findViewById<ImageView>(R.id.banner_iv))
                val tvDiscount = view.findViewById<TextView>(R.id.tv_discount)
                tvDiscount?.visibility = View.GONE
            } else {
                // Any unknown activity name falls back to the quiz-carnival icon.
                ImageLoader2.with(context).load(R.drawable.icon_quiz_carnival)
                    .into(view.findViewById<ImageView>(R.id.banner_iv))
                val tvDiscount = view.findViewById<TextView>(R.id.tv_discount)
                tvDiscount?.visibility = View.GONE
            }


        }

    }

    private var isExitOnConnecting = false

    var binding: ActivityPlayNewBinding? = null

    var buyVipAndCoinPopup: BuyEasyPopupNew? = null

    private var buyPopPendingType: String? = null

    private var videoCallType: String? = null

    private var chatId: Int = 0

    private var girl: Girl? = null



    private var from: String? = null

    private var rechargeTriggerPage: String? = null

    private var rechargePreviousPage: String? = null

    private var isKeyboardShow = false

    private fun showChatGirlConnecting(type: Int) {

    }


    private fun continuePlay() {
    }

    private fun openSudGame(mgId: Long) {
    }


    @Subscribe(tags = [Tag("BIG_GIFT_NOTIFY")], thread = EventThread.MAIN_THREAD)
    fun bigGiftNotifyUpdate(giftWallNotice: GiftWall?) {

    }

}
