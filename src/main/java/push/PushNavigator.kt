package push

/**
 * Navigation that a push message or a link asks for; the app module implements it
 * (com.example.other.AppNavigator) and App hands it to navigation.GirlInfoSaver.
 */
interface PushNavigator {
    fun closeGirlRank()

    fun isCallPushType(pushType: String): Boolean

    fun openChatDetail(userId: String)

    fun openPayWeb(title: String?, url: String?)
}
