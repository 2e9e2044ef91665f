/*
 * Shows the user's service packages, read from UserSubscriptionUtil through an Rx chain, as a list
 * or as an empty layout. onCreate registers for events and cancels the subscription notification.
 * It then starts the first load, and every EventUserServicesUpdated repeats it.
 */
package com.lansatra.simbox.presenter

import android.os.Bundle

import com.lansatra.simbox.business.common.util.RxUtil
import com.lansatra.simbox.business.subscription.bean.DeviceGoodsVo
import com.lansatra.simbox.business.subscription.event.EventUserServicesUpdated
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.view.activity.UserServiceActivity

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 用户的服务项列表信息页
 */
class UserServicePresenter : RxPresenter<UserServiceActivity>(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)

        UserSubscriptionUtil.cancelUserSubscriptionNotification()

        //查询本地的套餐包
        queryLocalDeviceServices()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun onEventMainThread(event: EventUserServicesUpdated){
        //套餐包更新了
        queryLocalDeviceServices()
    }

    fun queryLocalDeviceServices(){
        getView()?.showLoading()
        // The value 1 only starts the chain; the map ignores it.
        Observable.just(1).map {
            // A null result makes !! throw inside map, so the error reaches onError, which only
            // hides loading.
            var data = UserSubscriptionUtil.getUserServicesData()!!
            data
        }.compose(RxUtil.ioMain()).subscribe(object :Observer<ArrayList<DeviceGoodsVo>>{
            // Loading is hidden here after onNext has shown the list or the empty layout.
            override fun onComplete() {
                getView()?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onNext(t: ArrayList<DeviceGoodsVo>) {
                // An empty list shows the empty layout rather than an empty list view.
                if(t.isEmpty()){
                    getView()?.showEmptyLayout()
                }else{
                    getView()?.showDataView(t)
                }

            }

            override fun onError(e: Throwable) {
                getView()?.hideLoading()
            }
        })
    }
}
