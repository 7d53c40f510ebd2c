/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the handler
 * it replaces. On a crash it stores the crash time and pauses sound effects. If a previous handler
 * existed, it also reports the crash, collects Build fields and writes a stack-trace log file.
 * Either way it schedules LandingActivity to start about 100 ms later and then kills its own
 * process. init must run before any crash for this to happen. deviceInfo is filled by
 * collectDeviceInfo and read by saveCrashLog, so collection has to come first.
 */
package app.misc

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import app.constants.PrefKeys
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DirsUtils
import com.example.config.MmkvPreferences
import com.example.config.ChannelInfo
import com.example.config.base.SoundEffectManager
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.landing.LandingActivity
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.Thread.UncaughtExceptionHandler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class CrashHandler private constructor() :
    UncaughtExceptionHandler {

    /**
     * The handler that was in place before init, or null; whether it is set decides which crash
     * branch runs.
     */
    private var defaultHandler: UncaughtExceptionHandler? = null

    /** 程序的 Context 对象  */
    private var context: Context? = null

    /** 用来存储设备信息  */
    private val deviceInfo = HashMap<String, String>()

    /**
     * 初始化
     */
    fun init(context: Context) {
        this.context = context
        // The old handler must be read before this one is installed. Calling init a second time
        // would make defaultHandler point to this instance.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // The crash time is stored first, before the steps below that can fail.
        MmkvPreferences.getDefault().putLong(PrefKeys.AdKeysHolder.crashTime, System.currentTimeMillis())
        SoundEffectManager.getInstance().pauseAll()
        if (defaultHandler != null) {
            handleException(ex)
            val context = App.getInstance()
            val restartIntent = Intent(context, LandingActivity::class.java)
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot. Newer Android
            // versions require FLAG_IMMUTABLE or FLAG_MUTABLE to be stated.
            val restartPendingIntent = PendingIntent.getActivity(
                context, 0, restartIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val manager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC with a zero-length window fires at wall-clock time now + 100 ms and does not
            // wake a sleeping device.
            manager.setWindow(
                AlarmManager.RTC, System.currentTimeMillis() + 100,
                0,
                restartPendingIntent
            )
            if ("YOUR_APP_ID".isEmpty()) {
                defaultHandler!!.uncaughtException(thread, ex)
            }
            // Ending the process here leaves the scheduled alarm to restart the landing screen.
            Process.killProcess(Process.myPid())
        } else {
            // Same restart path, but with no crash report and no log file.
            val context = App.getInstance()
            val restartIntent = Intent(context, LandingActivity::class.java)
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val restartPendingIntent = PendingIntent.getActivity(
                context, 0, restartIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val manager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            manager.setWindow(
                AlarmManager.RTC, System.currentTimeMillis() + 100,
                0,
                restartPendingIntent
            )
            Process.killProcess(Process.myPid())
        }
    }

    /**
     * 处理异常
     *
     * @return true: 代表处理; false: 未处理
     */
    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return false
        }
        // The report carries only the page router; if building or sending it fails, the error is
        // printed and the log file is still written.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("page_router", CommonConfig.AccountManager.getInstance().getPageRouter())
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.CRASH, jsonObject)
        }catch (e:Exception){
            e.printStackTrace()
        }
        //收集设备参数信息
        collectDeviceInfo(context)
        //保存日志文件
        saveCrashLog(ex)
        return true
    }

    /**
     * 收集设备参数信息
     */
    fun collectDeviceInfo(ctx: Context?) {
        // Version name and code are fixed literals; udid is the current user id.
        deviceInfo["versionName"] = "1.4.63"
        deviceInfo["versionCode"] = "463"
        deviceInfo["udid"] = ChannelInfo.getUserId()
        // Reads Build's declared fields through reflection with a null receiver. A field that
        // fails to read is logged and skipped, and the loop goes on.
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                deviceInfo[field.name] = field[null].toString()
                DebugLogger.debug(
                    TAG, field.name
                            + " : " + field[null]
                )
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable(TAG, "an error occured when collect crash info", e)
            }
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称
     */
    private fun saveCrashLog(ex: Throwable): String? {
        ex.printStackTrace()
        val sb = StringBuffer()
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.printStackTrace(printWriter)
        var cause = ex.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        val result = writer.toString()
        sb.append(result)
        //获取设备参数信息
        for ((key, value) in deviceInfo) {
            // Device info is appended after the traces as key=value lines, in HashMap order, which
            // is unspecified.
            sb.append("$key=$value\n")
        }
        try {
            val timestamp = System.currentTimeMillis()
            val time = dateFormat.format(Date())
            // Gives names like crash-yyyy-MM-dd-HH-mm-ss-<millis>.log; the millisecond part tells
            // apart crashes within the same second.
            val fileName = "crash-$time-$timestamp.log"
            val path = DirsUtils.getDirPath("crash")
            //保存文件
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // The directory path and file name are joined with no separator added between them.
            val fos = FileOutputStream(path + fileName)
            fos.write(sb.toString().toByteArray())
            fos.close()
            // Returns only the file name, not the full path, or null if writing failed.
            return fileName
        } catch (e: Exception) {
            DebugLogger.errorWithThrowable(TAG, "an error occured while writing file...", e)
        }
        return null
    }

    companion object {

        @JvmStatic
        val instance: CrashHandler = CrashHandler()
        private const val TAG = "CrashHandler"

        //用于格式化日期,作为日志文件名的一部分
        private val dateFormat =
            SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)
    }
}
