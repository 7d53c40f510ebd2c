package com.example.other.pkcall

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.model.Girl
import com.example.config.model.liveroom.UserInfo
import com.example.config.view.CircleCropTransform
import com.example.other.databinding.FragmentPkCallBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import constants.Type
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import kotlin.math.abs

class PKCallFragment : BaseViewPagerFragment(), KeyboardHeightListener {
    val TAG: String = PKCallFragment::class.java.simpleName
    private var _binding: FragmentPkCallBinding? = null
    private var roomId: String? = null
    private var userUdid: String? = null
    private var tCallId: String? = null
    var hasPermission = false
    private var streamId: String? = null

    var followModule: FollowModule? = null
    var currentToGiftUserInfo: UserInfo? = null // 当前正在赠送的礼物的主播
    private var invitingGirl1: Girl? = null
    private var invitingGirl2: Girl? = null

    companion object {
        lateinit var ARG_ROOMID: String
            private set
        lateinit var ARG_USERUDID: String
            private set
        lateinit var ARG_TCALLID: String
            private set
        lateinit var ARG_STREAMID: String
            private set
        lateinit var ARG_AVATAR1: String
            private set
        lateinit var ARG_AVATAR2: String
            private set
        lateinit var ARG_1V1_REMAIN_TIME: String
            private set

        fun newInstance(bundle: Bundle): PKCallFragment {
            val obj = PKCallFragment()
            // The bundle becomes the arguments that onCreate reads.
            return obj.apply {
                arguments = bundle
            }
        }
    }

    @Subscribe(tags = [Tag("NOTIFY_APP_BACKGROUND")], thread = EventThread.MAIN_THREAD)
    fun AppBackground(homeKeyEvent: String) {
        // The event alone is not trusted; the foreground state is checked again before going to
        // the background.
        if (!AppManager.isAppInForeground()) {
            toAppBackground()
        }
    }

    fun finish(quitReason: String, quitReasonLog: Int) {
        // Release runs before the activity finishes. The pending threesome runnables are removed
        // afterwards, and again in onDestroyView.
        release(quitReason, quitReasonLog)

        activity?.finish()

        threesomeRejectedHideRunnableRemove1()
        threesomeRejectedHideRunnableRemove2()
        threesomeRejectedTimeoutRunnableRemvoe1()
        threesomeRejectedTimeoutRunnableRemvoe2()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is kept on from creation; onDestroyView clears the flag.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        keyboardHeightProvider = KeyboardHeightProvider(activity)
        tCallId = arguments?.getString(ARG_TCALLID)
        roomId = arguments?.getString(ARG_ROOMID)
        userUdid = arguments?.getString(ARG_USERUDID)
        streamId = arguments?.getString(ARG_STREAMID)
        avatar1 = arguments?.getString(ARG_AVATAR1)
        avatar2 = arguments?.getString(ARG_AVATAR2)
        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when there
        // are no arguments at all.
        consumeTimeNode = arguments?.getInt(ARG_1V1_REMAIN_TIME) ?: 1

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPkCallBinding.inflate(inflater, container, false)
        val binding = this.binding ?: return null
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        followModule?.release()

        cancelGiftTipTimer()
        keyboardHeightProvider?.close()
        // The handler is removed so engine callbacks no longer reach this fragment after its view
        // is gone.
        CommonConfig.getInstance().removeEventHandler(eventHandler)

        closeUserCamera()

        consumeCoinStop()

        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        threesomeRejectedHideRunnableRemove1()
        threesomeRejectedHideRunnableRemove2()
        threesomeRejectedTimeoutRunnableRemvoe1()
        threesomeRejectedTimeoutRunnableRemvoe2()
    }

    private fun updateLoadingHead() {
        val ctx = activity ?: return
        val app = AppManager
        // Each loading avatar gets a 2-wide ring of its own color, and a blurred placeholder shows
        // until it loads.
        Glide.with(ctx).load(CacheKeyGlideUrl(avatar1))
            .placeholder(R.drawable.girl_blur_round)
            .transform(CircleCropTransform(app.appContext, 2, Color.parseColor("#A89AFF")))
            .into(binding?.ivLoadingGirl1!!)
        Glide.with(ctx).load(CacheKeyGlideUrl(avatar2))
            .placeholder(R.drawable.girl_blur_round)
            .transform(CircleCropTransform(app.appContext, 2, Color.parseColor("#FABBFF")))
            .into(binding?.ivLoadingGirl2!!)
    }

    var isKeyboardShow = false
    var xHeight = 0

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        val binding = this.binding
        if (height > 0) {

            isKeyboardShow = true
            binding?.etFake?.visibility = View.GONE
            binding?.chatLayout?.visibility = View.VISIBLE
            // Adding 0f turns the sum into a Float. A duration of 0 moves the chat layout and list
            // at once, while the hide branch animates back to 0.
            binding?.chatLayout?.animate()?.translationY(-(height + xHeight + 0f))
                ?.setDuration(0)?.start()
            binding?.chatList?.animate()?.translationY(-(height + xHeight + 0f))?.setDuration(0)?.start()
            binding?.inputMsg?.requestFocus()
        } else {
            isKeyboardShow = false
            binding?.etFake?.visibility = View.VISIBLE
            // A zero or negative height means the keyboard is hidden. Its magnitude is kept as
            // extra offset for the next show. For example, -48 here makes a later 600 show move
            // the views by 648.
            xHeight = abs(height)
            binding?.chatLayout?.visibility = View.GONE
            binding?.chatLayout?.animate()?.translationY(0f)?.start()
            binding?.chatList?.animate()?.translationY(0f)?.start()
        }
    }

    var keyboardHeightProvider: KeyboardHeightProvider? = null
    override fun onPause() {
        // The observer is detached while paused so keyboard callbacks stop until it is set again.
        keyboardHeightProvider?.setKeyboardHeightObserver(null)
        super.onPause()
    }

    var eventHandler: IZegoEventHandler? = null
    var engine: ZegoExpressEngine? = null

    private var consumeTimeNode = 1
    var consumeTime = 0
    private var avatar1: String? = null
    private var avatar2: String? = null
    var consumeCount = 0
    var giftPanDialog: GiftPanDialog2? = null
    private var showGiftTipAnimStatus: String? = null
    var pageUrl: String? = null
    var zegoVideoStreamType: ZegoVideoStreamType? = null
    /**
     * Only "g1" and "g2" update a slot. Any other roleType only reaches the gift tip check at the
     * end.
     */
    private fun updateGirlData(girlInfo: UserInfo?, roleType: String) {
        if (roleType == "g1") {
            // A joined girl is no longer pending, so her invite and its timeout runnable are
            // cleared.
            invitingGirl1 = null;
            /** Remove callback */
            threesomeRejectedTimeoutRunnableRemvoe1()

            val binding = this.binding
            binding?.svgaThreesomeStatusWaiting1?.x()
            binding?.svgaThreesomeStatusWaiting1?.visibility = View.GONE
            binding?.clThreesomeStatus1?.visibility = View.GONE
            binding?.tvNicknameGirl1?.text = girlInfo?.nickname
            binding?.tvNicknameGirl1?.visibility = View.VISIBLE
            binding?.ivTopMoreGirl1?.visibility = View.VISIBLE
            binding?.firstGiftLayout?.visibility = View.VISIBLE
            if (girlInfo?.followed == true) {
                binding?.ivFollowGirl1?.visibility = View.GONE
            } else {
                binding?.ivFollowGirl1?.visibility = View.VISIBLE
            }
            // 拉流
            val streamId = girlInfo?.streamerId
            // The property is copied to a local so the null check smart-casts. The stream is
            // pulled only when both ids exist.
            val roomId = this.roomId
            if (streamId != null && roomId != null) {
                pullStream(streamId, roomId, roleType)
            }
            // A null nickname makes this label read "@null".
            binding?.tvGirlFirst?.text = "@" + girlInfo?.nickname
            binding?.ivJoinGirl1?.visibility = View.GONE
            binding?.tvInviteGirl1?.visibility = View.GONE
            // Girl 1 joining also hides girl 2's go-back button.
            binding?.tvGoBackGirl2?.visibility = View.GONE
        } else if (roleType == "g2") {
            invitingGirl2 = null;
            /** Remove callback */
            threesomeRejectedTimeoutRunnableRemvoe2()

            val binding = this.binding
            binding?.svgaThreesomeStatusWaiting2?.x()
            binding?.svgaThreesomeStatusWaiting2?.visibility = View.GONE
            binding?.clThreesomeStatus2?.visibility = View.GONE
            binding?.tvNicknameGirl2?.text = girlInfo?.nickname
            binding?.tvNicknameGirl2?.visibility = View.VISIBLE
            binding?.ivTopMoreGirl2?.visibility = View.VISIBLE
            binding?.secondGiftLayout?.visibility = View.VISIBLE
            if (girlInfo?.followed == true) {
                binding?.ivFollowGirl2?.visibility = View.GONE
            } else {
                binding?.ivFollowGirl2?.visibility = View.VISIBLE
            }
            // 拉流
            val streamId = girlInfo?.streamerId
            val roomId = this.roomId
            if (streamId != null && roomId != null) {
                pullStream(streamId, roomId, roleType)
            }
            binding?.tvGirlSecond?.text = "@" + girlInfo?.nickname
            binding?.ivJoinGirl2?.visibility = View.GONE
            binding?.tvInviteGirl2?.visibility = View.GONE
            // Girl 2 joining also hides girl 1's go-back button.
            binding?.tvGoBackGirl1?.visibility = View.GONE
        }

        // The tip runs after either slot updates, but only while the status equals
        // NEW_SVIP_ENABLE.
        if (showGiftTipAnimStatus == Type.NEW_SVIP_ENABLE) {
            showGiftTipAnim()
        }
    }

}
