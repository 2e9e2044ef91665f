/*
 * Fetches one file with a blocking OkHttp GET inside Observable.create, on the io scheduler. It
 * copies the body to disk in 8 KB chunks, emits Progress at most once per whole percent, then
 * completes. Anything thrown inside reaches the subscriber as onError.
 */
package com.lansatra.simbox.business.update.ftp

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads the APK of an update from the server the version check names, over HTTP.
 */
class FTPManager {

    class Progress(val read: Long, val total: Long)

    /**
     * Saves url + workingDir + "/" + fileName as savePath + fileName on the io scheduler, telling
     * the bytes read at each new percent.
     */
    fun downloadFile(url: String?, workingDir: String?, fileName: String?, savePath: String): Observable<Progress> {
        return Observable.create<Progress> { emitter ->
            val request = Request.Builder().url("$url$workingDir/$fileName").build()
            // use closes the response even when the status check below throws.
            OkHttpClient().newCall(request).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    throw IOException("download failed: ${response.code()}")
                }
                // contentLength is -1 when the server sends no length. In that case the total > 0
                // test fails, no Progress is emitted, and only onComplete follows.
                val total = body.contentLength()
                var read = 0L
                var percent = -1L
                body.byteStream().use { input ->
                    FileOutputStream(File(savePath, fileName)).use { output ->
                        val buffer = ByteArray(8192)
                        var count = input.read(buffer)
                        while (count != -1) {
                            output.write(buffer, 0, count)
                            read += count
                            // Starting percent at -1 makes the first chunk emit even at 0%. With a
                            // total of 100000, reads of 8192 bytes give 8%, then 16%, and each
                            // change emits once.
                            if (total > 0 && read * 100 / total != percent) {
                                percent = read * 100 / total
                                emitter.onNext(Progress(read, total))
                            }
                            count = input.read(buffer)
                        }
                    }
                }
            }
            // Runs only after both streams and the response are closed, so the file is complete
            // when subscribers see completion.
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
    }
}
