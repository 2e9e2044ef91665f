/*
 * Small helpers for app version text, language tags, stream numbers built from a UTC timestamp,
 * and runtime permission checks.
 */
package com.ixvonia.sdk.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * app版本
 */
fun Context.getVersionWithPrefix(prefix: String = ""): String {
    // If the lookup fails, it returns the fixed text "no version name" and leaves out the prefix.
    return try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        prefix + packageInfo.versionName.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        val errorStr = "no version name"
        errorStr
    }
}
/**
 * Lets Java call the extension as a plain static function that takes a Context argument.
 */
@JvmName("getVersionWithPrefixOf") fun getVersionWithPrefix(context: Context, prefix: String = "") = context.getVersionWithPrefix(prefix)

fun getLangType(): String {
    val country = Locale.getDefault().country
    // An empty or unknown country code falls back to en-US.
    return when (country.toUpperCase()) {
        "HK", "TW" -> "zh-TW"
        "CN" -> "zh-CN"
        else -> "en-US"
    }
}

fun getStreamNo(prefix: String): String {
    // The random factor lies in [1, 10), so the suffix is a six-digit number from 100000 to
    // 999999. For example, 0.5 gives 5.5 × 100000 = 550000.
    return prefix + getDate() + (Math.random() * 9 + 1).times(100000).toInt()
}


/**
 * Builds a 14-character UTC string in yyyyMMddHHmmss form, with each field below 10 padded with a
 * zero, so month 3 becomes "03".
 */
fun getDate(): String {
    val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"))
    val year = cal.get(Calendar.YEAR)
    // Calendar months start at 0, hence the +1.
    val month = cal.get(Calendar.MONTH) + 1
    val monthStr = if (month < 10) {
        "0$month"
    } else {
        "" + month
    }
    val day = cal.get(Calendar.DATE)
    val dayStr = if (day < 10) {
        "0$day"
    } else {
        "" + day
    }
    val hour = cal.get(Calendar.HOUR_OF_DAY)//24h制
    val hourStr = if (hour < 10) {
        "0$hour"
    } else {
        "" + hour
    }
    val minute = cal.get(Calendar.MINUTE)
    val minuteStr = if (minute < 10) {
        "0$minute"
    } else {
        "" + minute
    }
    val second = cal.get(Calendar.SECOND)
    val secondStr = if (second < 10) {
        "0$second"
    } else {
        "" + second
    }
    return "$year$monthStr$dayStr$hourStr$minuteStr$secondStr"
}

/**
 * return true已经获取权限,false未获取权限
 */
fun checkPermissions(context: Context, permission: String):Boolean{
    val permissionCheck: Int = ContextCompat.checkSelfPermission(context, permission)
    return permissionCheck == PackageManager.PERMISSION_GRANTED
}
