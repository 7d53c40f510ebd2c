package com.example.other.play

import app.network.ApiProvider
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.AppExecutor
import com.example.config.CommonConfig
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.base.PopupButtonClickListener
import com.example.config.clickWithDebounce
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.view.BuyEasyPopupNew
import com.example.other.databinding.ActivityPlayNewBinding
import h2.KeyboardHeightListener
import app.constants.BuyTypes
import app.constants.GuardGirlTypes
import app.constants.VideoChatKeys

// Covers the guard-girl display, the couple nickname layout, and the popups that appear when coins are not enough.
class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {

    private var binding: ActivityPlayNewBinding? = null
    private var pageUrl: String? = null
    var girl: Girl? = null

    private fun showGuardGirl() {
        if (girl?.loveInfo != null) {
            binding?.levelLl?.visibility = View.VISIBLE
            // Guard mode needs guardExpireDays to be non-empty and to parse to a number above
            // zero. A value of "0" shows the plain level label instead.
            if (!girl?.loveInfo?.guardExpireDays.isNullOrEmpty() && girl?.loveInfo!!.guardExpireDays!!.toInt() > 0) {
                binding?.levelTv?.visibility = View.GONE
                binding?.levelGroup?.visibility = View.VISIBLE
                binding?.levelIvOne?.text = "Lv." + girl?.loveInfo!!.loveLevel
                binding?.doubleLoveDays?.text = "${girl?.loveInfo!!.guardExpireDays} days left"
            } else {
                binding?.levelTv?.text =
                    "Lv." + girl?.loveInfo!!.loveLevel
                binding?.levelTv?.visibility = View.VISIBLE
                binding?.levelGroup?.visibility = View.GONE
            }
            binding?.levelLl?.clickWithDebounce {
                hideSoftInput()
                var vipPop: HintPopup? = null
                // This is re-checked when the row is clicked, so the current guard state decides
                // between the upgrade popup and a guard purchase, not the state when the row was
                // drawn.
                if (!girl?.loveInfo?.guardExpireDays.isNullOrEmpty() && girl?.loveInfo!!.guardExpireDays!!.toInt() > 0) {
                    vipPop = girl?.let {
                        PopuWindowsHint.createIntimacyUpgradePop(
                            this,
                            {
                            },
                            {
                                initGiftPan()
                            },
                            girl = it
                        )
                    }
                } else {
                    // This path leaves vipPop null, so the show call below does nothing and only
                    // buyGuard runs.
                    buyGuard(type = GuardGirlTypes.fromLevel())
                }
                binding?.levelLl?.let {
                    vipPop?.show(it, this, "PlayVideoNewActivity levelLl showIntimacyPrivilegeUpgrade")
                }
            }
        } else {
            binding?.levelLl?.visibility = View.GONE
        }
    }

    private fun showNickname() {
        // A missing bean or outfitId counts as 0, which selects the single nickname layout. Any
        // positive outfitId switches to the couple layout.
        if ((currentBean?.cpNicknameBean?.outfitId ?: 0) > 0) {
            binding?.author?.apply {
                // This line runs only after outfitId was seen as positive. Missing couple names
                // fall back to "BB" and "AA", each limited by the 4 passed alongside.
                this.setEndNickname(currentBean?.cpNicknameBean?.nickname2 ?: "BB", 4)
                    .setStartNickname(currentBean?.cpNicknameBean?.nickname1 ?: "AA", 4)
                    .setCpBackground(currentBean?.cpNicknameBean?.outfitId!!)
                    .enableCpNickname(true, 20)
                    .setTextSize(10f)
            }
        } else {
            // A null girl or nickname gives an empty name. Longer names are cut to 15. The couple
            // background is cleared and couple mode turned off so a previous couple layout does
            // not remain.
            binding?.author?.setNickname(
                ViewUtils.truncate(
                    girl?.nickname ?: "",
                    15
                )
            )?.setTextColor(
                ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.common_textcolor)
            )?.setTypeface(R.font.metropolis_bold)
                ?.setBackgrounds(null)
                ?.enableCpNickname(false, 0)
                ?.setTextSize(12f)
        }
    }

    var currentBean: VideoCallBean? = null
    private var chatId = 0
    private var isShowChildReportHint = false
    private var videoCallType: String? = null
    private var isKeyboardShow = false

    /**
     * This holds the buy type whose popup was held back because the special popup was shown
     * instead.
     */
    private var buyPopPendingType: String? = null
    private var notEnoughBeforePlayPop: BuyEasyPopupNew? = null

    private fun showNotEnoughBeforePlayPop() {
        if (isFinishing) return
        // While the special popup is showing, the buy popup is not created. Its type is stored so
        // it can be handled later.
        if (showSpecialPop()) {
            buyPopPendingType = BuyTypes.beforePlay()
        } else {
            ViewUtils.createBuyPop(
                this,
                pageUrl,
                1,
                1,
                "coinsPerVideoCall",
                object : ViewUtils.ClickCallBack {
                    // Types 0 and 2 differ only in hideSelfCamera, false for 0 and true for 2. For
                    // "mock" with a bean, coins are consumed before hasPaid is set and play
                    // starts. Without a bean, the call exits.
                    override fun enoughClick(type: Int) {
                        when (type) {
                            0 -> {
                                hideSelfCamera = false
                                if (authorType == "mock") {
                                    if (currentBean == null) {
                                        exit()
                                    } else {
                                        CommonConfig.getInstance().consumeCoins(
                                            "coinsPerVideoCall",
                                            girl?.authorId.toString(),
                                            consumeLogModel
                                        )
                                        hasPaid = true
                                        play()
                                    }
                                } else if (authorType == "chatGirl") {
                                    if (currentBean == null) {
                                        showPlayLayout()
                                        showBlur()
                                    } else {
                                        hasPaid = true
                                        hideBlur()
                                        binding?.connectLayout?.visibility = View.VISIBLE
                                        //建立链接
                                    }
                                }
                            }
                            // Type 1 acts only for "mock" with no bean: it falls back to the
                            // blurred play layout when coins are still short.
                            1 -> {
                                if (authorType == "mock") {
                                    if (currentBean == null) {
                                        if (!CommonConfig.getInstance().isCoinsEnough("coinsPerVideoCall")) {
                                            showPlayLayout()
                                            showBlur()
                                        }
                                    }
                                } else if (authorType == "chatGirl") {

                                }
                            }
                            2 -> {
                                hideSelfCamera = true
                                if (authorType == "mock") {
                                    if (currentBean == null) {
                                        exit()
                                    } else {
                                        CommonConfig.getInstance().consumeCoins(
                                            "coinsPerVideoCall",
                                            girl?.authorId.toString(),
                                            consumeLogModel
                                        )
                                        hasPaid = true
                                        play()
                                    }
                                } else if (authorType == "chatGirl") {
                                    if (currentBean == null) {
                                        showPlayLayout()
                                        showBlur()
                                    } else {
                                        //建立链接
                                        binding?.connectLayout?.visibility = View.VISIBLE
                                        hasPaid = true
                                        hideBlur()
                                    }
                                }
                            }
                        }
                    }
                },
                object : ViewUtils.PopDismissListener {
                    // Dismissal restores the window dimmed by darkWindow. "chatGirl" stays on the
                    // blurred layout when there is no bean or needStay is set. "mock" does so only
                    // when there is no bean and coins remain short.
                    override fun onDismiss() {
                        resetWindow()
                        if (authorType == "chatGirl") {
                            if (currentBean == null || needStay) {
                                showPlayLayout()
                                showBlur()
                            }
                        }
                        if (authorType == "mock") {
                            if (currentBean == null && !CommonConfig.getInstance().isCoinsEnough("coinsPerVideoCall")) {
                                showPlayLayout()
                                showBlur()
                            }
                        }
                    }
                },
                object : ViewUtils.BuyCallBack {},
                resources.getString(R.string.Buy_Vip_And_Coins_tv22),
                "",
                "",
                "video_call",
                girl?.authorId
                    ?: girl?.udid ?: "0",
                AvatarLoader.getInstance().resolveUrl(
                    girl?.authorId ?: girl?.udid ?: "0",
                    girl?.avatarList?.getOrNull(0)?.url ?: ""
                ),
                resources.getString(R.string.Buy_Vip_And_Coins_tv56),
                resources.getString(R.string.Buy_Vip_And_Coins_tv57),
                chatId,
                buyType = VideoChatKeys.getVideoCallKey(),
                chatType = logFunctionValue,
                videoCallType = videoCallType,
                locale = girl?.locale ?: "",
                isMock = true,
            ).apply {
                // The popup is kept in a field so the delayed runnable shows this instance.
                notEnoughBeforePlayPop = this
                darkWindow()
                // Any Throwable while showing is only printed, and the popup then stays hidden.
                try {
                    if (supportFragmentManager != null && !isFinishing && !isDestroyed) {
                        // While the keyboard is up, showing waits 300 ms. Otherwise the popup is
                        // anchored to the bottom of editFake at once.
                        if (isKeyboardShow) {
                            AppExecutor.runOnMainThreadDelayed(
                                runnable = {
                                    notEnoughBeforePlayPop?.showAtLocation(
                                        binding?.editFake!!,
                                        Gravity.BOTTOM,
                                        0,
                                        0
                                    )
                                },
                                delayMills = 300L
                            )
                        } else {
                            notEnoughBeforePlayPop?.showAtLocation(
                                binding?.editFake!!,
                                Gravity.BOTTOM,
                                0,
                                0
                            )
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun showNotEnoughPopOrNot(isShowTip: Boolean) {
        if (isShowTip) {
            // The tip popup appears only for a non-VIP user whose coins are short, whose balance
            // is exactly 0, and whose tip types include "videoCall". Every other path opens the
            // buy popup directly.
            if (!CommonConfig.getInstance().isVip() && !CommonConfig.getInstance().isCoinsEnough("coinsPerVideoCall") && CommonConfig.getInstance().getCoinBalance() == 0 && CommonConfig.getInstance().getTipTypes() != null) {
                if (CommonConfig.getInstance()
                        .getTipTypes()?.contains("videoCall")!!
                ) {
                    showNotEnough(
                        BUY_TYPE_VIDEOCALL,
                        binding?.icon!!,
                        0,
                        object : PopupButtonClickListener {
                            // Both tip buttons lead to the same buy popup.
                            override fun onPrimaryAction() {
                                showNotEnoughBeforePlayPop()
                            }

                            override fun onSecondaryAction() {
                                showNotEnoughBeforePlayPop()
                            }
                        },
                        2,
                        true,
                        null
                    )
                } else {
                    showNotEnoughBeforePlayPop()
                }
            } else {
                showNotEnoughBeforePlayPop()
            }
        } else {
            showNotEnoughBeforePlayPop()
        }
    }

    private fun showRateGirlDialog(authorId: String, isHideCancel: Boolean) {
        // This flag stops a second report hint from stacking. It is set only after the hint is
        // shown and cleared by either button.
        if (isShowChildReportHint) return
        ApiProvider.getRateGirlOptions {
            // Null or empty options skip the dialog and leave the call.
            if (it != null && it.isNotEmpty()) {
                val popup: ReportHintPopup = ReportHintPopup(this)
                    .setRightButtonPressed(object : PopupLefAndRightListener {
                        override fun lefClick(view: View) {
                            darkWindow()
                            // The rating popup is posted to the main thread so it opens after the
                            // current click has been handled, anchored to the clicked view.
                            AppExecutor.mainThread().post {
                                val popup: RatingQuestionPopup =
                                    RatingQuestionPopup(authorId = authorId)
                                        .setRightButtonPressed(object : PopupLefAndRightListener {
                                            override fun lefClick(view: View) {
                                                darkWindow()
                                                resetWindow()
                                                // Confirming the rating restores the window and
                                                // exits before the flag is reset.
                                                exit()
                                                isShowChildReportHint = false
                                            }

                                            override fun rightClick(view: View) {
                                                darkWindow()
                                            }
                                        })
                                if (isHideCancel) {
                                    popup.hideCancel()
                                }
                                darkWindow()
                                popup.showAsDropDown(view)
                                // The flag is cleared as soon as the rating popup is shown, so a
                                // new report hint can open while it is still visible.
                                isShowChildReportHint = false
                            }
                        }

                        override fun rightClick(view: View) {
                            isShowChildReportHint = false
                            darkWindow()
                        }
                    })
                darkWindow()
                popup.setPopupGravity(Gravity.CENTER)
                popup.showAsDropDown(binding?.center)
                isShowChildReportHint = true
            } else {
                exit()
            }
        }
    }
}
