/*
 * Helpers for an update flow. A "&"/"=" delimited string is parsed into a map, and getVersionRes
 * builds a VersionRes from that map only when the UDP, CFG and VER keys are all present.
 * getCurVersion and addParamToUrl help build request URLs from the installed version and query
 * parameters. getSaveFilePath picks a download directory, getFileUri turns a file into a Uri, and
 * installApk launches the package installer. On API 26 and later, installApk may route through a
 * permission activity whose success callback calls installApk again. Several methods catch
 * exceptions, log them and return null or "" instead of throwing.
 */
package com.lansatra.simbox.business.update.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import android.text.TextUtils

import com.lansatra.simbox.business.update.activity.AndroidOInstallPermissionActivity
import com.lansatra.simbox.business.update.bean.VersionRes
import com.lansatra.simbox.util.DeviceUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.UriUtils

import java.io.File

object Util {

    /**
     * 解析字串到成对的键值
     */
    fun parseToMap(str: String?): Map<String, String>? {
        Timber.d("UpdateUtil_Util_parseToMap str = $str")
        try {
            // Null or empty input returns null, not an empty map.
            if (TextUtils.isEmpty(str)) {
                return null
            }
            // Each "&" piece is split again on "=". Trailing empty parts are dropped, so "b="
            // becomes ["b"] and is skipped, as is a piece with no "=". Only t[1] is kept, and a
            // repeated key takes its last value. Example: "a=1&b=&c=2=3" gives {a=1, c=2}.
            val c: Array<out String> = str!!.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val m = mutableMapOf<String, String>()
                    c.forEachIndexed { _, s ->
                        val t: Array<out String> = s.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (t.size > 1) {
                            m[t[0]] = t[1]
                            if (TextUtils.isEmpty(t[1])) {
                                m[t[0]] = ""
                            } else {
                                m[t[0]] = t[1]
                            }
                        }
                    }
            return m
        }catch (e:Exception){
            e.printStackTrace()
            Timber.d("UpdateUtil_Util_parseToMap = ${e.message}")
        }
        return null
    }

    fun getVersionRes(map: Map<String, String>?): VersionRes? {
        try {
            // A null map throws at map!!, which is caught, so the method returns null. FTP is
            // optional and may be stored as null.
            if (map!!.containsKey("UDP") && map.containsKey("CFG") && map.containsKey("VER")) {
                val res = VersionRes()
                res.UDP = map["UDP"]
                res.CFG = map["CFG"]
                res.VER = map["VER"]
                res.FTP = map["FTP"]
                return res
            }
        }catch (e:Exception){
            e.printStackTrace()
            Timber.d("UpdateUtil_Util_getVersionRes = ${e.message}")
        }
        return null
    }

    fun getCurVersion(mContext: Context):String{
        try {
            val pm = mContext.getPackageManager()
            val pi: PackageInfo? = pm.getPackageInfo(mContext.getPackageName(), 0)
            // A null PackageInfo throws at pi!!, which is caught, so the method falls through to
            // return "".
            return pi!!.versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.d("UpdateUtil_Util_getCurVersion = ${e.message}")
        }
        return ""
    }

    fun addParamToUrl(mUrl: String, param: Map<String, String>): String{
        var url = mUrl
        if (!url.endsWith("?")) {
            url += "?"
        }
        if(param.isEmpty()){
            return url
        }
        param.keys.forEach {
            url = if(url.endsWith("?")){
                "$url$it=${param[it]}"
            }else{
                "$url&$it=${param[it]}"
            }
        }
        Timber.d("url = $url")
        return url
    }

    fun installApk(context: Context, uri: Uri) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // for API 26 or later
                Timber.d("UpdateUtil_Util_installApk api26")
                val appInstaller = context.getPackageManager().canRequestPackageInstalls()
                // Without the install-unknown-apps permission, this call only asks for it and
                // returns. Installing happens later through the listener.
                if (!appInstaller) {
                    startInstallPermissionSettingActivity(context, uri)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The read grant lets the installer open a content Uri that this app owns.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    context.startActivity(intent)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // for API 24 or later
                Timber.d("UpdateUtil_Util_installApk api24")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                context.startActivity(intent)
            } else { // for API 23 or lower
                Timber.d("UpdateUtil_Util_installApk api23 lower")
                // Below API 24 no read grant is added, so the uri must be one the installer can
                // open directly.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                context.startActivity(intent)
            }
        }catch (e:Exception){
            e.printStackTrace()
            Timber.d("UpdateUtil_Util_installApk e=${e.message}")
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun startInstallPermissionSettingActivity(context: Context, uri: Uri) {
        AndroidOInstallPermissionActivity.requestAndroidOInstallPermission(context,
                object : AndroidOInstallPermissionActivity.PermissionListener {
                    override fun onSuccess() {
                        // On success installApk runs again, and this time
                        // canRequestPackageInstalls should be true. onFail does nothing, so the
                        // install does not happen.
                        installApk(context, uri)
                    }

                    override fun onFail() {

                    }
                })
    }

    fun getSaveFilePath(context: Context): String{
        var path = ""
        val requestCode = PackageManager.PERMISSION_GRANTED
        // If external write permission is granted, the storage path from DeviceUtil is used.
        // Otherwise the app's internal files directory is used. Either way the path ends with "/".
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == requestCode) {
            path = "${DeviceUtil.getStoragePath(context)}/"
        }else{
            path = "${context.filesDir.path}/"
        }
        return path
    }

    fun getFileUri(file: File): Uri{
        // Delegates to UriUtils.file2Uri, and installApk expects the Uri it returns.
        return UriUtils.file2Uri(file)
    }
}
