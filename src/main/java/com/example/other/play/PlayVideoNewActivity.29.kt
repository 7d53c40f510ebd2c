package com.example.other.play

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.SensorsLogger
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.BuyEasyPopupNew
import com.example.other.R as OtherR
import com.example.other.databinding.ActivityPlayNewBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.tencent.bugly.crashreport.CrashReport
import insets.DimenHelper
import h2.KeyboardHeightListener
import app.popup.CallPopupData
import app.popup.CallPopupListener
import app.popup.PopupHelper
import org.json.JSONObject
import app.constants.BuyTypes
import app.constants.CallingStates
import app.constants.VideoChatKeys
import u1.FollowEvent

class PlayVideoNewActivity : BasePayActivity(),
    VideoCallView, KeyboardHeightListener {

    var binding: ActivityPlayNewBinding? = null

    private var buyVipAndCoinPopup: BuyEasyPopupNew? = null

    private var mGiftPopup: QMUIPopup? = null

    private var loading: Dialog? = null

    private var exitDecreasePopup: HintPopup? = null

    private var followStatus: String? = null

    var showFreeHintPopupWindows: PopupWindow? = null

    var hasUnlock = false

    private var from: String? = null

    private var chatId = 0

    private var connectingStartTime: Long = 0

    private var isShowedGiftGuide = false

    var girl: Girl? = null
        private set

    private var videoCallType: String? = null

    private var pageUrl: String? = null

    var udid: String? = null
        private set

    private var sourceChannel: String? = null

    private val animator = AnimatorSet()

    private var isKeyboardShow = false

    private var stopPage: String = ""

    private var buyPopPendingType: String? = null

    lateinit var imagePopup: QMUIPopup

    fun showBuyVipAndCoins(type: Int, index: Int, buyReason: String) {
        if (!isFinishing) {
            // While a special popup is showing, the request is saved with its pending buy type and
            // nothing is shown now.
            if (showSpecialPop()) {
                buyPopPendingType = BuyTypes.current()
                saveShowBuyVipAndCoins(type, index, buyReason = buyReason)
                return
            }

            val clickCallBack = object : ViewUtils.ClickCallBack {
                override fun enoughClick(clickType: Int) {
                    when (clickType) {
                        // Only click types 0 and 2 close the call screen; any other type leaves it
                        // open.
                        0 -> finish()
                        2 -> finish()
                    }
                }
            }
            val dismissListener = object : ViewUtils.PopDismissListener {
                override fun onDismiss() {
                    resetWindow()
                    // The dismiss handler saves the unlock state off the main thread. The value
                    // depends on hasUnlock, which only a successful purchase in this popup's
                    // callback sets.
                    ThreadUtil.runInBackground {
                        if (hasUnlock) {
                            CommonConfig.getInstance().saveUnlockState(girl?.authorId.toString(), UNLOCKED_BUY_STATE)
                        } else {
                            CommonConfig.getInstance().saveUnlockState(girl?.authorId.toString(), LOCKED_BUY_STATE)
                        }
                    }
                }
            }
            val buyCallBack = object : BillingRepository.BuyCallBack {
                override fun buySuccess(signType: Int) {
                    hasUnlock = true
                    // Only sign type 0 broadcasts CHARGE_VIP; other successful purchases just mark
                    // the call unlocked.
                    if (signType == 0) {
                        RxBus.get().post("CHARGE_VIP", "")
                    }
                }

                override fun buyFailed(errorMsg: String) {

                }
            }
            val title = resources.getString(R.string.Buy_Vip_And_Coins_tv22)
            val mHead = girl?.authorId ?: ""
            // The author id falls back to the udid, then to "0", so the avatar lookup always gets
            // a non-null key.
            val mAuthId = girl?.authorId ?: (girl?.udid ?: "0")
            val mAvatar = AvatarLoader.getInstance().getAvatarUrl(mAuthId, girl?.avatarList?.get(0)?.url ?: "")
            val mFooterTex = resources.getString(R.string.Buy_Vip_And_Coins_tv56)
            val mPopTitle = resources.getString(R.string.Buy_Vip_And_Coins_tv31)
            val mChatId = chatId
            val mPage = VideoChatKeys.videoCallKey
            val mFromTarget = getLogFunctionValue()
            val mCallType = videoCallType
            buyVipAndCoinPopup = ViewUtils.showBuyPopup(this,
                pageUrl,
                type,
                index,
                "coinsPerVideoCall",
                clickCallBack,
                dismissListener,
                buyCallBack,
                title,
                "",
                "",
                buyReason,
                mHead,
                mAvatar,
                mFooterTex,
                mPopTitle,
                mChatId,
                mPage = mPage,
                mFromTarget = mFromTarget,
                mCallType = mCallType,
                mLevel = girl?.locale ?: "",
                isVideoCall = true)
            // The window is dimmed before the popup appears. The dismiss listener undoes this with
            // resetWindow.
            darkWindow()
            try {
                if (supportFragmentManager != null && !isFinishing && !isDestroyed) {

                    // 键盘弹出时延迟展示
                    if (isKeyboardShow) {
                        ThreadUtil.runOnUiThreadDelayed({
                            // The popup is built at once and only showing it is delayed, by 300
                            // ms.
                            buyVipAndCoinPopup?.showAtLocation(binding?.editFake!!, Gravity.BOTTOM, 0, 0)
                        }, 300L)
                    } else
                        buyVipAndCoinPopup?.showAtLocation(binding?.editFake!!, Gravity.BOTTOM, 0, 0)
                }

            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun showCoinsRunOutPopup() {
        ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
        showBuyPop("coinsPerVideoCall", 1, true, false)
    }

    fun showConnecting() {
        binding?.connectLayout?.visibility = View.VISIBLE
        binding?.freeTipLayout?.visibility = View.GONE
        stopPage = CallingStates.connecting
        // The start time is recorded before the countdown starts, so elapsed connecting time is
        // measured from this point.
        connectingStartTime = System.currentTimeMillis()
        startConnectingCountDown()
    }

    /**
     * 停止连接的弹窗
     */
    fun showConnectingExitPopu() {
        // Choosing exit closes the activity, while continue does nothing. The title is hidden and
        // the stop option is shown.
        showExitDecreasePopu("Are you sure stop to connecting\uff1f", {
            finish()
        }, {
        }, false, true)
        val json = JSONObject()
        // JSONObject.put can throw JSONException; catching it keeps a logging failure from
        // affecting the popup already shown.
        try {
            json.put("page_url", "connecting")
            json.put("source_channel", sourceChannel)
            json.put("author_id_str", udid)
            SensorsLogger.getInstance().track(Tasks.STOP_CONNECTING_POP, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 退出确认弹窗
     */
    fun showExitDecreasePopu(tipText: String, exitAction: () -> Unit, continueAction: () -> Unit, isShowTitle: Boolean, isShowStop: Boolean) {
        exitDecreasePopup = PopuWindowsHint.createHintPopup(
            this,
            tipText,
            exitAction,
            continueAction,
            isShowTitle,
            isShowStop, finishUp = resources.getString(R.string.exit_layout_tv2), finishDown = resources.getString(R.string.exit_layout_tv3))
        // Any failure while showing the popup is ignored, so the connecting screen stays as it is.
        try {
            exitDecreasePopup?.show(binding?.cancelConnecting, this, method = "PlayVideoNewActivity showExitDecreasePopu ")
        } catch (e: Throwable) {

        }

    }

    /**
     * 关注状态变化
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [
        (Tag("FOLLOW_EVENT"))])
    /**
     * This is delivered on the main thread for FOLLOW_EVENT, so the follow button can be changed
     * directly.
     */
    fun showFollowState(followModel: FollowEvent) {
        if (followModel.isFollowed()) {
            // 展示已经关注
            showUnLike()
        } else {
            showLike()
        }
    }

    fun showFreeHintPopup() {
        if (girl != null) {
            val hintData = CallPopupData()
            // The current per-minute price is written onto girl before it is bound, so the hint
            // shows the up-to-date cost.
            girl?.coinsPerMin = getCoinsPerMin()
            girl?.let { hintData.bindGirl(it) }
            val window = PopupHelper.createFreeHintPopup(this, hintData, object : CallPopupListener {
                override fun onConfirm() {
                    // Both buttons clear the reference, so a null value means no free hint popup
                    // is showing.
                    showFreeHintPopupWindows = null
                }

                override fun onCancel() {
                    showFreeHintPopupWindows = null
                }
            })
            showFreeHintPopupWindows = window
            if (window != null) {
                try {
                    // A failure to show is sent to Bugly as a caught exception instead of crashing
                    // the activity.
                    window.showAtLocation(binding?.containerPlayNew!!, Gravity.CENTER, 0, 0)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    CrashReport.postCatchedException(Throwable("PlayVideoNewActivity showFreeHintPopup", e))
                }
            }
        }
    }

    fun showLike() {
        binding?.blurLike?.visibility = View.VISIBLE
        binding?.blurLike?.layoutParams?.width = DensityUtils.dpToPx(30F)
        binding?.blurLike?.layoutParams?.height = DensityUtils.dpToPx(30F)
        binding?.blurLike?.setBackgroundResource(R.drawable.icon_video_call_follow)
        followStatus = "Follow"
    }

    fun showLoading() {
        // The loading dialog is created once and then reused for later calls.
        if (loading == null)
            loading = ViewUtils.createLoadingDialog(this, "", false)
        loading?.show()
    }

    fun showConsumeAnimation() {
        binding?.consumePrice?.text = " -${getCoinsPerMin()} "
        binding?.consumeAnimateLayout?.visibility = View.VISIBLE
        // The layout fades in over 2000 ms. The default onAnimationStart/onAnimationEnd(animation,
        // isReverse) forward to the single-argument versions, so the end work runs there.
        binding?.consumeAnimateLayout?.animate()?.alpha(1f)?.setDuration(2000)?.setListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                DebugLogger.log(TAG, "onAnimationCancel: ")
            }

            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                DebugLogger.log(TAG, "onAnimationEnd2: ")
                super.onAnimationEnd(animation, isReverse)
            }

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                super.onAnimationStart(animation, isReverse)
            }

            override fun onAnimationEnd(animation: Animator) {
                // Posting moves the hide and reset until after the animator's callbacks. Alpha
                // goes back to 0.01 so the next call fades in again from almost transparent.
                binding?.consumeAnimateLayout?.post {
                    binding?.consumeAnimateLayout?.visibility = View.GONE
                    binding?.consumeAnimateLayout?.alpha = 0.01f
                }
                DebugLogger.log(TAG, "onAnimationEnd: ")
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })?.start()
    }

    fun showImageDetail(msg: ChatItem) {

        val layout = LayoutInflater.from(this).inflate(OtherR.layout.live_chat_image_detail_layout, null).apply {
            findViewById<ImageView>(OtherR.id.close).singleClick {
                imagePopup.dismiss()
            }
            // The message content is parsed as ChatContentModel JSON to get the image URL.
            val data = CommonConfig.getInstance().getGson()!!.fromJson(msg.content, ChatContentModel::class.java)
            DebugLogger.error("---", data?.imageUrl.toString())
            val img = findViewById<ImageView>(OtherR.id.img)
            // URLs containing "akamai" are loaded with a listener tied to this message. Other URLs
            // get placeholder and error drawables.
            if (data?.imageUrl?.contains("akamai") == true) {
                ImageLoader2.with(AppManager.getAppContext()).load(CacheKeyGlideUrl(data?.imageUrl)).listener(getGlideListener(data?.imageUrl, img!!, msg)).into(img)
            } else {
                ImageLoader2.with(AppManager.getAppContext()).load(CacheKeyGlideUrl(data?.imageUrl)).placeholder(R.drawable.show_blur).error(R.drawable.error).into(img)
            }
        }

        // imagePopup is assigned here, before it is shown, so the close button's click handler
        // above always finds it initialized.
        imagePopup = QMUIPopups.popup(this, -1, -1).preferredDirection(2).view(layout).dismissIfOutsideTouch(true).dimAmount(0.6f).arrow(false).animStyle(3).onDismiss {
            resetWindow()
        }
        // The dim is paired with resetWindow in onDismiss.
        darkWindow()
        binding?.connectLayout?.let { imagePopup.show(it) }
    }

    fun showGiftAnimation() {
        val layout = LayoutInflater.from(this).inflate(R.layout.pop_gift_hint, null)
        mGiftPopup = QMUIPopups.popup(this, -2).preferredDirection(0).view(layout).edgeProtection(DimenHelper.dpToPx(this, 0)).offsetYIfBottom(DimenHelper.dpToPx(this, 5)).shadow(true).arrow(true).animStyle(3)
        // The gift guide is only shown, and marked as shown, while the activity is still alive.
        if (!isFinishing && !isDestroyed) {
            binding?.giftBox?.let { mGiftPopup?.show(it) }
            isShowedGiftGuide = true
        }
    }
}
