/*
 * Places a DSDS order for a goods item, then settles it by account balance, WeChat Pay or Alipay,
 * and returns the whole flow as one Observable that emits true once the chosen path completes.
 * Order creation runs first. Its order serial number and amount feed a PayService credential
 * request, whose response goes to the matching RxWxPay or RxAliPay call. Errors from any step
 * reach the subscriber as Observable errors. A separate helper scans installed packages for the
 * WeChat client.
 */
package com.lansatra.simbox.business.payment.util

import android.app.Activity
import android.content.pm.PackageInfo

import com.priridex.pay.api.PayResult
import com.priridex.pay.api.RxAliPay
import com.priridex.pay.api.RxWxPay
import com.priridex.pay.api.wx.WXPayBean
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.payment.service.PayService
import com.lansatra.simbox.business.subscription.bean.response.GoodsVo
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.util.Timber

import io.reactivex.Observable

object PayUtil {

    interface PayListener {
        fun onStart()
        fun paySuccess()
        fun payFail(msg: String?)
    }

    /**
     * Nothing is requested until the result is subscribed, but a null currencyType or goodsId
     * throws a NullPointerException at call time.
     */
    fun pay(
        activity: Activity,
        payMethod: String,
        imei: String,
        goodsVo: GoodsVo
    ): Observable<Boolean> {
        var currencyType = goodsVo.currencyType!!
        // Orders are always placed in CNY, whatever the goods' currency
        currencyType = "CNY"
        return UserSubscriptionUtil.createDSDSOrder(goodsVo.goodsId!!, currencyType, payMethod, imei)
            .flatMap {
                currencyType = "CNY"
                // Order amount divided by 100, or 0.0 when the order response lacks data or
                // amount.
                val payPrice = (it.data?.amount?.div(100) ?: 0.0)
                // The balance path emits true right after order creation, with no credential
                // request or SDK call.
                if (payMethod == "ACCOUNT_AMOUNT") {
                    Timber.d("pay_start_end_time_balance=${System.currentTimeMillis()}")
                    Observable.just(true)
                } else if (payMethod == "WEIXIN") {
                    Timber.d("pay_start_end_time_balance=${System.currentTimeMillis()}")
                    PayService.getWeixinCredential(
                        goodsVo.goodsName!!,
                        currencyType,
                        it.data?.orderSN!!,
                        payPrice
                    )
                        .flatMap { weixin ->
                            Timber.d("pay_start_time_wxpay_start=${System.currentTimeMillis()}")
                            // The prepay fields come from the server credential, while the app id
                            // comes from local constants.
                            val payBean = WXPayBean()
                            payBean.appid = Constants.CONFIG_WEIXIN_APPID
                            payBean.extData = "app data"
                            payBean.noncestr = weixin.data?.noncestr
                            payBean.packageValue = weixin.data?.mPackage
                            payBean.partnerid = weixin.data?.partnerid
                            payBean.sign = weixin.data?.sign
                            payBean.timestamp = weixin.data?.timestamp
                            payBean.prepayid = weixin.data?.prepayid
                            // Each SDK emission is mapped to a new PayResult, so the next map only
                            // sees that the SDK emitted and turns it into true.
                            RxWxPay.getInstance().withWxPayBean(payBean).requestPay()
                                .map { PayResult() }

                        }
                        .map { payResult ->
                            Timber.d(payResult.toString())
                            Timber.d("pay_start_end_time_wxpay=${System.currentTimeMillis()}")
                            true
                        }
                } else {
                    Timber.d("pay_start_end_time_balance=${System.currentTimeMillis()}")
                    PayService.getAlipayCredential(
                        goodsVo.goodsName!!,
                        currencyType,
                        it.data?.orderSN!!,
                        payPrice
                    )
                        .flatMap { alipay ->
                            Timber.d("pay_start_time_alipay_start=${System.currentTimeMillis()}")
                            // Alipay needs the activity to open its checkout and uses the
                            // credential's orderString unchanged.
                            RxAliPay().with(activity, alipay.data?.orderString)
                                .requestPay()
                                .map { PayResult() }
                        }
                        .map { payResult ->
                            Timber.d(payResult.toString())
                            Timber.d("pay_start_end_time_alipay=${System.currentTimeMillis()}")
                            true
                        }
                }
            }
    }

    fun isWeixinInstalled(): Boolean {
        val packageManager = SimboxApp.getInstance().packageManager
        // Flag 0 asks for basic package info only.
        val packageInfos: List<PackageInfo>? = packageManager.getInstalledPackages(0)
        if (packageInfos != null) {
            for (i in packageInfos.indices) {
                // Matches the WeChat package name case-insensitively. If nothing matches or the
                // list is null, the method returns false.
                if (packageInfos[i].packageName.equals("com.tencent.mm", ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }
}
