/*
 * Works out which Android ROM and which handset maker or model the device runs, using system
 * properties and Build fields. checkRom reads the vendor version properties through getProp, one
 * getprop process per read, in a fixed order. It stores the first match in sName and sVersion, and
 * every later call just compares against that stored name; name and version start detection on
 * first read. Maker and model checks compare Build.MANUFACTURER or Build.MODEL ignoring case and
 * keep no state. sName and sVersion are public mutable fields shared by all callers, with no
 * locking around detection.
 */
package com.lansatra.simbox.util

import android.os.Build
import android.text.TextUtils
import android.util.Log

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

/**
 * @描述: 判断手机rom类型工具类，手机厂商型号工具类
 */
object PhoneRomUtil {
    /**
     * Compared ignoring case against Build.MANUFACTURER, so the casing here does not affect the
     * result.
     */
    private val MANUFACTURER_HUAWEI = "Huawei"
    private val MANUFACTURER_MEIZU = "Meizu"
    private val MANUFACTURER_XIAOMI = "Xiaomi"
    private val MANUFACTURER_SONY = "Sony"
    private val MANUFACTURER_OPPO = "OPPO"
    private val MANUFACTURER_LG = "LG"
    private val MANUFACTURER_VIVO = "vivo"
    private val MANUFACTURER_SAMSUNG = "samsung"
    private val MANUFACTURER_LETV = "Letv"
    private val MANUFACTURER_ZTE = "ZTE"
    private val MANUFACTURER_YULONG = "YuLong"
    private val MANUFACTURER_LENOVO = "LENOVO"
    /**
     * Log tag used when getProp fails to read a property.
     */
    const val TAG = "Rom"
    /**
     * Property keys checked by checkRom in the order MIUI, EMUI, OPPO, VIVO, SMARTISAN; a
     * non-empty value for a key marks that ROM.
     */
    const val KEY_VERSION_MIUI = "ro.miui.ui.version.name"
    const val KEY_VERSION_EMUI = "ro.build.version.emui"
    const val KEY_VERSION_OPPO = "ro.build.version.opporom"
    const val KEY_VERSION_SMARTISAN = "ro.smartisan.version"
    const val KEY_VERSION_VIVO = "ro.vivo.os.version"
    /**
     * Values stored into sName; checkRom compares them case-sensitively, so callers must pass
     * these exact upper-case forms.
     */
    const val ROM_MIUI = "MIUI"
    const val ROM_EMUI = "EMUI"
    const val ROM_OPPO = "OPPO"
    const val ROM_SMARTISAN = "SMARTISAN"
    const val ROM_VIVO = "VIVO"
    const val ROM_QIKU = "QIKU"
    const val ROM_FLYME = "FLYME"
    /**
     * Model strings gathered into modelArray below.
     */
    const val SAMSUNG_S9 = "SM-G9600"
    const val HUAWEI_G7 = "HUAWEI RIO-UL00"
    const val REDMI_5P = "Redmi 5 Plus"
    const val coolOne = "C106-7"
    const val OPPO_R11S = "OPPO R11s"
    const val OPPO_R15 = "PACM00"
    const val LENOVO_K520 = "Lenovo K520"
    const val LENOVO_L78011 = "Lenovo L78011"
    const val XiaoMi_Mix2s = "MIX 2S"
    const val Coolpad_Max = "Coolpad A8-930"
    const val HuaweiMaimang5 = "HUAWEI MLA-AL10"
    const val S3P18A04 = "S3P18A04"
    // null until checkRom has detected the rom
    var sName: String? = null
    /**
     * Set together with sName; holds the matched property value, the full Build.DISPLAY for Flyme,
     * or "unknown" when no ROM was recognised.
     */
    var sVersion: String? = null
    /**
     * Each of these getters triggers detection on its first use and afterwards only compares
     * against the stored sName.
     */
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
     * No branch of checkRom stores QIKU or "360" directly, so this is true only when the
     * upper-cased Build.MANUFACTURER equals one of them.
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
            // The empty argument only affects checkRom's return value, which is ignored here; the
            // call is made just to fill sName and sVersion.
            if (sName == null) {
                checkRom("")
            }
            // Every branch of checkRom assigns sName, so after detection this returns the ROM or
            // upper-cased maker name.
            return "$sName"
        }
    @JvmStatic
    val version: String
        get() {
            // If sVersion is still null after detection, as when the second getProp read returns
            // null, checkRom returns early and the template yields "null".
            if (sVersion == null) {
                checkRom("")
            }
            return "$sVersion"
        }

    @JvmStatic
    fun checkRom(rom: String): Boolean {
        // Once detection has run, the properties are never read again for the rest of the process.
        if (sName != null) {
            return sName.equals(rom)
        }
        // The order sets priority: a device exposing both MIUI and EMUI keys reports MIUI. A
        // matched key is read twice, starting a second getprop process.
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
            // Fallback when no vendor key is set, e.g. a DISPLAY of "Flyme 6.3" upper-cases to
            // "FLYME 6.3", which contains FLYME, so the whole display string becomes the version.
            sVersion = Build.DISPLAY
            sName = if (sVersion!!.uppercase(Locale.getDefault()).contains(ROM_FLYME)) {
                ROM_FLYME
            } else {
                // Otherwise the version becomes "unknown" and the name becomes the upper-cased
                // maker, e.g. "samsung" becomes "SAMSUNG".
                sVersion = "unknown"
                Build.MANUFACTURER.uppercase(Locale.getDefault())
            }
        }
        return sName.equals(rom)
    }

    @JvmStatic
    fun getProp(name: String): String? {
        var line: String? = null
        var input: BufferedReader? = null
        try {
            // The key is joined into a single command string, which exec splits on whitespace into
            // program and arguments.
            val p = Runtime.getRuntime().exec("getprop $name")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            line = input.readLine()
            // The finally block closes the reader again, so it is also closed when readLine
            // throws.
            input.close()
        } catch (ex: IOException) {
            Log.e(TAG, "Unable to read prop $name", ex)
            // The finally block still runs before this null is returned.
            return null
        } finally {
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

    /**
     * 是否是华为手机
     */
    @JvmStatic
    val isHuaweiPhone: Boolean
        get() =
            if (Build.MANUFACTURER.equals(MANUFACTURER_HUAWEI, ignoreCase = true)) true else false
    /**
     * 是否是魅族手机
     */
    @JvmStatic
    val isMeizuPhone: Boolean
        get() = if (Build.MANUFACTURER.equals(MANUFACTURER_MEIZU, ignoreCase = true)) true else false
    /**
     * 是否是小米手机
     */
    @JvmStatic
    val isXiaomiPhone: Boolean
        get() = if (Build.MANUFACTURER.equals(MANUFACTURER_XIAOMI, ignoreCase = true)) true else false
    /**
     * 是否是sony手机
     */
    @JvmStatic
    val isSonyPhone: Boolean
        get() = if (Build.MANUFACTURER.equals(MANUFACTURER_SONY, ignoreCase = true)) true else false
    /**
     * 是否是oppo手机
     */
    @JvmStatic
    val isOppoPhone: Boolean
        get() = if (Build.MANUFACTURER.equals(MANUFACTURER_OPPO, ignoreCase = true)) true else false
    /**
     * 是否是vivo手机
     */
    @JvmStatic
    val isVivoPhone: Boolean
        get() = if (Build.MANUFACTURER.equals(MANUFACTURER_VIVO, ignoreCase = true)) true else false
    /**
     * 是否是lg手机
     */
    @JvmStatic
    val isLgPhone: Boolean
        get() = if (Build.MANUFACTURER.equals(MANUFACTURER_LG, ignoreCase = true)) true else false
    /**
     * 是否是letv手机
     */
    @JvmStatic
    val isLetvPhone: Boolean
        get() = if (Build.MANUFACTURER.equals(MANUFACTURER_LETV, ignoreCase = true)) true else false
    /**
     * 是否是zte手机
     */
    @JvmStatic
    val isZtePhone: Boolean
        get() = if (Build.MANUFACTURER.equals(MANUFACTURER_ZTE, ignoreCase = true)) true else false
    /**
     * 是否是yulong手机
     */
    @JvmStatic
    val isYulongPhone: Boolean
        get() = if (Build.MANUFACTURER.equals(MANUFACTURER_YULONG, ignoreCase = true)) true else false
    /**
     * 是否是lenovo手机
     */
    @JvmStatic
    val isLenovoPhone: Boolean
        get() = if (Build.MANUFACTURER.equals(MANUFACTURER_LENOVO, ignoreCase = true)) true else false
    /**
     * 是否是三星手机
     */
    @JvmStatic
    val isSamsungPhone: Boolean
        get() = if (Build.MANUFACTURER.equals(MANUFACTURER_SAMSUNG, ignoreCase = true)) true else false
    /**
     * 是否是黑莓手机
     */
    @JvmStatic
    val isBlackBerryPhone: Boolean
        get() = if (Build.MANUFACTURER.equals("BlackBerry", ignoreCase = true)) true else false

    /**
     * 是否是三星S9+手机
     */
    @JvmStatic
    fun isSamsungS9plusPhone(): Boolean
        = if (Build.MODEL.equals("SM-G965", ignoreCase = true)) true else false
    /**
     * 是否是三星J7手机
     */
    @JvmStatic
    val isSamsungGalaxyJ7Phone: Boolean
        get() = if (Build.MODEL.equals("SM-J7108", ignoreCase = true)) true else false

    /**
     * 是否是三星S7手机
     */
    @JvmStatic
    val isSamsungGalaxyS7Phone: Boolean
        get() = if (Build.MODEL.equals("SM-G9300", ignoreCase = true)) true else false
    /**
     * 是否是vivo Y75A手机
     */
    @JvmStatic
    val isVivoY75APhone: Boolean
        get() = if (Build.MODEL.equals("vivo Y75A", ignoreCase = true)) true else false

    /**
     * 是否是vivo Y75手机
     */
    @JvmStatic
    fun isVivoY75Phone(): Boolean
        = if (Build.MODEL.equals("vivo Y75", ignoreCase = true)) true else false

    /**
     * 是否是vivo Y79A手机
     */
    @JvmStatic
    val isVivoY79APhone: Boolean
        get() = if (Build.MODEL.equals("vivo Y79A", ignoreCase = true)) true else false

    /**
     * 是否是vivo X9s Plus手机
     */
    @JvmStatic
    fun isVivoX9sPlusPhone(): Boolean
        = if (Build.MODEL.equals("vivo X9s Plus", ignoreCase = true)) true else false
    /**
     * 是否是努比亚Z17手机
     */
    @JvmStatic
    fun isNubioZ17Phone(): Boolean
        = if (Build.MODEL.equals("NX563J", ignoreCase = true)) true else false
    /**
     * 是否是努比亚Z17 mini S手机
     */
    @JvmStatic
    val isNubioZ17MiniSPhone: Boolean
        get() = if (Build.MODEL.equals("NX589J", ignoreCase = true)) true else false

    /**
     * 是否是HTC U11手机
     */
    @JvmStatic
    fun isHTCU11Phone(): Boolean
        = if (Build.MODEL.equals("HTC 2Q4R400", ignoreCase = true)) true else false

    /**
     * 是否是酷派Max手机
     */
    @JvmStatic
    fun isCoolpadMaxPhone(): Boolean
        = if (Build.MODEL.equals("Coolpad A8-930", ignoreCase = true)) true else false
    /**
     * Returns the same array object as modelArray, so changing an element through either one
     * changes it for all callers.
     */
    @JvmStatic
    val modelsToMatch: Array<String>
        get() = modelArray

    /**
     * Eleven model strings from the constants above; coolOne is not among them, and matching
     * against Build.MODEL is left to callers.
     */
    val modelArray = arrayOf(
            HUAWEI_G7, REDMI_5P, SAMSUNG_S9,
            OPPO_R11S, OPPO_R15, LENOVO_K520,
            LENOVO_L78011, XiaoMi_Mix2s, Coolpad_Max,
            HuaweiMaimang5, S3P18A04)
}
