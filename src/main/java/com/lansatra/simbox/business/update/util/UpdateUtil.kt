/*
 * Checks the update server for a newer app version and then downloads and installs it over FTP.
 * checkAppUpdate sends VersionCheck, checks and parses the reply into a VersionRes, then chains
 * VersionDescribe to fill in DESC and SIZE before the result reaches the caller's observer.
 * downloadAndInstalling takes such a VersionRes, downloads ftpFile from ftpUrl and workingDir,
 * turns byte counts into a percentage for the update notification, and installs the APK once the
 * download completes. The isDownloading flag is shared state: it turns true when a download starts
 * and false again on completion or error.
 */
package com.lansatra.simbox.business.update.util

import android.net.Uri

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.ixvonia.sdk.common.http.exception.ServerException
import com.lansatra.simbox.business.common.util.RxUtil
import com.lansatra.simbox.business.update.api.UpdateApi
import com.lansatra.simbox.business.update.bean.VersionRes
import com.lansatra.simbox.business.update.contants.UpdateConstants
import com.lansatra.simbox.business.update.contants.UpdateServerUrls
import com.lansatra.simbox.business.update.ftp.FTPManager
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.util.SimboxNotificationManager
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.LinkedHashMap
import java.util.Locale

/**
 * app update util
 */
object UpdateUtil {
    /**
     * A property whose name starts with "is" would get a JVM getter named isDownloading(), which
     * would clash with the function below; JvmName renames that getter.
     */
    @get:JvmName("getIsDownloading")
    var isDownloading: Boolean? = false
    fun isDownloading() = isDownloading
    /**
     * Created once when the object is loaded and reused for every check.
     */
    var api: UpdateApi = RxUtil.createService(UpdateApi::class.java)

    /**
     * download pkg and install it by ftp
     */
    fun downloadAndInstalling(versionRes: VersionRes) {
        // Stays true until the subscriber's onComplete or onError resets it.
        isDownloading = true
        val savePath: String = Util.getSaveFilePath(SimboxApp.getInstance().applicationContext)
        // The path is formed by plain string concatenation, so no separator is added between
        // savePath and ftpFile.
        val file = File(savePath + versionRes.ftpFile)
        // The Uri is derived before the download starts and is later used by the install step in
        // doOnComplete.
        val fileUri: Uri = Util.getFileUri(file)
        Timber.d("downloadFile_param=$versionRes")
        FTPManager().downloadFile(versionRes.ftpUrl, versionRes.workingDir, versionRes.ftpFile, savePath)
                .doOnComplete {
                    Util.installApk(SimboxApp.getInstance().applicationContext, fileUri)
                    SimboxNotificationManager.cancelUpdateNotification()
                }
                .map {
                    // The byte count is turned into a percentage and truncated, e.g. read 512 of
                    // total 2048 gives 512 × 100 / 2048 = 25.
                    val progress = (it.read.toFloat() * 100 / it.total).toInt()
                    Timber.d("UpdateUtil_downloadFile_ progress = $progress")
                    progress
                }
                .subscribe(object : Observer<Int> {
                    override fun onSubscribe(d: Disposable) {
                        Timber.d("UpdateUtil_downloadAndInstalling_onSubscribe")
                    }

                    override fun onNext(t: Int) {
                        Timber.d("UpdateUtil_downloadAndInstalling_onNext downloadAndInstall progress = $t")
                        SimboxNotificationManager.updateNotification(t)
                    }

                    override fun onComplete() {
                        Timber.d("UpdateUtil_downloadAndInstalling_onComplete")
                        isDownloading = false
                    }

                    // A failure clears the flag, removes the progress notification and shows a
                    // toast, so the user can start the download again.
                    override fun onError(e: Throwable) {
                        Timber.d("UpdateUtil_downloadAndInstalling_onError = " + e.message)
                        isDownloading = false
                        SimboxNotificationManager.cancelUpdateNotification()
                        ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.update_doanload_fail_try_agin))
                    }
                })
    }

    /**
     * check app  update
     */
    fun checkAppUpdate(observer: Observer<VersionRes>) {
        // Both requests are built on this same base URL.
        val queryUrl: String = Constants.UKELINK_UPDATE_URL
        //Req param for VersionCheck
        val checkParams: MutableMap<String, String> = LinkedHashMap()
        Timber.d("UpdateUtil_checkVersion_param:")
        checkParams["SID"] = UpdateConstants.SID
        checkParams["VER"] = Util.getCurVersion(SimboxApp.getInstance())
        checkParams["CFG"] = UpdateConstants.VERSION_CHECK_IN_CFG_DEFAULT_VALUE
        checkParams["DID"] = "0"
        checkParams["REG"] = "0"
        checkParams["USR"] = "0"
        checkParams["FLG"] = "0"
        val userCheckUrl = queryUrl + UpdateServerUrls.VERSION_CHECK

        //Req param for VersionDescribe
        val describeParams: MutableMap<String, String> = LinkedHashMap()
        val countryLocale: Locale = Locale.getDefault()

        describeParams["SID"] = UpdateConstants.SID
        describeParams["VER"] = Util.getCurVersion(SimboxApp.getInstance())
        describeParams["DID"] = "0"
        // The default locale is lowercased with itself, e.g. zh_CN becomes "zh_cn".
        describeParams["REG"] = countryLocale.toString().toLowerCase(countryLocale)
        describeParams["FLG"] = "0"
        // Country code and user code are joined with no separator.
        describeParams["USR"] = DataTransfer.userInfo.countryCode + DataTransfer.userInfo.userCode
        val userDescriptionUrl = queryUrl + UpdateServerUrls.VERSION_DESCRIBE

        api.versionCheck(userCheckUrl, checkParams)
                .map {
                    // The raw reply is tested only for the field names as substrings; a miss
                    // throws ServerException, which ends the chain in the observer's onError.
                    if (!it.contains(UpdateConstants.VERSION_CHECK_OUT_UDP) || !it.contains(UpdateConstants.VERSION_CHECK_OUT_CFG) ||
                            !it.contains(UpdateConstants.VERSION_CHECK_OUT_VER)) {
                        throw ServerException("", "update server error")
                    }
                    // If the parsed result is null, !! throws a NullPointerException, which also
                    // reaches onError.
                    Util.getVersionRes(Util.parseToMap(it))!!
                }

                .flatMap { versionRes ->
                    api.versionDescribe(userDescriptionUrl, describeParams)
                            .map { des ->
                                val map = Util.parseToMap(des)
                                // If the describe reply cannot be parsed, the safe call leaves
                                // DESC and SIZE null instead of failing.
                                versionRes.DESC = map?.get(UpdateConstants.VERSION_DESCRIBE_OUT_DESC)
                                versionRes.SIZE = map?.get(UpdateConstants.VERSION_DESCRIBE_OUT_SIZE)
                                Timber.d("UpdateUtil_checkUpdate_versionRes = $versionRes")
                                versionRes
                            }
                }
                .compose(RxUtil.ioMain())
                .subscribe(observer)

    }

}
