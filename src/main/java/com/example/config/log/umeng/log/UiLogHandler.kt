/*
 * Moves analytics reports from UI code onto a background executor and forwards them to
 * SensorsLogSender. Each public report method only wraps its arguments in a private Runnable and
 * hands it to panelExecutor. That Runnable's run then builds or completes the JSONObject and calls
 * track or login with the context held by this instance. LaunchTask also keeps two first-time
 * flags, cached in fields and persisted through PrefKeys, to mark the first launch. Exceptions
 * inside a task are caught and logged, and are rethrown only when DEBUG is true. One shared
 * instance is reached through getInstance.
 */
package com.example.config.log.umeng.log

import android.content.Context
import android.os.Build
import android.os.LocaleList
import app.analytics.LogKeys
import app.constants.PrefKeys
import app.constants.SingleThreadExecutor
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.ChannelInfo
import com.example.config.CommonConfig
import org.json.JSONObject
import java.util.Locale

class UiLogHandler {
    /**
     * The executor is created with POOL_SIZE 1, KEEP_ALIVE_MS of 60 000 and THREAD_NAME, and every
     * task in this class is handed to it.
     */
    private val panelExecutor = SingleThreadExecutor(POOL_SIZE, KEEP_ALIVE_MS, THREAD_NAME)
    /**
     * This is read once, when the handler is constructed. If it is null then, every task's
     * context!! throws, which the task's catch swallows, so this instance sends nothing.
     */
    private val context: Context? = AppContextHolder.appContext

    /**
     * null means the flag has not yet been read from preferences. After the first LaunchTask, the
     * field mirrors the stored value, so later launches in the same process skip the preference
     * read. hasActive and hasLaunched are touched only inside LaunchTask.
     */
    private var hasActive: Boolean? = null
    private var hasLaunched: Boolean? = null

    /**
     * The JSONObject is used later on the worker thread, and track adds keys to it. Callers
     * should not reuse or change it after this call.
     */
    fun reportCardShow(packageData: JSONObject) {
        panelExecutor.execute(CardShowTask(packageData))
    }

    /**
     * 页面点击
     */
    fun reportClick(clickData: JSONObject) {
        panelExecutor.execute(ClickTask(clickData))
    }

    /**
     * Same rule as reportCardShow: params is read later on the worker, and track adds keys to it.
     */
    fun reportEvent(event: SensorsLogSender.Events, params: JSONObject) {
        panelExecutor.execute(EventTask(event, params))
    }

    /**
     * 启动日志
     */
    fun reportLaunch() {
        panelExecutor.execute(LaunchTask())
    }

    /**
     * 登录日志
     */
    fun reportIdentify() {
        panelExecutor.execute(LoginTask())
    }

    /**
     * 发送 Page Show 日志
     */
    fun reportPageShow(url: String) {
        // Only the url string is captured; the JSONObject is built later inside the task.
        panelExecutor.execute(PageShowTask(url))
    }

    /**
     * 埋点上报 task 事件
     */
    fun reportTask(name: SensorsLogConst.Tasks, params: JSONObject) {
        // params is changed later on the worker. taskName is overwritten with name.str, and the
        // common properties are added by track.
        panelExecutor.execute(TaskReportTask(name, params))
    }

    private inner class CardShowTask(val packageData: JSONObject) :
        Runnable {
        override fun run() {
            try {
                SensorsLogSender.track(
                    context!!,
                    SensorsLogSender.Events.CARD_SHOW,
                    packageData
                )

                if (DEBUG) {
                    AppLogger.debug(TAG, "[card show]: $packageData")
                }
            } catch (e: Exception) {
                AppLogger.debugWithThrowable(TAG, "send page show log error", e)
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    private inner class ClickTask(val clickData: JSONObject) :
        Runnable {
        override fun run() {
            try {
                SensorsLogSender.track(context!!, SensorsLogSender.Events.CLICK, clickData)

                if (DEBUG) {
                    AppLogger.debug(TAG, "[card show]: $clickData")
                }
            } catch (e: Exception) {
                AppLogger.debugWithThrowable(TAG, "send click log error", e)
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    private inner class EventTask(
        private val event: SensorsLogSender.Events,
        private val params: JSONObject
    ) :
        Runnable {
        override fun run() {
            try {
                SensorsLogSender.track(context!!, event, params)

                if (DEBUG) {
                    val keys = params.keys()
                    val values = StringBuilder()
                    // The loop runs after track, so the dump also lists the common properties,
                    // each as key=value on its own tab-indented line.
                    while (keys?.hasNext() == true) {
                        val key = keys.next()
                        val value = params.get(key)
                        values.append(key).append("=").append(value).append("\n\t")
                    }
                    AppLogger.debug(TAG, "[event]: ${event.str} values: \n\t$values")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    private inner class LaunchTask : Runnable {
        /**
         * Loads the stored flag at most once per instance. If the flag is false, it sets both the
         * cache and the stored preference to true and returns true. Every later call, including
         * after a restart, returns false.
         */
        private fun markNewActive(): Boolean {
            if (hasActive == null) {
                hasActive = PrefKeys.getBoolean(HAS_ACTIVE_KEY, false)
            }
            if (!hasActive!!) {
                if (DEBUG) {
                    AppLogger.debug(TAG, "[markNewActive] ")
                }
                hasActive = true
                PrefKeys.putBoolean(HAS_ACTIVE_KEY, true)
                return true
            } else {
                return false
            }
        }

        /**
         * Uses the same pattern with HAS_LAUNCHED_KEY. The preference is written before returning
         * true, so a crash afterwards still counts the launch as done.
         */
        private fun markLaunched(): Boolean {
            if (hasLaunched == null) {
                hasLaunched =
                    PrefKeys.getBoolean(HAS_LAUNCHED_KEY, false)
            }
            if (!hasLaunched!!) {
                hasLaunched = true
                PrefKeys.putBoolean(
                    HAS_LAUNCHED_KEY,
                    true
                )
                return true
            } else {
                return false
            }
        }

        override fun run() {
            markNewActive()
            // firstLaunch is true only when HAS_LAUNCHED_KEY was not yet true. It is sent below as
            // 1, otherwise as 0.
            val firstLaunch = markLaunched()
            val packageData = JSONObject()
            try {
                // On API 24 and above, the first entry of the default locale list is used; below
                // that, Locale.getDefault().
                val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList.getDefault().get(0)
                } else {
                    Locale.getDefault()
                }
                // Country comes first: language "en" with country "US" gives "US-en", and a locale
                // with no country gives "-en".
                val locale_country = "${locale.country}-${locale.language}"
                packageData.put(LogKeys.channel(), CommonConfig.getInstance().getChannel())
                packageData.put(LogKeys.firstLaunch(), if (firstLaunch) 1 else 0)
                // The key is the literal "local", not a key from LogKeys.
                packageData.put("local", locale_country)

                // LAUNCH is one of the events track sends even when SensorsLogSender.enabled is
                // false.
                SensorsLogSender.track(
                    context!!,
                    SensorsLogSender.Events.LAUNCH,
                    packageData
                )
                if (DEBUG) {
                    AppLogger.debug(TAG, "[HandleLaunchTask]: $packageData")
                }
            } catch (e: Exception) {
                AppLogger.debugWithThrowable(TAG, "send launch log error", e)
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    private inner class LoginTask : Runnable {
        override fun run() {
            try {
                // login forwards the id only while SensorsLogSender.enabled is true; otherwise
                // this task has no effect.
                SensorsLogSender.login(context!!, ChannelInfo.getUserId())
            } catch (e: Exception) {
                e.printStackTrace()
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    private inner class PageShowTask(private val pageUrl: String) :
        Runnable {
        private var extraParams: JSONObject? = null
        override fun run() {
            try {
                if (extraParams != null) {
                    SensorsLogSender.track(
                        context!!,
                        SensorsLogSender.Events.PAGE_SHOW,
                        extraParams!!
                    )
                    return
                }
                // A new object is built for each page show, so the only properties sent are
                // pageUrl plus the common ones track adds.
                val packageData = JSONObject()
                packageData.put(LogKeys.pageUrl(), pageUrl)
                SensorsLogSender.track(
                    context!!,
                    SensorsLogSender.Events.PAGE_SHOW,
                    packageData
                )
            } catch (e: Exception) {
                AppLogger.debugWithThrowable(TAG, "send page show log error", e)
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    private inner class TaskReportTask(
        private val task: SensorsLogConst.Tasks,
        private val params: JSONObject
    ) : Runnable {
        override fun run() {
            try {
                // Must be set before track, because shouldTrack reads taskName from params to
                // decide whether a purchase-pop task is sent while disabled. Any taskName the
                // caller supplied is overwritten.
                params.put(LogKeys.taskName(), task.str)
                SensorsLogSender.track(context!!, SensorsLogSender.Events.TASK, params)

                // The dump runs after track, so it also lists the common properties track added.
                if (DEBUG) {
                    val keys = params.keys()
                    val values = StringBuilder()
                    while (keys?.hasNext() == true) {
                        val key = keys.next()
                        val value = params.get(key)
                        values.append(key).append("=").append(value).append("\n\t")
                    }
                    AppLogger.debug(TAG, "[task]: ${task.str} values: \n\t$values")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (DEBUG) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    private object InstanceHolder {
        /**
         * Created when InstanceHolder is first used, which is the first getInstance call. JVM
         * class initialisation yields one instance even when callers race.
         */
        val handler = UiLogHandler()
    }

    companion object {
        fun getInstance(): UiLogHandler = InstanceHolder.handler

        /**
         * When true, tasks log their payloads and rethrow caught exceptions as RuntimeException
         * inside the executor's thread. At false, errors are only logged or printed.
         */
        private const val DEBUG = false

        private const val KEEP_ALIVE_MS = (60 * 1000).toLong()
        private const val POOL_SIZE = 1

        private const val THREAD_NAME = "ui-log-handler"
        private val TAG = UiLogHandler::class.java.simpleName

        /**
         * Both flags are persisted through PrefKeys. Clearing HAS_LAUNCHED_KEY makes the next
         * launch report firstLaunch 1 again.
         */
        private const val HAS_ACTIVE_KEY = "has_active"
        private const val HAS_LAUNCHED_KEY = "has_launched"
    }

}
