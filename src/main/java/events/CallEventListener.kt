package events

import java.io.Serializable

/**
 * Call, chat and live-room events that the config module raises and the app module shows
 * (com.example.other.LiveRoomEventBridge); App hands it to navigation.GirlInfoSaver.
 */
interface CallEventListener {
    fun onNewMessages(newMessage: Serializable)

    fun isLiveRoomShowing(): Boolean

    fun onCommand(commandBean: Serializable)

    fun onVideoCallGirl(girlInfo: Serializable)

    fun onCanCallGirl(girl: Serializable, title: String?, playType: Int?, isDiamondRequired: Boolean)

    fun isPkCallOpen(): Boolean

    fun isGroupChatOpen(): Boolean

    fun onNewMessage(message: Serializable)

    fun onNetworkTip(tip: String?)

    fun requestChatHistory(size: Int, toId: Long, startId: String?)
}
