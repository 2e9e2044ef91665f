/*
 * Fetches the registration agreement for the current language from the MVNO parameter endpoint and
 * saves it as a local HTML file. downloadPolicy runs a blocking OkHttp POST inside an Observable
 * on the io scheduler, unwraps nested JSON, and writes the text through SaveFileUtils. The outcome
 * reaches the caller's PolicyCallBack on the main thread. Failures, including any caught
 * exception, go through onError, which reports a network-exception error so the callback gets
 * onFail.
 */
package com.lansatra.simbox.business.bssapp.utils

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.bssapp.bean.request.QueryMvnoParamRequest
import com.lansatra.simbox.business.common.util.RxUtil
import com.lansatra.simbox.http.BaseHttpUtil
import com.lansatra.simbox.http.CommonParamUtil
import com.lansatra.simbox.util.JSonUtil
import com.lansatra.simbox.util.Timber
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

object DownloadPolicyUtil {

    /**
     * call may be null; the request still runs and the file is still written, but nothing is
     * notified of the outcome.
     */
    fun downloadPolicy(call: PolicyCallBack?) {

        Observable.create<Any> { emitter ->
            try {
                // The language used to choose the branch below is read from CommonParamUtil at
                // call time.
                val value = QueryMvnoParamRequest()
                val stringToJSonString = JSonUtil.fastJsonToJSONString(value)
                Timber.d("queryMvnoParamInfo_param = $stringToJSonString")
                val url = BaseHttpUtil.BASE_URL + "/bss/app/noauth/QueryMvnoParamInfo"
                val request: Request = Request.Builder()
                    .url(url)
                    .post(
                        RequestBody.create(
                            MediaType.parse("application/json"),
                            stringToJSonString
                        )
                    )
                    .build()


                val okhttpClient = RxUtil.getOKHttpClient()
                // execute() blocks, which is why this runs on the io scheduler. If getOKHttpClient
                // returns null, response and result become null, and the check below reports an
                // error.
                val response: Response? = okhttpClient?.newCall(request)?.execute()
                Timber.d("queryMvnoParamInfo_Response  url:${request.url()} " + "code:${response?.code()} ")
                val result: String? = response?.body()?.string()
                Timber.d("queryMvnoParamInfo_Response result= $result")
                if (result == null) {
                    onError(emitter)
                    return@create
                }
                // Expected shape: data holds paramValue, whose text is parsed again as an object
                // keyed by language code. A missing key makes getString throw, and the catch turns
                // that into onError.
                val jsonRes = JSONObject(result)
                Timber.d("queryMvnoParamInfo_jsonRes" + jsonRes.toString())
                val json = JSONObject(jsonRes.getString("data"))
                Timber.d("queryMvnoParamInfo_json" + json.toString())
                val dataJson = JSONObject(json.getString("paramValue"))
                Timber.d("queryMvnoParamInfo_dataJson" + dataJson.toString())
                // zh-CN maps to cn_policy.html and en-US to us_policy.html. Any other value,
                // including null, falls back to the zh-TW entry and tw_policy.html.
                if ("zh-CN" == CommonParamUtil.langType) {
                    val cnJson = JSONObject(dataJson.getString("zh-CN"))
                    Timber.d("queryMvnoParamInfo_cnJson" + cnJson.toString())
                    // Each language object holds WhiteBox_registerAgreement as a JSON string whose
                    // value field is the policy HTML.
                    val cnStr = JSONObject(cnJson.getString("WhiteBox_registerAgreement")).getString("value")

                    if (cnStr == null) {
                        onError(emitter)
                        return@create
                    }
                    val land = SaveFileUtils.saveFile(cnStr, "cn_policy.html")
                    if (land == null) {
                        onError(emitter)
                        return@create
                    }
                    Timber.d("land.getAbsolutePath: " + land.absolutePath)

                } else if ("en-US" == CommonParamUtil.langType){
                    val enJson = JSONObject(dataJson.getString("en-US"))
                    Timber.d("queryMvnoParamInfo_enJson" + enJson.toString())
                    val enStr = JSONObject(enJson.getString("WhiteBox_registerAgreement")).getString("value")
                    if (enStr == null) {
                        onError(emitter)
                        return@create
                    }
                    val land = SaveFileUtils.saveFile(enStr, "us_policy.html")
                    if (land == null) {
                        onError(emitter)
                        return@create
                    }
                    Timber.d("land.getAbsolutePath: " + land.absolutePath)

                }else{
                    val enJson = JSONObject(dataJson.getString("zh-TW"))
                    Timber.d("queryMvnoParamInfo_enJson" + enJson.toString())
                    val enStr = JSONObject(enJson.getString("WhiteBox_registerAgreement")).getString("value")
                    if (enStr == null) {
                        onError(emitter)
                        return@create
                    }

                    val land = SaveFileUtils.saveFile(enStr, "tw_policy.html")
                    Timber.d("land.getAbsolutePath: " + land.absolutePath)



                }



                // One empty item is emitted so the observer's onNext fires onSuccess exactly once;
                // the value itself is ignored.
                emitter.onNext("")
                emitter.onComplete()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                onError(emitter)
            }
        }.subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    call?.onSuccess()

                }

                // The error message is discarded; the caller only learns that the download failed.
                override fun onError(e: Throwable) {
                    call?.onFail();
                }

                override fun onComplete() {}
            })
    }


    /**
     * Reports failure as an Exception carrying the localized network_exception text. If
     * emitter.onError itself throws, fatal errors are rethrown. Other errors go to
     * RxJavaPlugins.onError, combined with that message.
     */
    fun onError(emitter: ObservableEmitter<Any>) {
        try {
            emitter.onError(Exception(SimboxApp.getInstance().getString(R.string.network_exception)))
        } catch (t: Throwable) {

            // Fatal errors are rethrown instead of being reported
            Exceptions.throwIfFatal(t)

            val errEx =
                Exception(SimboxApp.getInstance().getString(R.string.network_exception))
            RxJavaPlugins.onError(CompositeException(errEx, t))
        }
    }
}
