/*
 * Formats epoch milliseconds as text, tests whether a "yyyy-MM-dd" day string falls on today or
 * yesterday, turns a millisecond duration into "hh:mm:ss", and checks whether a timestamp is older
 * than a limit. Day parsing uses a per-thread SimpleDateFormat, while formatting defaults to one
 * shared instance. Each top-level function has a receiver-style twin with its own JVM name.
 */
package com.lansatra.simbox.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

val DEFAULT_SDF = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
/**
 * Holds one "yyyy-MM-dd" formatter per thread, created on the first read of DateFormat, so parsing
 * threads never share an instance.
 */
private val DateLocal = ThreadLocal<SimpleDateFormat>()
val DateFormat: SimpleDateFormat
    get() {
        if (DateLocal.get() == null) {
            DateLocal.set(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))
        }
        return DateLocal.get()!!
    }

/**
 * Parses day and compares its year and day of year with now; text that the formatter cannot parse
 * makes parse throw ParseException.
 */
fun IsToday(day: String): Boolean {
    val pre = Calendar.getInstance()
    val predateTime = Date(System.currentTimeMillis())
    pre.time = predateTime
    val cal = Calendar.getInstance()
    val date = DateFormat.parse(day)
    cal.time = date
    return if (cal[Calendar.YEAR] == pre[Calendar.YEAR]) {
        val diffDay = cal[Calendar.DAY_OF_YEAR] - pre[Calendar.DAY_OF_YEAR]
        diffDay == 0
    } else {
        false
    }
}
@JvmName("isTodayOf") fun String.IsToday() = IsToday(this)

/**
 * True only when day is in the current year and its day of year is exactly one less than today's;
 * any other year returns false.
 */
fun IsYesterday(day: String): Boolean {
    val pre = Calendar.getInstance()
    val predateTime = Date(System.currentTimeMillis())
    pre.time = predateTime
    val cal = Calendar.getInstance()
    val date = DateFormat.parse(day)
    cal.time = date
    return if (cal[Calendar.YEAR] == pre[Calendar.YEAR]) {
        val diffDay = cal[Calendar.DAY_OF_YEAR] - pre[Calendar.DAY_OF_YEAR]
        diffDay == -1
    } else {
        false
    }
}
@JvmName("isYesterdayOf") fun String.IsYesterday() = IsYesterday(this)

fun milliseconds2String(milliseconds: Long): String {
    return milliseconds2String(milliseconds, DEFAULT_SDF)
}

fun milliseconds2String(milliseconds: Long, format: SimpleDateFormat): String {
    return format.format(Date(milliseconds))
}
@JvmName("milliseconds2StringOf") fun Long.milliseconds2String(format: SimpleDateFormat = DEFAULT_SDF) = milliseconds2String(this, format)

/**
 * Converts milliseconds to "hh:mm:ss": 3725000 gives 3725 s, then 62 min 5 s, then 1 h 2 min, so
 * the result is "01:02:05".
 */
fun formatFloatToTimeStr(l: Int): String {
    var hour = 0L
    var minutes: Long
    var second: Long
    second = l / 1000L
    if (second >= 60) {
        minutes = second / 60
        second %= 60
    } else {
        minutes = 0
    }
    if (minutes >= 60) {
        hour = minutes / 60
        minutes %= 60
    }
    return getTwoLength(hour.toInt()) + ":" + getTwoLength(minutes.toInt()) + ":" + getTwoLength(second.toInt())
}

private fun getTwoLength(data: Int): String {
    return if (data < 10) {
        "0$data"
    } else {
        "" + data
    }
}

/**
 * 是否超时
 */
fun overTime(time: String?, overTime: Long): Boolean {
    // Null, empty or non-numeric time counts as timed out: toLong throws for non-numeric text, the
    // catch swallows it, and control falls through to true.
    if (time == null || time.isEmpty()) {
        return true
    }
    try {
        return overTime(time.toLong(), overTime)
    } catch (e: Exception) {
    }

    return true
}
@JvmName("overTimeOf") fun String?.overTime(overTime: Long) = overTime(this, overTime)


/**
 * The comparison is strict, so an age exactly equal to overTime is not timed out.
 */
fun overTime(time: Long, overTime: Long): Boolean {
    return System.currentTimeMillis() - time > overTime
}
