/*
 * Shows a lottery wheel as a fragment inside a ConstraintLayout that show() adds beside a given
 * view, and close() removes it again. When the view is created it fetches the wheel model, fills
 * the prize wheel and a flipping notice ticker, then puts the draw button into one of four states:
 * countdown, free, priced in coins, or unavailable. Tapping the draw button checks the coin
 * balance and calls startGame, which places an order, refreshes the price and countdown, and spins
 * the wheel toward the returned prize. The wheel's result listener shows a winning popup one
 * second later. The flags isStart, isOrder and isClickStart gate the draw button, repeated orders
 * and closing while a spin runs.
 */
package com.example.config.lottery

import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import app.analytics.LogKeys
import app.network.ApiProvider
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.ThreadUtil
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.DialogLotteryGameBinding
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.LotteryItemList
import com.example.config.model.WheelLotteryModel
import com.example.config.singleClick
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class LotteryGameFragment : BaseJavisFragment() {

    /**
     * Created by show() with id lottery_game_fragment_parent. While it is non-null, onBackPressed
     * closes the fragment.
     */
    var container: ConstraintLayout? = null
    /**
     * True while a luckyWheelOrder request is in flight. It is reset on both success and error, so
     * startGame ignores taps only until the reply arrives.
     */
    var isOrder = false
    var countDown: CountDownTimer? = null
    /**
     * Set when a prize spin starts and cleared just before the winning popup shows. While it is
     * true, close() returns without doing anything.
     */
    var isClickStart = false
    var wheelLotteryModel: WheelLotteryModel? = null
    /**
     * False while a countdown runs. The draw button's click handler returns early until the timer
     * finishes.
     */
    var isStart = true

    private var _binding: DialogLotteryGameBinding? = null
    /**
     * The binding is nullable, so every view access below uses safe calls and does nothing when no
     * view is inflated.
     */
    private val binding get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = DialogLotteryGameBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // A tap on the whole background goes through onBackPressed, so it closes only when show()
        // created the container.
        binding?.lotteryAllCl?.singleClick {
            onBackPressed()
        }

        ApiProvider.getApi()
            .luckyWheel
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { model ->
                    wheelLotteryModel = model
                    // Inserts an empty item at index 4 before handing the list to the wheel. The
                    // list must already hold at least four entries, or add throws
                    // IndexOutOfBoundsException.
                    model.itemList?.add(4, LotteryItemList())
                    binding?.lotteryView?.setPrizeEntities(model.itemList)
                    binding?.lotteryView?.drawFrame()
                    // Stops and empties the flipper first, so the notices from this response
                    // replace any earlier ones instead of being appended.
                    binding?.mViewFlipper?.stopFlipping()
                    binding?.mViewFlipper?.removeAllViews()
                    model.noticeList?.forEach { notise ->
                        context?.let {
                            val textView = TextView(it)
                            textView.setPadding(
                                DensityUtils.dp2px(15f),
                                DensityUtils.dp2px(5f),
                                DensityUtils.dp2px(15f),
                                DensityUtils.dp2px(5f)
                            )
                            textView.text = notise.desc
                            // Resources.getFont needs API 26. Older devices use a plain sans-serif
                            // typeface.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                textView.typeface = resources.getFont(R.font.metropolis_medium)
                            } else {
                                textView.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                            }
                            binding?.mViewFlipper?.addView(textView)
                        }
                    }
                    binding?.mViewFlipper?.startFlipping()

                    isStart = true

                    // A non-zero countDown is an absolute end time in epoch milliseconds and takes
                    // precedence over price. For example, countDown = now + 90000 starts a
                    // 90-second timer. Otherwise a price of 0 shows "free", a positive price shows
                    // the coin cost, and a null or negative price hides all three and shows the
                    // not-started image.
                    if (model.countDown != null && model.countDown != 0L) {
                        countDownStart(model.countDown!! - System.currentTimeMillis())
                    } else if (0 == model.price) {
                        binding?.countdown?.visibility = View.GONE
                        binding?.freeTv?.visibility = View.VISIBLE
                        binding?.coinsLl?.visibility = View.GONE
                        binding?.drawIv?.setImageResource(R.drawable.lottery_game_draw_start)
                    } else if (0 < (model.price ?: 0)) {
                        binding?.countdown?.visibility = View.GONE
                        binding?.freeTv?.visibility = View.GONE
                        binding?.coinsLl?.visibility = View.VISIBLE
                        binding?.coinsTv?.text = model.price.toString()
                        binding?.drawIv?.setImageResource(R.drawable.lottery_game_draw_start)
                    } else {
                        binding?.countdown?.visibility = View.GONE
                        binding?.freeTv?.visibility = View.GONE
                        binding?.coinsLl?.visibility = View.GONE
                        binding?.drawIv?.setImageResource(R.drawable.lottery_game_draw_not_start)
                    }
                },
                {
                },
                {
                },
                {
                    // Registers the subscription with the base class's compositeDisposable.
                    compositeDisposable?.add(it)
                }
            )

        binding?.drawIv?.singleClick {
            // Taps are ignored during a countdown.
            if (!isStart) return@singleClick
            wheelLotteryModel?.let { model ->
                val coins = CommonConfig.AccountManager.getInstance().getCoins()
                // A null price counts as 0, so any balance is enough. A short balance opens the
                // buy-coins dialog instead of ordering.
                if (coins >= (model.price ?: 0)) {
                    startGame()
                } else {
                    buyCoins("", "lotter_game")
                }
            }
        }

        // The popup is delayed 1000 ms after the wheel reports the winning data. isClickStart is
        // cleared only when an activity is still attached.
        binding?.lotteryView?.setOnTransferWinningListener { data ->
            ThreadUtil.runOnMainThreadDelayed({
                //显示中奖弹窗
                activity?.let {
                    isClickStart = false
                    PopuWindowsHint.showWinningNotificationPop(it, data!!)
                }
            }, 1000)
        }
    }

    private fun startGame() {
        // Guards against a second order while one is pending.
        if (isOrder) return
        isOrder = true

        ApiProvider.getApi()
            .luckyWheelOrder
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { t ->
                    isOrder = false

                    // Code 0 means success. Any other code shows the server message as a toast, if
                    // there is one.
                    if (0 == t.code) {
                        val data = t.data
                        data?.let {
                            // Writes the new price and countdown back into the cached model, so
                            // the timer's onFinish later shows the updated price.
                            wheelLotteryModel?.price = it.price
                            wheelLotteryModel?.countDown = it.countDown

                            // Refreshes the price views here only when there is no positive
                            // countdown. A positive countdown is handled below by countDownStart,
                            // which sets the views itself.
                            if (0L >= (it.countDown ?: 0L)) {
                                if (0 == it.price) {
                                    binding?.countdown?.visibility = View.GONE
                                    binding?.freeTv?.visibility = View.VISIBLE
                                    binding?.coinsLl?.visibility = View.GONE
                                } else if (0 < (it.price ?: 0)) {
                                    binding?.countdown?.visibility = View.GONE
                                    binding?.freeTv?.visibility = View.GONE
                                    binding?.coinsLl?.visibility = View.VISIBLE
                                    binding?.coinsTv?.text = it.price.toString()
                                } else {
                                    binding?.countdown?.visibility = View.GONE
                                    binding?.freeTv?.visibility = View.GONE
                                    binding?.coinsLl?.visibility = View.GONE
                                }
                            }

                            // The value is again an absolute end time, converted to remaining
                            // milliseconds.
                            it.countDown?.let {
                                if (0 < it) {
                                    countDownStart(it - System.currentTimeMillis())
                                }
                            }

                            // A present luckyWheelBean means a prize was drawn. The wheel is given
                            // the target id before startDrawing, then a lottery event carrying
                            // that id is reported.
                            data.luckyWheelBean?.let {
                                isClickStart = true
                                binding?.lotteryView?.setLottery(it.id!!.toLong())
                                binding?.lotteryView?.startDrawing()

                                val json = JSONObject()
                                try {
                                    json.put(LogKeys.idKey(), it.id)
                                    UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.lottery, json)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } else {
                        t.msg?.let {
                            ToastUtils.showToast(it)
                        }
                    }
                },
                {
                    // Clears the guard so the user can try again after a failed request.
                    isOrder = false
                },
                {

                },
                {
                    compositeDisposable?.add(it)
                }
            )
    }

    /**
     * Takes the remaining time in milliseconds, disables drawing and shows the countdown view. Any
     * earlier timer is cancelled first, so only one timer ticks at a time.
     */
    private fun countDownStart(time: Long) {
        isStart = false

        binding?.countdown?.visibility = View.VISIBLE
        binding?.freeTv?.visibility = View.GONE
        binding?.coinsLl?.visibility = View.GONE
        binding?.drawIv?.setImageResource(R.drawable.lottery_game_draw_not_start)

        stopCountDown()

        // Ticks once per second. Each tick writes the remaining time, formatted by
        // TimeUtils.formatClockUtc, into the countdown view.
        countDown = object : CountDownTimer(time, 1000) {
            override fun onFinish() {
                // Re-enables drawing and chooses the free, coins or hidden state from the cached
                // model's price, using the same rules as the initial load.
                isStart = true
                wheelLotteryModel?.let { model ->
                    if (0 == model.price) {
                        binding?.countdown?.visibility = View.GONE
                        binding?.freeTv?.visibility = View.VISIBLE
                        binding?.coinsLl?.visibility = View.GONE
                    } else if (0 < (model.price ?: 0)) {
                        binding?.countdown?.visibility = View.GONE
                        binding?.freeTv?.visibility = View.GONE
                        binding?.coinsLl?.visibility = View.VISIBLE
                        binding?.coinsTv?.text = model.price.toString()
                    } else {
                        binding?.countdown?.visibility = View.GONE
                        binding?.freeTv?.visibility = View.GONE
                        binding?.coinsLl?.visibility = View.GONE
                    }
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                binding?.countdown?.text = TimeUtils.formatClockUtc(millisUntilFinished)
            }

        }

        countDown?.start()
    }

    /**
     * Cancels and drops the current timer. It does nothing when no timer exists.
     */
    fun stopCountDown() {
        countDown?.cancel()
        countDown = null
    }

    /**
     * Opens the buy-coins dialog with fixed arguments plus the button text and reason. It does
     * nothing when the fragment has no activity.
     */
    fun buyCoins(btnStr: String, buyReason: String) {
        activity?.let {
            ViewUtils.showBuyCoinsDialog(1, 0, btnStr, "", "", buyReason, "0", "", "", "", 0, true, activity = it)
        }
    }

    /**
     * Stops the wheel, clears the in-lottery flag and the timer, then removes the fragment
     * synchronously. Only after that is its container detached from its parent and forgotten, so a
     * later show() builds a new one.
     */
    fun close() {
        if (isClickStart) return
        binding?.lotteryView?.stopDrawing()
        CommonConfig.AccountManager.getInstance().setInLottery(false)
        stopCountDown()
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitNowAllowingStateLoss()
        container?.let {
            (it.parent as ViewGroup).removeView(it)
            container = null
        }
    }

    /**
     * Returns true when it closed the lottery, and false when this fragment was never shown
     * through show().
     */
    fun onBackPressed(): Boolean {
        return if (container != null) {
            close()
            true
        } else {
            false
        }
    }

    /**
     * Cancels the timer, so its callbacks stop firing after the fragment is destroyed.
     */
    override fun onDestroy() {
        stopCountDown()
        super.onDestroy()
    }

    /**
     * Marks the account as in the lottery. On the first call it creates the container and adds it
     * to brotherView's parent. It then synchronously places this fragment into the container by
     * its id, and later calls reuse the same container.
     */
    fun show(parentActivity: FragmentActivity, brotherView: View) {
        CommonConfig.AccountManager.getInstance().setInLottery(true)

        if (null == container) {
            container = ConstraintLayout(parentActivity)
            container?.id = R.id.lottery_game_fragment_parent
            (brotherView.parent as? ViewGroup)?.addView(container)
        }

        parentActivity.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.lottery_game_fragment_parent, this)
            ?.commitNowAllowingStateLoss()
    }

    companion object {

        /**
         * Exposed as a static method for Java callers; it delegates to create().
         */
        @JvmStatic
        fun newInstance(): LotteryGameFragment {
            return create()
        }

        fun create(): LotteryGameFragment {
            return LotteryGameFragment()
        }
    }
}
