/*
 * Reports a download's start and progress, then its error or saved file path.
 */
package com.ixvonia.sdk.common.http.download

interface DownloadCallBack {
    fun onStart()//开始下载

    fun onProgress(progress: Progress)//进度回调

    fun onError(message: String)//下载错误回调

    fun onComplete(filePath: String)//下载完成回调

}
