/*
 * Routes push-driven actions to screens, always starting from the activity AppContextHolder
 * reports as current. Closing the girl rank and opening chat detail finish that activity unless
 * only home is open, so home is never finished here. Opening the pay web page leaves it open. With
 * no current activity, nothing is started or finished.
 */
package com.example.other

import app.analytics.UserSession
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.example.config.AppContextHolder
import com.example.config.RequestUrlBuilder
import com.example.config.coin.PayWebActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.chat.detail.ChatFragment
import com.hwangjr.rxbus.RxBus
import app.constants.CallPathConfig
import push.PushNavigator

class AppNavigator : PushNavigator {

    override fun closeGirlRank() {
        val currentActivity = AppContextHolder.getCurrentActivity()
        // The activity is fetched before the event is posted, so the finish below targets the one
        // that was current on entry.
        RxBus.get().post("CLOSE_GIRL_RANK_JUMP", "")
        if (!AppContextHolder.isOnlyHomeOpen()) {
            currentActivity?.finish()
        }
    }

    /**
     * True only when CallNotificationManager reports a live room of this type and pushType equals
     * one of the two live call paths. A matching path alone gives false.
     */
    override fun isCallPushType(pushType: String): Boolean =
        CallNotificationManager.isLiveRoomOfType() &&
            (pushType == CallPathConfig.liveCallPathA() || pushType == CallPathConfig.liveCallPathB())

    override fun openChatDetail(userId: String) {
        val currentActivity: Activity? = AppContextHolder.getCurrentActivity()
        // The log reporter's page names are set before the chat screen is launched.
        SensorLogReporter.setSecondPageName(UserSession.getPageNameDefault())
        SensorLogReporter.setFirstPageName(UserSession.getPageNameAlt())
        SensorLogReporter.setPreviousPageAlt(UserSession.getPageNameDefault())
        SensorLogReporter.setPreviousPageDefault(UserSession.getPageNameDefault())
        SensorLogReporter.setTriggerPageDefault(UserSession.getPageNameAlt())
        val intent = Intent(currentActivity, ChatDetailActivity::class.java)
        val bundle = Bundle()
        // ChatDetailActivity must read the user id under this same ChatFragment key.
        bundle.putString(ChatFragment.getAuthorIdKey(), userId)
        intent.putExtras(bundle)
        currentActivity?.startActivity(intent)
        if (!AppContextHolder.isOnlyHomeOpen()) {
            currentActivity?.finish()
        }
    }

    override fun openPayWeb(title: String?, url: String?) {
        val currentActivity: Activity? = AppContextHolder.getCurrentActivity()
        val intent = Intent(currentActivity, PayWebActivity::class.java)
        val bundle = Bundle()
        bundle.putString("TITLE", title)
        // The query is appended straight onto url. questionMark is true when url has no "?" or is
        // null, e.g. "/pay" gives true and "/pay?a=1" gives false.
        val baseQuery = RequestUrlBuilder.buildQueryString(
            LinkedHashMap(),
            questionMark = url?.contains("?")?.not() ?: true
        )
        // A null url becomes an empty string, so the URL is then just the built query.
        bundle.putString("URL", url.orEmpty() + baseQuery)
        intent.putExtras(bundle)
        currentActivity?.startActivity(intent)
    }
}
