/*
 * Turns timestamps and durations into display strings and answers date questions, such as whether
 * two instants fall on the same local day or whether a birth date lies at least 18 years back.
 * Most formatters build a new SimpleDateFormat on each call in the default time zone and pass the
 * pattern through localizeFormat first, which reverses it character by character when
 * ViewUtils.isRtl() is true. formatDateOrTime keeps the start of today in todayStart and
 * recomputes it once the day changes. resolveTodayStart compares today's midnight with a value
 * stored in MmkvPreferences and may reset a stored spin count. The shared millisecond constants
 * feed formatRelativeTime and formatDaysHoursMinutes.
 */
package com.example.config

import app.constants.PrefKeys
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.ceil

/**
 * 统一管理时间格式化、差值计算、今日开始时间解析
 */
object TimeUtils {

    private val TAG = "TimeUtils"

    /**
     * -1 means not yet computed. formatDateOrTime fills this value and refreshes it.
     */
    private var todayStart: Long = -1

    var minuteMillis = 60 * 1000
        private set

    val hourMillis=3600 * 1000

    val dayMillis= 24 * hourMillis

    /**
     * 604,800,000 still fits in Int. A multiple such as four weeks (2,419,200,000) would overflow
     * Int arithmetic.
     */
    val weekMillis = 7 * dayMillis
    var interval30s = 30 * 1000 // 30秒
        private set
    /**
     * These intervals read minuteMillis during object initialization, so they must stay declared
     * after it. This one is 180,000 ms.
     */
    private var interval3m =  3 * minuteMillis
    var interval5m = 5 * minuteMillis
        private set
    var interval10m = 10 * minuteMillis
        private set
    // 中国标准时区(UTC+8)
    private const val UTC_OFFSET_HOURS = 8

    /** The least time between two SMS reminders to one author. */
    const val smsRemindInterval: Long = 10 * 60 * 1000L

    /** The least time between two reports of a missing product. */
    fun minReportIntervalMillis(): Long = 60 * 1000L

    /**
     * Under an hour the result is MM:SS, so 125 gives 2 minutes and 5 seconds, "02:05". From an
     * hour up it is HH:MM:SS, so 3725 gives 62 minutes, then hours 1, minutes 2 and s = 3725 −
     * 3600 − 120 = 5, "01:02:05". From 360,000 seconds (100 hours) on, the result is capped.
     */
    fun formatDuration(seconds: Int): String {
        if (seconds <= 0) return "00:00"

        val totalMinutes = seconds / 60

        return if (totalMinutes < 60) {
            val s = seconds % 60
            padTwoDigits(totalMinutes) + ":" + padTwoDigits(s)
        } else {
            val hours = totalMinutes / 60

            if (hours > 99) return "99:59:59"

            val minutes = totalMinutes % 60
            val s = seconds - hours * 3600 - minutes * 60

            padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(s)
        }
    }

    fun padTwoDigits(value: Int): String {
        // Only 0 to 9 gain a leading zero. -5 stays "-5" and 100 stays "100".
        return if (value in 0..9) "0$value" else value.toString()
    }

    /** 将毫秒时间戳转换为格式化的时间字符串 */
    fun formatDateTimeMinutes(timeStamp: Long): String {
        val sdf = SimpleDateFormat(localizeFormat("yyyy.MM.dd HH:mm"))
        return sdf.format(Date(timeStamp))
    }

    fun formatDateTimeSeconds(timeStamp: Long): String {
        val sdf = SimpleDateFormat(localizeFormat("yyyy.MM.dd HH:mm:ss"))
        return sdf.format(Date(timeStamp))
    }

    fun formatDateTimeSecondsWrapped(timeStamp: Long): String {
        // Under RTL the reversed pattern is "ss:mm:HH\ndd.MM.yyyy", so the time moves to the first
        // line and the date to the second.
        val sdf = SimpleDateFormat(localizeFormat("yyyy.MM.dd\nHH:mm:ss"))
        return sdf.format(Date(timeStamp))
    }

    /**
     * The cutoff keeps the current time of day while the parsed date is midnight, so a birthday
     * exactly 18 years ago today counts as adult. A string that cannot be parsed throws
     * ParseException.
     */
    fun isAdult(time: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date = sdf.parse(time)
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -18)
        return !date.after(calendar.time)
    }

    fun isSameDay(a: Long, b: Long, timeZone: TimeZone): Boolean {
        // Instants a full day or more apart, or an a of 0, return false at once. Otherwise each
        // instant is shifted by its zone offset and divided into whole days. In UTC+8, 23:00 and
        // 01:00 on the next local day are 2 hours apart but give different day numbers.
        if (a == 0L || a - b >= 24 * 60 * 60 * 1000L || a - b <= -24 * 60 * 60 * 1000L) return false
        fun dayNo(t: Long) = (t + timeZone.getOffset(t)) / (24 * 60 * 60 * 1000L)
        return dayNo(a) == dayNo(b)
    }

    /**
     * Builds local midnight from today's calendar fields and compares it with the value stored
     * under PrefKeys.getTodayStartKey(). Nothing in this method writes that key.
     */
    fun resolveTodayStart(): Long {
        val mmkv = MmkvPreferences.getDefault()
        val key = PrefKeys.getTodayStartKey()
        val todayStartCache = mmkv.getLong(key, 0)
        val calendar = Calendar.getInstance()
        val todayStr = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)} 00:00:00"
        val sdf2 = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        val nowStart = sdf2.parse(todayStr)
        // If midnight is later than the stored value, the result is -1 when nothing is stored (0)
        // and midnight otherwise. A stored value at or after midnight falls through to the
        // spin-count reset and returns -1.
        if (nowStart.time > todayStartCache) {
            return if (todayStartCache == 0L) -1 else nowStart.time
        }

        // 保存的数量超过上限时清零
        if (mmkv.getInt(PrefKeys.SettingsStore.spinCountKey(), 0) > CommonConfig.AccountManager.getInstance().getMaxSpinsPerDay()) {
            mmkv.putInt(PrefKeys.SettingsStore.spinCountKey(), 0)
        }
        return -1
    }

    fun formatDateOrTime(timeStamp: Long): String {
        val sdf1 = SimpleDateFormat(localizeFormat("MM-dd"))
        val sdf2 = SimpleDateFormat(localizeFormat("HH:mm"))
        // Today's start is computed on the first call and kept for later calls. It is
        // recomputed once the day has changed.
        if (todayStart == -1L || !isSameDay(todayStart, System.currentTimeMillis(), TimeZone.getDefault())) {
            val calendar = Calendar.getInstance()
            val todayStr = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}-00:00:00"
            val sdf2 = SimpleDateFormat("yyyy-MM-dd-hh:mm:ss")
            val nowStart = sdf2.parse(todayStr)
            todayStart = nowStart.time
        }
        // The sdf2 declared inside the if block is scoped to it, so this sdf2 is the HH:mm
        // formatter. With todayStart at midnight, 23:30 yesterday is negative and gives "MM-dd",
        // while 08:15 today gives "08:15".
        return if (timeStamp - todayStart < 0) {
            sdf1.format(timeStamp)
        } else {
            sdf2.format(timeStamp)
        }
    }

    fun isOlderThanDay(timeStamp: Long): Boolean {
        // Strictly more than 24 hours before the current time.
        return System.currentTimeMillis() - timeStamp > 24 * 60 * 60 * 1000L
    }


    /**
     * currentYear (January 1, 00:00) and currentDay (today's midnight) are obtained by formatting
     * the current date and parsing it back. The when branches are checked in order, so a timestamp
     * from before this year always gets the full date. Future timestamps have a negative diff and
     * land in "just now". For a diff of 150,000 ms, the integer division gives 2 before ceil runs,
     * so the result shows 2 minutes. A null timestamp or any exception returns "".
     */
    fun formatRelativeTime(timestamp: Long?): String {
        try {
            if (timestamp != null) {
                val inputTime = Date(timestamp)
                val currentDate = Date()
                val chineseDateFormat = SimpleDateFormat("yyyy")
                val chineseDateDayFormat = SimpleDateFormat("yyyy-MM-dd")
                val currentYearStr = chineseDateFormat.format(currentDate)
                val currentDayStr = chineseDateDayFormat.format(currentDate)
                val currentYear = Date(chineseDateFormat.parse(currentYearStr).time)
                val currentDay = Date(chineseDateDayFormat.parse(currentDayStr).time)
                // The start of yesterday is taken as 24 hours before today's midnight.
                val yesterdayDate = Date(currentDay.time - 24 * 60 * 60 * 1000L)
                val chineseDateNormalFormat = SimpleDateFormat(localizeFormat("MM-dd"))
                // 计算时间差（毫秒）
                val diff = currentDate.time - inputTime.time
                return when {
                    inputTime.before(currentYear) -> {
                        val chineseDateNormalFormat = SimpleDateFormat(localizeFormat("yyyy-MM-dd"))
                        chineseDateNormalFormat.format(inputTime)
                    }
                    // 一分钟内：显示“刚刚”
                    diff < minuteMillis -> AppManager.appContext.resources.getString(R.string.just_now_str)

                    // 一小时内：显示“X分钟前”
                    diff < hourMillis -> String.format(
                        AppManager.appContext.resources.getString(R.string.m_ago_str),
                        ceil((diff / 60_000).toDouble()).toInt().toString()
                    )
                    // 今天：显示“X小时前”
                    diff < dayMillis && inputTime.after(currentDay) -> String.format(
                        AppManager.appContext.resources.getString(R.string.h_ago_str),
                        ceil((diff / 60_000 / 60).toDouble()).toInt().toString()
                    )

                    // 昨天：显示“昨天 HH:mm”
                    inputTime.after(yesterdayDate) && inputTime.before(currentDay) -> {
                        val chineseDateNormalFormat = SimpleDateFormat(localizeFormat("HH:mm"))
                        "${AppManager.appContext.resources.getString(R.string.yesterday_str)} ${chineseDateNormalFormat.format(inputTime)}"
                    }

                    // 其他情况：显示 MM-dd (例如：01-12)
                    else -> chineseDateNormalFormat.format(inputTime)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun getYearDifference(time: String): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val today = Date()
        val inputDate = sdf.parse(time)
        // Only the year fields are compared, so month and day are ignored: 2000-12-31 against a
        // current date in 2024 gives 24. abs makes future dates positive too.
        val todayYear = today.year
        val inputYear = inputDate.year
        return abs(todayYear - inputYear)
    }

    fun getChinaHourOfDay(): Int {
        // The hour is read in a fixed UTC+8 zone regardless of the device zone. The GMT+8 id has
        // no daylight saving.
        val calendar = Calendar.getInstance(
            TimeZone.getTimeZone("GMT+${UTC_OFFSET_HOURS}"),
            Locale.CHINA
        )
        return calendar.get(Calendar.HOUR_OF_DAY)
    }


    // 格式：XXD:XXH:XXM
    fun formatDaysHoursMinutes(timeInMillis: Long): String {
        // 90,061,000 ms gives 1 day, then 3,661,000 ms left → 1 hour, then 61,000 ms → 1 minute,
        // so "1D:1H:1M". The fields are not zero-padded.
        val days = timeInMillis / dayMillis
        val hours = (timeInMillis % dayMillis) / hourMillis
        val minutes = (timeInMillis % hourMillis) / minuteMillis

        return String.format( "%dD:%dH:%dM", days, hours, minutes)
    }

    fun formatMonthDay(ms: Long): String {
        return SimpleDateFormat(localizeFormat("MM.dd")).format(Date(ms))
    }
    fun formatDateDots(ms: Long): String {
        return SimpleDateFormat(localizeFormat("yyyy.MM.dd")).format(Date(ms))
    }
    fun formatMonthDayTime(ms: Long): String {
        return SimpleDateFormat(localizeFormat("MM.dd HH:mm")).format(Date(ms))
    }
    fun formatMinuteSecond(ms: Long): String {
        return SimpleDateFormat(localizeFormat("mm:ss")).format(ms)
    }

    fun formatDateTimeFull(ms: Long): String {
        return SimpleDateFormat(localizeFormat("yyyy-MM-dd HH:mm:ss")).format(Date(ms))
    }
    fun formatDate(ms: Long): String {
        return SimpleDateFormat(localizeFormat("yyyy-MM-dd")).format(Date(ms))
    }

    /**
     * Under RTL, "HH:mm" becomes "mm:HH". Any quoted literal text in a pattern would be reversed
     * as well.
     */
    fun localizeFormat(format:String): String{

        var fmt=format
        if (ViewUtils.isRtl()) {
            val sb = StringBuffer(format)
            sb.reverse()
            fmt=sb.toString()
        }
        return fmt
    }

    // 根据日期不同，展示不同的格式
    // 如果是今天：HH:mm:ss
    // 如果不是今天：yyyy.MM.dd
    fun formatTimeOrDate(ms: Long):String{

        // Same day means the same year and day-of-year in the default zone. Any other day,
        // including yesterday, gets yyyy.MM.dd.
        val today = Date()
        val todayCal = Calendar.getInstance()
        todayCal.time = today
        val msDate = Date(ms)
        val msCal = Calendar.getInstance()
        msCal.time = msDate
        val yearDiff = todayCal.get(Calendar.YEAR) - msCal.get(Calendar.YEAR)
        val dayDiff = todayCal.get(Calendar.DAY_OF_YEAR) - msCal.get(Calendar.DAY_OF_YEAR)
        val sdf = if (yearDiff == 0 && dayDiff == 0) {
            SimpleDateFormat(localizeFormat("HH:mm:ss"))
        } else {
            SimpleDateFormat(localizeFormat("yyyy.MM.dd"))
        }
        return sdf.format(Date(ms))
    }

    fun formatHourMinute(time: Long): String {
        return SimpleDateFormat(localizeFormat("HH:mm")).format(time)
    }

    // 格式："00 : 56 : 07"
    fun formatTimeSpaced(time: Long): String {
        val sdf = SimpleDateFormat(TimeUtils.localizeFormat("HH : mm : ss"))
        // GMT keeps the zone offset out, so a millisecond duration prints as elapsed time:
        // 3,367,000 ms gives "00 : 56 : 07".
        sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
        return sdf.format(time)
    }

    fun getCurrentHour(): Int {
        // Uses the device's default zone, unlike getChinaHourOfDay.
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.HOUR_OF_DAY)
    }

    fun formatClockUtc(time: Long): String {
        val sdf = SimpleDateFormat(localizeFormat("HH:mm:ss"))
        // The hour field wraps at 24, so 90,000,000 ms (25 hours) gives "01:00:00".
        sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
        return sdf.format(time)
    }
}
