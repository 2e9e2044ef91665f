/*
 * Shows and changes the call forwarding settings of one SIM. loadData refreshes the view silently
 * from the stored setting. setCallFowarding sends a change through SystemMessage. Results come
 * back as CallForwardEntity events while the presenter is registered, from onCreate until
 * onDestroy. Each result updates the same view rows, shows a message and ends the setting
 * progress.
 */
package com.lansatra.simbox.presenter

import android.os.Bundle
import android.text.TextUtils
import com.lansatra.simbox.R
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.CallForwardEntity
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.remote.common.SystemMessage
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.GeoUtil
import com.lansatra.simbox.view.activity.CallForwardingActivity
import com.google.i18n.phonenumbers.PhoneNumberUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CallForwardingPresenter : RxPresenter<CallForwardingActivity>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun loadData(imsi: String, cfType: Int) {
        // This reads the first stored row for the SIM that has businessType 0 and the given
        // cfType. A row that is found updates the view with toast off.
        val subscription = Observable.create<CallForwardEntity> { e ->
            val item = DbHelper3.getInstance().dbManager.selector(CallForwardEntity::class.java)
                .where("imsi", "=", imsi).and("businessType", "=", 0).and("cfType","=",cfType)
                .findFirst()
            e.onNext(item)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (view != null) {
                    if (it != null)
                        setItem(it, false)
                }
            }, {
                if (view != null)
                    it.printStackTrace()
            })

        addSubscribe(subscription)

    }

    /**
     * Results are applied with toast on. This also hides the progress that setCallFowarding
     * showed.
     */
    fun onEventMainThread(item: CallForwardEntity) {

        setItem(item, true)
        view?.hideSettingLoading()
    }

    private fun setItem(it: CallForwardEntity, toast: Boolean) {
        // cfType picks the row: 1 is link-up, 2 is no answer and 3 is no connect. A row changes
        // only when isSucess is true, yet a message can still be shown below.
        when (it.cfType) {
            1 -> if (it.isSucess)
                setLinkUP(it)
            2 -> if (it.isSucess)
                setNoAnswer(it)
            3 -> if (it.isSucess)
                setNoConnect(it)
            else -> {
            }
        }

        // subType 3 results never show their message. Every other event result shows its message,
        // or the result itself when it has none.
        if (toast && it.subType != 3) {
            view?.showError(it.message ?: it.toString())
        }
    }

    private fun setNoConnect(it: CallForwardEntity) {
        // subType 1 or 3 shows the row as on with telNumber, and 2 shows it off with an empty
        // number. Any other value leaves the row as it is. The other two setters use the same
        // mapping.
        when (it.subType) {
            1 -> {
                view?.setNoConntectView(true, it.telNumber)
            }
            2 -> {
                view?.setNoConntectView(false, "")
            }
            3 -> {
                view?.setNoConntectView(true, it.telNumber)
            }
            else -> {
            }
        }
    }

    private fun setNoAnswer(it: CallForwardEntity) {
        when (it.subType) {
            1 -> {
                view?.setNoAnswerView(true, it.telNumber)
            }
            2 -> {
                view?.setNoAnswerView(false, "")
            }
            3 -> {
                view?.setNoAnswerView(true, it.telNumber)
            }
            else -> {
            }
        }
    }

    private fun setLinkUP(it: CallForwardEntity) {
        when (it.subType) {
            1 -> {
                view?.setLinkUpView(true, it.telNumber)
            }
            2 -> {
                view?.setLinkUpView(false, "")
            }
            3 -> {
                view?.setLinkUpView(true, it.telNumber)
            }
            else -> {
            }
        }
    }

    fun checkImsiCallForwards(imei: String, imsi: String) {
        view?.showLoading(false, false)
        view?.hideLoading()
    }

    fun setCallFowarding(imei: String, imsi: String, phone: String, selectType: Int, subType: Int) {
        view?.showSettingLoading(false, false)

        var areaCode = ""
        try {
            if (!TextUtils.isEmpty(phone)) {
                val phoneUtil = PhoneNumberUtil.getInstance()
                // A number that starts with "+" carries its own country code, so no region is
                // passed. Any other number is parsed with the region that GeoUtil gives for the
                // view's context and SIM. Example: "+8613800000000" gives country code 86, which
                // is sent as "86". An empty phone leaves areaCode empty, and the request is still
                // sent.
                areaCode = if (phone.startsWith("+")) {
                    phoneUtil.parse(phone, "").countryCode.toString()
                } else
                    phoneUtil.parse(phone, GeoUtil.getCurrentCountryIso(view?.mContext, view?.imsi)).countryCode.toString()
            }
        } catch (e: Exception) {
            // A number that cannot be parsed shows an error and ends the progress here, so no
            // request goes out.
            e.printStackTrace()
            if (view != null) {
                view?.showError(view?.getString(R.string.phone_number_error)!!)
            }
            view?.hideSettingLoading()
            return
        }
        SystemMessage.getInstance().setCallForwarding(imei, imsi, phone, areaCode, 0, selectType, subType)
    }

}
