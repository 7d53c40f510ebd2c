package com.example.other.chat.detail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.res.ResourcesCompat
import com.example.coin.ui.add.AddVipActivity
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.AdManager
import com.example.config.AnimationUtil
import com.example.config.DebugLogger
import com.example.config.KeyboardHelper
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.ViewUtils
import com.example.config.setClickAction
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Video
import com.example.config.view.BuyEasyPopupNew
import com.example.other.author.AuthorLiveController
import com.example.other.chat.ChatAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import h2.KeyboardHeightListener
import insets.DimenHelper
import m9.PopupBuilder
import app.analytics.UserSession

class ChatFragment : BaseViewPagerFragment(), KeyboardHeightListener, ChatDetailView {
    var animator: AnimatorSet? = null
    private val TAG = ChatFragment::class.java.simpleName
    /**
     * Defaults keep the fans views hidden until a real author id and type are set.
     */
    private var authorId: String? = "0"
    private var authorType: String? = "mock"
    private var buyVipAndCoinEasyPopupNew: BuyEasyPopupNew? = null
    var isSendTips = false
    var isShowGiftHint = false
    var isVAccount = false
    var lastInputingShowTime: Long = 0L
    var lastTimeSmsAnim: Long = 0L
    var launcher: ActivityResultLauncher<*>? = null
    var liveController: AuthorLiveController? = null
    var loadingDialog: Dialog? = null
    var mGiftPopup: PopupWindow? = null
    var momentsImageList: java.util.ArrayList<Video>? = null
    var moveConfirmPop: PopupBuilder? = null
    var notifyRootView: View? = null
    var presenter: ChatPresenter? = null
    var replyMsgId: String = ""
    var replyMsgStr: String = ""
    var resendBtn: Button? = null
    var sendPopup: PopupBuilder? = null
    var sendTip: TextView? = null
    var showCpAvatar = false
    var showGiftHintRb: Runnable? = null
    var tipTv: TextView? = null
    var xHeight = 0
    lateinit var onBannerAdListener: AdManager.BannerAdListener
    var playRequestCode = 0
    /**
     * Compose state, also read when deciding whether to hide the keyboard before a purchase popup.
     */
    var isKeyboardShow by mutableStateOf(false)

    override fun setTranslateSwitchStatus(translateSwitch: Boolean) {
        if (translateSwitch) {
            getBinding()?.ivTranslateSwitch?.setImageResource(R.drawable.ic_translateon)
        } else {
            getBinding()?.ivTranslateSwitch?.setImageResource(R.drawable.ic_translateoff)
        }
    }

    fun showBuyFailed(s: String) {
        // Posted to the main thread so the toast can be raised from billing callbacks on any
        // thread.
        com.example.config.ThreadUtil.runOnMainThread {
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Bus event on the main thread. The payload is ignored.
     */
    @Subscribe(tags = [Tag("SHOW_BUY_POP")], thread = EventThread.MAIN_THREAD)
    fun showBuyView(msg: String) {
        showNoCoinPopu()
    }

    fun showBuyVipAndCoins(type: Int, index: Int, btnStr: String, notEnoughStr: String, notEnoughBtStr: String, buyReason: String, author_id: String, girlIconUrl: String, checkBoxStr: String, buyLabelStr: String, buyType: String, clickCallBack: ViewUtils.ClickCallBack, buyCallBack: BillingRepository.BuyCallBack, author_country: String, vipTabType: String?, title: String, privilegeType: String) {
        // A finishing activity skips both the page-name updates and the purchase UI.
        if (activity?.isFinishing == true) {
            return
        }
        // Type 0 opens the VIP screen. Any other type builds the bottom purchase popup.
        if (type == 0) {
            SensorLogReporter.setSecondPageName(UserSession.getSecondPage())
            SensorLogReporter.setFirstPageName(UserSession.getFirstPage())
            val intent = Intent(getContext(), AddVipActivity::class.java)
            intent.putExtra("PARAMS_ARG", vipTabType)
            intent.putExtra("PARAMS_ARG2", privilegeType)
            intent.putExtra("PARAMS_ARG1", buyReason)
            startActivity(intent)
        } else {
            // Order matters: the current first page name is read into the second slot before the
            // first slot is overwritten.
            SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
            SensorLogReporter.setFirstPageName(UserSession.getSecondPage())

            // With no activity the popup stays null, so the show step below does nothing.
            buyVipAndCoinEasyPopupNew = activity?.let {
                ViewUtils.createBuyEasyPopup(
                    it, PAGE_URL, type, index, buyType, clickCallBack,
                    object : ViewUtils.PopDismissListener {
                        override fun onDismiss() {
                            // Clearing the reference stops a later call from showing a popup that
                            // has already been dismissed.
                            buyVipAndCoinEasyPopupNew = null
                            resetWindow()
                        }
                    }, buyCallBack, btnStr, notEnoughStr, notEnoughBtStr, buyReason, author_id, girlIconUrl, checkBoxStr, buyLabelStr, presenter?.getPageType()
                        ?: 0, author_country = author_country
                )
            }
        }
        try {
            if (activity?.supportFragmentManager == null) {
                return
            }
            if (activity?.isFinishing == true) {
                return
            }
            if (activity?.isDestroyed == true) {
                return
            }
            activity?.let {
                // Both the Compose flag and the live IME check are used. When the keyboard is up
                // it is hidden first, and the popup is shown 300 ms later so it is placed after
                // the keyboard has had time to close.
                if (isKeyboardShow || KeyboardHelper.isSoftInputVisible(it)) {
                    DebugLogger.info(TAG, "KeyboardUtils.isSoftInputVisible")
                    KeyboardHelper.hideSoftInput(it)
                    com.example.config.ThreadUtil.runOnMainThreadDelayed({
                        // The binding is read again after the delay. If the view is gone by then,
                        // nothing is shown.
                        getBinding()?.list?.let { list ->
                            buyVipAndCoinEasyPopupNew?.showAtLocation(list, Gravity.BOTTOM, 0, 0)
                        }
                    }, 300)
                } else {
                    getBinding()?.list?.let { list ->
                        buyVipAndCoinEasyPopupNew?.showAtLocation(list, Gravity.BOTTOM, 0, 0)
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun showFansContent(isShow: Boolean) {
        // The fans group chat shows only when safeUser is true, the author is not the user, guest
        // or service account, and the type is not "mock". A null room status or safeUser hides it.
        if (CommonConfig.getInstance().getRoomStatus()?.safeUser == true && authorId != CommonConfig.getInstance().getUserId() && authorId != CommonConfig.getInstance().getGuestId() && authorId != CommonConfig.getInstance().getServiceId() && authorType != "mock") {
            getBinding()?.fansGroupChat?.visibility = View.VISIBLE
        } else {
            getBinding()?.fansGroupChat?.visibility = View.GONE
        }
        if (isShow && authorType != "mock") {
            getBinding()?.fansContnt?.visibility = View.VISIBLE
        } else if (CommonConfig.getInstance().getRoomStatus()?.safeUser != false && authorId != CommonConfig.getInstance().getUserId() && authorId != CommonConfig.getInstance().getGuestId() && authorId != CommonConfig.getInstance().getServiceId() && authorType != "mock") {
            getBinding()?.fansContnt?.visibility = View.INVISIBLE
        } else {
            getBinding()?.fansContnt?.visibility = View.GONE
        }
    }

    fun showGiftAnimation() {
        // The hint is shown only when the last message is more than getHourMillis() ago and no
        // hint has been shown yet.
        if (System.currentTimeMillis() - ChatAdapter.getLastMessageTime() > TimeUtils.getHourMillis() && !isShowGiftHint) {
            if (getBinding()?.gift != null && getBinding()?.gift?.visibility == View.VISIBLE) {
                // The flag is set before any popup work, so repeated events cannot start a second
                // hint.
                isShowGiftHint = true
                if (mGiftPopup == null) {
                    val currentTime = System.currentTimeMillis()
                    // The timestamp is stored before the activity checks below, so an early return
                    // still uses up one interval of minShowGiftHintInterval.
                    if (currentTime - lastShowGiftTime > minShowGiftHintInterval) {
                        lastShowGiftTime = currentTime

                        // Create a TextView to display "Quickly reply"
                        if (activity == null) {
                            return
                        }
                        if (activity?.isFinishing == true) {
                            return
                        }
                        if (activity?.isDestroyed == true) {
                            return
                        }
                        // requireActivity is only reached after the null and lifecycle checks
                        // above.
                        val textView = TextView(requireActivity())
                        textView.text = "Quickly reply"
                        textView.setTextColor(resources.getColor(R.color.chat_quickly_reply))
                        if (getContext() != null) {
                            textView.setTypeface(ResourcesCompat.getFont(getContext()!!, R.font.metropolis_bold))
                        }
                        textView.textSize = 10f
                        textView.setPadding(0, 0, 0, DimenHelper.dpToPx(requireActivity(), 5))
                        textView.gravity = Gravity.CENTER
                        textView.layoutParams = ViewGroup.LayoutParams(
                            DimenHelper.dpToPx(requireActivity(), 74), DimenHelper.dpToPx(
                                requireActivity(), 27
                            )
                        )
                        textView.setBackgroundResource(R.drawable.icon_chat_gift_animation_bg)

                        // Create a PopupWindow holding the TextView
                        mGiftPopup = PopupWindow(DimenHelper.dpToPx(
                            requireActivity(), 74), DimenHelper
                            .dpToPx(
                                requireActivity(), 27
                            )).apply {
                            contentView = textView
                        }
                        // Dismissing re-enters showGiftAnimation, but that call returns at once
                        // unless isShowGiftHint has been cleared and mGiftPopup is null.
                        mGiftPopup?.setOnDismissListener {
                            showGiftAnimation()
                        }
                        // The activity is checked again because building the views can outlast its
                        // state, and the reference is cleared before bailing out.
                        if (activity?.isFinishing == true) {
                            mGiftPopup = null
                            return
                        }
                        if (activity?.isDestroyed == true) {
                            mGiftPopup = null
                            return
                        }
                        // Get the location of the gift ImageView on screen
                        val location = IntArray(2)
                        getBinding()?.gift?.getLocationOnScreen(location)
                        // The popup is raised by half its own height from the gift icon's top. At
                        // 27 dp on a density-3 screen the height is 81 px, so the popup top sits
                        // 40 px above the icon (integer division).
                        try {
                            // Show the PopupWindow above the gift ImageView
                            mGiftPopup?.showAtLocation(
                                getBinding()?.gift, Gravity.NO_GRAVITY, location[0], // X coordinate of the gift ImageView
                                location[1] - (mGiftPopup?.height ?: 0) / 2
                            )

                            val blinkAnimator = AnimationUtil.createBlinkAnimator(textView, 3, 800)!!
                            // The blink plays once and then repeats five more times, six runs in
                            // all.
                            blinkAnimator.repeatCount = 5

                            animator = AnimatorSet().apply {
                                play(blinkAnimator) // Adds the blink animator to the set
                            }

                            animator?.addListener(object : AnimatorListenerAdapter() {
                                // Dismissing when the animation ends fires the dismiss listener.
                                // If the activity is closing, only the reference is dropped.
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    if (activity?.isFinishing == true) {
                                        mGiftPopup = null
                                        return
                                    }
                                    if (activity?.isDestroyed == true) {
                                        mGiftPopup = null
                                        return
                                    }
                                    try {
                                        mGiftPopup?.dismiss()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        animator = null
                                        mGiftPopup = null
                                    }
                                }
                            })

                            animator?.start()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            animator?.cancel()
                            animator = null
                            mGiftPopup = null
                        }
                    }
                }
            }
        }
    }

    @Subscribe(tags = [(Tag("SHOW_GIFT_HINT_CHAT_DETAIL"))], thread = EventThread.MAIN_THREAD)
    fun showGiftEvent(arg: String) {
        showGiftAnimation()
    }

    @Subscribe(tags = [(Tag("SHOW_INPUTING_STATUS"))], thread = EventThread.MAIN_THREAD)
    fun showInputingStatus(girlUdid: String) {
        // The typing indicator is only updated for the author of this chat.
        if (girlUdid == authorId) {
            updateInputing(true)
        }
    }

    fun showListGuidePopu() {
        if (getContext() == null) return

        var popu: com.qmuiteam.qmui.widget.popup.b_2? = null

        // Inflated without a parent, so the root's layout params from XML are not applied.
        val rootView = LayoutInflater.from(requireContext()).inflate(com.example.other.R.layout.layout_chat_list_guide_one, null)
        val guideImage = rootView.findViewById<ImageView>(com.example.other.R.id.guide_image)

        getContext()?.let { context ->
            com.example.config.ImageLoader2.with(context).asBitmap()
                .load(R.drawable.chat_list_guide_image_one).into(BitmapTarget(guideImage))
        }

        // 点击事件
        guideImage.setClickAction {
            // popu is read when the click happens, not when the lambda is created, so it sees the
            // instance assigned below.
            popu?.dismiss()
        }

        popu = com.qmuiteam.qmui.widget.popup.c_2.b(requireContext(), -1, -1)
            .preferredDirection(2).view(rootView).dismissIfOutsideTouch(true)
            .dimAmount(0.6f).arrow(false).animStyle(3).onDismiss { }

        if (activity?.isFinishing == true) return

        if (activity?.isDestroyed == true) return
    }
}
