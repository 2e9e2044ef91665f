/*
 * Saves, updates and looks up DownloadInfo records by fileId; a lookup may yield null.
 */
package com.ixvonia.sdk.common.http.download

interface DownloadDBCallBack {

    fun insertDownloadInfo(downloadInfo: DownloadInfo): Boolean

    fun updateDownloadInfo(downloadInfo: DownloadInfo)

    fun getDownloadInfo(fileId: String): DownloadInfo?
}
