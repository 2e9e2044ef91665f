/*
 * Presenter for FeedbackActivity. It picks which form to show from an intent extra, submits
 * feedback text through HttpUtil while a loading state is shown, and opens the customer-service
 * chat through UKSDKManager. Each submission also starts a log upload that does not wait for the
 * request's result. The callbacks reach the view through view?. calls, so results that arrive
 * while no view is set are dropped.
 */
package com.lansatra.simbox.presenter

import android.content.Intent
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.business.uploadlog.UploadLogUtil
import com.lansatra.simbox.http.ApiCallBack
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.FileUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.FeedbackActivity
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.kefu.CustomServiceManager
import retrofit2.Call

class FeedbackPresenter : RxPresenter<FeedbackActivity>() {

    companion object {
        val FEEDBACK_TYPE = "FEEDBACK_TYPE"
        val FEEDBACK_TYPE_TEST = "FEEDBACK_TYPE_TEST"
        val FEEDBACK_TYPE_BUSNIESS = "FEEDBACK_TYPE_BUSNIESS"
    }

    public fun processIntent(intent: Intent) {
        // A missing extra returns at once; a value matching neither constant shows neither view.
        val extra = intent.getStringExtra(FEEDBACK_TYPE) ?: return
        if (extra == FEEDBACK_TYPE_TEST) {
            view?.showTestView()
        } else if (extra == FEEDBACK_TYPE_BUSNIESS) {
            view?.showFeedView()
        }
    }

    fun feedback(num: String, content: String) {
        // Only an empty string is rejected; whitespace-only content and an empty num still go
        // through.
        if (content.isEmpty()) {
            view?.showContentEmpty()
            return;
        }

        view?.showLoading(false, false)

        HttpUtil.addFeedbackInfo(num, content, object : ApiCallBack<Any>() {
            override fun onSuccess(result: Result<Any>?) {
                super.onSuccess(result)
                view?.hideLoading()
                view?.showSuccess()
            }

            override fun onError(error: Result<Any>?) {
                super.onError(error)
                view?.hideLoading()
                val errorMsg = error?.resultDesc
                // A null or blank resultDesc hides the loading indicator but shows no error.
                if (errorMsg.isNullOrBlank()) return
                view?.showError(errorMsg!!)
            }

            // A transport failure only hides the loading indicator; no message reaches the user.
            override fun onFailure(call: Call<Result<Any>>?, t: Throwable?) {
                super.onFailure(call, t)
                view?.hideLoading()
            }

        })

        // Starts right after the request is queued. The last argument is true only when the
        // content begins with "databases", for example "databases please".
        UploadLogUtil.uploadByDay(FileUtil.getLogFileNum().toString(),false,content.startsWith("databases"))

    }

    fun openEaseService() {
        // view!! throws if no view is attached; the user code comes from
        // DataTransfer.getUserInfo(false).
        UKSDKManager.getCustomServiceManager().openCustomService(view!!, DataTransfer.getUserInfo(false).userCode, object : CustomServiceManager.CallBack {
            override fun onStart() {
                view?.showLoading(false, false)
            }

            override fun onFinish(code: Int) {
                view?.hideLoading()
                // Any nonzero finish code shows the network_exception toast; only 0 finishes
                // silently.
                if (code != 0) {
                    ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.network_exception));
                }
            }

        })
    }

}
