/*
 * Lets the add-by-phone screen put a single number on the blacklist or take it off through
 * BlackService, refusing up front when the device has no network. saveBlack and removeBlack follow
 * one pattern: show the loading indicator, wrap the number in a one-element list, and pass an
 * Observer whose subscription goes to the base presenter through addSubscribe. The indicator is
 * hidden on either completion or error, and no message is shown on success.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.blacklist.service.BlackService
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.WifiUtil
import com.lansatra.simbox.view.activity.AddContactByPhoneActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AddContactsByPhonePresenter : RxPresenter<AddContactByPhoneActivity>(){

    fun setBlack(rowId: Int) {
    }

    fun getBlack(rowId: Int): Boolean {
        return false
    }

    /**
     * When offline this returns after the toast alone, so no loading indicator is shown and
     * BlackService is never called.
     */
    fun saveBlack(num: String){
        if(!WifiUtil.isNetworkConnected(SimboxApp.getInstance())){
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().applicationContext.getString(R.string.blacklist_add_without_net))
            return
        }

        view?.showLoading()

        val list= mutableListOf(num)

        BlackService.save(list,object : Observer<Boolean>{
            // The Boolean passed to onNext is ignored, so the user sees the same outcome whatever
            // value the service emits.
            override fun onNext(t: Boolean) {

            }

            override fun onComplete() {
                view?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onError(e: Throwable) {
                Timber.d(e.message)
                view?.hideLoading()
            }

        })

    }

    /**
     * Same flow as saveBlack, but it calls BlackService.delete and shows the removal-specific
     * offline message.
     */
    fun removeBlack(num: String){
        if(!WifiUtil.isNetworkConnected(SimboxApp.getInstance())){
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().applicationContext.getString(R.string.blacklist_remove_without_net))
            return
        }

        view?.showLoading()

        val list= mutableListOf(num)

        BlackService.delete(list,object : Observer<Boolean>{
            override fun onNext(t: Boolean) {

            }

            override fun onComplete() {
                view?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onError(e: Throwable) {
                Timber.d(e.message)
                view?.hideLoading()
            }

        })
    }
}
