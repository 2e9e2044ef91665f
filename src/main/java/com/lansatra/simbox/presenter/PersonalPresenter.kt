/*
 * Presenter for the personal fragment: it builds the device list, each device with its inserted
 * SIMs, from DataTransfer and gives it to the fragment's adapter together with the user-services
 * data. It then switches the fragment between its empty view and its data view. It is registered
 * on the event bus from onCreate to onDestroy. Service-update, device-refresh and SIM-refresh
 * events all re-run parseData, and a "SET_USER_HEADER" event reloads the avatar. It also shows or
 * hides the permission badges on each resume.
 */
package com.lansatra.simbox.presenter

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.business.subscription.bean.DeviceGoodsVo
import com.lansatra.simbox.business.subscription.event.EventUserServicesUpdated
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.events.OnDeviceRefresh
import com.lansatra.simbox.events.OnSimRefresh
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.needShowPermissionList
import com.lansatra.simbox.view.fragment.PersonalFragment

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

class PersonalPresenter : RxPresenter<PersonalFragment>() {
    /**
     * This ensures onResume renders the list only the first time it runs.
     */
    var hasFirstRequest = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun getDeviceList() {
        UserSubscriptionUtil.queryUserServices(object : Observer<ArrayList<DeviceGoodsVo>> {
            override fun onSubscribe(d: Disposable) {
                // Registering the disposable lets the query be cancelled with the presenter.
                addSubscribe(d)
            }

            override fun onNext(t: ArrayList<DeviceGoodsVo>) {
                parseData()
            }

            // A failed query still re-renders, using whatever devices and services are already
            // cached.
            override fun onError(e: Throwable) {
                e.printStackTrace()
                Timber.d("onError_e=" + e.message)
                parseData()
            }

            override fun onComplete() {}
        })
        // The list renders straight away from cached data, and again when the query finishes or
        // fails.
        parseData()
    }

    private fun parseData() {
        // The services data is still passed when there are no devices, so the adapter gets an
        // empty device list rather than nothing.
        if (DataTransfer.devices.isEmpty()) {
            view?.run {
                adapter?.run {
                    setDatas(
                        ArrayList(),
                        UserSubscriptionUtil.getUserServicesData()
                    )
                }
            }
            view?.adapter?.notifyDataSetChanged()
            view?.showEmptyView()
        } else {
            view?.run {
                adapter?.run {
                    setDatas(
                        parseDevices(),
                        UserSubscriptionUtil.getUserServicesData()
                    )
                }
            }
            view?.adapter?.notifyDataSetChanged()
            view?.showDataView()
        }
    }

    /**
     * The cast does not copy, so each simList entry is written into the maps held by
     * DataTransfer.devices.
     */
    private fun parseDevices(): MutableList<MutableMap<String, Any>> {
        val devices: MutableList<MutableMap<String, Any>> =
            ArrayList()

        for (device in DataTransfer.devices) {
            devices.add(device as MutableMap<String, Any>)
        }

        for (device in devices) {
            // A device with no "imei" key is looked up under the string "null".
            device["simList"] = parseSims(
                device["imei"].toString()
            )
        }

        return devices
    }

    /**
     * Sims of the given device that are not pulled out, highest slot first.
     */
    private fun parseSims(imei: String): MutableList<Map<String, String>> {
        val sims: MutableList<Map<String, String>> =
            ArrayList()

        for (sim in DataTransfer.sims) {
            // A SIM is kept only if its imei matches and its pullOut value is anything other than
            // "1".
            if (imei == sim["imei"] && sim["pullOut"] != "1") {
                sims.add(sim)
            }
        }

        if (sims.size > 1) {
            // slotNo values are compared as strings in descending order; for example, slots "1"
            // and "2" come out as "2" then "1".
            sims.sortByDescending {
                it["slotNo"]
            }
        }

        return sims
    }

    fun onEventMainThread(event: EventUserServicesUpdated) {
        parseData()
    }

    /**
     * Shows the saved avatar, or the default one when none has been saved.
     */
    fun getHeader() {
        val subscription = Observable.just(
            "JPEG_HEADER_" + DataTransfer.getUserInfo().userCode + ".jpg"
        )
            .map {
                val file = File(
                    view?.mContext?.getExternalFilesDir(Environment.DIRECTORY_PICTURES), it
                )
                if (!file.exists()) {
                    BitmapFactory.decodeResource(
                        view?.mContext?.resources,
                        R.mipmap.avatar
                    )
                } else {
                    // Unlike the missing-file branch, there is no default avatar here, and any
                    // error in the chain goes to the printStackTrace handler.
                    BitmapFactory.decodeFile(file.absolutePath)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.setHeader(it)
            }, {
                it.printStackTrace()
            })
        addSubscribe(subscription)
    }

    fun onEventMainThread(onDeviceRefresh: OnDeviceRefresh) {
        parseData()
    }

    fun onEventMainThread(onSimRefresh: OnSimRefresh) {
        parseData()
    }

    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {
        // Every key other than "SET_USER_HEADER" is ignored.
        when (fireGlobalEvent.key) {
            "SET_USER_HEADER" -> {
                getHeader()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The badges are re-checked on every resume, so preference changes made elsewhere show up
        // when the user returns.
        showBadge()
        Timber.d("hasFirstRequest = $hasFirstRequest")
        if (!hasFirstRequest) {
            hasFirstRequest = true
            parseData()
        }
    }

    private fun showBadge() {
        // The fragment's own badge and the footer badge use the same check, which is evaluated
        // once for each.
        view?.view?.findViewById<View>(R.id.vBadge)?.visibility =
            if (needShowBadge(needShowPermissionList)) View.VISIBLE else View.GONE
        view?.vFootViewBadge?.visibility =
            if (needShowBadge(needShowPermissionList)) View.VISIBLE else View.GONE
    }

    /**
     * Returns true if any key is missing from shared preferences or is stored as true; for
     * example, with keys ["a","b"], "a" stored false and "b" absent gives true.
     */
    private fun needShowBadge(data: List<String>): Boolean {
        var showBadge = false
        for (s in data) {
            val isContain = SharedPreferencesUtils.isContain(SimboxApp.getInstance(), s)
            if (!isContain || SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), s, false)) {
                showBadge = true
            }
        }
        return showBadge
    }


}
