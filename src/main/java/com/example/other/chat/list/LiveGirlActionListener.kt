/*
 * Reacts to taps in the live-girl list by posting RxBus events. A "more" tap switches to the Live
 * tab and the notification index tab. A girl tap builds a LiveRecommendItem and posts an event to
 * open her live room: a "Partying" girl gets only roomInfo, and anyone else gets only
 * streamerInfo.
 */
package com.example.other.chat.list

import app.analytics.UserSession
import app.constants.FragmentNameKeys
import app.constants.LiveRoomModes
import constants.NotificationTabs
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.model.liveroom.OpenLiveRoomBean
import com.example.config.model.liveroom.RoomInfo
import com.example.config.model.liveroom.UserInfo
import com.example.other.chat.LiveGirlAdapter
import com.hwangjr.rxbus.RxBus

class LiveGirlActionListener : LiveGirlAdapter.LiveGirlListener {

    override fun onMoreClick() {
        // 切换到Live页面
        RxBus.get().post("SWITCH_LIVE_TAB","live")
        RxBus.get().post("PUSH_NOTIFICATION_INDEX_TAB",NotificationTabs.getIndexTab())
    }

    // 点击女孩后打开直播间
    override fun onGirlClick(girl: Girl) {
        var liveRecommendItem = LiveRecommendItem().apply {
            if (girl.girlOnlineStatus == "Partying") {
                // A missing party id falls back to 0, and the first three fields stay empty.
                roomInfo = RoomInfo(
                    "",
                    "",
                    "",
                    girl.partyRoomInfo?.partyId ?: 0, // partyId
                    LiveRoomModes.getMultiHosts() // roomMode
                )
            } else {
                // 初始化streamerInfo
                streamerInfo = UserInfo()
                // A non-empty udid wins. A null or empty one falls back to authorId.
                if (girl.udid.isNullOrEmpty()) {
                    streamerInfo?.udid = girl.authorId
                } else {
                    streamerInfo?.udid = girl.udid
                }
                // 设置streamerInfo的各个属性
                streamerInfo?.nickname = girl.nickname
                streamerInfo?.avatar = girl.avatar
                // An empty avatar falls back to the first avatarList url, which may itself be
                // null.
                if (streamerInfo?.avatar.isNullOrEmpty()) {
                    if (!girl.avatarList.isNullOrEmpty()) {
                        streamerInfo?.avatar = girl.avatarList?.get(0)?.url
                    }
                }
                streamerInfo?.gender = girl.gender
                streamerInfo?.age = girl.age
            }

        }
        // These page names are set before the open event is posted. The current page becomes the
        // second name and the previous page the first.
        SensorLogReporter.setSecondPageName(UserSession.currentPage())
        SensorLogReporter.setFirstPageName(UserSession.getPreviousPage())
        RxBus.get().post(
            "OPEN_LIVE_ROOM_ACTIVITY",
            OpenLiveRoomBean(
                liveRecommendItem,
                FragmentNameKeys.getChatListFragment()
            )
        )
    }
}
