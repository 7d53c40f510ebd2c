/*
 * A bottom-anchored Compose dialog that lets the user send a coin lucky box. SendTreasureBox
 * receives the available balance and three callbacks: send, recharge and help. The send callback
 * checks the count against the combined balance and the 20 to 1000 range, then calls sendBox.
 * sendBox calls the API on the io scheduler and, on a zero code, updates local coin state, posts
 * RxBus events, logs and dismisses. buyCoins waits for the keyboard to close before opening the
 * recharge dialog, and availableNum is refreshed from the "UPDATE_TASK" bus event.
 */
package com.example.config.dialog.treasurebox

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.analytics.UserSession
import network.ApiLocator
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.ThreadUtil
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.KeyboardHelper
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.dialog.BaseDialogFragmentCompose
import com.example.config.log.umeng.log.SensorLogReporter
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 发送宝箱弹窗
 */
class SendTreasureBoxDialog : BaseDialogFragmentCompose() {
    /**
     * Compose state read by SendTreasureBox; it starts at the balance when the dialog is
     * constructed and changes only in updateCoins.
     */
    var availableNum by mutableStateOf(CommonConfig.AccountManager.getInstance().getCoins())
    var library: String? = null
    // 打开财富宝箱发送弹窗时 充值接口需要用当时所在页面 后续埋点一致
    var rechargeTriggerPage = ""
    companion object {
        const val PARAM_LIBRARY = "library"

        /**
         * The library value travels through the arguments Bundle and is read back in
         * getIntentData.
         */
        fun create(library: String): SendTreasureBoxDialog =
            SendTreasureBoxDialog().apply {
                arguments = Bundle()
                    .apply {
                        putString(PARAM_LIBRARY, library)
                    }
            }

        /**
         * Lets Java callers use a static method instead of the companion.
         */
        @JvmStatic
        fun newInstance(library: String) = create(library)
    }

    fun buyCoins() {
        // Without a dialog window there is nothing to wait on, so no recharge dialog opens.
        val window = dialog?.window?.let { window ->
            KeyboardHelper.hideSoftInput(window)
            window
        } ?: return
        val rootView = window.decorView ?: return
        // The listener fires on each inset change; requestApplyInsets below forces one dispatch,
        // so the check also runs when the keyboard is already hidden.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val isVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            if (!isVisible) {
                // Waits 150 ms more after the keyboard is reported hidden before showing the
                // recharge dialog.
                ThreadUtil.runOnMainThreadDelayed({
                    this.activity?.let { activity ->
                        SensorLogReporter.setSecondPageName(rechargeTriggerPage)
                        SensorLogReporter.setFirstPageName(UserSession.currentPage())
                        ViewUtils.showRechargeDialog(
                            1, 0, "", "",
                            "", "", "0",
                            "", "", "", 0,
                            false, activity = activity,
                            rootView = this@SendTreasureBoxDialog.view
                        )
                    }
                }, 150L)
                // Removed after the first pass with the keyboard hidden, so later inset changes do
                // not open the recharge dialog again.
                ViewCompat.setOnApplyWindowInsetsListener(view, null)
            }
            insets
        }
        ViewCompat.requestApplyInsets(rootView)
    }

    /**
     * Must stay true for updateCoins to receive "UPDATE_TASK" events.
     */
    override fun setEnableBus(): Boolean {
        return true
    }

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun getDialogWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT

    override fun getDialogAlpha(): Float = 0.4f

    override fun getIntentData(arguments: Bundle?) {
        arguments?.let {
            // With arguments present but no key, library becomes ""; with no arguments it stays
            // null.
            library = it.getString(PARAM_LIBRARY) ?: ""
        }
        rechargeTriggerPage = SensorLogReporter.getFirstPageName()
    }

    fun sendBox(coins: Int, amount: Int, leftCoins: Int) {
        ApiLocator.getApi().sendLuckyBox(coins, amount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.code == 0) {
                        // Example: with 0 lucky coins the type is "recharge_coins"; with 30 lucky
                        // coins and a 50-coin box it is "both"; with 60 lucky coins it is
                        // "lucky_coins".
                        val orderType = CommonConfig.AccountManager.getInstance().let { manager ->
                            if ((manager.getLuckyCoins() ?: 0) <= 0) {
                                "recharge_coins"
                            } else {
                                if (coins > (manager.getLuckyCoins() ?: 0)) {
                                    "both"
                                } else {
                                    "lucky_coins"
                                }
                            }
                        }
                        // The lucky coins pay first; the rest of the box is paid from the balance, as the backend did.
                        CommonConfig.AccountManager.getInstance().deductCoins(maxOf(0, coins - (CommonConfig.AccountManager.getInstance().getLuckyCoins() ?: 0)))
                        // Must run after the deduction, which reads the lucky balance from before
                        // the send. Example: 50 coins with 30 lucky deducts 20 from the balance,
                        // then sets the lucky coins to 0.
                        CommonConfig.AccountManager.getInstance().setLuckyCoins(leftCoins)
                        // Tells subscribers that the lucky coin count changed.
                        RxBus.get().post("UPDATE_LUCKY_COINS", "")
                        // The room the box was sent in announces it (LiveRoomActivity): the box as the server made it.
                        CommonConfig.getInstance().getGson()?.let { gson -> RxBus.get().post(app.constants.LiveMessageKeys.sendLuckyBox, gson.fromJson(gson.toJsonTree(it.data), com.example.config.model.liveroom.LuckyBox::class.java)) }
                        SensorLogReporter.logTreasureChestSend(leftCoins, coins, library ?: "", amount, orderType)
                        // Allows dismissal even after the state has been saved.
                        dismissAllowingStateLoss()
                    } else {
                        // On a nonzero code the dialog stays open and only the server message, if
                        // any, is shown.
                        it.msg?.let {
                            ToastUtils.showToast(it)
                        }
                    }
                },
                {

                }
            )
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            // Callbacks in order: send with count and report number, recharge, and help.
            SendTreasureBox(availableNum, { count, reportNum ->
                val userCoins = CommonConfig.AccountManager.getInstance().getLuckyCoins() ?: 0
                // Lucky coins count toward the limit together with the regular balance.
                val allCoins =
                    CommonConfig.AccountManager.getInstance().getCoins() + userCoins
                // Example: a count of 100 with 40 coins and 30 lucky coins exceeds 70, so the
                // toast shows and recharge opens.
                if (count > allCoins) {
                    // 数量超过总额
                    ToastUtils.showToast(getString(R.string.send_treasure_box_not_enough))
                    buyCoins()
                } else {
                    if (count < 20 || count > 1000) {
                        // 自定义数量需在20~1000之间
                        ToastUtils.showToast(getString(R.string.lucky_box_coins_rule))
                    } else {
                        // Lucky coins left after this box, clamped at 0 when the balance pays part
                        // of it.
                        val leftCoins = (CommonConfig.AccountManager.getInstance().getLuckyCoins() ?: 0) - count
                        sendBox(count, reportNum, if (leftCoins < 0) 0 else leftCoins)
                    }
                }
            }, {
                buyCoins()
            }, {
                activity?.let { acty ->
                    PopuWindowsHint.showConfirmPopup(
                        acty,
                        getString(R.string.how_it_use),
                        getString(R.string.send_treasure_box_info),
                        getString(R.string.ok),
                        { },
                        cancelable = true
                    ).apply {
                        // Shows the popup only while the activity is alive and this fragment is
                        // attached.
                        if (!acty.isFinishing && !acty.isDestroyed && this@SendTreasureBoxDialog.isAdded) {
                            this@SendTreasureBoxDialog.view?.let { view ->
                                show(
                                    view,
                                    this@SendTreasureBoxDialog.activity,
                                    "SendTreasureBoxDialog questionClick"
                                )
                            }
                        }
                    }
                }
            })
        }
        return composeView
    }

    /**
     * 更新可用金币数量
     */
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoins(json: String) {
        CommonConfig.AccountManager.getInstance().let {
            // The json payload is ignored; the state is written only when the balance actually
            // differs.
            if (availableNum != it.getCoins()) {
                availableNum = it.getCoins()
            }
        }
    }
}
