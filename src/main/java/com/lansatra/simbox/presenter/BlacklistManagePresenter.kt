/*
 * Loads and deletes blacklist entries for the blacklist management screen through BlackService.
 * loadContacts asks the view to show the blacklist once the service reports. delBlacklist collects
 * the numbers of the selected entries, deletes them in one request and asks the view to reload
 * afterwards. Both methods hand their subscriptions to the base presenter and hide the loading
 * indicator when the request ends.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.blacklist.service.BlackService
import com.lansatra.simbox.model.PhotoModel
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.WifiUtil
import com.lansatra.simbox.view.activity.BlacklistManageActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class BlacklistManagePresenter : RxPresenter<BlacklistManageActivity>() {

    fun loadContacts(){
        view?.showLoading(false, false)
        BlackService.getBlackList(object : Observer<Boolean>{
            override fun onNext(t: Boolean) {
                Timber.d("loadContacts_onNext")
                view?.showBlacklistData()
            }

            override fun onComplete() {
                Timber.d("loadContacts_onComplete")
                view?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                Timber.d("loadContacts_onSubscribe")
                addSubscribe(d)
            }

            // The view is asked to show the blacklist on error as well, so the screen is drawn
            // even when the fetch fails.
            override fun onError(e: Throwable) {
                Timber.d("loadContacts_onError")
                Timber.d(e.message)
                view?.hideLoading()
                view?.showBlacklistData()
            }

        })
    }

    /**
     * Every selected PhotoModel must have a non-null number, or the !! throws before any request
     * is sent. Map keys are ignored: a map of 2 to A and 5 to B sends A's and B's numbers in the
     * map's iteration order. An empty map still passes the network check and sends an empty list.
     */
    fun delBlacklist(mDatas : MutableMap<Int,PhotoModel>){
        if(!WifiUtil.isNetworkConnected(SimboxApp.getInstance())){
            ToastUtils.showShort(R.string.blacklist_remove_without_net)
            return
        }
        view?.showLoading(false, false)

        val list= mutableListOf<String>()
        for((key, photoModel) in mDatas){
            var del_num = photoModel.number
            Timber.d("del_num = $del_num")
            list.add(del_num!!)
        }
        BlackService.delete(list,object : Observer<Boolean>{
            override fun onNext(t: Boolean) {
                Timber.d("delBlacklist_onNext")
                ToastUtils.showShort(R.string.remove_black_success)
                view?.reloadBlacklistData()
            }

            override fun onComplete() {
                Timber.d("delBlacklist_onComplete")
                view?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                Timber.d("delBlacklist_onSubscribe")
                addSubscribe(d)
            }

            // No reload is requested after a failed delete, so the view keeps the entries it
            // showed before the attempt.
            override fun onError(e: Throwable) {
                ToastUtils.showShort(R.string.remove_black_failure)
                Timber.d("delBlacklist_onError")
                Timber.d(e.message)
                view?.hideLoading()
            }
        })
    }
}
