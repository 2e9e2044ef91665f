/*
 * Holds the mutable state of one file download: its source url, the directory with a temporary and
 * a final file name, and how far it has got. The shorter constructors begin a record at zero
 * progress stamped with the current time. resetDownloadProgress returns an existing record to that
 * starting point while keeping its identity and paths.
 */
package com.ixvonia.sdk.common.http.download

import com.ixvonia.sdk.common.utils.DeviceUtil

class DownloadInfo {

    //文件唯一id
    var fileId: String = ""
    var url: String = "" //文件下载地址
    var fileDir: String = "" //文件保存目录
    var fileName = "" //文件下载完成保存文件名称
    var tempFileName = "" //文件下载临时文件名称
    var displayName: String = ""
    var lastModifiedTime: String = "" //服务器文件修改时间
    var lastStateTime: String = "" //文件状态修改时间
    var fileType: Int = 0 //文件类型
    var progress: Int = 0
    var state: Int = 0//下载状态
    var contentLength: Long = 0//下载文件总大小
    var tempLength: Long = 0//已经下载的大小

    constructor()

    /**
     * Takes every field, including progress, state and both timestamps, and stamps nothing itself,
     * unlike the shorter constructors.
     */
    constructor(
        fileId: String,
        url: String,
        fileDir: String,
        fileName: String,
        tempFileName: String,
        displayName: String,
        fileType: Int,
        lastModifiedTime: String,
        progress: Int,
        state: Int,
        contentLength: Long,
        tempLength: Long,
        lastStateTime: String,
    ) {
        this.fileId = fileId
        this.url = url
        this.fileDir = fileDir
        this.fileName = fileName
        this.tempFileName = tempFileName
        this.displayName = displayName
        this.fileType = fileType
        this.lastModifiedTime = lastModifiedTime
        this.progress = progress
        this.state = state
        this.contentLength = contentLength
        this.tempLength = tempLength
        this.lastStateTime = lastStateTime
    }

    /**
     * Starts a new record: fileType, progress, state and both lengths stay 0, lastModifiedTime
     * stays empty, and lastStateTime is set to now.
     */
    constructor(
        fileId: String,
        url: String,
        fileDir: String,
        fileName: String,
        tempFileName: String,
        displayName: String,
    ) {
        this.fileId = fileId
        this.url = url
        this.fileDir = fileDir
        this.fileName = fileName
        this.tempFileName = tempFileName
        this.displayName = displayName
        this.lastStateTime = DeviceUtil.getCurrentTime()
    }

    /**
     * Same as the six-argument constructor, but it also sets fileType.
     */
    constructor(
        fileId: String,
        url: String,
        fileDir: String,
        fileName: String,
        tempFileName: String,
        displayName: String,
        fileType: Int,
    ) {
        this.fileId = fileId
        this.url = url
        this.fileDir = fileDir
        this.fileName = fileName
        this.tempFileName = tempFileName
        this.displayName = displayName
        this.fileType = fileType
        this.lastStateTime = DeviceUtil.getCurrentTime()
    }


    /**
     * Keeps fileId, url, the directory, all names and fileType, so the same file can be fetched
     * again from the start. Only progress, state, the lengths and both timestamps change, with
     * lastStateTime set to now.
     */
    fun resetDownloadProgress() {
        this.lastModifiedTime = ""
        this.progress = 0
        this.state = 0
        this.contentLength = 0
        this.tempLength = 0
        this.lastStateTime = DeviceUtil.getCurrentTime()
    }


    override fun toString(): String {
        return "DownloadInfo(fileId='$fileId', url='$url', fileDir='$fileDir', fileName='$fileName', tempFileName='$tempFileName', displayName='$displayName', fileType='$fileType', lastModifiedTime='$lastModifiedTime', progress=$progress, state=$state, contentLength=$contentLength, tempLength=$tempLength, lastStateTime='$lastStateTime')"
    }


}
