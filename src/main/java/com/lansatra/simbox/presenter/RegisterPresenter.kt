/*
 * Presenter for the account screen that loads a country list from a raw resource, looks up country
 * names by code, and asks the user SDK to send an SMS verification code. It registers with the
 * event bus in onCreate and unregisters in onDestroy, and while registered it closes the view on
 * specific global events. loadCountryName depends on loadCountryCode having finished first.
 */
package com.lansatra.simbox.presenter

import android.os.Bundle
import com.lansatra.simbox.R
import com.lansatra.simbox.bean.Country
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.loader.ConuntryCodeLoader
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.view.activity.AccountOperateActivity
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.base.BSSResult
import com.ixvonia.sdk.common.bean.SmsVerCodeRequest
import com.ixvonia.sdk.common.callback.UKCallBack
import com.ixvonia.sdk.user.simbox.VerCodeInfo
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RegisterPresenter : RxPresenter<AccountOperateActivity>() {

    /**
     * Cache filled only by loadCountryCode; until a non-empty load finishes, every loadCountryName
     * lookup returns an empty string.
     */
    private val allCountries = ArrayList<Country>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }


    fun loadCountryCode() {
        val disposable = Observable.create(ObservableOnSubscribe { e: ObservableEmitter<ArrayList<Country>> ->
            val datas = ConuntryCodeLoader.getRawCountryRateItems(view?.mContext, R.raw.countrys);
            // A null result from the loader throws here inside create, so it reaches the error
            // consumer instead of the view.
            e.onNext(datas!!)
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                Consumer { t: ArrayList<Country>? ->
                    if (view != null) {
                        // An empty or null list leaves the earlier cache untouched and skips the
                        // success callback.
                        if (t != null && !t.isEmpty()) {
                            allCountries.clear()
                            allCountries.addAll(t)
                            if (view != null) {
                                view?.loadCountryCodeSucess()
                            }
                        }
                    }
                },
                Consumer { t: Throwable ->
                    if (view != null) {
                        t.printStackTrace()
                    }
                }
        )
        addSubscribe(disposable)
    }


    /**
     *
     * 加载国家名称
     *
     */
    fun loadCountryName(code:Int):String{
        // Scans in list order and returns the first matching country's name, or "" when no code
        // matches.
        var name = ""
        for (country in allCountries){
            if (country.code == code){
                name = country.name
                break
            }
        }
        return name
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * EventBus delivers events to a method with this name on the main thread. Each of the three
     * listed keys finishes the view, and any other key is ignored.
     */
    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {
        when (fireGlobalEvent.getKey()) {


            "10000000" -> {

                view?.finish()
            }

            "10000001" -> {

                view?.finish()
            }


            "10000002" -> {

                view?.finish()
            }


        }

    }


    fun getSmsVerificationCode(nationNum :String,businessType :String,phone:String){

        view?.showLoading()
        val smsVerCodeRequest = SmsVerCodeRequest(nationNum,businessType,phone)
        // The call's return value is registered with addSubscribe so it is released with the
        // presenter.
        addSubscribe(UKSDKManager.userManager.sbUserManager.getSmsVerCode(smsVerCodeRequest,object: UKCallBack<BSSResult<VerCodeInfo>>(){

            override fun onSuccess(data: BSSResult<VerCodeInfo>) {
                super.onSuccess(data)
                // The success text is shown through showError before the view moves to the SMS
                // verification step.
                view?.showError(view?.getString(R.string.msg_send_success)!!)
                view?.toSmsVer()
            }

            override fun onError(code: String, message: String) {
                super.onError(code, message)
                view?.showError(message)
            }

            override fun onCompleted() {
                super.onCompleted()
                // Loading is hidden here, not in onSuccess or onError.
                view?.hideLoading()
            }





        }))
    }





}
