/*
 * Adapts an RxJava stream to a UKCallBack through consumers for the onNext, onError, onComplete
 * and onSubscribe slots of subscribe. Each item goes to onSuccess. Errors are mapped to a code and
 * message pair before onError, and both the error and completion paths end with onCompleted. Every
 * call is skipped when ukCallBack is null.
 */
package com.ixvonia.sdk.common.callback

import com.google.gson.JsonParseException
import com.ixvonia.sdk.common.http.exception.ErrorCode
import com.ixvonia.sdk.common.http.exception.RxNetException
import com.ixvonia.sdk.common.http.exception.ServerException
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.net.ConnectException
import java.text.ParseException
import org.json.JSONException
import retrofit2.HttpException

class SBCallBackWrapper<T>(var ukCallBack: UKCallBack<T>?) {
    /**
     * Server errors keep their own code and message. RxNetException passes its code and text, and
     * HTTP errors pass their status code with the network message. Parse failures give the parser
     * error, and connection failures and anything else give the network error.
     */
    var onError =
        Consumer<Throwable> { e ->
            when (e) {
                is ServerException -> {
                    // Server code 00000008 is reported as a network error
                    if("00000008" == e.errCode) {
                        ukCallBack?.onError(ErrorCode.ERROR_NETWORK.code.toString(), ErrorCode.ERROR_NETWORK.message)
                    } else {
                        ukCallBack?.onError(e.errCode, e.message.toString())
                    }
                }
                is RxNetException -> {
                    ukCallBack?.onError(e.code, e.toString())
                }
                is ConnectException -> {
                    ukCallBack?.onError(ErrorCode.ERROR_NETWORK.code.toString(), ErrorCode.ERROR_NETWORK.message)
                }
                is HttpException -> {
                    ukCallBack?.onError(e.code().toString(), ErrorCode.ERROR_NETWORK.message)
                }
                is JsonParseException, is JSONException, is ParseException -> {
                    ukCallBack?.onError(ErrorCode.ERROR_PARSER.code.toString(), ErrorCode.ERROR_PARSER.message)
                }
                else -> {
                    ukCallBack?.onError(ErrorCode.ERROR_NETWORK.code.toString(), ErrorCode.ERROR_NETWORK.message)
                }
            }
            // This runs after any error mapping, so on failure onCompleted follows onError, just
            // as it ends a successful stream.
            ukCallBack?.onCompleted()
        }

    var onNext =
        Consumer<T> { o ->
            ukCallBack?.onSuccess(o)
        }
    var onComplete =
        Action {
            ukCallBack?.onCompleted()
        }
    /**
     * The Disposable is ignored, so the wrapper gives no way to cancel.
     */
    var onSubscribe =
        Consumer<Disposable> {}
}
