/*
 * Holds one live-room participant's profile, stream, seat and switch state as a mutable
 * serializable object. copy() moves the fields it assigns onto a fresh instance, so the copy can
 * be edited apart from the original. toGirl() maps the data onto a Girl model and needs a non-null
 * udid.
 */
package com.example.config.model.liveroom

import com.example.config.model.ChatGameInfo
import com.example.config.model.Girl
import app.constants.JoinStatus
import app.constants.SwitchStateKeys
import java.io.Serializable
import java.util.ArrayList

class JoinUserInfo : Serializable {
    var udid: String? = null
    var gender: String? = null
    var nickname: String? = null
    var age: Int = 0
    var avatar: String? = null
    var country: String? = null
    var showType: String? = null
    var streamId: String? = null
    var streamUrl: String? = null  // 播放的地址
    var hasHost: Boolean? = false
    /**
     * joinStatus starts as JoinStatus.defaultStatus, and camera, microphone and message states
     * start as SwitchStateKeys.enabled until set.
     */
    var joinStatus: String? = JoinStatus.defaultStatus
    var index: Int? = 0
    var vip: Boolean? = false
    var buyUser: Boolean? = false
    var userType: String? = null
    var blurScreen: Boolean? = false
    var cameraStatus: String = SwitchStateKeys.enabled
    var microphoneStatus: String = SwitchStateKeys.enabled
    var isShowSoundWave: Boolean = false
    var messageStatus: String = SwitchStateKeys.enabled // 留言状态
    var receivedCoins: Int = 0
    var avatarFrameOutfitId: Int? = null //装扮id
    var chatGameInfo: ChatGameInfo? = null
    var seatStartTime = 0L
    var deviceId: Int? = null
    var user = false //是否是用户数据
    var messageShowType: String? = null
    // 是否被选中
    var isSelected: Boolean = false

    /**
     * Only fields assigned below are carried over; any other field, for example
     * avatarFrameOutfitId, keeps its declared default in the copy.
     */
    fun copy(): JoinUserInfo {
        val userInfo = JoinUserInfo()
        userInfo.udid = udid
        userInfo.gender = gender
        userInfo.nickname = nickname
        userInfo.age = age
        userInfo.avatar = avatar
        userInfo.country = country
        userInfo.showType = showType
        userInfo.streamId = streamId
        userInfo.streamUrl = streamUrl
        userInfo.hasHost = hasHost
        userInfo.joinStatus = joinStatus
        userInfo.index = index
        userInfo.vip = vip
        userInfo.buyUser = buyUser
        userInfo.userType = userType
        userInfo.blurScreen = blurScreen
        cameraStatus?.let {
            userInfo.cameraStatus = it
        }
        microphoneStatus?.let {
            userInfo.microphoneStatus = it
        }
        userInfo.isShowSoundWave = isShowSoundWave
        messageStatus?.let {
            userInfo.messageStatus = it
        }
        userInfo.receivedCoins = receivedCoins
        userInfo.seatStartTime = seatStartTime
        userInfo.deviceId = deviceId
        userInfo.user = user
        userInfo.messageShowType = messageShowType
        userInfo.isSelected = isSelected
        userInfo.userType = userType
        return userInfo
    }

    /**
     * Returns null when udid is null, because the Girl is built only inside udid?.let and each
     * later step uses safe calls. A null gender becomes "female" and a null nickname becomes "".
     */
    fun toGirl(): Girl? {
        var avatarBean: Girl.AvatarBean? = null
        val girl = udid?.let { Girl(it, nickname ?: "") }
        udid?.let { girl?.udid  = it }
        girl?.gender = gender ?: "female"
        girl?.age = age
        girl?.avatar = avatar
        // An avatar of "a.png" gives avatarList holding one AvatarBean("a.png", 0, 0); with no
        // avatar, avatarList is not assigned here.
        avatar?.let {
            avatarBean = Girl.AvatarBean(it,0,0)
        }
        avatarBean?.let {
            girl?.avatarList = ArrayList()
            girl?.avatarList?.add(it)
        }
        girl?.locale = country
        return girl
    }
}
