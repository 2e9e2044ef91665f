/*
 * Downloads one remote file into a directory with resume support and reports progress to optional
 * callbacks. A constructor builds a DownloadInfo that names the target file and a temp file.
 * prepare copies its fileId into taskId and syncs the record with an optional DownloadDBCallBack
 * store. download runs a chain that reloads the stored record, checks the server's length and
 * Last-Modified header, requests the remaining byte range and writes it into the temp file, which
 * takes the final name once the written length reaches the content length. The shared downloadInfo
 * and disposable fields link these steps, and pause disposes the chain so the write loop stops.
 */
package com.ixvonia.sdk.common.http.download

import android.text.TextUtils
import android.util.Log
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.http.exception.ServerException
import com.ixvonia.sdk.common.utils.MD5Util
import com.ixvonia.sdk.common.utils.RandomUtil
import com.ixvonia.sdk.common.utils.Timber
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

class DownloadTask  {
    /**
     * Set by the private constructor, which every other constructor delegates to, as a folder
     * under the app's files directory named by the MD5Util hash of a fixed string; only the
     * url-only constructor uses it as the target directory.
     */
    private val defaultDir: String
    /**
     * Holds the record that each stage reads and updates; the DB stage may replace it with the
     * stored copy, so later stages and the callbacks see that copy.
     */
    private var downloadInfo: DownloadInfo? = null
    /**
     * Assigned by download; while it is null, isDisposed reports true.
     */
    private var disposable: Disposable? = null
    private var downloadCallBack: DownloadCallBack? = null
    private var downloadDBCallBack: DownloadDBCallBack? = null
    /**
     * Stays "-1" until prepare copies the fileId into it.
     */
    var taskId: String = "-1"

    private constructor() {
        defaultDir = UKSDKManager.app.filesDir.absolutePath + File.separator + MD5Util.GetMD5Code("SimBoxDownloadUnknownAccountPath")
    }

    internal constructor(downloadInfo: DownloadInfo) : this() {
        this.downloadInfo = downloadInfo
    }

    /**
     * Keeps the caller's file name; the temp name replaces its extension with .temp, so clip.mp4
     * becomes clip.temp.
     */
    internal constructor(url: String, fileDir: String, fileName: String, type: DownloadType = DownloadType.UNKNOWN) : this() {
        val tempFileName = getTempFileName(fileName)
        val displayName = getDisplayName(url)
        downloadInfo = DownloadInfo(RandomUtil.createFileId(), url, fileDir, fileName, tempFileName, displayName, type.code)
    }

    /**
     * Generates a random file name and stores the file in defaultDir.
     */
    internal constructor(url: String, type: DownloadType = DownloadType.UNKNOWN) : this() {
        val displayName = getDisplayName(url)
        var filename = RandomUtil.createFileNamePrefix()
        // The suffix runs from the last dot in the url's last path segment.
        val lastSegment = getLastPathSegment(url)
        val lastIndex = lastSegment.lastIndexOf(".")
        if (lastIndex != -1) {
            val suffix = lastSegment.substring(lastIndex)
            filename += suffix
        }

        val tempFileName = getTempFileName(filename)
        downloadInfo = DownloadInfo(RandomUtil.createFileId(), url, defaultDir, filename, tempFileName, displayName, type.code)
    }

    /**
     * Uses the same naming as the url-only constructor, but writes into the caller's directory.
     */
    internal constructor(url: String, fileDir: String, type: DownloadType = DownloadType.UNKNOWN) : this() {
        val displayName = getDisplayName(url)
        var filename = RandomUtil.createFileNamePrefix()
        val lastSegment = getLastPathSegment(url)
        val lastIndex = lastSegment.lastIndexOf(".")
        if (lastIndex != -1) {
            val suffix = lastSegment.substring(lastIndex)
            filename += suffix
        }

        val tempFileName = getTempFileName(filename)
        downloadInfo = DownloadInfo(RandomUtil.createFileId(), url, fileDir, filename, tempFileName, displayName, type.code)
    }

    private fun getLastPathSegment(url: String): String {
        val noQuery = url.substringBefore('?').substringBefore('#')
        val path = if (noQuery.contains("://")) noQuery.substringAfter("://").substringAfter('/', "") else noQuery
        return path.substringAfterLast('/')
    }

    fun setDownloadCallBack(downloadCallBack: DownloadCallBack?) {
        this.downloadCallBack = downloadCallBack
    }

    fun setDownloadDBCallBack(downloadDBCallBack: DownloadDBCallBack?) {
        this.downloadDBCallBack = downloadDBCallBack
    }

    /**
     * Creates the directory. When a DB callback is set, it loads the stored record by fileId or
     * else inserts the current one. Returns the insert result, or true when no insert happens.
     */
    internal fun prepare(): Boolean {
        taskId = downloadInfo!!.fileId

        prepareFile()

        var result = true
        if (downloadDBCallBack == null) {
            return true
        }

        val dbInfo = downloadDBCallBack!!.getDownloadInfo(downloadInfo!!.fileId)
        if (dbInfo != null) {
            downloadInfo = dbInfo
        } else {
            result = downloadDBCallBack!!.insertDownloadInfo(downloadInfo!!)
        }

        // download completed state ...
        if (downloadInfo!!.state == DownloadState.COMPLETED.state) {
            val file = File(downloadInfo!!.fileDir, downloadInfo!!.fileName)
            if (file.exists()) {
                throw RuntimeException("The download is repeated.")
            }
            downloadInfo?.resetDownloadProgress()
            downloadDBCallBack?.updateDownloadInfo(downloadInfo!!)
        }

        return result
    }

    private fun getTempFileName(fileName: String): String {
        var tempFileName = fileName
        val lastIndex = fileName.lastIndexOf(".")
        if (lastIndex != -1) {
            val prefix = fileName.substring(0, lastIndex)
            // Everything from the last dot onward is replaced.
            tempFileName = prefix + ".temp"
        }
        return tempFileName
    }

    private fun getDisplayName(url: String): String {
        var displayName = ""
        val lastIndex = url.lastIndexOf("/")
        if (lastIndex != -1) {
            displayName = url.substring(lastIndex)
        }
        return displayName
    }

    /**
     * Calls onStart on the caller's thread before building the chain; the returned Disposable is
     * also stored so that pause and the write loop can check it.
     */
    internal fun download(): Disposable {
        if (downloadCallBack != null) {
            downloadCallBack!!.onStart()
        }

        disposable = Flowable.just(downloadInfo!!)
                .compose(transformerDownloadInfoByDB())
                .compose(transformerDownloadInfoByNet())
                .flatMap { info ->
                    // resume from the bytes already written to the temp file
                    val range = "bytes=" + info.tempLength + "-"
                    // The Range header asks only for bytes from tempLength onward, for example
                    // bytes=4096- after 4096 bytes were written, and the body is then written
                    // starting at that same offset.
                    DownloadManager.apiService.download(info.url, range)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { body ->
                    Flowable.create<Progress>({ emitter ->
                        var allpy: RandomAccessFile? = null
                        var input: InputStream? = null
                        try {
                            val buf = ByteArray(2048)
                            var len = 0
                            input = body.byteStream()

                            val tempFile = File(downloadInfo!!.fileDir, downloadInfo!!.tempFileName)
                            val saveFile = File(downloadInfo!!.fileDir, downloadInfo!!.fileName)
                            // Mode rwd writes file content to the device on each write.
                            allpy = RandomAccessFile(tempFile, "rwd")

                            // On a fresh start the temp file is sized to the full content length
                            // up front; on resume it keeps its size and only the write position
                            // moves to tempLength.
                            if (downloadInfo!!.tempLength == 0L) {
                                allpy.setLength(downloadInfo!!.contentLength)
                            }
                            allpy.seek(downloadInfo!!.tempLength)
                            // The loop stops early once the chain is disposed, which leaves
                            // tempLength at the bytes written so far.
                            while (!isDisposed()  && len.let { len = input.read(buf);len != -1 }) {
                                allpy.write(buf, 0, len)
                                downloadInfo!!.tempLength += len.toLong()
                                val tempProgress = downloadInfo!!.progress
                                // Progress is a whole percentage of the temp file's length, so
                                // 512000 of 2048000 bytes gives 25.
                                downloadInfo!!.progress = (downloadInfo!!.tempLength * 100 / allpy.length()).toInt()

                                // Saves to the DB and emits only when the percentage changes, so
                                // updates come once per percent rather than once per 2048-byte
                                // chunk.
                                if (downloadInfo!!.progress > 0 && downloadInfo!!.progress != tempProgress) {
                                    downloadDBCallBack?.updateDownloadInfo(downloadInfo!!)
                                    emitter.onNext(Progress(downloadInfo!!.tempLength, downloadInfo!!.contentLength, downloadInfo!!.progress))
                                }

                                // When the written count equals contentLength, the temp file is
                                // renamed to the final name.
                                if (downloadInfo!!.tempLength == downloadInfo!!.contentLength) {
                                    tempFile.renameTo(saveFile)
                                }
                            }

                            Log.e("info","isDisposed   " + isDisposed())
                            // Completion and errors are emitted only while the chain is live, so a
                            // paused download ends without either signal.
                            if (!isDisposed() ) {
                                emitter.onComplete()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            if (!isDisposed() ) {
                                emitter.onError(e)
                            }
                        } finally {
                            // Each close is wrapped on its own, so a failure closing the file
                            // still lets the stream close.
                            try {
                                allpy?.close()
                            }catch (e:Exception){
                                e.printStackTrace()
                            }

                            try {
                                input?.close();
                            }catch (e:Exception){
                                e.printStackTrace()
                            }
                        }
                    }, BackpressureStrategy.BUFFER)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ progress ->
                    downloadCallBack?.onProgress(progress)
                }, {
                    Timber.d("<-- HTTP FAILED: $it   url:${downloadInfo?.url}" )
                    downloadCallBack?.onError(it.message.toString())
                }, {
                    // onComplete receives the full path of the final file.
                    downloadCallBack?.let {
                        downloadCallBack?.onComplete(downloadInfo!!.fileDir + File.separator + downloadInfo!!.fileName)
                    } })

        return disposable as Disposable
    }

    /**
     * A missing disposable counts as disposed.
     */
    private fun isDisposed(): Boolean {

        return when (disposable) {
            null -> true
            else -> (disposable!!.isDisposed)
        }
    }

    /**
     * Runs on the io scheduler before the ranged request. A blocking HttpURLConnection call reads
     * Content-Length and Last-Modified, and any status other than 200 becomes a ServerException
     * carrying the code and message.
     */
    private fun transformerDownloadInfoByNet(): FlowableTransformer<DownloadInfo, DownloadInfo> {
        return FlowableTransformer { upstream ->
            upstream.map { downloadInfo ->
                val url = URL(downloadInfo.url)
                val conn = url.openConnection() as HttpURLConnection
                conn.connect()
                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val lastUpdateTime = conn.headerFields["Last-Modified"]!![0]
                    val contentLength = conn.contentLength.toLong()
                    conn.disconnect()

                    // A record with no length and no modified time is a first download, so the
                    // server values are stored and nothing is deleted.
                    if (downloadInfo.contentLength == 0L && TextUtils.isEmpty(downloadInfo.lastModifiedTime)) {
                        downloadInfo.resetDownloadProgress()
                        downloadInfo.contentLength = contentLength
                        downloadInfo.lastModifiedTime = lastUpdateTime
                        downloadDBCallBack?.updateDownloadInfo(downloadInfo)
                    } else if (downloadInfo.contentLength != contentLength || lastUpdateTime != downloadInfo.lastModifiedTime) {
                        // the remote file changed: start over
                        downloadInfo.resetDownloadProgress()
                        downloadInfo.contentLength = contentLength
                        downloadInfo.lastModifiedTime = lastUpdateTime

                        // Deleting both files together with the reset makes the next write start
                        // at offset 0 in a new temp file.
                        val saveFile = File(downloadInfo.fileDir, downloadInfo.fileName)
                        val tempFile = File(downloadInfo.fileDir, downloadInfo.tempFileName)
                        if (saveFile.exists()) {
                            saveFile.delete()
                        }
                        if (tempFile.exists()) {
                            tempFile.delete()
                        }
                        downloadDBCallBack?.updateDownloadInfo(downloadInfo)
                    }
                } else {
                    throw ServerException(responseCode.toString(), conn.responseMessage)
                }
                Log.e("info","downloadInfo = " +downloadInfo)
                downloadInfo
            }
        }
    }

    /**
     * Repeats prepare's DB sync inside the chain, so download works even without a prior prepare
     * call; downloadInfo is reassigned to the stored copy, and that copy is what flows on.
     */
    private fun transformerDownloadInfoByDB(): FlowableTransformer<DownloadInfo, DownloadInfo> {
        return FlowableTransformer { upstream ->
            upstream.map { info ->
                prepareFile()

                val dbInfo = downloadDBCallBack?.getDownloadInfo(info.fileId)
                if (dbInfo != null) {
                    downloadInfo = dbInfo
                } else {
                    downloadDBCallBack?.insertDownloadInfo(downloadInfo!!)
                }

                // download completed state ...
                if (downloadInfo!!.state == DownloadState.COMPLETED.state) {
                    val file = File(downloadInfo!!.fileDir, downloadInfo!!.fileName)
                    if (file.exists()) {
                        throw RuntimeException("The download is repeated.")
                    }
                    downloadInfo?.resetDownloadProgress()
                    downloadDBCallBack?.updateDownloadInfo(downloadInfo!!)
                }
                downloadInfo
            }
        }
    }

    /**
     * mkdirs also creates missing parent folders; its result is not checked.
     */
    private fun prepareFile() {
        val dstDir = File(downloadInfo!!.fileDir)
        if (!dstDir.exists()) {
            dstDir.mkdirs()
        }
    }

    /**
     * Disposing stops the write loop at its next check and suppresses onComplete and onError.
     */
    internal fun pause() {
        if (!isDisposed()) {
            disposable?.dispose()
            Log.e("info","主动取消请求")
        }
    }

    /**
     * state is the int stored in DownloadInfo.state; desc is only a constructor argument and is
     * not kept.
     */
    enum class DownloadState constructor(var state: Int, desc: String) {
        NONE(0, "None"),
        PROGRESS(1, "pROGRESS"),
        WAITING(2, "Waiting"),
        PAUSE(3, "Pause"),
        COMPLETED(4, "Completed"),
        ERROR(5, "Error");


    }

    /**
     * code is what each constructor stores in DownloadInfo, and UNKNOWN is their default.
     */
    enum class DownloadType constructor(var code: Int, desc: String) {
        UNKNOWN(0, "Unknown"),
        AUDIO(1, "Audio"),
        VIDEO(2, "Video"),
        IMAGE(3, "Image");
    }

}
