package com.example.other.play

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import app.network.ApiProvider
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.model.GameOptionEntity
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.setDebouncedClick
import com.example.other.R.id
import com.example.other.R.layout
import com.example.other.databinding.ActivityPlayNewBinding
import com.tencent.bugly.crashreport.CrashReport
import keyboard.KeyboardHeightListener
import popup.PopupBuilder
import me.jessyan.autosize.utils.AutoSizeUtils
import org.jetbrains.anko.textColorResource

class PlayVideoNewActivity : BasePayActivity(), ChatView, KeyboardHeightListener {
    companion object {
        /**
         * Companion state is shared by every instance of this activity in the process, so the
         * interval spans separate calls.
         */
        private var gameAnimateShowMinInterval: Long = 5 * 1000L
        private var gameAnimateLastShowTm: Long = 0L
    }

    private var binding: ActivityPlayNewBinding? = null
	private var girl: Girl? = null
    private var currentBean: VideoCallBean? = null
    private var videoCallType: String? = null
    private var isShowChildReportHint: Boolean = false
    private var isShowedFreeMatchRankingPop: Boolean = false

    private var gameAnimatorRunnable: Runnable? = null

    private var cardId: Int? = null
    private var discountCardWaitingBinding: DiscountCardWaitingBinding? = null

    private fun showDiscountCardWaiting() {
        cardId?.let {
            // Nothing is shown when cardId is null or negative.
            if (it >= 0) {
                // A ViewStub loses its parent once inflated. Together with the null binding check,
                // this keeps the stub from being inflated twice.
                if (discountCardWaitingBinding == null && binding?.vsDiscountWaiting?.parent != null) {
                    binding?.vsDiscountWaiting?.inflate()?.let { view ->
                        discountCardWaitingBinding = DiscountCardWaitingBinding.bind(view)
                    }
                }
                when (videoCallType) {
                    "freeVideo", "freeZego" -> {
                        discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.VISIBLE
                        discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_free)
                        discountCardWaitingBinding?.tvDiscountWaiting?.visibility = View.GONE
                        discountCardWaitingBinding?.tvDiscountPriceWaiting?.text =
                            resources.getString(R.string.fragment_author_tv17)
                        discountCardWaitingBinding?.tvDiscountPriceWaiting?.textColorResource =
                            R.color.rgbffe26c
                    }

                    "payZego" -> {
                        // Elvis binds tighter than comparison, so this reads (oriCoinsPerMin ?: 0)
                        // <= (coinsPerMin ?: 0) || (discountMins ?: 0) == 0. The panel is hidden
                        // unless the original price is above the current one and discount minutes
                        // are non-zero. A missing original price counts as 0 and so hides it.
                        if (currentBean?.oriCoinsPerMin
                                ?: 0 <= (currentBean?.coinsPerMin ?: 0) || currentBean?.discountMins
                                ?: 0 == 0
                        ) {
                            discountCardWaitingBinding?.clDiscountRootWaiting?.visibility =
                                View.GONE
                        } else {
                            discountCardWaitingBinding?.clDiscountRootWaiting?.visibility =
                                View.VISIBLE
                            discountCardWaitingBinding?.ivDiscountVideoCallIconWaiting?.setImageResource(R.drawable.waiting_discount)
                            currentBean?.let {
                                // The percentage label appears only for 1 to 99. Any other value
                                // hides it.
                                if (it.priceDiscount in 1..99) {
                                    discountCardWaitingBinding?.tvDiscountWaiting?.visibility =
                                        View.VISIBLE
                                    discountCardWaitingBinding?.tvDiscountWaiting?.text =
                                        resources.getString(
                                            R.string.fragment_author_tv18,
                                            it.priceDiscount.toString()
                                        )
                                } else {
                                    discountCardWaitingBinding?.tvDiscountWaiting?.visibility =
                                        View.GONE
                                }
                            }
                            discountCardWaitingBinding?.tvDiscountPriceWaiting?.text =
                                resources.getString(
                                    R.string.fragment_author_tv16,
                                    coinsPerMin.toString()
                                )
                            discountCardWaitingBinding?.tvDiscountPriceWaiting?.textColorResource =
                                R.color.rgb08fdff
                        }
                    }

                    else -> {
                        discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.GONE
                    }
                }
                // Runs for every call type, including the hidden ones. Falls back to coinsPerMin
                // when the bean has no original price.
                discountCardWaitingBinding?.tvDiscountOriPriceWaiting?.text =
                    resources.getString(
                        R.string.fragment_author_tv16,
                        (currentBean?.oriCoinsPerMin ?: coinsPerMin).toString()
                    )
            }
        }
    }

	private var freeFinishTipPopup: PopupBuilder? = null
	private fun showFreeFinishTipPop(){
		// The popup is built once and reused. Its title, tip text and buttons are set only on the
		// first build, so a later change to callEndTips is not shown.
		if (freeFinishTipPopup ==  null) {
			freeFinishTipPopup = PopupBuilder.create()
				.setContentView(
					this,
					layout.free_finish_play_pop,
					CommonConfig.AccountManager.instance.screenWidth - AutoSizeUtils.dp2px(
						AppManager.appContext,
						30f
					),
					ViewGroup.LayoutParams.WRAP_CONTENT
				)
				.setTouchable(false)
				.setOnDismissListener {
				}
				.build()
			val tv = freeFinishTipPopup?.findViewById<AppCompatTextView>(id.tip)
			val ok = freeFinishTipPopup?.findViewById<Button>(id.ok)
			val cancel = freeFinishTipPopup?.findViewById<Button>(id.cancel)
			val close = freeFinishTipPopup?.findViewById<ImageView>(id.close)
			val title = freeFinishTipPopup?.findViewById<AppCompatTextView>(id.title)
			title?.let {
                it.visibility = View.VISIBLE
				it.text = AppManager.appContext.getString(R.string.free_finish_play_pop_tv1)
			}
			// Plain let, not ?.let, so this runs even when there is no bean or no tips, and the
			// default tip text is used.
			currentBean?.callEndTips.let {
				tv?.text = it ?: AppManager.appContext.getString(R.string.free_finish_play_pop_tv2)
			}
			cancel?.let {
			    it.visibility = View.VISIBLE
				it.setDebouncedClick{
					freeFinishTipPopup?.dismiss()
					showBuyVipAndCoins(1, 0, "free_videoCall_window")
				}
			}
			ok?.let {
				it.text = AppManager.appContext.getString(R.string.free_finish_play_pop_tv3)
				it.setBackgroundResource(R.drawable.gradient_grey)
				it.setDebouncedClick{
					freeFinishTipPopup?.dismiss()
				}
			}
			close?.let {
                it.visibility = View.GONE
				it.setDebouncedClick{
					freeFinishTipPopup?.dismiss()
				}
			}
		}
		// Showing a popup on a finishing or destroyed activity has no window to attach to, so it
		// is skipped.
		if (!isFinishing && !isDestroyed){
			ThreadUtil.runOnMainThread {
				freeFinishTipPopup?.showAtLocation(binding?.icon!!, Gravity.CENTER, 0, 0)
			}
		}
	}

    private fun showFreeMatchRankingPop(isHangOut: Boolean) {
        try {
            if (isShowedFreeMatchRankingPop) {
                if (isHangOut) {
                    finish()
                }
                return
            }
            // Returns without finishing, even when isHangOut is true.
            if (isShowChildReportHint) {
                return
            }
            // A missing bean or flag counts as false.
            val canShowReportHint = this.currentBean?.showRateWindow == true
            if (canShowReportHint) {
                ApiProvider.fetchMatchRatingList { nameList ->
                    val avatarUrl = this.girl?.avatarList?.getOrNull(0)?.url.orEmpty()
                    val authorId = this.girl?.authorId.orEmpty()
                    val locale = this.girl?.locale.orEmpty()
                    val roomCallId = this.currentBean?.roomInfo?.callId.orEmpty()
                    val forceShow = this.currentBean?.forceShowRateWindow ?: false

                    PopuWindowsHint.showFreeMatchRatingPop(
                        this,
                        avatarUrl,
                        authorId,
                        this.videoCallType,
                        locale,
                        logFunctionValue,
                        roomCallId,
                        forceShow,
                        nameList
                    ) { cancel ->
                        if (isHangOut) {
                            // Finishes after the popup reports back, whatever the cancel value.
                            finish()
                        }
                    }
                }
            } else if (isHangOut) {
                finish()
            }
            // Set before the rating list callback arrives, so a second call while the fetch is
            // pending neither fetches again nor shows a second popup. If an exception is thrown
            // before this line, the flag stays false.
            isShowedFreeMatchRankingPop = true
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
    }

    private fun showGameAnimate() {
        val now = System.currentTimeMillis()
        val diffTime = now - gameAnimateLastShowTm
        // If more than 5000 ms have passed since the last show, the wait is 5000 ms. Otherwise it
        // is the elapsed time itself, e.g. last shown 2000 ms ago gives a 2000 ms delay. With the
        // initial 0 timestamp the difference is huge, so the first wait is 5000 ms.
        val delay = if (diffTime > gameAnimateShowMinInterval) {
            5000L
        } else {
            diffTime
        }
        ThreadUtil.runOnMainThreadDelayed(gameAnimatorRunnable, delay)
    }



    private fun showGameReuslt(choice: GameOptionEntity, gameState: String) {
        // Any state other than "accept" is treated as skipped and shows the skip toast.
        if (gameState == "accept") {
            if (choice.num > 0) {
                // num > 0：正常显示游戏结果
                binding?.clGameResult?.visibility = View.VISIBLE

                val gift = GiftImageLoader.findGiftById(choice.giftId)
                // If the gift id is unknown, the description and image keep their previous
                // content, while the icon is still made visible.
                gift?.let {
                    binding?.tvGameResultDesc?.text = resources.getString(
                        R.string.game_sent_gift, gift.name, choice.title
                    )
                    GiftImageLoader.loadGiftImage(gift, binding?.ivGameResultGiftIcon!!)
                }
                binding?.ivGameResultGiftIcon?.visibility = View.VISIBLE
            } else {
                // num <= 0：隐藏游戏结果和图像
                binding?.clGameResult?.visibility = View.GONE
                binding?.ivGameResultGiftIcon?.visibility = View.GONE
            }
        } else {
            // 游戏不接受的情况
            binding?.clGameResult?.visibility = View.GONE
            binding?.ivGameResultGiftIcon?.visibility = View.GONE
            ToastUtils.showToastRes(R.string.game_skip_gift)
        }
    }

}
