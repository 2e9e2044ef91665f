/*
 * Builds one shared Retrofit download service when the object is first used, and turns download
 * requests into DownloadTask objects that it configures and starts. The two download overloads
 * create a task, attach the callback and return the Disposable from that task's download call. The
 * createDownloadTask overloads first run the task's prepare step through RxUtil.io_main(). If
 * prepare succeeds they start the download and report success; otherwise they report an error
 * through OnCreateTaskListener. The start and pause helpers forward to the task and ignore a null
 * task.
 */
package com.ixvonia.sdk.common.http.download

import android.text.TextUtils

import com.ixvonia.sdk.common.http.interceptor.HttpLoggingInterceptor
import com.ixvonia.sdk.common.http.utils.HttpLog
import com.ixvonia.sdk.common.utils.RxUtil
import com.ixvonia.sdk.constants.Constants

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object DownloadManager{

    var MAX_TASK_COUNT: Int = Int.MAX_VALUE

    val task: MutableMap<String, DownloadTask> = LinkedHashMap()

    /**
     * Set once from createApi when the object initializes; since it is a var, callers can swap in
     * another service.
     */
    var apiService: DownloadApi = createApi()

    private fun createApi():DownloadApi{
        // Only the connect timeout is set here, to 10000 ms (10 seconds); every other OkHttp
        // setting keeps its default.
        var client = OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS)

        if (Constants.isDebug) {
            var TAG = "RxNetClient"
            // The tag starts as "RxNetClient" and is replaced by Constants.isDebugTag only when
            // that value is non-empty.
            if (TextUtils.isEmpty(Constants.isDebugTag).not()) {
                TAG = Constants.isDebugTag
            }
            if (Constants.isDebug) {
                val interceptor = HttpLoggingInterceptor(TAG,Constants.isDebug);
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                client.addInterceptor(interceptor);
            }
            // These HttpLog flags are written only in debug mode; outside debug, HttpLog keeps
            // whatever values it already had.
            HttpLog.customTagPrefix = TAG
            HttpLog.allowE = Constants.isDebug
            HttpLog.allowD = Constants.isDebug
            HttpLog.allowI = Constants.isDebug
            HttpLog.allowV = Constants.isDebug
        }

        // The Gson converter parses bodies and the RxJava2 call adapter lets DownloadApi methods
        // return RxJava 2 types.
        var builder: Retrofit.Builder = Retrofit.Builder()
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("http://203.0.113.10:10005")

        var apiService: DownloadApi = builder.build().create(DownloadApi::class.java)
        return apiService
    }

    /**
     * 通过client download
     */
    fun download(url: String, fileDir:String, fileName:String, downloadCallBack: DownloadCallBack?): Disposable {

        // The caller chooses both the target directory and the file name.
        var task = DownloadTask(url,fileDir,fileName);
        task.setDownloadCallBack(downloadCallBack);
        return task.download()
    }

    fun download(url: String, downloadCallBack: DownloadCallBack?): Disposable {

        // Only the URL is given, so DownloadTask decides where the file goes.
        var task = DownloadTask(url);
        task.setDownloadCallBack(downloadCallBack);
        return task.download()
    }

    fun createDownloadTask(url: String, fileDir:String, onCreateTaskListener: OnCreateTaskListener,
                           downloadCallBack: DownloadCallBack?, downloadDBCallBack: DownloadDBCallBack?,
                           type: DownloadTask.DownloadType = DownloadTask.DownloadType.UNKNOWN){

        // The type defaults to UNKNOWN when the caller omits it.
        val task = DownloadTask(url,fileDir, type);
        task.setDownloadCallBack(downloadCallBack);
        task.setDownloadDBCallBack(downloadDBCallBack)
        // prepare runs inside map, so an exception from it reaches the Throwable consumer instead
        // of escaping to the caller. A true result starts the download before onCreateSuccess, so
        // the listener receives a task that is already running. A false result reports "Unknown
        // Error".
        Observable.just(task)
                .map { task.prepare() }
                .compose(RxUtil.io_main())
                .subscribe (
                        Consumer<Boolean> {
                            if (it) {
                                startDownloadTask(task);
                                onCreateTaskListener.onCreateSuccess(task)
                            } else
                                onCreateTaskListener.onCreateError("Unknown Error");
                        },
                        Consumer<Throwable> {
                            // A Throwable with no message yields the text "null", because Kotlin's
                            // toString on a null value returns that string.
                            onCreateTaskListener.onCreateError(it.message.toString())
                        });
    }

    fun createDownloadTask(downloadInfo: DownloadInfo, onCreateTaskListener: OnCreateTaskListener,
                           downloadCallBack: DownloadCallBack?, downloadDBCallBack: DownloadDBCallBack?){
        // Same flow as the URL overload, but the task is built from an existing DownloadInfo
        // instead of a URL and directory.
        val task = DownloadTask(downloadInfo);
        task.setDownloadCallBack(downloadCallBack);
        task.setDownloadDBCallBack(downloadDBCallBack)
        Observable.just(task)
                .map { task.prepare() }
                .compose(RxUtil.io_main())
                .subscribe (
                        Consumer<Boolean> {
                            if (it) {
                                startDownloadTask(task);
                                onCreateTaskListener.onCreateSuccess(task)
                            } else
                                onCreateTaskListener.onCreateError("Unknown Error");
                        },
                        Consumer<Throwable> {
                            onCreateTaskListener.onCreateError(it.message.toString())
                        });
    }

    /**
     * A null task is ignored silently, so callers may pass a task that was never created.
     */
    fun startDownloadTask(downloadTask: DownloadTask?){
        if (downloadTask == null)
            return;
        downloadTask!!.download();
    }

    fun pauseDownloadTask(downloadTask: DownloadTask?){
        if (downloadTask == null)
            return;
        downloadTask!!.pause();
    }

    fun cancelDownloadTask(downloadTask: DownloadTask?){
        if (downloadTask == null)
            return;
    }

    fun waitDownloadTask(downloadTask: DownloadTask?){
        if (downloadTask == null)
            return;
    }

    /**
     * createDownloadTask calls exactly one of these methods per request: onCreateSuccess after
     * prepare returns true, or onCreateError otherwise.
     */
    interface OnCreateTaskListener{
        /**
         * 创建任务成功后回调
         */
        fun onCreateSuccess(downloadTask: DownloadTask);

        /**
         * 创建的过程中出现异常时回调
         */
        fun onCreateError(message: String);
    }

}
