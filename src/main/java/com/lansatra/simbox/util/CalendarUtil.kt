/*
 * Formats timestamps for display. Message times become hour and minute when from today, the
 * localized "yesterday" string when from the day before, and a year/month/day date otherwise.
 * Dialing times become the duration elapsed since a start moment. All formatting goes through the
 * shared formatters held by the object.
 */
package com.lansatra.simbox.util

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object CalendarUtil {

    private val dFormat1 = SimpleDateFormat("HH:mm")
    private val dFormat2 = SimpleDateFormat("yyyy/MM/dd")
    private val dFormat3 = SimpleDateFormat("HH:mm:ss")
    private val dFormat4 = SimpleDateFormat("mm:ss")

    /**
     * Null or non-numeric input throws inside the try and yields an empty string.
     */
    fun formatMsgTime(time: String?): String {
        try {
            return formatMsgTime(time!!.toLong())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun formatMsgTime(time: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        val calendarNow = Calendar.getInstance()
        if (calendar.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR)) { //非同一年份返回 年月日
            return dFormat2.format(calendar.time)
        }
        if (calendar.get(Calendar.DAY_OF_YEAR) == calendarNow.get(Calendar.DAY_OF_YEAR)) { //同一天返回 时分
            return dFormat1.format(calendar.time)
        }
        // Moving now back one day lets the same day-of-year comparison detect yesterday; the year
        // check above has already sent any other year to the full date.
        calendarNow.add(Calendar.DAY_OF_YEAR, -1)
        if (calendar.get(Calendar.DAY_OF_YEAR) == calendarNow.get(Calendar.DAY_OF_YEAR)) {//昨天
            return SimboxApp.getInstance().getString(R.string.yesterday)
        }
        return dFormat2.format(calendar.time) //其他返回 年月日
    }

    /**
     * Splits the milliseconds elapsed since time into hours, minutes and seconds, and shows hours
     * only when nonzero. For 3,725,000 ms this gives 1, 2 and 5 and returns "01:02:05"; for 65,000
     * ms it returns "01:05".
     */
    fun formatDialingTime(time: Long): String {
        var s = Date().time - time
        val hour = s / (1000 * 60 * 60)
        s -= hour * (1000 * 60 * 60)
        val minute = s / (1000 * 60)
        s -= minute * (1000 * 60)
        val second = s / 1000

        var result = ""
        if (hour > 9) {
            result = hour.toString()
        } else if (hour > 0) {
            result = "0$hour"
        }

        if (result.isEmpty()) {
            result = if (minute < 10) "0$minute" else minute.toString()
        } else {
            result = if (minute < 10) "$result:0$minute" else "$result:$minute"
        }

        result = if (second < 10) "$result:0$second" else "$result:$second"
        return result

    }
}
