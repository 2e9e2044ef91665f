/*
 * Presenter for picking contacts to blacklist. It checks on a background thread whether the
 * groupContact table has rows, then tells the view to show the list or an empty state.
 * saveBlacklist gathers the phone numbers of the selected entries and passes them to
 * BlackService.save, but only while a network connection is present. The disposable of that save
 * is registered with the presenter through onSubscribe.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.blacklist.service.BlackService
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.model.PhotoModel
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.WifiUtil
import com.lansatra.simbox.view.activity.SelectBlacklistContactActivity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SelectBlacklistContactPresenter : RxPresenter<SelectBlacklistContactActivity>() {

    fun loadContacts() {
        val disposable = Observable.create(ObservableOnSubscribe { e: ObservableEmitter<Boolean> ->
            val groupContactNum: Int = Integer.parseInt(DbHelper3.getInstance().getTableNum("groupContact"))
            if (groupContactNum > 0) {
                e.onNext(true)
            } else {
                e.onNext(false)
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                Consumer { t: Boolean ->
                    if (t) {
                        /* 是否有联系人 */
                        if (view != null) {
                            view?.showBlacklistData()
                        }
                    } else {
                        if (view != null) {
                            view?.showEmpty()
                        }
                    }
                },
                Consumer { t: Throwable ->
                    if (view != null) {
                        view?.showError(t.message.toString())
                    }
                    Timber.e("hasContacts:" + t.message)
                }
        )
        addSubscribe(disposable)
    }

    /**
     * 保存黑名单
     */
    fun saveBlacklist(mDatas: Map<Int, PhotoModel>) {

        // With no network the method shows a toast and returns before the loading indicator
        // appears.
        if (!WifiUtil.isNetworkConnected(SimboxApp.getInstance())) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getApplicationContext().getString(R.string.blacklist_add_without_net))
            return
        }
        // Uses !!, so calling this with no view attached throws.
        view!!.showLoading(false, false)
        val datas = ArrayList<String>()
        // Only the numbers are collected and the map keys are not sent; two keys holding the same
        // number add that number twice.
        for (entry: Map.Entry<Int,PhotoModel> in mDatas.entries){
            val rowId: Int = entry.key
            val number: String = entry.value.getNumber()
            datas.add(number)
        }
        BlackService.save(datas, (object : Observer<Boolean> {
            override fun onComplete() {
                view?.hideLoading()
                view?.onFinish()

            }

            override  fun onSubscribe(d: Disposable) {
                // Registering the save's disposable with the presenter lets it be cleared along
                // with the other subscriptions.
                addSubscribe(d)

            }

            override fun onNext(t: Boolean) {
                // Shows a success toast for each value the save emits.
                ToastUtils.showShort(R.string.add_black_success)

            }

            override  fun onError(e: Throwable) {
                // Failures reuse the no-network message, then hide loading and close the screen
                // just as onComplete does.
                ToastUtils.showShort(R.string.blacklist_add_without_net)
                view?.hideLoading()
                view?.onFinish()

            }

        }))
    }
}
