/*
 * Small Android helpers written as Kotlin extensions and top-level functions, covering the soft
 * keyboard, clipboard, screen metrics and unit conversion, package version, status bar height,
 * running services, activity navigation, phone numbers, text length limits, locale, permission
 * guidance and IMSI prefix checks. Most extensions have a top-level twin that takes the receiver
 * as its first argument and only delegates, so Java code can call them too. The functions keep no
 * state of their own. needPermissionGuid and getNeedShowPermissionList make their choices from Rom
 * checks and the SDK level, and needPermissionGuid navigates through readyGoThenFinish. The
 * phone-number helpers parse with libphonenumber, taking the default region from GeoUtil for the
 * given imsi.
 */
package com.lansatra.simbox.util

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.InputFilter
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.permissions.floatwindow.permission.Rom
import com.lansatra.simbox.view.activity.PermissionOperationGuideActivity
import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.nio.charset.Charset
import java.util.Locale

/**
 * The service is looked up on every access and never cached; the keyboard helpers call through it
 * with safe calls.
 */
val Context.inputMethodManager: InputMethodManager?
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

fun Context.hideSoftInput(view: View) {
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}
/**
 * An extension on Context compiles to a static method with the same JVM signature as this wrapper,
 * so each wrapper needs its own JvmName to avoid a clash.
 */
@JvmName("hideSoftInputOf") fun hideSoftInput(context: Context, view: View) = context.hideSoftInput(view)

fun Context.showSoftInput(view: View) {
    inputMethodManager?.showSoftInput(view, 0)
}
@JvmName("showSoftInputOf") fun showSoftInput(context: Context, view: View) = context.showSoftInput(view)

val Context.clipboardManager: ClipboardManager?
    get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

fun Context.copy2Clipboard(text: String) {
    val data = ClipData.newPlainText(null, text)
    // The plain-text clip has a null label and replaces whatever the clipboard held before.
    clipboardManager?.primaryClip = data
}
@JvmName("copy2ClipboardOf") fun copy2Clipboard(context: Context, text: String) = context.copy2Clipboard(text)

val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

val Context.screenHeight: Int
    get() = resources.displayMetrics.heightPixels
@JvmName("screenWidthOf") fun getScreenWidth(context: Context) = context.screenWidth
@JvmName("screenHeightOf") fun getScreenHeight(context: Context) = context.screenHeight

/**
 * Adding 0.5 before truncating rounds positive results to the nearest pixel: 10dp at density 2.75
 * gives 27.5 + 0.5 = 28.
 */
fun Context.dip2px(value: Float): Int {
    val densityDpi = resources.displayMetrics.density
    return (value * densityDpi + 0.5f).toInt()
}
@JvmName("dip2pxOf") fun dip2px(context: Context, value: Float) = context.dip2px(value)

/**
 * The result is not rounded, and because it uses the SP unit it follows the user's font scale as
 * well as the density.
 */
fun Context.sp2px(value: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)
}
@JvmName("sp2pxOf") fun sp2px(context: Context, value: Float) = context.sp2px(value)

/**
 * Puts a fixed label in front of versionName; if the package lookup throws, the stack trace is
 * printed and "no version name" is returned.
 */
fun Context.getVersion(): String {
    return try {
        val manager = packageManager
        val info = manager.getPackageInfo(packageName, 0)
        "LansaTra Call " + info.versionName.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        "no version name"
    }
}

@JvmName("getVersionOf") fun getVersion(context: Context) = context.getVersion()

/**
 * With the default empty prefix this returns the bare versionName, and it falls back the same way
 * as getVersion.
 */
fun Context.getVersionWithPrefix(prefix: String = ""): String {
    return try {
        val manager = packageManager
        val info = manager.getPackageInfo(packageName, 0)
        prefix + info.versionName.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        "no version name"
    }
}
@JvmName("getVersionWithPrefixOf") fun getVersionWithPrefix(context: Context, prefix: String = "") = context.getVersionWithPrefix(prefix)

/**
 * The code comes back as a string, and "1" is returned when the lookup throws.
 */
fun Context.getVersionCode(): String {
    return try {
        val manager = packageManager
        val info = manager.getPackageInfo(packageName, 0)
        info.versionCode.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        "1"
    }
}
@JvmName("getVersionCodeOf") fun getVersionCode(context: Context) = context.getVersionCode()

/**
 * Converts the platform's status_bar_height dimension to dp, for example 72 px at density 3 gives
 * 24. A missing resource gives 0.
 */
fun Context.getSystemUiHeightForDp(): Float {
    var result = 0f
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = resources.getDimensionPixelSize(resourceId).toFloat()
    }
    return result / resources.displayMetrics.density
}

/**
 * Same lookup as the dp version, but it returns raw pixels, or 0 when the resource is not found.
 */
fun Context.getSystemUiHeightForPx(): Int {
    var result = 0
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = resources.getDimensionPixelSize(resourceId)
    }
    return result
}
@JvmName("getSystemUiHeightForPxOf") fun getSystemUiHeightForPx(context: Context) = context.getSystemUiHeightForPx()

/**
 * serviceName must be the fully qualified class name. Only the first 200 entries from
 * getRunningServices are checked, and the loop stops at the first match.
 */
fun Context.checkServiceIsWork(serviceName: String): Boolean {
    var isWork = false
    val myManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningService = myManager.getRunningServices(200)
    if (runningService.size <= 0) {
        return false
    }
    for (index in runningService.indices) {
        val service = runningService[index].service
        val see = service.className.toString()
        if (see == serviceName) {
            isWork = true
            break
        }
    }
    return isWork
}
@JvmName("checkServiceIsWorkOf") fun checkServiceIsWork(context: Context, serviceName: String) = context.checkServiceIsWork(serviceName)

/**
 * 页面跳转
 */
fun Activity.readyGo(intent: Intent) {
    startActivity(intent)
}
@JvmName("readyGoOf") fun readyGo(activity: Activity, intent: Intent) = activity.readyGo(intent)

/**
 * 页面跳转
 */
fun Activity.readyGoForResult(intent: Intent, requestCode: Int) {
    this.startActivityForResult(intent, requestCode)
}
@JvmName("readyGoForResultOf") fun readyGoForResult(activity: Activity, intent: Intent, requestCode: Int) = activity.readyGoForResult(intent, requestCode)

/**
 * 页面跳转后finish当前页面
 */
fun Activity.readyGoThenFinish(intent: Intent) {
    startActivity(intent)
    // Finishing right after starting removes this screen from the back stack, so Back from the new
    // screen does not return here.
    finish()
}
@JvmName("readyGoThenFinishOf") fun readyGoThenFinish(activity: Activity, intent: Intent) = activity.readyGoThenFinish(intent)

/**
 * Returns the location and carrier text for a number, or "" when the phone is null or empty, when
 * both lookups are empty, or when parsing throws.
 */
fun getNumberRegion(phone: String?, imsi: String): String {
    return try {
        if (phone.isNullOrEmpty()) return ""
        val phoneUtil = PhoneNumberUtil.getInstance()
        // A leading '+' carries its own country code, so no default region is given; other numbers
        // are parsed against the country GeoUtil derives from the imsi.
        val phoneNumber = if (phone.startsWith("+")) phoneUtil.parse(
            phone,
            ""
        ) else phoneUtil.parse(
            phone, GeoUtil.getCurrentCountryIso(
                SimboxApp.getInstance(), imsi
            )
        )
        val countryCode = phoneNumber.countryCode
        val region = phoneNumber.nationalNumber.toString()
        val mLocation = GeoUtil.getGeo(
            SimboxApp.getInstance(),
            region, countryCode
        )
        val mCarrier = GeoUtil.getCarrier(
            SimboxApp.getInstance(),
            region, countryCode
        )
        // A single ideographic space (U+3000) joins the parts, so when only one part is found the
        // separator remains, for example location followed by U+3000 and nothing after it.
        if (mLocation.isEmpty() && mCarrier.isEmpty()) {
            ""
        } else "$mLocation\u3000$mCarrier"
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * A '+' number yields only its national digits, while a local number needs a non-null imsi and is
 * formatted nationally; any other case, or a parse failure, gives "".
 */
fun getRealNumber(phone: String?, imsi: String?): String {
    return try {
        if (phone.isNullOrEmpty()) return ""
        val phoneUtil = PhoneNumberUtil.getInstance()
        if (phone.startsWith("+")) {
            val phoneNumber = phoneUtil.parse(phone, "")
            phoneNumber.nationalNumber.toString()
        } else {
            if (imsi != null) {
                val phoneNumber = phoneUtil.parse(
                    phone, GeoUtil.getCurrentCountryIso(
                        SimboxApp.getInstance(), imsi
                    )
                )
                // NATIONAL formatting can add grouping separators and a national prefix, so this
                // branch does not return bare digits like the '+' branch does.
                phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
            } else ""
        }
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Masks the middle of numbers longer than 7 characters, keeping the first 3 and last 4. A
 * non-empty countryCode is prepended as "+code ".
 */
fun formatNumber(countryCode: String?, phone: String?, regex: String = "*"): String {
    val formatStr = StringBuffer()
    countryCode?.let {
        if (it.isNotEmpty()) {
            formatStr.append("+$countryCode ")
        }
    }
    // This check runs after the prefix is appended, but an empty phone still returns "" with no
    // country code.
    if (phone.isNullOrEmpty()) return ""
    return phone.let {
        if (it.length <= 7)
            formatStr.append(phone)
        else {
            val builder = StringBuffer()
            repeat(it.length - 7) {
                builder.append(regex)
            }

            // For "13812345678" (11 chars), 4 mask characters replace indices 3 to 6, giving
            // "138****5678"; with countryCode "86" the result is "+86 138****5678".
            formatStr.append(phone.replaceRange(3, it.length - 4, builder.toString()))
        }
        formatStr.toString()
    }
}
@JvmName("formatNumberOf") fun String?.formatNumber(phone: String?, regex: String = "*") = formatNumber(this, phone, regex)

/**
 * Counts UTF-8 bytes, not characters: "a中" gives 1 + 3 = 4.
 */
fun calculateTextLength(text: String): Int {
    val str1 = text.toByteArray(Charset.forName("UTF-8"))
    return str1.size
}

/**
 * Returning "" rejects the inserted text and null keeps it. Only an insertion that is exactly one
 * space is blocked, so pasted text that contains spaces is kept.
 */
fun EditText.filterSpace() {
    filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
        if (source == " ") "" else null
    })
}

/**
 * Assigning filters replaces any filters already set. LengthFilter counts characters, not the
 * UTF-8 bytes that getMaxLengthValue measures.
 */
fun EditText.filterSpaceAndLimitLength(maxLength: Int) {
    filters = arrayOf(
        InputFilter { source, _, _, _, _, _ ->
            if (source == " ") "" else null
        },
        InputFilter.LengthFilter(maxLength)
    )
}

/**
 * Cuts the value down to at most length UTF-8 bytes. For example, "你好a" (7 bytes) with length 5
 * loses 'a' (6 bytes) and then '好' (3 bytes), leaving "你".
 */
fun getMaxLengthValue(length: Int, value: String?): String {
    if (value.isNullOrEmpty()) {
        return ""
    }
    var result: String = value
    // drop trailing characters until the UTF-8 byte length fits
    while (calculateTextLength(result) > length) {
        result = result.substring(0, result.length - 1)
    }
    return result
}

/**
 * Treats the literal text "null" the same as a null or empty value and turns all three into "".
 */
fun filterNull(value: String?): String {
    return when {
        value.isNullOrEmpty() -> ""
        value == "null" -> ""
        else -> value!!
    }
}
@JvmName("filterNullOf") fun String?.filterNull() = filterNull(this)

/**
 * Only the locale's country is checked, not its language, so an English locale with country CN
 * still gives "zh-CN"; any other country, including none, gives "en-US".
 */
fun getLangType(): String {
    return when (Locale.getDefault().country.uppercase(Locale.getDefault())) {
        "HK", "TW" -> "zh-TW"
        "CN" -> "zh-CN"
        else -> "en-US"
    }
}
@get:JvmName("langTypeValue") val langType get() = getLangType()

/**
 * Has a side effect: when it returns true, it has already started PermissionOperationGuideActivity
 * and finished this activity, so callers should stop their own setup.
 */
fun Activity.needPermissionGuid(): Boolean {
    // Because && binds tighter than ||, this needs isFistOpen plus one of three cases: MIUI on API
    // 26 or higher; on Huawei, EMUI 8.0, 8.1 or 4.0; on any other ROM, SOne, or Vivo or Oppo on
    // API 27 or higher.
    val showGuid =
        DataTransfer.isFistOpen() && (Rom.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                || (if (Rom.isHuawei()) (Rom.getEmuiVersion() == 8.0
                || Rom.getEmuiVersion() == 8.1 || Rom.getEmuiVersion() == 4.0)
        else
            Rom.isSOne() || Rom.isVivo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
                    || Rom.isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1))
    if (showGuid)
        readyGoThenFinish(Intent(this@needPermissionGuid, PermissionOperationGuideActivity::class.java))
    return showGuid
}

@get:JvmName("needShowPermissionListValue") val needShowPermissionList get() = getNeedShowPermissionList()

/**
 * Each call builds a new list of six keys and removes the ones the detected ROM should not show;
 * the needShowPermissionList property calls it on every access.
 */
fun getNeedShowPermissionList(): MutableList<String> {
    val list: MutableList<String> = mutableListOf(
        "FIRST_CLICK_PERMISSION_FLOAT",
        "FIRST_CLICK_PERMISSION_NOTIFICATION",
        "FIRST_CLICK_PERMISSION_SCREEN_LOCK",
        "FIRST_CLICK_PERMISSION_LAUNCH_AUTO",
        "FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE",
        "FIRST_CLICK_PERMISSION_BATTERY_SAVE"
    )
    // Only the first matching branch runs, so on a Huawei device with any other EMUI version, all
    // six keys stay.
    when {
        Rom.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
            list.remove("FIRST_CLICK_PERMISSION_BATTERY_SAVE")
        }
        Rom.isHuawei() -> {
            when {
                Rom.getEmuiVersion() == 8.0 || Rom.getEmuiVersion() == 8.1 -> {
                    list.remove("FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE")
                }
                Rom.getEmuiVersion() == 4.0 -> {
                    list.remove("FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE")
                }
            }
        }
        Rom.isSOne() -> {
            list.remove("FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE")
            list.remove("FIRST_CLICK_PERMISSION_LAUNCH_AUTO")
            list.remove("FIRST_CLICK_PERMISSION_SCREEN_LOCK")
            list.remove("FIRST_CLICK_PERMISSION_NOTIFICATION")
        }
        // This branch comes after the SOne check, so a device that matches both is handled as
        // SOne.
        PhoneRomUtil.isSamsungS9plusPhone() && Build.VERSION.SDK_INT == Build.VERSION_CODES.O -> {
            list.remove("FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE")
            list.remove("FIRST_CLICK_PERMISSION_LAUNCH_AUTO")
            list.remove("FIRST_CLICK_PERMISSION_SCREEN_LOCK")
            list.remove("FIRST_CLICK_PERMISSION_BATTERY_SAVE")
        }
        Rom.isVivo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 -> {
            list.remove("FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE")
        }
        Rom.isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 -> {
            list.remove("FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE")
            list.remove("FIRST_CLICK_PERMISSION_SCREEN_LOCK")
        }
        else -> {
            list.remove("FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE")
            list.remove("FIRST_CLICK_PERMISSION_LAUNCH_AUTO")
            list.remove("FIRST_CLICK_PERMISSION_BATTERY_SAVE")
        }
    }
    return list
}

/**
 * Keeps the text from the last uppercase "V": "ABC_V1.2" becomes "V1.2". With no "V",
 * substring(-1) throws and the catch returns the input unchanged.
 */
fun formatDevVersion(version: String?): String {
    if (version.isNullOrEmpty()) {
        return ""
    } else {
        return try {
            val index = version.lastIndexOf("V", ignoreCase = false)
            version.substring(index)
        } catch (e: Exception) {
            e.printStackTrace()
            version
        }
    }
}
@JvmName("formatDevVersionOf") fun String?.formatDevVersion() = formatDevVersion(this)

/**
 * Returns true when imsi starts with any listed prefix. The three prefix lists are disjoint and
 * all five characters long, so at most one of isUnicom, isMobile and isTelecom is true for the
 * same imsi.
 */
fun isUnicom(imsi: String): Boolean {
    var isUnicom = false

    ArrayList<String>().apply {
        add("46001")
        add("46006")
        add("46009")
    }.forEach {
        if (imsi.startsWith(it)) {
            isUnicom = true
        }
    }
    return isUnicom;
}

fun isMobile(imsi: String): Boolean {
    var isMobile = false

    ArrayList<String>().apply {
        add("46000")
        add("46002")
        add("46004")
        add("46007")
        add("46008")
    }.forEach {
        if (imsi.startsWith(it)) {
            isMobile = true
        }
    }
    return isMobile;
}

fun isTelecom(imsi: String): Boolean {
    var isTelecom = false

    ArrayList<String>().apply {
        add("46003")
        add("46005")
        add("46011")
    }.forEach {
        if (imsi.startsWith(it)) {
            isTelecom = true
        }
    }
    return isTelecom;
}
@get:JvmName("isTelecomImsi") val String.isTelecom: Boolean get() = isTelecom(this)

/**
 * Runs the block only when both values are non-null and passes them as non-null types; otherwise
 * it does nothing. Being inline, the block can return from the caller.
 */
inline fun <T1 : Any, T2 : Any> ifNotNull(
    value1: T1?,
    value2: T2?,
    bothNotNull: (T1, T2) -> Unit
) {
    if (value1 != null && value2 != null) {
        bothNotNull(value1, value2)
    }
}

@JvmName("ifNotNullOf") inline fun <T1 : Any, T2 : Any> T1?.ifNotNull(value2: T2?, bothNotNull: (T1, T2) -> Unit) = ifNotNull(this, value2, bothNotNull)
