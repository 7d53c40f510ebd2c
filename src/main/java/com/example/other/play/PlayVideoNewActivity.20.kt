package com.example.other.play

import app.analytics.ItemTypes
import app.analytics.UserSession
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.R as ConfigR
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.R
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.databinding.ActivityPlayNewBinding
import com.example.other.pkcall.PKCallActivity
import com.example.other.pkcall.PKCallFragment
import com.example.other.pkcall.dialog.SelectPkGirlBottomSheetDialog
import com.example.other.pkcall.dialog.StartPkDialog
import app.constants.BusyStatus
import app.constants.RoomTypeConfig
import keyboard.KeyboardHeightListener
import me.jessyan.autosize.utils.AutoSizeUtils
import org.jetbrains.anko.textResource
import popup.PopupBuilder
import kotlin.math.ceil

/**
 * Video call screen. It also handles the threesome invite flow, the hand-off to a PK call and the
 * busy "try another girl" popup.
 */
class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {
    var binding: ActivityPlayNewBinding? = null
    private var girl: Girl? = null
    private var currentBean: VideoCallBean? = null
    private var authorType: String? = null
    private var threesomeRejectedTimeoutRunnable: Runnable? = null
    private var threesomeRejectedHideRunnable: Runnable? = null
    private var invitingGirl2: Girl? = null

    private var consumeTime = 0
    private var consumeCount = 0

    private var timeCountTimer: CountDownTimer? = null
    private var consumeTimer: CountDownTimer? = null
    private var consumeTimeNode = 0

    private fun threesomeEntranceClick() {
        // Only one threesome invite may be pending. A non-null invitingGirl2 marks one in
        // progress.
        if (invitingGirl2 != null) {
            ToastUtils.showToastRes(ConfigR.string.threesome_inviting)
            return
        }
        if (!checkThreesomeIsUse()) {
            return
        }
        val imgUrl =
            if (girl?.avatarList.isNullOrEmpty()) "" else girl?.avatarList?.get(0)?.url.orEmpty()
        val startPkPopWindow = StartPkDialog.create(
            currentBean?.girlId,
            "",
            "g2",
            imgUrl,
            girl?.nickname,
            CommonConfig.configProvider.getInstance().getUserAvatar(),
            CommonConfig.configProvider.getInstance().getUserNickname(),
            CommonConfig.configProvider.getInstance().getRoomStatusData()?.threesomeCallPrice ?: 200
        )
        startPkPopWindow.setSelectGirlClick {
            val fragment = SelectPkGirlBottomSheetDialog.create(
                currentBean?.girlId,
                "",
                "g2",
                it
            )
            fragment.setInviteResultSuccess { _, _, g ->
                if (!checkThreesomeIsUse()) {
                    return@setInviteResultSuccess
                }
                invitingGirl2 = g
                g?.let { girl1 ->
                    threesomeCallingShow(girl1)
                }
            }
            // Skips showing the sheet when the activity is finishing or destroyed.
            if (!this@PlayVideoNewActivity.isFinishing && !this@PlayVideoNewActivity.isDestroyed) {
                fragment.show(
                    supportFragmentManager,
                    "SelectPkGirlBottomSheetDialog"
                )
            }
        }
        if (!this@PlayVideoNewActivity.isFinishing && !this@PlayVideoNewActivity.isDestroyed) {
            startPkPopWindow.show(supportFragmentManager, "StartPkDialog")
        }
    }

    private fun threesomeRejectedHideRunnableRemove() {
        if (threesomeRejectedHideRunnable != null) {
            // Nulling the field makes the next check see no pending task.
            ThreadUtil.cancelMainTask(threesomeRejectedHideRunnable!!)
            threesomeRejectedHideRunnable = null
        }
    }

    private fun threesomeRejectedShow() {
        binding?.tvThreesomeStatus?.textResource = ConfigR.string.threesome_status_rejected
        binding?.svgaThreesomeStatusWaiting?.x()
        binding?.svgaThreesomeStatusWaiting?.isVisible = false
        binding?.ivThreesomeRejected?.isVisible = true
        // Cancels any earlier hide task, so only one delayed hide is ever pending.
        if (threesomeRejectedHideRunnable != null) {
            threesomeRejectedHideRunnableRemove()
            threesomeRejectedHideRunnable = null
        }
        threesomeRejectedHideRunnable = Runnable {
            binding?.clThreesomeStatus?.isVisible = false
        }
        // The status bar hides itself after 2000 ms, or sooner when the rejected icon is tapped.
        ThreadUtil.runOnMainThreadDelayed(threesomeRejectedHideRunnable!!, 2000)
        binding?.ivThreesomeRejected?.singleClick {
            binding?.clThreesomeStatus?.isVisible = false
        }
        // Clearing the pending invite and its timeout lets a new invite start.
        invitingGirl2 = null
        threesomeRejectedTimeoutRunnableRemvoe()
    }

    private fun threesomeRejectedTimeoutRunnableRemvoe() {
        if (threesomeRejectedTimeoutRunnable != null) {
            ThreadUtil.cancelMainTask(threesomeRejectedTimeoutRunnable!!)
            threesomeRejectedTimeoutRunnable = null
        }
    }

    private fun toAppBackground() {
        ZegoEngineHolder.setCalling(false)
        pauseStream()
        stopVideoCall()
        logOutRoom(RoomTypeConfig.appBackground())
        logVideoCallEnd(ItemTypes.typeZero)

        consumeTimer?.cancel()
        consumeCount = 0

        timeCountTimer?.cancel()
        hungOutFinishOtherPop()
    }

    fun toMsg(item: Girl) {
        SensorLogReporter.setSecondPageName(UserSession.getPageName())
        SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
        SensorLogReporter.setPreviousPageAlt(UserSession.getPageName())
        SensorLogReporter.setPreviousPageDefault(UserSession.getPageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.getFirstPageName())
        val intent = Intent(this@PlayVideoNewActivity, ChatDetailActivity::class.java)
        val args = Bundle()
        args.putString(ChatDetailActivity.param1Key, item.authorId)
        args.putString(ChatDetailActivity.param2Key, item.nickname)
        args.putString(ChatDetailActivity.param11Key, item.type)
        // Gender defaults to "female" when absent.
        args.putString(ChatDetailActivity.param12Key, item.gender ?: "female")
        // For chatGirl the param13 value is the authorId. Every other type uses udid.
        if ("chatGirl" == item.type) {
            args.putString(ChatDetailActivity.param13Key, item.authorId)
        } else {
            args.putString(ChatDetailActivity.param13Key, item.udid)
        }
        val avatarList = item.avatarList

        // First avatar URL, or "" when the list is empty or the URL is null.
        args.putString(ChatDetailActivity.param3Key,
            if (avatarList.isNullOrEmpty()) {
                ""
            } else {
                avatarList[0]?.url ?: ""
            }
        )
        args.putSerializable(ChatDetailActivity.dataKey, item)
        intent.putExtras(args)
        this@PlayVideoNewActivity.startActivity(intent)
    }

    private fun toPKCall(tCallId: String, userUdid: String, pkRoomId: String, pkStreamId: String) {
        // Seconds handed to the PK call as 1v1 time left out of 60. For example, consumeTime 20
        // with consumeTimeNode 10 gives 40. Below the node it is 0.
        val remainTime = if (consumeTime >= consumeTimeNode) {
            60 - consumeTime
        } else {
            0
        }

        // Same teardown order as toAppBackground: clear the calling flag, pause and stop the
        // stream, leave the room with the reason, then log the call end with its type.
        ZegoEngineHolder.setCalling(false)
        pauseStream()
        stopVideoCall()
        logOutRoom(RoomTypeConfig.pkCall())
        logVideoCallEnd(ItemTypes.typeFour)

        // Cancel the consume timer and reset its count so no further consume ticks run after the
        // call is left.
        consumeTimer?.cancel()
        consumeCount = 0

        timeCountTimer?.cancel()

        // finish() comes before startActivity. The intent below still reads girl and
        // invitingGirl2, which stay readable after finish().
        finish()

        val item = Intent(this@PlayVideoNewActivity, PKCallActivity::class.java)
        val args = Bundle()
        args.putString(PKCallFragment.argTCallId, tCallId)
        args.putString(PKCallFragment.argUserUdid, userUdid)
        args.putString(PKCallFragment.argRoomId, pkRoomId)
        args.putString(PKCallFragment.argStreamId, pkStreamId)
        args.putInt(PKCallFragment.arg1v1RemainTime, remainTime)
        val avatarList = girl?.avatarList
        val avatarUrl1 = if (avatarList.isNullOrEmpty()) {
            ""
        } else {
            girl?.avatarList?.get(0)?.url ?: ""
        }
        val avatarUrl2 = if (invitingGirl2?.avatarList.isNullOrEmpty()) {
            ""
        } else {
            invitingGirl2?.avatarList?.get(0)?.url ?: ""
        }
        args.putString(PKCallFragment.argAvatar1, avatarUrl1)
        args.putString(PKCallFragment.argAvatar2, avatarUrl2)
        item.putExtras(args)
        this@PlayVideoNewActivity.startActivity(item)
    }

    private fun toPopAfterConnecting() {
        ThreadUtil.runOnMainThreadDelayed(
            {
                // Recommended girls load only when authorType is in the configured pop list. A
                // null authorType is matched as "".
                if (CommonConfig.configProvider.getInstance().getPopAuthorTypes() != null) {
                    if (CommonConfig.configProvider.getInstance().getPopAuthorTypes()!!
                            .contains(authorType ?: "")
                    ) {
                        presenter?.loadRecommendGirls(authorType)
                    }
                }
                // Runs whether or not recommendations were requested.
                showNotEnoughPopOrNot(true)

            }, (2..3).random() * 1000L
        )

    }

    private fun tryAnotherGirl(girlList: List<Girl>) {
        // Nothing is posted or logged once the activity is going away.
        if (isFinishing || isDestroyed) {
            return
        }
        runOnUiThread {
            val popup = PopupBuilder.create()
            val builder = popup.setContentView(
                this,
                R.layout.try_another_pop_new,
                CommonConfig.configProvider.getInstance().getScreenWidth() - AutoSizeUtils.dp2px(
                    AppContextHolder.appContext, 0f
                ),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
                .setFocusAndOutsideEnable(false)
                .setOnDismissListener {
                }
                .build() as PopupBuilder?

            builder?.findViewById(R.id.close)?.singleClick {
                builder!!.dismiss()
                this@PlayVideoNewActivity.finish()
            }
            val busyTipView = builder?.findViewById(R.id.busy_tip) as AppCompatTextView?
            val girlsView = builder?.findViewById(R.id.girl_icon) as ImageView?
            val listView = builder?.findViewById(R.id.girls_layout) as RecyclerView?
            val switch = builder?.findViewById(R.id.switch_tv) as TextView?

            switch?.text = SpannableString(getString(ConfigR.string.switch_str)).apply {
                setSpan(
                    UnderlineSpan(),
                    0,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            switch?.isEnabled = true

            // Releases the girl adapter when the popup is dismissed.
            builder?.setOnDismissListener {
                val adapter = listView?.adapter as? BusyPopGirlAdapter
                adapter?.onDestroy()
                AppLogger.info(TAG, "BusyPopGirlAdapter onDestroy")
            }
            val virticalLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            listView?.layoutManager = virticalLayoutManager

            listView?.adapter = BusyPopGirlAdapter(
                girlList,
                GirlSelectListener(builder, this),
                true,
                BusyStatus.busyNew
            )
            switch?.singleClick {
                // The current adapter is released before new recommendations are requested.
                val adapter = listView?.adapter as? BusyPopGirlAdapter
                adapter?.onDestroy()
                AppLogger.info(TAG, "switch BusyPopGirlAdapter onDestroy")

                // The reload is skipped if the activity ended while the popup was open.
                if (this@PlayVideoNewActivity.isFinishing || this@PlayVideoNewActivity.isDestroyed) {
                    return@singleClick
                }
                presenter?.loadRecommendGirls(authorType, false)
            }
            AvatarLoader.getInstance().loadAvatarWithRetry(
                girl?.avatarList?.firstOrNull()?.url,
                girl?.authorId,
                girl?.avatarList,
                girlsView!!,
                RequestOptions()
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(ConfigR.drawable.girl_blur_round),
                DrawableTransitionOptions.withCrossFade())
            // Uses the server busy text when present, otherwise the default title.
            busyTipView?.text = currentBean?.busyDesc ?: getString(ConfigR.string.busy_tip_title)
            // Posted so the positioning runs after the current layout pass, once surfaceView and
            // the popup content have been measured.
            binding?.connectLayout?.post {
                builder?.setOnDismissListener {

                }
                val (x, y) = CommonUtils.calculateViewXY(
                    surfaceView,
                    BusyStatus.busyNew,
                    AutoSizeUtils.dp2px(this, 8f),
                    AutoSizeUtils.dp2px(this, 16f)
                )
                // A y of 0 from calculateViewXY falls back to 200. The popup is then lifted by
                // half its measured height, rounded up. For example, y 0 and height 301 give 200 -
                // 151 = 49.
                val yy = if (y == 0) 200 else y
                val yyy = yy - ceil((builder?.popup?.content?.measuredHeight ?: 0) / 2.0).toInt()
                val xx = x / 2
                builder?.showAt(this, xx, yyy, Gravity.CENTER or Gravity.TOP)
                builder?.setOutsideTouchable(true)
            }
        }

        // Logged once the popup build has been posted, not after it is actually shown.
        SensorLogReporter.logFunctionEvent(
            getLogFunctionValue(),
            SensorsLogSender.Events.recommend_onlineCG_pop
        )
    }


    companion object {
        private val TAG = PlayVideoNewActivity::class.java.simpleName
    }

}
