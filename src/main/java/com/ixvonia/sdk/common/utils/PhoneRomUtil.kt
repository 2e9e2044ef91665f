/*
 * Works out which vendor Android skin the device runs and which handset it is, from system
 * properties and Build fields. On its first call checkRom probes properties through getProp in a
 * fixed priority order and stores the result in sName and sVersion. Every later call and every
 * isEmui-style flag only compares against that cache. The name and version getters run the same
 * detection if the cache is still empty. The isXxxPhone helpers compare Build.MANUFACTURER or
 * Build.MODEL directly and never touch the cache.
 */
package com.ixvonia.sdk.common.utils

import android.os.Build
import android.text.TextUtils
import android.util.Log

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import kotlin.jvm.JvmStatic

object PhoneRomUtil {

    const val TAG = "Rom"

    const val KEY_VERSION_MIUI = "ro.miui.ui.version.name"
    const val KEY_VERSION_EMUI = "ro.build.version.emui"
    const val KEY_VERSION_OPPO = "ro.build.version.opporom"
    const val KEY_VERSION_VIVO = "ro.vivo.os.version"
    const val KEY_VERSION_SMARTISAN = "ro.smartisan.version"

    const val ROM_MIUI = "MIUI"
    const val ROM_EMUI = "EMUI"
    const val ROM_FLYME = "FLYME"
    const val ROM_OPPO = "OPPO"
    const val ROM_SMARTISAN = "SMARTISAN"
    const val ROM_VIVO = "VIVO"
    const val ROM_QIKU = "QIKU"

    const val XiaoMi_Mix2s = "MIX 2S"

    const val SAMSUNG_S9 = "SM-G9600"
    const val OPPO_R11S = "OPPO R11s"
    const val HUAWEI_G7 = "HUAWEI RIO-UL00"

    const val OPPO_R15 = "PACM00"

    const val REDMI_5P = "Redmi 5 Plus"

    const val LENOVO_L78011 = "Lenovo L78011"

    const val LENOVO_K520 = "Lenovo K520"

    private val MANUFACTURER_HUAWEI = "Huawei"
    private val MANUFACTURER_MEIZU = "Meizu"
    private val MANUFACTURER_XIAOMI = "Xiaomi"
    private val MANUFACTURER_SONY = "Sony"
    private val MANUFACTURER_OPPO = "OPPO"
    private val MANUFACTURER_LG = "LG"
    private val MANUFACTURER_LETV = "Letv"
    private val MANUFACTURER_ZTE = "ZTE"
    private val MANUFACTURER_YULONG = "YuLong"
    private val MANUFACTURER_LENOVO = "LENOVO"
    private val MANUFACTURER_SAMSUNG = "samsung"
    private val MANUFACTURER_VIVO = "vivo"


    /**
     * Cache filled by checkRom; null means detection has not run yet, and once it is set the
     * properties are never read again.
     */
    var sName: String? = null
    var sVersion: String? = null
    /**
     * Returns the same array instance as modelArray, so a caller that modifies it changes the
     * shared list.
     */
    @JvmStatic
    val modelsToMatch: Array<String>
        get() = modelArray

    val modelArray = arrayOf(HUAWEI_G7, REDMI_5P,SAMSUNG_S9,OPPO_R11S,OPPO_R15, LENOVO_K520,LENOVO_L78011,XiaoMi_Mix2s)

    @JvmStatic
    val isEmui: Boolean
        get() = checkRom(ROM_EMUI)

    @JvmStatic
    val isMiui: Boolean
        get() = checkRom(ROM_MIUI)

    @JvmStatic
    val isVivo: Boolean
        get() = checkRom(ROM_VIVO)

    @JvmStatic
    val isOppo: Boolean
        get() = checkRom(ROM_OPPO)

    @JvmStatic
    val isFlyme: Boolean
        get() = checkRom(ROM_FLYME)

    /**
     * The comparison is case-sensitive, so "360" can only match through the manufacturer fallback
     * in checkRom, where Build.MANUFACTURER is upper-cased.
     */
    @JvmStatic
    val is360: Boolean
        get() = checkRom(ROM_QIKU) || checkRom("360")

    @JvmStatic
    val isSmartisan: Boolean
        get() = checkRom(ROM_SMARTISAN)

    @JvmStatic
    val name: String
        get() {
            // Passing an empty string only forces detection; the boolean result is discarded.
            if (sName == null) {
                checkRom("")
            }
            // Appending an empty string turns the nullable field into a non-null String.
            return sName + ""
        }

    @JvmStatic
    val version: String
        get() {
            if (sVersion == null) {
                checkRom("")
            }
            return sVersion + ""
        }

    // Detects the ROM once and caches its name and version
    @JvmStatic
    fun checkRom(rom: String): Boolean {
        // Case-sensitive match against the cached name, so callers must pass the upper-case ROM
        // constants.
        if (sName != null) {
            return sName.equals(rom, ignoreCase = false)
        }

        // Properties are checked in priority order and the first non-empty one wins. Each hit
        // calls getProp a second time to read the version, which starts another process.
        if (!TextUtils.isEmpty(getProp(KEY_VERSION_MIUI))) {
            sName = ROM_MIUI
            sVersion = getProp(KEY_VERSION_MIUI)
        } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_EMUI))) {
            sName = ROM_EMUI
            sVersion = getProp(KEY_VERSION_EMUI)
        } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_OPPO))) {
            sName = ROM_OPPO
            sVersion = getProp(KEY_VERSION_OPPO)
        } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_VIVO))) {
            sName = ROM_VIVO
            sVersion = getProp(KEY_VERSION_VIVO)
        } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_SMARTISAN))) {
            sName = ROM_SMARTISAN
            sVersion = getProp(KEY_VERSION_SMARTISAN)
        } else {
            // Flyme is recognised only from the display build string, and that whole string
            // becomes the version; for example "flyme 8" contains "FLYME" once upper-cased.
            sVersion = Build.DISPLAY
            if (sVersion!!.toUpperCase().contains(ROM_FLYME)) {
                sName = ROM_FLYME
            } else {
                // Any other device is named by its upper-cased manufacturer, so "samsung" becomes
                // "SAMSUNG", and it gets no real version.
                sVersion = "unknown"
                sName = Build.MANUFACTURER.toUpperCase()
            }
        }
        return sName.equals(rom, ignoreCase = false)
    }

    @JvmStatic
    fun getProp(name: String): String? {
        var line: String? = null
        var input: BufferedReader? = null
        try {
            // Runs the getprop shell command and keeps only its first output line; an unset
            // property yields an empty or null line, and checkRom treats both as absent.
            val p = Runtime.getRuntime().exec("getprop $name")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            line = input.readLine()
            input.close()
        } catch (ex: IOException) {
            Log.e(TAG, "Unable to read prop $name", ex)
            // Returning null on an I/O failure makes checkRom fall through to the next property in
            // its chain.
            return null
        } finally {
            // Runs on every path, so the reader is closed even when exec or readLine throws.
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return line
    }

    @JvmStatic
    fun isHuaweiPhone(): Boolean {
        // These helpers ignore case, so the mixed casing of the manufacturer constants does not
        // matter.
        return Build.MANUFACTURER.equals(MANUFACTURER_HUAWEI, ignoreCase = true)
    }

    @JvmStatic
    fun isMeizuPhone(): Boolean {
        return Build.MANUFACTURER.equals(MANUFACTURER_MEIZU, ignoreCase = true)
    }


    @JvmStatic
    fun isXiaomiPhone(): Boolean {
        return Build.MANUFACTURER.equals(MANUFACTURER_XIAOMI, ignoreCase = true)
    }

    @JvmStatic
    fun isSonyPhone(): Boolean {
        return Build.MANUFACTURER.equals(MANUFACTURER_SONY, ignoreCase = true)
    }


    @JvmStatic
    fun isOppoPhone(): Boolean {
        return Build.MANUFACTURER.equals(MANUFACTURER_OPPO, ignoreCase = true)
    }

    @JvmStatic
    fun isVivoPhone(): Boolean {
        return Build.MANUFACTURER.equals(MANUFACTURER_VIVO, ignoreCase = true)
    }

    @JvmStatic
    fun isLgPhone(): Boolean {
        return Build.MANUFACTURER.equals(MANUFACTURER_LG, ignoreCase = true)
    }

    @JvmStatic
    fun isLetvPhone(): Boolean {
        return Build.MANUFACTURER.equals(MANUFACTURER_LETV, ignoreCase = true)
    }

    @JvmStatic
    fun isZtePhone(): Boolean {
        return Build.MANUFACTURER.equals(MANUFACTURER_ZTE, ignoreCase = true)
    }

    @JvmStatic
    fun isYulongPhone(): Boolean {
        return Build.MANUFACTURER.equals(MANUFACTURER_YULONG, ignoreCase = true)
    }

    @JvmStatic
    fun isLenovoPhone(): Boolean {
        return Build.MANUFACTURER.equals(MANUFACTURER_LENOVO, ignoreCase = true)
    }

    @JvmStatic
    fun isSamsungPhone(): Boolean {
        return Build.MANUFACTURER.equals(MANUFACTURER_SAMSUNG, ignoreCase = true)
    }

    @JvmStatic
    fun isSamsungS9plusPhone(): Boolean {
        // Substring match on the model code, so any model containing "SM-G965", such as
        // "SM-G9650", counts.
        return Build.MODEL.contains("SM-G965", ignoreCase = true)
    }

}
