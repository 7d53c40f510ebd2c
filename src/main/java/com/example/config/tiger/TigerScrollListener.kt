/*
 * Reacts to the reels' scroll state for the single spin result held in tigerRes. While the list
 * moves, it plays the spin sound and locks the start button. Once it settles to idle, it pauses
 * that sound, draws or clears the winning lines, and picks at most one win animation with its
 * sound. It then copies the coin balances from the result into CommonConfig and the fragment.
 * Finally it chooses the next step: counting up winnings, continuing auto or free spins after a
 * one-second delay, or re-enabling controls. Almost all the state it reads and writes lives on the
 * fragment.
 */
package com.example.config.tiger

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.model.tiger.TigerRes
import com.hwangjr.rxbus.RxBus
import app.constants.AnimTypeKeys
import app.constants.SoundEffects
import java.io.File

class TigerScrollListener(
    private val fragment: TigerFragment,
    private val tigerRes: TigerRes
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // The idle branch pauses the same sound key that the non-idle branch plays.
                fragment.soundPauseOne(SoundEffects.pauseSound)
                fragment.playAdds = 0
                val lineNum: MutableList<Int> = ArrayList()
                if (tigerRes.data!!.luckyLines != null && tigerRes.data!!.luckyLines.size > 0) {
                    for (i in 0 until tigerRes.data!!.luckyLines.size) {
                        lineNum.add(tigerRes.data!!.luckyLines[i].lineNum + 1)
                    }
                    if (lineNum.size > 0) {
                        if (fragment.binding != null) {
                            fragment.binding!!.tigerLineView.setNewLines(
                                lineNum
                            )
                        }
                    }
                } else {
                    // With no winning lines, any lines still drawn are removed.
                    if (fragment.binding != null) {
                        fragment.binding!!.tigerLineView.clearLines()
                    }
                }
                // The button is unlocked first; each animation branch below may lock it again when
                // status is not 1.
                fragment.isStart = false
                fragment.binding?.startBtn?.isEnabled = true
                fragment.binding?.startBtn?.isClickable = true
                if (tigerRes.data!!.totalAwards > 0) {
                    // Ordinary win: only when the result is neither a big award nor a big win and
                    // has no free-spin indexes. Combined with the big-win, big-award and free-spin
                    // checks below, at most one of the four animations is chosen per result.
                    if (tigerRes.data?.bigAwards == false && tigerRes.data?.bigWin == false && (tigerRes.data?.freeSpinIndexes?.size ?: 0) <= 0) {
                        fragment.binding?.winCoinNum?.text =
                            tigerRes.data!!.totalAwards.toString()
                        // Outside status 1, the mode whose autoTimes is counted down below, the
                        // button stays locked while the win animation plays.
                        if (fragment.status != 1) {
                            fragment.binding?.startBtn?.isEnabled = false
                            fragment.binding?.startBtn?.isClickable = false
                        }
                        val animView = fragment.binding?.avWin
                        // Nothing starts if avWin is already running, so a playing animation is
                        // never restarted; totalBigAwards passes the win amount to the fragment.
                        if (fragment.binding != null && animView != null && !animView.isRunning()) {
                            fragment.totalBigAwards = tigerRes.data!!.totalAwards
                            fragment.currentMp4Type =
                                AnimTypeKeys.normalWinAnim
                            fragment.showAnim(
                                AnimTypeKeys.normalWinAnim
                            )
                            fragment.playSound(SoundEffects.normalWinSound)
                        }
                    }
                }
                val commonConfig = CommonConfig.getInstance()
                // CommonConfig is written and UPDATE_TASK posted on RxBus only when the balance
                // changed, with the value sent as text; for example, coins 1200 becomes "1200".
                if (commonConfig.coins != tigerRes.data!!.coins) {
                    commonConfig.coins=(tigerRes.data!!.coins)
                    RxBus.get().post(
                        "UPDATE_TASK",
                        commonConfig.coins.toString() + ""
                    )
                }
                // The fragment total mirrors CommonConfig even when nothing was posted.
                fragment.totalCoins=(commonConfig.coins)
                fragment.binding?.userCoinNumTotal?.text = (fragment.totalCoins.toString() + "")
                // Trial coins are refreshed and redrawn only on change, with a null gameCoins
                // taken as 0.
                if (fragment.trialCoins != tigerRes.data!!.gameCoins) {
                    fragment.trialCoins=(tigerRes.data?.gameCoins ?: 0)
                    fragment.updateGameTrialCoins()
                }
                fragment.binding?.tvLapCoinTotal?.text = ((commonConfig.lapCoins?:0).toString() + "")
                // Big win requires no big award and no free-spin indexes, which keeps it exclusive
                // with the ordinary, big-award and free-spin branches.
                if (tigerRes.data?.bigWin == true && tigerRes.data?.bigAwards == false && (tigerRes.data?.freeSpinIndexes?.size ?: 0) <= 0) {
                    if (fragment.status != 1) {
                        fragment.binding?.startBtn?.isEnabled = false
                        fragment.binding?.startBtn?.isClickable = false
                    }

                    val animView = fragment.binding?.avWin
                    if (fragment.binding != null && animView != null && !animView.isRunning()) {
                        fragment.totalBigAwards = tigerRes.data!!.totalAwards
                        fragment.currentMp4Type =
                            AnimTypeKeys.bigWinAnim
                        fragment.showAnim(
                            AnimTypeKeys.bigWinAnim
                        )

                        if (fragment.currentMp4Type == AnimTypeKeys.normalWinAnim) {
                            fragment.playSound(SoundEffects.normalWinSound)
                        } else {
                            fragment.playSound(SoundEffects.bigWinSound)
                        }
                    }
                }

                // A big award outranks the others, because the ordinary, big-win and free-spin
                // checks all require bigAwards to be false.
                if (tigerRes.data?.bigAwards == true) {
                    if (fragment.status != 1) {
                        fragment.binding?.startBtn?.isEnabled = false
                        fragment.binding?.startBtn?.isClickable = false
                    }
                    val animView = fragment.binding?.avWin
                    if (fragment.binding != null && animView != null && !animView.isRunning()) {
                        fragment.totalBigAwards = tigerRes.data!!.totalAwards
                        fragment.currentMp4Type =
                            AnimTypeKeys.bigAwardAnim
                        fragment.showAnim(
                            AnimTypeKeys.bigAwardAnim
                        )
                        if (fragment.currentMp4Type == AnimTypeKeys.normalWinAnim) {
                            fragment.playSound(SoundEffects.normalWinSound)
                        } else {
                            fragment.playSound(SoundEffects.bigAwardSound)
                        }
                    }
                }
                if (tigerRes.data!!.freeTimes > 0 && (tigerRes.data?.freeSpinIndexes?.size
                        ?: 0) > 0 && tigerRes.data?.bigAwards == false
                ) { //免费旋转
                    // The free-spin animation plays only if its file already exists at the path
                    // GiftImageLoader gives. Otherwise nothing is shown, but the next-run logic
                    // below still proceeds.
                    val file =
                        File(GiftImageLoader.getGiftFilePath(AnimTypeKeys.freeSpinAnim))
                    if (file.exists()) {
                        if (fragment.status != 1) {
                            fragment.binding?.startBtn?.isEnabled = false
                            fragment.binding?.startBtn?.isClickable = false
                        }
                        val animView = fragment.binding?.avWin
                        if (fragment.binding != null && animView != null && !animView.isRunning()) {
                            fragment.currentMp4Type =
                                AnimTypeKeys.freeSpinAnim
                            fragment.showAnim(AnimTypeKeys.freeSpinAnim)
                            fragment.playSound(SoundEffects.freeSpinSound)
                        }
                    }
                }
                // Winning lines with zero free times go to numberAnimation, and in that case the
                // auto countdown and scheduling in the next branch are skipped.
                if (lineNum.size > 0 && tigerRes.data!!.freeTimes == 0) { //中奖滚动后更新筹码
                    fragment.numberAnimation(tigerRes)
                } else if (fragment.status == 1) {
                    fragment.autoTimes = fragment.autoTimes - 1
                    // Example: in status 1 with autoTimes 1, the count drops to 0. With freeTimes
                    // 0, auto mode ends, status becomes 2 and the button returns to the spin look.
                    // With freeTimes 2, another spin is scheduled instead.
                    if (fragment.autoTimes <= 0 && tigerRes.data!!.freeTimes <= 0) {
                        fragment.status = 2
                        fragment.enable()
                        fragment.binding?.startBtn?.setBackgroundResource(R.drawable.tiger_spin_bg)
                        fragment.binding?.startBtn?.setText(fragment.getString(R.string.spin))
                    } else {
                        val animView = fragment.binding?.avWin
                        // While the animation view is visible, no spin is scheduled here;
                        // isNextRun marks one as pending instead.
                        if (fragment.binding != null && animView != null && animView.visibility == View.VISIBLE) {
                            fragment.isNextRun = true
                        } else {
                            if (fragment.activity != null && !fragment.activity!!.isDestroyed) {
                                // The runnable is stored on the fragment and clears itself after
                                // running. If isStop is set when it fires, toRun is skipped and
                                // the reference remains.
                                fragment.runRunnable = Runnable {
                                    if (!fragment.isStop) {
                                        fragment.toRun()
                                        fragment.runRunnable = null
                                    }
                                }
                                ThreadUtil.runOnMainThreadDelayed(
                                    fragment.runRunnable,
                                    1000L
                                )
                            }
                        }
                    }
                }
                // This is also reached right after auto mode ends above, since status was just set
                // to 2; with freeTimes 0 that path calls enable a second time.
                if (fragment.status == 2) {
                    //当期活动的freeTimes>0
                    if (tigerRes.data!!.freeTimes > 0 && fragment.activity != null && !fragment.activity!!.isDestroyed) {
                        // This is true only when the binding exists and avWin is visible.
                        val isMp4Animation: Boolean = if (fragment.binding != null) {
                            val animView = fragment.binding!!.avWin
                            (animView != null && animView.visibility == View.VISIBLE)
                        } else {
                            false
                        }
                        if (isMp4Animation) {
                            fragment.isNextRun = true
                        } else {
                            // The same one-second delayed toRun as in status 1, so remaining free
                            // times keep spinning outside auto mode.
                            fragment.runRunnable = Runnable {
                                if (!fragment.isStop) {
                                    fragment.toRun()
                                    fragment.runRunnable = null //执行后置空
                                }
                            }
                            ThreadUtil.runOnMainThreadDelayed(
                                fragment.runRunnable,
                                1000L
                            )
                        }
                    } else {
                        // With no free times left, or no live activity, controls are re-enabled
                        // instead of scheduling a spin.
                        fragment.enable()
                    }
                }
            }

            else -> {
                // Any non-idle state, dragging or settling, starts the spin sound, marks the spin
                // as started and locks the button until the list goes idle.
                fragment.playSound(SoundEffects.pauseSound)
                fragment.isStart = true
                fragment.binding?.startBtn?.isEnabled = false
                fragment.binding?.startBtn?.isClickable = false
            }
        }
    }

}
