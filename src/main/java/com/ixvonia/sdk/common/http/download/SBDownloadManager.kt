/*
 * Wraps DownloadManager so URL-based tasks are saved in a per-account folder under the app's
 * internal files directory. Every other call is forwarded to DownloadManager unchanged.
 */
package com.ixvonia.sdk.common.http.download

import android.text.TextUtils

import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.utils.MD5Util

import java.io.File

object SBDownloadManager {

    private val fileDirSuffix = "SimBoxDownloadUnknownAccountPath"

    fun createDownloadTask(url: String, onCreateTaskListener: DownloadManager.OnCreateTaskListener,
                           downloadCallBack: DownloadCallBack?, downloadDBCallBack: DownloadDBCallBack?,
                           type: DownloadTask.DownloadType = DownloadTask.DownloadType.UNKNOWN){
        // The user id is read each time a task is created, so tasks made after the account changes
        // go to that account's folder.
        val accountName = UKSDKManager.userManager.sbUserManager.getUserInfo().userId
        val baseDir = UKSDKManager.app.filesDir.absolutePath
        // The folder name is the MD5 code of the user id, or of fileDirSuffix when the id is
        // empty, so all users without an id share one folder. For example, a base of "/files"
        // gives "/files/<md5 of id>".
        val filesDir = "${baseDir}${File.separator}${MD5Util.GetMD5Code(if (TextUtils.isEmpty(accountName)) fileDirSuffix else accountName)}"
        DownloadManager.createDownloadTask(url, filesDir, onCreateTaskListener,downloadCallBack, downloadDBCallBack, type)
    }

    /**
     * Unlike the URL overload, this one adds no account folder; the DownloadInfo is passed through
     * as is.
     */
    fun createDownloadTask(downloadInfo: DownloadInfo, onCreateTaskListener: DownloadManager.OnCreateTaskListener,
                           downloadCallBack: DownloadCallBack?, downloadDBCallBack: DownloadDBCallBack?){
        DownloadManager.createDownloadTask(downloadInfo, onCreateTaskListener, downloadCallBack, downloadDBCallBack)
    }

    fun startDownloadTask(downloadTask: DownloadTask?) {
        DownloadManager.startDownloadTask(downloadTask)
    }

    fun pauseDownloadTask(downloadTask: DownloadTask?) {
        DownloadManager.pauseDownloadTask(downloadTask)
    }

    fun waitDownloadTask(downloadTask: DownloadTask?) {
        DownloadManager.waitDownloadTask(downloadTask)
    }

    fun cancelDownloadTask(downloadTask: DownloadTask?) {
        DownloadManager.cancelDownloadTask(downloadTask)
    }

}
