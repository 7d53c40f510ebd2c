package com.example.other.pkcall

import android.os.Bundle
import android.view.View
import app.constants.LiveMessageKeys
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.liveroom.LiveMessage
import com.example.config.model.liveroom.TextMessage
import com.example.config.model.liveroom.UserInfo
import com.example.config.model.threesome.ThreesomeJoinedResult
import keyboard.KeyboardHeightListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PKCallFragment : BaseViewPagerFragment(), KeyboardHeightListener {

    private val TAG: String
    private var tCallId: String? = null
    private var startTime: Long? = null
    private var threesomeJoinedResult: ThreesomeJoinedResult? = null
    private var roomId: String? = null
    private var isRelease: Boolean = false

    companion object {
        val argTCallId: String
            get() = ARG_TCALLID

        val argUserUdid: String
            get() = ARG_USERUDID

        val argRoomId: String
            get() = ARG_ROOMID

        val argStreamId: String
            get() = ARG_STREAMID

        val argAvatar1: String
            get() = ARG_AVATAR1

        val argAvatar2: String
            get() = ARG_AVATAR2

        val arg1v1RemainTime: String
            get() = ARG_1V1_REMAIN_TIME

        /**
         * The bundle may be null, leaving the fragment with no arguments.
         */
        fun newInstance(bundle: Bundle?): PKCallFragment {
            val fragment = PKCallFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var selectedGirl: UserInfo? = null

    private fun quitThreesome(quitReason: String, quitReasonLog: Int) {
        // Call duration in seconds
        val callTime = (System.currentTimeMillis() - (startTime ?: return)) / 1000
        // If startTime was never set, the return above skips both the server quit and the end log.
        // Integer division truncates, so 95,900 ms reports 95 s.
        tCallId?.let { tCallId ->
            val userId = UserIdManager.userId
            ApiProvider.getApi()
                .quitThreesome(tCallId, userId, callTime, quitReason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.code != 0) {
                            // A non-zero code only shows the server's message, and network errors
                            // are dropped silently.
                            response.msg?.let { ToastUtils.show(it) }
                        }
                    },
                    { }
                )
        }

        // Missing girl info is reported as empty strings, so the end log is still sent.
        var g1Udid = ""
        var g1Country = ""
        var g2Udid = ""
        var g2Country = ""
        threesomeJoinedResult?.let {
            g1Udid = it.g1Info?.udid ?: ""
            g1Country = it.g1Info?.country ?: ""
            g2Udid = it.g2Info?.udid ?: ""
            g2Country = it.g2Info?.country ?: ""
        }
        
        SensorLogReporter.logThreesomeCallEnd(
            g1Udid, g1Country, g2Udid, g2Country, callTime, quitReasonLog
        )
    }

    private fun release(quitReason: String, quitReasonLog: Int) {
        DebugLogger.info(TAG, "release quitReason:$quitReason")
        // Repeated calls only log and return. The flag is set at the end, so if an earlier step
        // throws, the next call runs the whole teardown again.
        if (isRelease) return

        // Billing and the local camera stop first, then streams, then the room logout, before the
        // server is told.
        consumeCoinStop()
        closeUserCamera()

        stopPushStream()

        threesomeJoinedResult?.g1Info?.streamerId?.let { stopPullStream(it) }
        threesomeJoinedResult?.g2Info?.streamerId?.let { stopPullStream(it) }

        logoutRoom()

        quitThreesome(quitReason, quitReasonLog)
        
        stopThreesomeRoomInfo()

        isRelease = true
    }

    private fun removeGirlUpdate(roleType: String) {
        DebugLogger.info(TAG, "removeGirlUpdate roleType:$roleType")
        // Only "g1" and "g2" change anything; any other role type is logged and ignored.
        if (roleType == "g1") {
            binding?.textureGirl1?.visibility = View.GONE
            binding?.ivJoinGirl1?.visibility = View.VISIBLE
            binding?.tvInviteGirl1?.visibility = View.VISIBLE
            // The go-back prompt on the other slot shows only while that girl is still in the
            // call.
            if (threesomeJoinedResult?.g2Info != null) {
                binding?.tvGoBackGirl2?.visibility = View.VISIBLE
            } else {
                binding?.tvGoBackGirl2?.visibility = View.GONE
            }
            
            binding?.tvConnectStatusGirl1?.visibility = View.GONE
            binding?.tvNicknameGirl1?.visibility = View.GONE
            binding?.ivFollowGirl1?.visibility = View.GONE
            binding?.ivTopMoreGirl1?.visibility = View.GONE
            
            binding?.firstGiftLayout?.visibility = View.GONE
            binding?.tvGirlFirst?.text = ""

            // The selection is cleared only when it points at the girl being removed.
            if (selectedGirl != null && threesomeJoinedResult?.g1Info?.udid == selectedGirl?.udid) {
                selectedGirl = null
                binding?.tvGirlSelect?.visibility = View.GONE
            }

            // The stream id is read from g1Info, so the pull must stop before g1Info is cleared
            // below.
            threesomeJoinedResult?.g1Info?.streamerId?.let { stopPullStream(it) }
            threesomeJoinedResult?.g1Info = null
        } else if (roleType == "g2") {
            binding?.textureGirl2?.visibility = View.GONE
            binding?.ivJoinGirl2?.visibility = View.VISIBLE
            binding?.tvInviteGirl2?.visibility = View.VISIBLE
            if (threesomeJoinedResult?.g1Info != null) {
                binding?.tvGoBackGirl1?.visibility = View.VISIBLE
            } else {
                binding?.tvGoBackGirl1?.visibility = View.GONE
            }

            binding?.tvConnectStatusGirl2?.visibility = View.GONE
            binding?.tvNicknameGirl2?.visibility = View.GONE
            binding?.ivFollowGirl2?.visibility = View.GONE
            binding?.ivTopMoreGirl2?.visibility = View.GONE

            binding?.secondGiftLayout?.visibility = View.GONE
            binding?.tvGirlSecond?.text = ""

            if (selectedGirl != null && threesomeJoinedResult?.g2Info?.udid == selectedGirl?.udid) {
                selectedGirl = null
                binding?.tvGirlSelect?.visibility = View.GONE
            }

            // The stream id is read from g2Info, so the pull must stop before g2Info is cleared
            // below.
            threesomeJoinedResult?.g2Info?.streamerId?.let { stopPullStream(it) }
            threesomeJoinedResult?.g2Info = null
        }
    }

    private fun sendFollowMsg(girlInfo: UserInfo?) {
        if (girlInfo == null) return
        // With no nickname the message carries no text part.
        val textMsg = girlInfo.nickname?.let { TextMessage(0, it) }
        val msg = LiveMessage().apply {
            messageType = LiveMessageKeys.follow
            senderInfo = threesomeJoinedResult?.userInfo
            senderInfo?.nickname = CommonConfig.AccountManager.getInstance().nickname
            followUdid = girlInfo.udid
            followNickname = girlInfo.nickname
            textMessage = textMsg
        }

        // Nothing is sent unless both roomId and tCallId are set.
        roomId?.let { roomId ->
            tCallId?.let { tCallId ->
                ApiProvider.getApi()
                    .threesomeSendMsg(
                        tCallId, roomId,
                        CommonConfig.AccountManager.getInstance().nickname,
                        girlInfo.udid ?: "",
                        LiveMessageKeys.follow,
                        msg.followNickname ?: ""
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { response ->
                            if (response.code == 0) {
                                // The follow message is added to the local list only after the
                                // server accepts it.
                                insertMsg(msg, true)
                            } else {
                                response.msg?.let { ToastUtils.show(it) }
                            }
                        },
                        { }
                    )
            }
        }
    }
}
