package com.example.other.play

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppExecutor
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GiftImageLoader
import com.example.config.SystemUtil
import com.example.config.base.BasePayActivity
import com.example.config.clickWithDebounce
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.view.RoundOutlineProvider
import com.example.other.R
import com.example.other.databinding.ActivityPlayNewBinding
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.tbruyelle.rxpermissions2.RxPermissions
import app.game.LotteryController
import insets.DimenHelper
import keyboard.KeyboardHeightListener
import org.json.JSONObject

class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {
    private var udid: String? = null
    private var from: String? = null
    private var connectStartTime = 0L
    private var currentBean: VideoCallBean? = null
    private var hasPermission: Boolean = false
    private var sudGaming: Boolean = false
    private var authorType: String? = null
    private var gameController: LotteryController? = null
    private var girl: Girl? = null
    private var isCoinNotEnough: Boolean = false
    private var freePlayPopup: QMUINormalPopup<*>? = null
    var binding: ActivityPlayNewBinding? = null

    /**
     * Each time the game opens, its root is made visible and the controller draws into the game
     * frame; the trailing lambda hides the result panel when the game closes.
     */
    private fun openGame() {
        binding?.includeGame?.lotteryGameRootCl?.visibility = View.VISIBLE
        gameController?.show(
            binding?.includeGame?.lotteryGameFl!!,
            currentBean?.spinOptionList,
            currentBean?.girlId, currentBean?.roomInfo?.callId,
            { gift, resultType ->
                if (resultType == "accept") {
                    val giftModel = GiftImageLoader.instance.findGiftById(gift.giftId)
                    // A gift with a count of zero or less is a free reward claimed through
                    // receiveGameReward and needs no catalogue entry; a positive count is bought
                    // with coins and is sent only when giftModel was found.
                    if (gift.num <= 0) {
                        showLoading()
                        currentBean?.roomInfo?.let { it1 ->
                            presenter.receiveGameReward(gift.id, it1.callId, { success ->
                                hideLoading()
                                if (success) {
                                    gameController?.dismissResultPopup()
                                }
                            }, gift.giftId.toString(), gift.title ?: "")
                        }
                    } else if (giftModel != null) {
                        try {
                            if (gift.num > 0) {
                                // The cost is count times unit price: 3 gifts at 50 coins cost
                                // 150, so a balance of 120 opens the buy popup and nothing is
                                // sent.
                                val sum = gift.num * giftModel.coins
                                val coins = CommonConfig.getInstance().getCoins()
                                if (coins < sum) {
                                    // 金币不足，充值
                                    showBuyPop("coinsBuyGift", 1, true, false, false)
                                } else {
                                    showLoading()
                                    currentBean?.roomInfo?.let { it1 ->
                                        presenter.sendGameGift(
                                            girl?.authorId!!,
                                            authorType, giftModel, gift.num, gift.id, true,
                                            it1.callId,
                                            { success ->
                                                hideLoading()
                                                if (success) {
                                                    gameController?.dismissResultPopup()
                                                }
                                            },
                                            gift.title
                                        )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Runs for every result type, not only "accept", so the result is always shown
                // after any billing step has been started.
                showGameReuslt(gift, resultType)
            }) {
            binding?.clGameResult?.visibility = View.GONE
        }
    }


    @SuppressLint("SetTextI18n")
    private fun openNotEnoughPop() {
        // The popup is built once and reused on later calls, so its views and listeners are bound
        // only the first time.
        if (freePlayPopup == null) {
            val inflate = LayoutInflater.from(this).inflate(R.layout.free_play_pop, null)
            val textView: AppCompatTextView? = inflate.findViewById<AppCompatTextView>(R.id.title)
            val tipView: TextView? = inflate.findViewById<AppCompatTextView>(R.id.tip)
            val button = (inflate.findViewById<Button>(R.id.ok))
            val imageView = (inflate.findViewById<ImageView>(R.id.close))
            textView?.visibility = View.GONE
            tipView?.text =
                resources.getString(com.example.config.R.string.activity_play_new_tv11)
            button?.clickWithDebounce {
                freePlayPopup?.dismiss()
            }
            imageView?.clickWithDebounce {
                freePlayPopup?.dismiss()
            }
            // -2 is WRAP_CONTENT for both width and height.
            freePlayPopup = QMUIPopups.popup(
                this,
                -2, -2
            ).preferredDirection(2)
                .edgeProtection(DimenHelper.dpToPx(this, 30))
                .view(inflate)
                .dismissIfOutsideTouch(true)
                .dimAmount(0.6f).arrow(false)
                .animStyle(4)
                .onDismiss {
                    // Every dismissal, whether by the button, the close icon or an outside touch,
                    // flags the coin shortage and opens the buy popup.
                    isCoinNotEnough = true
                    showBuyPop("coinsPerVideoCall", 1, true, false)
                }
        }
        // Showing a popup on a finishing or destroyed activity fails because its window token is
        // gone.
        if (!isFinishing && !isDestroyed) {
            freePlayPopup?.show(binding?.icon!!)
        }
    }

    private fun openSudGameLayoutUpdate() {
        sudGaming = true
        binding?.ivMessageControl?.visibility = View.VISIBLE
        controlHideChat()
        binding?.infoLayout?.visibility = View.GONE
        binding?.blurLike?.visibility = View.GONE
        binding?.isFree?.visibility = View.GONE
        binding?.report?.visibility = View.GONE
        val llConnectedCoinsParam = binding?.llConnectedCoins?.layoutParams
        (llConnectedCoinsParam as? ConstraintLayout.LayoutParams)?.topMargin =
            DensityUtils.dpToPx(40f)
        val param = (binding?.liveStreamCamera?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                width = CommonConfig.getInstance().getScreenWidth() / 4
                // Height is 1.45 times the width before the division: on a 1080 px screen that
                // gives 1566 / 4 = 391 px tall by 270 px wide, 135 px from the start edge.
                height = (CommonConfig.getInstance().getScreenWidth() * 1.45).toInt() / 4
                marginStart = CommonConfig.getInstance().getScreenWidth() / 8
            }
        param?.topMargin = DensityUtils.dpToPx(10f)
        param?.topToBottom = R.id.ll_connected_coins
        // -1 is UNSET and 0 is the parent id; the old vertical and end constraints are cleared so
        // the view hangs below the coins row, pinned to the parent start.
        param?.topToTop = -1
        param?.bottomToBottom = -1
        param?.startToStart = 0
        param?.endToEnd = -1

        binding?.liveStreamCamera?.layoutParams = param
        binding?.liveStreamCamera?.outlineProvider = RoundOutlineProvider(30f)
        binding?.liveStreamCamera?.clipToOutline = true
        // The camera layout mirrors that inset at the end and aligns its top with the stream view.
        val cameraParam = (binding?.cameraLayout?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            topMargin = 0
            marginEnd = CommonConfig.getInstance().getScreenWidth() / 8
            topToTop = R.id.live_stream_camera
        }
        binding?.cameraLayout?.layoutParams = cameraParam
    }

    internal fun pauseStream(){
        stopPullStream()
        stopPushStream()
    }

    @SuppressLint("CheckResult")
    private fun permissionCheck() {
        // 检查权限是否已授予
        if (!checkOrRequestPermission()) {
            // The hint appears after a 500 ms delay; returning straight away keeps the call from
            // starting before permission is granted.
            AppExecutor.runOnMainThreadDelayed({
                PopuWindowsHint.createCoupleSpaceLockedPopu(this, {
                    RxPermissions(this)
                        .request(*SystemUtil.videoCallPermissions())
                        .subscribe { b ->
                            val jsonObject = JSONObject()
                            // A failed report must not block the permission outcome below.
                            try {
                                jsonObject.put("task_result", b)
                                UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.REQUEST_PERMISSION,jsonObject
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (!b) {
                                SystemUtil.handlePermissionDenied(this)
                                hasPermission = false
                                finish()
                            } else {
                                hasPermission = true
                                // Calls the author id, or udid when there is no girl or no author
                                // id; the connect time is taken after the call is issued.
                                videoCall(girl?.authorId ?: udid)
                                connectStartTime = System.currentTimeMillis()
                                startCancelCountDown()
                            }
                        }
                },{
                    // Cancelling the hint leaves the screen just as a denial does.
                    hasPermission = false
                    finish()
                })
            }, 500)
            return
        }
        // Permission already held: the same three steps as the granted branch run with no delay.
        hasPermission = true
        videoCall(girl?.authorId ?: udid)
        connectStartTime = System.currentTimeMillis()
        startCancelCountDown()
    }


}
