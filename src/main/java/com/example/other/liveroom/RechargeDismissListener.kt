/*
 * Runs when the recharge popup closes. If the shared flag is set, it records the page that started
 * the recharge as the second page name and the current page as the first.
 */
package com.example.other.liveroom

import app.analytics.UserSession
import android.widget.PopupWindow
import com.example.config.log.umeng.log.SensorLogReporter
import kotlin.jvm.internal.Ref

class RechargeDismissListener(
    private val flag: Ref.BooleanRef,
    private val activity: LiveRoomActivity
) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        // The flag is read when the popup closes, so its value at that moment decides whether
        // anything is recorded.
        if (flag.element) {
            /**
             * 埋点
             * 保存触发充值的页面
             */
            SensorLogReporter.setSecondPageName(activity.rechargeTriggerPage)

            /**
             * 埋点
             * 记录当前所在页面
             */
            SensorLogReporter.setFirstPageName(UserSession.currentPage())
        }
    }

}
