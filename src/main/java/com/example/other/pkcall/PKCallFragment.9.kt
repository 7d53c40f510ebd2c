package com.example.other.pkcall

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.analytics.ItemTypes
import app.constants.BackgroundModes
import com.example.cache.AvatarLoader
import com.example.config.AppExecutor
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.R
import com.example.config.ViewClickUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.model.Girl
import com.example.config.view.CircleCropTransform
import com.example.other.play.PlayVideoNewActivity
import keyboard.KeyboardHeightListener
import o6.f_2
import o6.i_2
import org.jetbrains.anko.e

/**
 * 双人PK Fragment
 */
class PKCallFragment : BaseViewPagerFragment(), KeyboardHeightListener {

    private val TAG: String

    private var pageUrl: String? = null

    /**
     * 正在邀请的两个女孩信息（邀请确认中可任务两个都在邀请）
     */
    private var invitingGirl1: Girl? = null
    private var invitingGirl2: Girl? = null

    /**
     * 被女孩拒绝的2秒隐藏移除任务
     */
    private var threesomeRejectedHideRunnable1: Runnable? = null
    private var threesomeRejectedHideRunnable2: Runnable? = null

    /**
     * 女孩超时15秒未处理邀请时显示拒绝状态的任务
     */
    private var threesomeRejectedTimeoutRunnable1: Runnable? = null
    private var threesomeRejectedTimeoutRunnable2: Runnable? = null

    /**
     * 移除女孩超时未处理邀请的任务
     */
    private fun threesomeRejectedTimeoutRunnableRemvoe1() {
        threesomeRejectedTimeoutRunnable1?.let {
            AppExecutor.cancelMainTask(it)
            threesomeRejectedTimeoutRunnable1 = null
        }
    }

    private fun threesomeRejectedTimeoutRunnableRemvoe2() {
        threesomeRejectedTimeoutRunnable2?.let {
            AppExecutor.cancelMainTask(it)
            threesomeRejectedTimeoutRunnable2 = null
        }
    }

    /**
     * 显示正在呼叫女孩的状态
     */
    private fun threesomeCallingShow2(girl: Girl?) {
        // A new call first cancels any pending 2 s hide and any old 15 s timeout for this slot.
        // Otherwise a leftover task could hide the new status or mark it rejected early.
        threesomeRejectedHideRunnableRemove2()
        threesomeRejectedTimeoutRunnableRemvoe2()
        threesomeRejectedTimeoutRunnable2 = Runnable {
            threesomeRejectedShow2()
            // This is set back to null after running, so a later remove call does nothing instead
            // of cancelling a finished task.
            threesomeRejectedTimeoutRunnable2 = null
        }
        // If the girl has not answered within 15000 ms (15 s), the rejected state is shown.
        // threesomeRejectedShow2 also cancels this timeout, so a real rejection stops it.
        AppExecutor.runOnMainThreadDelayed(threesomeRejectedTimeoutRunnable2!!, 15000L)
        //加载女孩头像
        AvatarLoader.getInstance().loadAvatarWithRetry(
            girl?.avatarList?.get(0)?.url,
            girl?.authorId,
            girl?.avatarList,
            binding!!.ivThreesomeInviteHead2,
            com.bumptech.glide.request.RequestOptions()
                .transform(CircleCropTransform(AppManager.getAppContext()))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.drawable.girl_blur_round),
            com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()
        )

        binding?.clThreesomeStatus2?.visibility = View.VISIBLE
        binding?.tvThreesomeStatus2?.e(R.string.threesome_status_calling)
        f_2(context).n("sound_wave.svga", object : f_2.d_2 {
            override fun b(videoItem: i_2) {
                binding?.svgaThreesomeStatusWaiting2?.setVideoItem(videoItem)
                binding?.svgaThreesomeStatusWaiting2?.loops = 0
                // The animation loads asynchronously. It is only started if the view is still
                // visible, because a rejection in the meantime hides it.
                if (binding?.svgaThreesomeStatusWaiting2?.visibility == View.VISIBLE) {
                    binding?.svgaThreesomeStatusWaiting2?.stepToFrame(0, true)
                }
            }
            override fun a() {}
        })
        // This is made visible after the load request. The callback's visibility check decides
        // whether playback starts.
        binding?.svgaThreesomeStatusWaiting2?.visibility = View.VISIBLE
        binding?.ivThreesomeRejected2?.visibility = View.GONE
    }

    private fun threesomeRejectedHideRunnableRemove1() {
        threesomeRejectedHideRunnable1?.let {
            AppExecutor.cancelMainTask(it)
            threesomeRejectedHideRunnable1 = null
        }
    }

    /**
     * 移除女孩拒绝邀请隐藏任务
     */
    private fun threesomeRejectedHideRunnableRemove2() {
        threesomeRejectedHideRunnable2?.let {
            AppExecutor.cancelMainTask(it)
            threesomeRejectedHideRunnable2 = null
        }
    }

    /**
     * 显示女孩拒绝邀请状态
     */
    private fun threesomeRejectedShow1() {
        AppLogger.info(TAG, "threesomeRejectedShow1")
        binding?.tvThreesomeStatus1?.e(R.string.threesome_status_rejected)
        binding?.svgaThreesomeStatusWaiting1?.x()
        binding?.svgaThreesomeStatusWaiting1?.visibility = View.GONE
        binding?.ivThreesomeRejected1?.visibility = View.VISIBLE
        // Any earlier hide task is cancelled, so only one is pending per slot. A repeated
        // rejection restarts the full 2 s.
        if (threesomeRejectedHideRunnable1 != null) {
            threesomeRejectedHideRunnableRemove1()
        }
        threesomeRejectedHideRunnable1 = Runnable {
            binding?.clThreesomeStatus1?.visibility = View.GONE
            threesomeRejectedHideRunnable1 = null
        }
        // The status panel hides itself 2000 ms after a rejection. Tapping the rejected icon hides
        // it sooner.
        AppExecutor.runOnMainThreadDelayed(threesomeRejectedHideRunnable1!!, 2000)
        binding?.ivThreesomeRejected1?.let { v ->
            ViewClickUtils.singleClick(v) {
                binding?.clThreesomeStatus1?.visibility = View.GONE
            }
        }
        binding?.tvConnectStatusGirl1?.visibility = View.GONE
        // The rejected girl's slot is cleared and her timeout is cancelled, so the slot can take a
        // new invite.
        removeGirlUpdate("g1")
        invitingGirl1 = null
        threesomeRejectedTimeoutRunnableRemvoe1()
    }

    /**
     * 显示女孩拒绝邀请状态
     */
    private fun threesomeRejectedShow2() {
        AppLogger.info(TAG, "threesomeRejectedShow2")
        binding?.tvThreesomeStatus2?.e(R.string.threesome_status_rejected)
        binding?.svgaThreesomeStatusWaiting2?.x()
        binding?.svgaThreesomeStatusWaiting2?.visibility = View.GONE
        binding?.ivThreesomeRejected2?.visibility = View.VISIBLE
        // Same as slot 1: any earlier hide task is cancelled, so only one 2 s hide is pending for
        // slot 2.
        if (threesomeRejectedHideRunnable2 != null) {
            threesomeRejectedHideRunnableRemove2()
        }
        threesomeRejectedHideRunnable2 = Runnable {
            binding?.clThreesomeStatus2?.visibility = View.GONE
            threesomeRejectedHideRunnable2 = null
        }
        AppExecutor.runOnMainThreadDelayed(threesomeRejectedHideRunnable2!!, 2000)
        binding?.ivThreesomeRejected2?.let { v ->
            ViewClickUtils.singleClick(v) {
                binding?.clThreesomeStatus2?.visibility = View.GONE
            }
        }
        binding?.tvConnectStatusGirl2?.visibility = View.GONE
        // The rejected girl's slot is cleared and her timeout is cancelled, so the slot can take a
        // new invite.
        removeGirlUpdate("g2")
        invitingGirl2 = null
        threesomeRejectedTimeoutRunnableRemvoe2()
    }

    /**
     * app进入后台
     */
    private fun toAppBackground() {
        finish(BackgroundModes.appBackground, ItemTypes.typeZero)
    }

    /**
     * 跳转至播放界面
     */
    private fun toPlayVideoActivity(
        curGirl: Girl?
    ) {
        AppLogger.info(TAG, "toPlayVideoActivity")
        val intent = Intent(context, PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.argParamData, curGirl)
        intent.putExtra(PlayVideoNewActivity.argParamVideo, -1)
        intent.putExtra(PlayVideoNewActivity.argParamPageUrl, pageUrl)
        intent.putExtra(PlayVideoNewActivity.isFromVertical, true)
        intent.putExtra(PlayVideoNewActivity.argParamAuthorGender, "female")
        intent.putExtra(PlayVideoNewActivity.argParamAuthorType, "chatGirl")
        // Author id and udid each fall back to the other when blank, so both extras get a value if
        // either is present.
        if (curGirl?.authorId?.isNotBlank() == true) {
            intent.putExtra(PlayVideoNewActivity.argParamAuthorId, curGirl?.authorId)
        } else {
            intent.putExtra(PlayVideoNewActivity.argParamAuthorId, curGirl!!.udid)
        }
        if (curGirl?.udid?.isNotBlank() == true) {
            intent.putExtra(PlayVideoNewActivity.argParamAuthorUdid, curGirl?.udid)
        } else {
            intent.putExtra(PlayVideoNewActivity.argParamAuthorUdid, curGirl?.authorId)
        }
        // The page URL is sent twice, as the page URL and as the source channel.
        intent.putExtra(PlayVideoNewActivity.argParamAuthorSourceChannel, pageUrl)
        startActivity(intent)
    }

    companion object {
        /**
         * These getters expose the argument keys for callers building the Bundle passed to
         * newInstance.
         */
        fun getArg1v1RemainTime(): String = ARG_1V1_REMAIN_TIME

        fun getArgAvatar1(): String = ARG_AVATAR1

        fun getArgAvatar2(): String = ARG_AVATAR2

        fun getArgRoomId(): String = ARG_ROOMID

        fun getArgStreamId(): String = ARG_STREAMID

        fun getArgTCallId(): String = ARG_TCALLID

        fun getArgUserUdid(): String = ARG_USERUDID

        /**
         * The bundle is stored as it is and may be null.
         */
        fun newInstance(bundle: Bundle?): PKCallFragment {
            val fragment = PKCallFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
