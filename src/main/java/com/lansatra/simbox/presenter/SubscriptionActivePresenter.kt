/*
 * Drives a subscription screen for one box, identified by an IMEI. It shows a validity summary and
 * the device's service packages, and it activates a chosen package. showValid and getDataAndShow
 * read the data held by UserSubscriptionUtil. queryUserServices and activePackage run network
 * Observers, and addSubscribe tracks their disposables. The event-bus registration made in
 * onCreate is undone in onDestroy. processIntent must run first, because the other methods read
 * the imei field it sets.
 */
package com.lansatra.simbox.presenter

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.ixvonia.sdk.common.http.exception.ServerException
import com.lansatra.simbox.business.subscription.bean.DeviceGoodsVo
import com.lansatra.simbox.business.subscription.bean.response.QueryMemberShipVo
import com.lansatra.simbox.business.subscription.event.EventUserServicesUpdated
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.SubscriptionActiveActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SubscriptionActivePresenter : RxPresenter<SubscriptionActiveActivity>() {

    var goods:List<QueryMemberShipVo>? = null

    /**
     * Starts as an empty string until processIntent replaces it; every query and check below uses
     * this value.
     */
    var imei:String?=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBusUtil.unregister(this)
    }

    fun processIntent(intent: Intent) {
        imei = intent.getStringExtra("imei")
        // When the launching Intent has no "imei" extra, the box currently selected in
        // UserSubscriptionUtil is used instead.
        if(imei==null){
            imei = UserSubscriptionUtil.getCurentBoxImei()
            Timber.d("currentBoxImei="+imei)
        }
        showValid(imei)
    }

    fun getDataAndShow(){
        val deviceServices = UserSubscriptionUtil.getDeviceServices(imei)
        // A null list and an empty list both lead to the empty state.
        if(deviceServices== null || deviceServices.size==0){
            getView()?.showEmpty()
        }else{
            getView()?.showData(deviceServices)
        }
    }

    /**
     * Chooses one of three texts: "not bought" when the device has no services, "not activated"
     * when none is active but some are not yet activated, and otherwise a span for the active
     * goods. The parameter shadows the imei field.
     */
    fun showValid(imei:String?){
        val goods = UserSubscriptionUtil.getDeviceServices(imei)
        var builder = SpannableStringBuilder.valueOf("")
        if (goods == null || goods.isEmpty()) {
            builder.clear()
            builder = builder.append(SimboxApp.getInstance().getString(R.string.not_buy))
        } else {
            val deviceServices = goods
            val curGoods = UserSubscriptionUtil.getActivatedGoods(deviceServices)
            if (curGoods == null) {
                val notActives = UserSubscriptionUtil.getNotActivatedServices(deviceServices)
                if (notActives != null && notActives.isNotEmpty()) {
                    builder.clear()
                    builder = builder.append(SimboxApp.getInstance().getString(R.string.not_activated))
                } else {
                    builder.clear()
                    builder = builder.append(SimboxApp.getInstance().getString(R.string.not_buy))
                }
            } else {
                // getSpanner builds the span from the label, the builder, a text color and the
                // active goods; its return value replaces builder.
                builder = UserSubscriptionUtil.getSpanner(
                    SimboxApp.getInstance().getString(R.string.current_goods_valid_time, "")
                    , builder, R.color.color_ff333333, curGoods)

            }
        }

        getView()?.showValid(builder)
    }

    fun queryUserServices(isActivated:Boolean){
        // A loading indicator is shown only for a plain refresh, because after an activation
        // activePackage has already shown one.
        if(!isActivated){
            getView()?.showLoading(false,false)
        }

        UserSubscriptionUtil.queryUserServices(object :Observer<ArrayList<DeviceGoodsVo>>{
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onNext(t: ArrayList<DeviceGoodsVo>) {
                Timber.d("home_queryBoxAndGoods_data=$t")

                // Only entries whose imei equals the field, compared with case, update the list.
                // If no entry matches, the list stays as it was, but the summary below is still
                // refreshed.
                if (t.size != 0 && imei != null) {
                    t.forEach {
                        val deviceGoodsVo = it
                        if (deviceGoodsVo != null && imei.equals(deviceGoodsVo.imei,false)) {
                            val data = deviceGoodsVo.goods
                            if(data==null || data.size==0){
                                getView()?.showEmpty()
                            }else{
                                getView()?.showData(data)
                            }
                        }
                    }
                }

                showValid(imei)

                // Set only when activePackage triggered this refresh, so the success message
                // appears after the updated data.
                if(isActivated){
                    getView()?.showActiveSuccessMsg()
                }


                getView()?.hideLoading()
            }

            override fun onError(e: Throwable) {
                Timber.d(e.message)
                getView()?.hideLoading()

                // A ServerException shows its own message; any other error shows the generic
                // network text.
                if(e is ServerException){
                    getView()?.showErrorMsg("${e.message}")
                }else{
                    getView()?.showErrorMsg("${SimboxApp.getInstance().getString(R.string.network_exception)}")
                }
            }
        })
    }

    fun activePackage(item: QueryMemberShipVo){
        // A box that already has a valid subscription stops here, and no network call is made.
        if(UserSubscriptionUtil.checkBoxSubscriptionStateByImei(imei) == UserSubscriptionUtil.SubscriptionSate.HAS_VALID){
            getView()?.showHasActivatedMsg()
            return
        }

        getView()?.showLoading(false,false)
        // item.orderRelationId must be non-null, because !! throws otherwise.
        UserSubscriptionUtil.newActiveService(imei,item.orderRelationId!!, object : Observer<Result<Any>> {
            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onNext(t: Result<Any>) {
               // The response body is not inspected; any onNext starts a refresh with isActivated
               // set to true, which hides loading and reports success.
               queryUserServices(true)
            }

            override fun onError(e: Throwable) {
                Timber.d("activeService=${e.message}")
                getView()?.hideLoading()

                if(e is ServerException){
                    getView()?.showErrorMsg("${e.message}")
                }else{
                    getView()?.showErrorMsg("${SimboxApp.getInstance().getString(R.string.network_exception)}")
                }
            }
        })
    }

    /**
     * Reached through the event-bus registration in onCreate; it reloads only the list, not the
     * validity text.
     */
    fun onEventMainThread(event: EventUserServicesUpdated){
        getDataAndShow()
    }
}
