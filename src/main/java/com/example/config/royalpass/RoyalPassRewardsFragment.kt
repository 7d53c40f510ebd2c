/*
 * Shows a reward pass screen with the user's level, a progress bar, an end-time countdown, a list
 * of reward rows, and buttons to claim rewards or buy a higher pass. The model arrives serialized
 * in the fragment arguments and is read in onCreate. initView then builds the list adapter and
 * renders the model through updateView, which can be called again later with fresh data.
 * updateView keeps the shared state current: the model in data, the countdown in time, the scroll
 * target in defaultPosition and the popup image in tipsBitmap. Every claim is logged and then sent
 * through claimReward, which posts UPDATE_ROYAL_PASS_DATA on RxBus after success or failure.
 */
package com.example.config.royalpass

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentRoyalPassRewardsBinding
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.RoyalPassModel
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import app.network.ApiProvider
import org.json.JSONObject
import constants.PassTypes
import app.constants.PrefKeys
import constants.SourceChannels
import app.analytics.LogKeys
import app.constants.PageNames

class RoyalPassRewardsFragment : BaseJavisFragment() {
    /**
     * The countdown that is currently running. updateView replaces it on each call, and
     * onDestroyView cancels it so no more ticks are written once the view is gone.
     */
    private var time: CountDownTimer? = null
    private var binding: FragmentRoyalPassRewardsBinding? = null
    /**
     * The latest model. onCreate sets it from the arguments and updateView replaces it. The
     * adapter listener reads it at click time, so listener actions follow the newest model.
     */
    private var data: RoyalPassModel? = null
    /**
     * The row to scroll to when the list first appears. updateView sets it to the index of the
     * first claimable row, or to the current level when no row is claimable.
     */
    private var defaultPosition = 0
    private var royalPassAdapter: RoyalPassAdapter? = null
    private var pageUrl = "royalPass_reward"
    /**
     * The upsell popup image, loaded asynchronously in updateView. While it is null, the
     * once-a-day popup is skipped and a claim goes straight to the server.
     */
    private var tipsBitmap: Bitmap? = null

    companion object {
        const val ARG_DATA = "ARG_DATA"

        @JvmStatic
        fun newInstance(model: RoyalPassModel): RoyalPassRewardsFragment {
            return RoyalPassRewardsFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_DATA, model) }
            }
        }
    }

    /**
     * Each unit is taken modulo the next larger one, and days are neither padded nor capped. For
     * example, 90061000 ms gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 90061 % 60 = 1
     * second, so the result is "End in: 1D 01:01:01".
     */
    fun formatMillis(millis: Long): String {
        val days = TimeUnit.MILLISECONDS.toDays(millis)
        val hours = TimeUnit.MILLISECONDS.toHours(millis) % 24
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60
        return String.format("End in: %dD %02d:%02d:%02d", days, hours, minutes, seconds)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast yields null when the argument is missing or has the wrong type, and
        // initView then renders nothing from a model.
        data = arguments?.getSerializable(ARG_DATA) as? RoyalPassModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRoyalPassRewardsBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onStart() {
        super.onStart()
        // Adapter animation runs only while the fragment is started. onStop turns it off again.
        royalPassAdapter?.run { setAnimation(true) }
    }

    override fun onStop() {
        super.onStop()
        royalPassAdapter?.run { setAnimation(false) }

    }

    override fun onDestroyView() {
        // Cancelling here stops onTick from writing the countdown text after the view has been
        // torn down.
        time?.cancel()
        time = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Sends the claim event with the pass type and a level label such as "Lv3". Any exception is
     * printed and dropped, so logging cannot stop the claim that follows it.
     */
    private fun claimLog(level: String, myPassType: String?) {
        val json = JSONObject()
        try {
            json.put(LogKeys.getMyPassTypeKey(), myPassType)
            json.put(LogKeys.getLevelKey(), level)
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.royalpass_reward_claim, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("CheckResult")
    private fun claimReward() {
        // The request runs on the IO scheduler and delivers on the main thread. The Disposable is
        // not kept, so the activity finishing checks are the only thing that stops UI work after
        // the screen closes.
        ApiProvider.getApi().getClaimPassRewardList().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ claimPassRewards ->
                if (activity?.isFinishing == true || activity?.isDestroyed == true) return@subscribe
                // The result popup is shown only while a context is attached, and it is anchored
                // to the claim button.
                context?.let { context ->
                    val popWindow = PopuWindowsHint.showRoyalPassRewardsPop(
                        context, claimPassRewards
                    )
                    binding?.claimTv?.let {
                        popWindow?.show(
                            it, activity, "showClaimRoyalPassRewardsPopup"
                        )
                    }
                    // The response only feeds the popup. Claimed flags on screen change only when
                    // a listener reloads the data and a new model reaches updateView.
                    RxBus.get().post("UPDATE_ROYAL_PASS_DATA", "")
                }
            }, {
                it.printStackTrace()
                if (activity?.isFinishing == true || activity?.isDestroyed == true) return@subscribe
                ToastUtils.showToast("Claim failed, please try again later")
                // A failed claim also asks for a reload so the list matches the server. This post
                // is skipped if the activity is finishing.
                RxBus.get().post("UPDATE_ROYAL_PASS_DATA", "")
            })
    }

    private fun initView() {
        binding?.royalList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The callbacks read the data field, not a captured model, so they act on whatever model
        // updateView stored last.
        val royalPassAdapter = RoyalPassAdapter(object : RoyalPassAdapter.RoyalPassListener {
            override fun onUnlockClick() {
                context?.let { context ->
                    val popWindows = PopuWindowsHint.buildUnlockPassPopup(
                        context
                    ) {
                        // The current first page name moves to the second slot before the purchase
                        // screen opens. Every purchase entry point does this.
                        SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
                        SensorLogReporter.setFirstPageName(PageNames.getPageName())
                        val intent = Intent(this@RoyalPassRewardsFragment.context, BuyRoyalPassActivity::class.java)
                        // All purchase entry points send the same reward preview and level extras.
                        // Only PAGE_SHOW_SOURCE_CHANNEL differs, so each entry can be told apart.
                        intent.putExtra(ARG_DATA, data?.totalRewardPreview)
                        intent.putExtra("ARG_LEVEL", "Lv${data?.levelInfo?.currentLevel}")
                        intent.putExtra("PAGE_SHOW_SOURCE_CHANNEL", SourceChannels.getUnlockedRewardPopKey())
                        startActivity(intent)
                    }
                    binding?.royalList?.let { popWindows?.show(it, activity, "showUnlockPassTipsPopup") }
                }
            }

            override fun onLevelLocked() {
                ToastUtils.showToast("Finish more tasks to upgrade level and claim rewards~")
            }

            override fun onRewardClaim() {
                val globalTime =
                    MmkvPreferences.getDefault().getLong(PrefKeys.getTipsKey(), 0)
                val currentTime = System.currentTimeMillis()
                // Offer the upgrade tips popup at most once a day to non-royal users
                if (data?.myPassType != PassTypes.getRoyal() && currentTime - globalTime > 86400000 && tipsBitmap != null) {
                    context?.let {
                        val popWindow = PopuWindowsHint.royalPassTipsPop(
                            it, tipsBitmap!!, "Get More Rewards",
                            resources.getString(R.string.continue_claim_str), {
                                SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
                                SensorLogReporter.setFirstPageName(PageNames.getPageName())
                                val intent = Intent(
                                    context, BuyRoyalPassActivity::class.java
                                )
                                intent.putExtra(ARG_DATA, data?.totalRewardPreview)
                                intent.putExtra("ARG_LEVEL", "Lv${data?.levelInfo?.currentLevel}")
                                intent.putExtra("PAGE_SHOW_SOURCE_CHANNEL", SourceChannels.getClaimGuidePopKey())
                                startActivity(intent)
                            }, {
                                claimLog("Lv${data?.levelInfo?.currentLevel}", data?.myPassType)
                                claimReward()
                            })
                        popWindow?.show(
                            binding?.claimTv!!,
                            activity,
                            "RoyalPass showBuyRoyalPassTipsPopup"
                        )
                    }
                    // The timestamp is saved whenever this branch is taken, even if there is no
                    // context and no popup appears. Because of the return, the claim then happens
                    // only through the popup's continue action.
                    MmkvPreferences.getDefault().putLong(PrefKeys.getTipsKey(), currentTime)
                    return
                }
                claimLog("Lv${data?.levelInfo?.currentLevel}", data?.myPassType)
                claimReward()
            }
        })
        // The adapter field must be set before updateView runs, because updateView feeds rows
        // through royalPassAdapter; otherwise the first render would leave the list empty.
        binding?.royalList?.adapter = royalPassAdapter
        this.royalPassAdapter = royalPassAdapter
        data?.let {
            updateView(it)
            // The size check guards against defaultPosition being a level number past the last
            // row. Posting the scroll lets it run after the list has laid out.
            if (defaultPosition < (data?.passRewards?.size ?: 0)) {
                binding?.royalList?.post {
                    binding?.royalList?.scrollToPosition(defaultPosition)
                }
            }

            // A first-visit guide to the purchase screen. The skip flag defaults to true and is
            // cleared after one launch. The pass type read here was just written by updateView
            // from this model.
            if (MmkvPreferences.getDefault().getBoolean(PrefKeys.getSkipKey(), true)
                && CommonConfig.getInstance().getRoomStatusData()?.showPassInfoBean?.myPassType != PassTypes.getRoyal()
            ) {
                SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
                SensorLogReporter.setFirstPageName(PageNames.getPageName())
                val intent = Intent(context, BuyRoyalPassActivity::class.java)
                intent.putExtra(ARG_DATA, data?.totalRewardPreview)
                intent.putExtra("ARG_LEVEL", "Lv${data?.levelInfo?.currentLevel}")
                intent.putExtra("PAGE_SHOW_SOURCE_CHANNEL", SourceChannels.getFirstShowGuideKey())
                startActivity(intent)
                MmkvPreferences.getDefault().putBoolean(PrefKeys.getSkipKey(), false)
            }
        }
        // Switching to the task page is left to whatever listens for JUMP_TO_ROYAL_PASS_TASK.
        binding?.moreBtn?.singleClick {
            RxBus.get().post("JUMP_TO_ROYAL_PASS_TASK", "")
        }
    }

    /**
     * Safe to call again with a new model: it cancels the old timer, re-feeds the adapter and
     * rebinds the button click handlers to this model.
     */
    fun updateView(royalPassModel: RoyalPassModel) {
        data = royalPassModel
        time?.cancel()
        royalPassModel?.endTime?.let {
            // endTime is compared with System.currentTimeMillis, so it is treated as epoch
            // milliseconds. A past or zero end time starts no timer and leaves the endTime text
            // unchanged.
            if (it > 0 && it - System.currentTimeMillis() > 0) {
                val time = (it - System.currentTimeMillis())
                val timer = object : CountDownTimer(time, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        binding?.endTime?.text = formatMillis(millisUntilFinished)
                    }

                    override fun onFinish() {

                    }

                }
                this.time = timer
                timer.start()
            }
        }
        binding?.royalPassLevel?.text = "LV." + royalPassModel.levelInfo?.currentLevel.toString()
        binding?.royalPassValue?.text =
            royalPassModel.levelInfo?.currentValue.toString() + "/" + royalPassModel.levelInfo?.targetValue.toString()
        if (royalPassModel.levelInfo?.currentValue != null && royalPassModel.levelInfo?.startValue != null && royalPassModel.levelInfo?.targetValue != null) {
            val current = royalPassModel.levelInfo!!.currentValue!!
            val start = royalPassModel.levelInfo!!.startValue!!
            val end = royalPassModel.levelInfo!!.targetValue!!
            // Progress is the position between the start and target values, clamped to 0 to 100.
            // For example, start 100, target 200 and current 150 give 0.5, which shows as 50.
            // Equal start and target count as full, which also avoids dividing by zero.
            val progress =
                if (end == start) 1.0f else (current - start).toFloat() / (end - start)
            if (progress < 0) {
                binding?.royalPassProgress?.progress = 0
            } else if (progress > 1) {
                binding?.royalPassProgress?.progress = 100
            } else {
                binding?.royalPassProgress?.progress = (progress * 100).toInt()
            }

        } else {
            binding?.royalPassProgress?.progress = 0
        }

        // Which reward tracks are still locked for the user's pass type
        var eliteLocked = true
        var royalLocked = true
        // An elite pass unlocks the elite track, and a royal pass unlocks both paid tracks. Any
        // other pass type keeps both locked.
        if (royalPassModel.myPassType == PassTypes.getElite()) {
            eliteLocked = false
            binding?.eliteLockIv?.visibility = View.GONE
            binding?.royalLockIv?.visibility = View.VISIBLE
        } else if (royalPassModel.myPassType == PassTypes.getRoyal()) {
            royalLocked = false
            eliteLocked = false
            binding?.eliteLockIv?.visibility = View.GONE
            binding?.royalLockIv?.visibility = View.GONE
        } else {
            binding?.eliteLockIv?.visibility = View.VISIBLE
            binding?.royalLockIv?.visibility = View.VISIBLE
        }

        // The adapter receives the rows, both lock flags and the current level, with an empty list
        // when there are no rewards.
        royalPassAdapter?.run {
            addData(
                royalPassModel?.passRewards ?: arrayListOf(),
                eliteLocked,
                royalLocked,
                royalPassModel?.levelInfo?.currentLevel ?: 0
            )
        }
        // Writes the pass type back into shared room status, so other readers of CommonConfig and
        // the first-visit check in initView see this model's value.
        CommonConfig.getInstance().getRoomStatusData()?.showPassInfoBean?.myPassType =
            royalPassModel.myPassType
        if (royalPassModel.myPassType == PassTypes.getRoyal()) {
            binding?.unlockPassBtn?.visibility = View.GONE
        } else {
            binding?.unlockPassBtn?.visibility = View.VISIBLE
        }
        // Find the first reached level that still has an unclaimed reward
        var showClaim = false
        // A row is claimable when the level has been reached and any unlocked track is unclaimed.
        // A null claimed flag does not count. For example, at level 5 with elite unlocked, a level
        // 3 row whose free reward is claimed but whose elite reward is not is claimable. The
        // return only ends the current iteration, so the !showClaim guard is what keeps the first
        // match.
        royalPassModel.passRewards?.forEachIndexed { index, passRewardsModel ->
            val claimable =
                (royalPassModel.levelInfo?.currentLevel
                    ?: 0) >= (passRewardsModel.level ?: 0)
                        && (passRewardsModel.freeReward?.claimed == false || (!eliteLocked && passRewardsModel.eliteReward?.claimed == false) || (!royalLocked && passRewardsModel.royalReward?.claimed == false))
            if (claimable && !showClaim) {
                showClaim = true
                defaultPosition = index
                return@forEachIndexed
            }
        }
        if (!showClaim) {
            // With nothing to claim, the current level is used as the row index to scroll to.
            defaultPosition = royalPassModel.levelInfo?.currentLevel ?: 0
        }
        context?.let {
            // The popup image is fetched again on every update. A missing URL becomes an empty
            // string.
            ImageLoader2.with(it).asBitmap()
                .load(CacheKeyGlideUrl(royalPassModel.totalRewardPreview?.upgradeRoyalPassPopImage ?: ""))
                .into(object : SimpleTarget<Bitmap>() {

                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {
                        tipsBitmap = resource

                    }
                })
        }
        if (showClaim) {
            binding?.claimTv?.visibility = View.VISIBLE
            binding?.claimTv?.text = resources.getString(R.string.claim_rewards_str)
        } else {
            // With nothing to claim and every level reached, the button is hidden. Otherwise it
            // reads upgrade and sends the user to the tasks.
            if ((royalPassModel.levelInfo?.currentLevel ?: 0) >= (royalPassModel.passRewards?.size
                    ?: 0)
            ) {
                binding?.claimTv?.visibility = View.GONE
                binding?.claimTv?.text = resources.getString(R.string.upgrade_str)
            } else {
                binding?.claimTv?.visibility = View.VISIBLE
                binding?.claimTv?.text = resources.getString(R.string.upgrade_str)
            }

        }
        // This handler captures the model and showClaim from this call, and the next updateView
        // replaces it.
        binding?.claimTv?.singleClick {
            if (showClaim) {
                val globalTime =
                    MmkvPreferences.getDefault().getLong(PrefKeys.getTipsKey(), 0)
                val currentTime = System.currentTimeMillis()
                // Offer the upgrade tips popup at most once a day to non-royal users
                if (royalPassModel.myPassType != PassTypes.getRoyal() && currentTime - globalTime > 86400000 && tipsBitmap != null) {
                    context?.let {
                        val popWindow = PopuWindowsHint.royalPassTipsPop(
                            it, tipsBitmap!!, "Get More Rewards",
                            resources.getString(R.string.continue_claim_str), {
                                SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
                                SensorLogReporter.setFirstPageName(PageNames.getPageName())
                                val intent = Intent(
                                    context, BuyRoyalPassActivity::class.java
                                )
                                intent.putExtra(ARG_DATA, royalPassModel.totalRewardPreview)
                                intent.putExtra("ARG_LEVEL", "Lv${royalPassModel.levelInfo?.currentLevel}")
                                intent.putExtra("PAGE_SHOW_SOURCE_CHANNEL", SourceChannels.getClaimGuidePopKey())
                                startActivity(intent)
                            }, {
                                claimLog(
                                    "Lv${royalPassModel.levelInfo?.currentLevel}",
                                    royalPassModel.myPassType
                                )
                                claimReward()
                            })
                        popWindow?.show(
                            binding?.claimTv!!,
                            activity,
                            "RoyalPass claimTv showBuyRoyalPassTipsPopup"
                        )
                    }
                    // This follows the same once-a-day rule as onRewardClaim. Because of the else,
                    // the claim here happens only through the popup's continue action.
                    MmkvPreferences.getDefault().putLong(PrefKeys.getTipsKey(), currentTime)
                } else {
                    claimLog("Lv${royalPassModel.levelInfo?.currentLevel}", royalPassModel.myPassType)
                    claimReward()
                }

            } else {
                RxBus.get().post("JUMP_TO_ROYAL_PASS_TASK", "")
            }
        }
        // This purchase entry is marked with the unlock button's source channel.
        binding?.unlockPassBtn?.singleClick {
            SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
            SensorLogReporter.setFirstPageName(PageNames.getPageName())
            val intent = Intent(context, BuyRoyalPassActivity::class.java)
            intent.putExtra(ARG_DATA, royalPassModel.totalRewardPreview)
            intent.putExtra("ARG_LEVEL", "Lv${royalPassModel.levelInfo?.currentLevel}")
            intent.putExtra("PAGE_SHOW_SOURCE_CHANNEL", SourceChannels.getUnlockPassBtnKey())
            startActivity(intent)
        }
    }
}
