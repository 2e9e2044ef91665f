/*
 * Adds one number to the blacklist through BlackService after a network check, toasts the result
 * and closes the screen once the request ends, whether it succeeded or failed.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.blacklist.service.BlackService
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.WifiUtil
import com.lansatra.simbox.view.activity.BlacklistAddActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class BlacklistAddPresenter : RxPresenter<BlacklistAddActivity>(){

    fun save(number : String){
        if(!WifiUtil.isNetworkConnected(SimboxApp.getInstance())){
            ToastUtils.showShort(R.string.blacklist_add_without_net)
            return
        }

        // The service takes a list, so the single number is wrapped in a one-element list.
        val list= mutableListOf<String>()
        list.add(number)
        view?.showLoading()
        BlackService.save(list,object : Observer<Boolean>{
            override fun onNext(t: Boolean) {
                ToastUtils.showShort(R.string.add_black_success)
            }

            // The screen closes here, after onNext has shown the success toast. onError also
            // closes it after its toast, so the user leaves the screen whatever the result.
            override fun onComplete() {
                view?.hideLoading()
                view?.onFinish()
            }

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onError(e: Throwable) {
                ToastUtils.showShort(R.string.blacklist_add_without_net)
                view?.hideLoading()
                view?.onFinish()
            }

        })

    }

}
