/*
 * Keeps the signed-in user's purchased services per box (device imei) in memory and in SPUtils
 * storage, and classifies each box into one of the four SubscriptionSate codes. The state checks
 * resolve an imsi to a box imei through DataTransfer's sim list. They then look up that box's
 * services in the cached list and pick the first valid one, or else the not-activated ones. The
 * resulting code drives both the status text, built as a coloured span by getSpanner, and the
 * dialog or toast shown when a call needs a subscription. The storage keys embed the user id, and
 * the remaining methods hand network calls straight to SubscriptionService.
 */
package com.lansatra.simbox.business.subscription.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.annotation.ColorRes
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.business.common.util.RxUtil
import com.lansatra.simbox.business.common.util.SPUtils
import com.lansatra.simbox.business.payment.bean.response.BalanceInfo
import com.lansatra.simbox.business.subscription.bean.BuyVo
import com.lansatra.simbox.business.subscription.bean.DeviceGoodsVo
import com.lansatra.simbox.business.subscription.bean.response.GoodsVo
import com.lansatra.simbox.business.subscription.bean.response.OrderVo
import com.lansatra.simbox.business.subscription.bean.response.QueryMemberShipVo
import com.lansatra.simbox.business.subscription.service.SubscriptionService
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.http.TsResult
import com.lansatra.simbox.util.JSonUtil
import com.lansatra.simbox.util.SimboxNotificationManager
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.dialog.SubscriptionDialogUtil

import io.reactivex.Observable
import io.reactivex.Observer

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.jvm.JvmStatic

object UserSubscriptionUtil {

    /***
     * 获取设备 集合
     *@return 设备集合 imei
     */
    fun getBoxImeis(): ArrayList<String> {
        // Devices whose map has no "imei" entry are skipped; with no devices the result is an
        // empty list, never null.
        val imeis = ArrayList<String>()
        val boxs = DataTransfer.getDevices()
        if (boxs != null && !boxs.isEmpty()) {
            boxs.forEach {
                Timber.d("getBoxImeis_device_imei = ${it["imei"]}")
                it["imei"]?.let {
                    imeis.add(it)
                }
            }
        }
        return imeis
    }

    /**
     * In-memory copy of the user's services, one DeviceGoodsVo per box; getUserServicesData
     * refills it from storage whenever it is empty.
     */
    var boxSubscriptions = ArrayList<DeviceGoodsVo>()

    /**
     * 本地存储 套餐
     */
    @Synchronized
    @JvmStatic
    fun saveUserServicesData(param: ArrayList<DeviceGoodsVo>) {
        // The stored JSON is blanked first and rewritten last. The field then refers to the
        // caller's list itself, so later changes the caller makes to that list show up here
        // without being saved.
        boxSubscriptions.clear()
        SPUtils.put(VALID_DEVICE_GOODS, "")
        boxSubscriptions = param
        Timber.d("saveUserServicesData param=$param")
        val str = JSonUtil.fastJsonToJSONString(param)
        Timber.d("saveUserServicesData str =$str")
        SPUtils.put(VALID_DEVICE_GOODS, "$str")
    }

    /**
     * @return 用户购买的套餐 集合
     */
    @Synchronized
    @JvmStatic
    fun getUserServicesData(): ArrayList<DeviceGoodsVo>? {
        // A list that is still empty after a reload stays empty, so while the user has no services
        // every call re-reads and re-parses storage.
        if(boxSubscriptions == null || boxSubscriptions.size ==0){
            val localValidDeviceGoods = SPUtils.getString(VALID_DEVICE_GOODS, "")
            Timber.d("getLocalValidDeviceGoods_sp = $localValidDeviceGoods")
            val validDeviceGoodArr: List<DeviceGoodsVo>? =
                JSonUtil.fastJsonParseList(localValidDeviceGoods, DeviceGoodsVo::class.java)
            // A null or empty parse result leaves a fresh empty list rather than null, so this
            // method returns a list even when storage holds nothing.
            boxSubscriptions = ArrayList<DeviceGoodsVo>()
            if (validDeviceGoodArr != null && validDeviceGoodArr.size != 0) {
                validDeviceGoodArr.forEach {
                    boxSubscriptions.add(it)
                }
            }
        }
        Timber.d("getLocalValidDeviceGoods_men_ = $boxSubscriptions")
        return boxSubscriptions
    }


    /**
     * @return the services bought for the device with this imei, or null if there are none
     */
    @JvmStatic
    fun getDeviceServices(deviceImei: String?): ArrayList<QueryMemberShipVo>? {
        var devGoods: ArrayList<QueryMemberShipVo>? = null
        if (deviceImei == null) {
            return null
        }
        try{
            getUserServicesData()?.let {
                val arr = ArrayList<DeviceGoodsVo>()
                for (usg in it) {
                    if (deviceImei == usg.imei) {
                        arr.add(usg)
                    }
                }
                // Only the first entry for this imei is used. When none matches, indexing the
                // empty list throws, the catch swallows it and the method returns null, the same
                // as for a null imei.
                val dgvArr = arr.take(1)
                val userSubscriptions: DeviceGoodsVo = dgvArr[0]
                // The result is that entry's goods as they stand, which may itself be null or
                // empty.
                devGoods = userSubscriptions.goods
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return devGoods
    }


    /**
     * @return device friendly name, or imei if the device has no name; null if the device is not found
     */
    @JvmStatic
    fun getDeviceName(imei: String?): String? {
        // Matches on the "imei" entry of each device map, so a null imei matches the first device
        // that has no "imei" entry. The first match returns its "deviceName", or the imei when
        // that name is missing.
        val boxs = DataTransfer.getDevices()
        boxs?.let {
            Timber.d("getDeviceName_boxs_size=" + boxs.size)
            Timber.d("getDeviceName_boxs=$boxs")
            if (!boxs.isEmpty()) {
                for (item in boxs) {
                    Timber.d("getDeviceName_item=$item")
                    if (item["imei"] == imei) {
                        val deviceName = item["deviceName"]
                        Timber.d("deviceName = $deviceName")
                        return if (deviceName != null) {
                            deviceName
                        } else {
                            imei
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * 可用的成为有效的套餐
     *
     * @param it 套餐
     * @return 是否是可用套餐
     */
    @JvmStatic
    fun isServiceValid(it: QueryMemberShipVo?): Boolean {
        if (it == null) return false
        // Both conditions are needed: a "VALID" state whose expiry, in epoch milliseconds, is
        // already past counts as not valid.
        return it.expiryDate > System.currentTimeMillis() && "VALID" == it.state
    }

    /**
     * 未激活
     *
     * @param it 套餐
     * @return 是否是未激活套餐
     */
    @JvmStatic
    fun isServiceNotActivated(it: QueryMemberShipVo?): Boolean {
        if (it == null) {
            return false
        }
        return "NOT_ACTIVATED" == it.state
    }

    /**
     * 可用  意味着到期时间在当前时间之后  并且状态是已激活
     *
     * @param userGoods 用户所使用的套餐
     * @return 是否有可用的套餐
     */
    @JvmStatic
    fun getActivatedGoods(userGoods: List<QueryMemberShipVo>?): QueryMemberShipVo? {
        userGoods?.let {
            // The return inside the lambda leaves getActivatedGoods itself. The result is
            // therefore the first valid service in list order, and later entries are not looked
            // at; it is null when none is valid or the list is null.
            userGoods.map {
                it.run {
                    if (isServiceValid(this)) {
                        return this
                    }
                }
            }
            return null

        }
        return null
    }

    /**
     * 未激活的套餐
     *
     * @param userGoods 用户所使用的套餐
     * @return 未激活的套餐集合
     */
    @JvmStatic
    fun getNotActivatedServices(userGoods: List<QueryMemberShipVo>?): ArrayList<QueryMemberShipVo>? {
        // Always returns a list, empty when the input is null or has no "NOT_ACTIVATED" entries;
        // the state checks rely on its size to tell the last two states apart.
        val result = ArrayList<QueryMemberShipVo>()
        userGoods?.let {
            userGoods.map {
                it.run {
                    if (isServiceNotActivated(it)) {
                        Timber.d("getNotActivatedGoods_item=" + it.toString())
                        result.add(it)
                    }
                }
            }

        }
        return result
    }

    @JvmStatic
    fun activeService(
        imei: String?,
        orderRelationId: String,
        observer: Observer<TsResult<Any>>
    ) {
        // Passes through to SubscriptionService, which reports the outcome to the observer as a
        // TsResult; newActiveService does the same through newActivation with a Result.
        SubscriptionService.activePackage(imei, orderRelationId, observer)
    }

    @JvmStatic
    fun newActiveService(
        imei: String?,
        orderRelationId: String,
        observer: Observer<Result<Any>>
    ) {
        SubscriptionService.newActivation(imei, orderRelationId, observer)
    }

    fun getServiceStateTextByImei(front: String, imei: String?): SpannableStringBuilder {
        // Each state code maps to one text. NO_VALID_HAS_USED shows the same not_buy text as
        // NOT_BUY, and any other code returns an empty builder.
        val subscriptionState = checkBoxSubscriptionStateByImei(imei)
        var result: SpannableStringBuilder = SpannableStringBuilder.valueOf("")
        if (subscriptionState == SubscriptionSate.NOT_BUY) {
            result.clear()
            result.append(SimboxApp.getInstance().getString(R.string.not_buy))
        } else if (subscriptionState == SubscriptionSate.HAS_VALID) {
            result.clear()
            // HAS_VALID is only returned when getActivatedGoods found a service, so the same
            // lookup here yields non-null unless the stored services change between the two calls.
            result = getSpanner(
                front,
                result,
                (getActivatedGoods(getDeviceServices(imei))
                    ?: throw NullPointerException()))
        } else if (subscriptionState == SubscriptionSate.NO_VALID_HAS_NOT_AVTIVATED) {
            result.clear()
            result.append(SimboxApp.getInstance().getString(R.string.not_activated))
        } else if (subscriptionState == SubscriptionSate.NO_VALID_HAS_USED) {
            result.clear()
            result.append(SimboxApp.getInstance().getString(R.string.not_buy))
        }
        return result
    }

    fun getServiceStateTextByDeviceGoodsVo(
        front: String,
        good: DeviceGoodsVo?
    ): SpannableStringBuilder {
        // Same mapping as getServiceStateTextByImei, but it classifies the given entry directly
        // instead of looking it up by imei in the cached list; a null entry reads as not bought.
        val subscriptionState = checkBoxSubscriptionStateByGoods(good)
        var result: SpannableStringBuilder = SpannableStringBuilder.valueOf("")
        if (subscriptionState == SubscriptionSate.NOT_BUY) {
            result.clear()
            result.append(SimboxApp.getInstance().getString(R.string.not_buy))
        } else if (subscriptionState == SubscriptionSate.HAS_VALID) {
            result.clear()
            result =
                getSpanner(
                    front,
                    result,
                    getActivatedGoods(good?.goods) ?: throw NullPointerException()
                )
        } else if (subscriptionState == SubscriptionSate.NO_VALID_HAS_NOT_AVTIVATED) {
            result.clear()
            result.append(SimboxApp.getInstance().getString(R.string.not_activated))
        } else if (subscriptionState == SubscriptionSate.NO_VALID_HAS_USED) {
            result.clear()
            result.append(SimboxApp.getInstance().getString(R.string.not_buy))
        }
        return result
    }


    fun getDeviceGoodByImei(imei: String, goods: ArrayList<DeviceGoodsVo>?): DeviceGoodsVo? {
        if (goods != null && goods.size != 0) {
            goods.forEach {
                // Returns the first entry whose imei matches; the result is null for a null or
                // empty list or when nothing matches.
                if (it.imei == imei) {
                    return it
                }
            }
        }
        return null
    }

    fun getSpanner(
        front: String,
        ssb: SpannableStringBuilder,
        item: QueryMemberShipVo
    ): SpannableStringBuilder {
        // The passed builder is cleared, filled in place and also returned, so callers may reuse
        // one instance. Example: a front of 5 characters plus a 10-character yyyy/MM/dd date gives
        // 15 characters of text, with the colour span on 5..15 covering only the date.
        ssb.clear()
        if ("" != item.expiryDate.toString()) {
            val date = SimpleDateFormat("yyyy/MM/dd").format(Date(item.expiryDate))
            val subTxt =
                front + if (item.expiryDate > 4102415999000L) SimboxApp.getInstance()
                    .getString(R.string.forevoer) else date
            ssb.append(subTxt)
            val start = front.length
            val end = subTxt.length
            val colour = ForegroundColorSpan(getColor(SimboxApp.getInstance(), R.color.color_fff5a829))
            // SPAN_EXCLUSIVE_INCLUSIVE lets text appended later at the end take on the colour as
            // well, while text inserted at the start does not.
            ssb.setSpan(colour, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return ssb
    }

    fun getSpanner(
        front: String,
        ssb: SpannableStringBuilder,
        resColor: Int,
        item: QueryMemberShipVo
    ): SpannableStringBuilder {
        // Same steps as the other getSpanner, except that the colour comes from the caller's
        // resColor instead of color_fff5a829.
        ssb.clear()
        if ("" != item.expiryDate.toString()) {
            val date = SimpleDateFormat("yyyy/MM/dd").format(Date(item.expiryDate))
            val subTxt =
                front + if (item.expiryDate > 4102415999000L) SimboxApp.getInstance()
                    .getString(R.string.forevoer) else date
            ssb.append(subTxt)
            val start = front.length
            val end = subTxt.length
            val colour =
                ForegroundColorSpan(getColor(SimboxApp.getInstance(), resColor))
            ssb.setSpan(colour, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return ssb
    }

    fun getColor(context: Context, @ColorRes id: Int): Int {
        // From API 23 the theme-aware overload of Resources.getColor is used; older versions fall
        // back to the single-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.resources.getColor(
            id,
            context.theme
        ) else context.resources.getColor(id)
    }


    /**
     * Set as a side effect of checkBoxSubscriptionStateByImsi and read back through
     * getCurentBoxImei, which falls back to storage when it is empty.
     */
    var currentBoxImei: String? = null
    /**
     * Recorded by isUserHasSubscription so that showNotifyDialog can later check the same imsi
     * without being passed it.
     */
    var currentCallImsi: String? = null
    /**
     * Lets isUserHasSubscription show dialogs from whatever thread it is called on, by posting
     * them to the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun isUserHasSubscription(imsi: String?, context: Context): Boolean {
        // The imsi is recorded before the skip flag is tested, so showNotifyDialog sees it even
        // when the check is skipped.
        currentCallImsi = imsi
        if (Constants.skipLocalSubscriptionCheck) {
            return true
        }
        // Must run before getCurentBoxImei is read below, since it stores the box imei found for
        // this imsi. Dialogs need an Activity context, and any other context gets a toast instead.
        // The method returns true only for HAS_VALID or when the check is skipped.
        val subscriptionState = checkBoxSubscriptionStateByImsi(imsi)
        if (subscriptionState == SubscriptionSate.HAS_VALID) {
            return true
        } else if (subscriptionState == SubscriptionSate.NOT_BUY) {
            if (context is Activity) {

                if (!TextUtils.isEmpty(getCurentBoxImei())) {
                    // The runnable reads the current box imei again when it runs, so the dialog
                    // shows whatever value is current at that moment, not the one seen when
                    // posting.
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            SubscriptionDialogUtil.createHasNotValidDialog(
                                getCurentBoxImei()
                                    ?: throw NullPointerException()
                                , context
                            )
                        }
                    })
                } else {
                    Timber.d("currentBoxImei = null")
                }
            } else {

                ToastUtils.makeToastOnUIShort(context.getString(R.string.user_has_not_valid_goods))
            }
        } else if (subscriptionState == SubscriptionSate.NO_VALID_HAS_NOT_AVTIVATED) {
            if (context is Activity) {
                if (!TextUtils.isEmpty(getCurentBoxImei())) {
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            SubscriptionDialogUtil.createHasNotActivatedDialog(
                                getCurentBoxImei()
                                    ?: throw NullPointerException()
                                , context
                            )
                        }
                    })
                } else {
                    Timber.d("currentBoxImei = null")
                }
            } else {
                ToastUtils.makeToastOnUIShort(context.getString(R.string.user_has_not_active_goods))
            }
        } else if (subscriptionState == SubscriptionSate.NO_VALID_HAS_USED) {
            if (context is Activity) {
                if (!TextUtils.isEmpty(getCurentBoxImei())) {
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            SubscriptionDialogUtil.createHasNotValidDialog(
                                getCurentBoxImei()
                                    ?: throw NullPointerException()
                                , context
                            )
                        }
                    })
                } else {
                    Timber.d("currentBoxImei = null")
                }
            } else {
                ToastUtils.makeToastOnUIShort(context.getString(R.string.user_has_not_valid_goods))
            }
        }
        return false
    }

    // Shows the dialog or toast for the subscription state of the current call's imsi;
    // returns true only if the box has a valid service.
    fun showNotifyDialog(context: Context): Boolean {
        // Unlike isUserHasSubscription, the dialogs here are created directly on the calling
        // thread rather than posted to mainHandler.
        val subscriptionState = checkBoxSubscriptionStateByImsi(currentCallImsi)
        if (subscriptionState == SubscriptionSate.HAS_VALID) {
            return true
        } else if (subscriptionState == SubscriptionSate.NOT_BUY) {
            if (context is Activity) {
                if (!TextUtils.isEmpty(getCurentBoxImei())) {
                    SubscriptionDialogUtil.createHasNotValidDialog(
                        getCurentBoxImei()
                            ?: throw NullPointerException()
                        , context
                    )
                } else {
                    Timber.d("currentBoxImei = null")
                }
            } else {
                ToastUtils.makeToastOnUIShort(context.getString(R.string.user_has_not_valid_goods))
            }
        } else if (subscriptionState == SubscriptionSate.NO_VALID_HAS_NOT_AVTIVATED) {
            if (context is Activity) {
                if (!TextUtils.isEmpty(getCurentBoxImei())) {
                    SubscriptionDialogUtil.createHasNotActivatedDialog(
                        getCurentBoxImei()
                            ?: throw NullPointerException()
                        , context
                    )
                } else {
                    Timber.d("currentBoxImei = null")
                }
            } else {
                ToastUtils.makeToastOnUIShort(context.getString(R.string.user_has_not_active_goods))
            }
        } else if (subscriptionState == SubscriptionSate.NO_VALID_HAS_USED) {
            if (context is Activity) {
                if (!TextUtils.isEmpty(getCurentBoxImei())) {
                    SubscriptionDialogUtil.createHasNotValidDialog(
                        getCurentBoxImei()
                            ?: throw NullPointerException()
                        , context
                    )
                } else {
                    Timber.d("currentBoxImei = null")
                }
            } else {
                ToastUtils.makeToastOnUIShort(context.getString(R.string.user_has_not_valid_goods))
            }
        }
        return false
    }

    @JvmStatic
    fun checkBoxSubscriptionStateByImei(imei: String?): Int {
        // Decision order: no services gives NOT_BUY, and any valid service wins as HAS_VALID.
        // After that, any not-activated service gives NO_VALID_HAS_NOT_AVTIVATED, and otherwise
        // the result is NO_VALID_HAS_USED. Example: one "VALID" service already past its expiry
        // plus one "NOT_ACTIVATED" service gives NO_VALID_HAS_NOT_AVTIVATED.
        if (imei == null) {
            return SubscriptionSate.NOT_BUY
        }
        val boxService = getDeviceServices(imei)
        if (boxService == null || boxService.size == 0) {
            return SubscriptionSate.NOT_BUY
        }
        if (getActivatedGoods(boxService) != null) {
            return SubscriptionSate.HAS_VALID
        }
        // getNotActivatedServices never returns null, so this compares the real size; zero means
        // every service is used or expired.
        return if (getNotActivatedServices(boxService)?.size != 0) {
            SubscriptionSate.NO_VALID_HAS_NOT_AVTIVATED
        } else {
            SubscriptionSate.NO_VALID_HAS_USED
        }
    }

    @JvmStatic
    fun checkBoxSubscriptionStateByGoods(good: DeviceGoodsVo?): Int {
        if (good == null) {
            return SubscriptionSate.NOT_BUY
        }
        val boxService = good.goods
        if (boxService == null || boxService.size == 0) {
            return SubscriptionSate.NOT_BUY
        }
        if (getActivatedGoods(boxService) != null) {
            return SubscriptionSate.HAS_VALID
        }
        return if (getNotActivatedServices(boxService)?.size != 0) {
            SubscriptionSate.NO_VALID_HAS_NOT_AVTIVATED
        } else {
            SubscriptionSate.NO_VALID_HAS_USED
        }
    }

    @JvmStatic
    fun checkBoxSubscriptionStateByImsi(imsi: String?): Int {
        if (imsi == null) {
            return SubscriptionSate.NOT_BUY
        }
        Timber.d("checkBoxSubscriptionStateByImsi   imsi = " + imsi)
        val sims: List<Map<String, String>>? = DataTransfer.getSims()
        var imei: String? = null
        // Every sim is scanned, and the last one with this imsi sets the imei.
        sims?.forEach {
            if (it["imsi"] == imsi) {
                imei = it["imei"]
            }
        }
        if (imei == null) {
            return SubscriptionSate.NOT_BUY
        } else {
            // A resolved imei is kept in memory and in storage; an unresolved imsi leaves the
            // previous box imei as it was.
            currentBoxImei = imei
            saveCurentBoxImei(currentBoxImei)
            Timber.d("checkBoxSubscriptionStateByImsi  imei = " + imei)
            return checkBoxSubscriptionStateByImei(imei)
        }
    }

    /**
     * Computed once when the object is first used, from the user id at that time; these keys do
     * not follow a later change of user within the same process.
     */
    val VALID_DEVICE_GOODS = "${DataTransfer.getUserInfo().userId}VALID_DEVICE_GOODS"

    val CURRENT_BOX_IMEI = "CURRENT_BOX_IMEI${DataTransfer.getUserInfo().userId}"

    @Synchronized
    @JvmStatic
    fun saveCurentBoxImei(data: String?) {
        // String concatenation turns a null argument into the text "null", which getCurentBoxImei
        // would then return as a non-empty value.
        SPUtils.put(CURRENT_BOX_IMEI, "" + data)
    }

    @Synchronized
    @JvmStatic
    fun getCurentBoxImei(): String? {
        // Only an empty or null in-memory value falls back to storage, and the stored value is
        // cached back; a missing key yields the empty string.
        if (TextUtils.isEmpty(currentBoxImei)) {
            currentBoxImei = SPUtils.getString(CURRENT_BOX_IMEI, "")
        }
        return currentBoxImei
    }

    val MARK_SUBSCRIPTION_DIALOG_SHOW =
        "MARK_SUBSCRIPTION_DIALOG_SHOW${DataTransfer.getUserInfo().userId}"

    @Synchronized
    @JvmStatic
    fun saveMarkSubscriptionDialogShow() {
        // Stores today's date as yyyyMMdd, so checkMarkSubscriptionDialogShow is true only for the
        // rest of the same calendar day in the device's time zone.
        val date = SimpleDateFormat("yyyyMMdd").format(Date())
        SPUtils.put(MARK_SUBSCRIPTION_DIALOG_SHOW, "$date")
    }

    @Synchronized
    @JvmStatic
    fun getMarkSubscriptionDialogShow(): String? {
        return SPUtils.getString(MARK_SUBSCRIPTION_DIALOG_SHOW, "")
    }

    @Synchronized
    @JvmStatic
    fun checkMarkSubscriptionDialogShow(): Boolean {
        val getNowDate: String = SimpleDateFormat("yyyyMMdd").format(Date())
        return getNowDate == getMarkSubscriptionDialogShow()
    }


    @JvmStatic
    @Synchronized
    fun queryGoodsList(imei: String, observer: Observer<ArrayList<BuyVo>>) {
        SubscriptionService.queryGoodsList(imei, observer)
    }

    @JvmStatic
    @Synchronized
    fun queryLocalGoodsList(
        imei: String,
        goods: java.util.ArrayList<BuyVo>,
        observer: Observer<ArrayList<BuyVo>>
    ) {

        Observable.just(imei)
            .map {
                // Builds one BuyVo per entry of goods, in the same order. Each goodsVo is paired
                // with the box's purchased service of the same goodsId, or with null when that
                // goods was not bought or the box has no services.
                val result = ArrayList<BuyVo>()
                val localBuyList = getDeviceServices(it)
                goods.map { curentGoods ->
                    val localBuy = curentGoods.goodsVo

                    val queryMemberServiceVo = getSame(localBuy, localBuyList)
                    val buyVo =
                        BuyVo(
                            localBuy,
                            queryMemberServiceVo
                        )
                    result.add(buyVo)
                }
                result
            }
            .compose(RxUtil.ioMain()).subscribe(observer)

    }

    @JvmStatic
    @Synchronized
    fun queryUserServices(observer: Observer<ArrayList<DeviceGoodsVo>>?) {
        SubscriptionService.queryUserServices(observer)
    }


    @JvmStatic
    @Synchronized
    fun renew(offerInstId: String, baseImei: String, observer: Observer<TsResult<Any>>) {
        SubscriptionService.renew(offerInstId, baseImei, observer)
    }

    @JvmStatic
    @Synchronized
    fun queryBalance(observer: Observer<Result<BalanceInfo>>) {
        SubscriptionService.queryBalance(observer)
    }

    fun getSame(
        localBuy: GoodsVo?,
        localBuyList: java.util.ArrayList<QueryMemberShipVo>?
    ): QueryMemberShipVo? {
        // A null goods or goodsId never matches; otherwise the first service with an equal goodsId
        // is returned.
        if (localBuy == null || localBuy!!.goodsId == null) {
            return null
        }
        if (localBuyList == null || localBuyList.size == 0) {
            return null
        }
        localBuyList.forEach {
            if (localBuy.goodsId == it.goodsId) {
                return it
            }
        }
        return null
    }

    fun showUserSubscriptionNotification(activity: Activity, intent: Intent) {
        SimboxNotificationManager.userSubscriptionComingExpiredNotification(activity, intent)
    }

    fun cancelUserSubscriptionNotification() {
        SimboxNotificationManager.cancelUserSubscriptionComingExpiredNotification()
    }

    fun createDSDSOrder(
        goodsId: String,
        currencyType: String,
        payMethod:String,
        imei: String
    ): Observable<Result<OrderVo>> {
        // The SubscriptionService observable is passed through RxUtil's ioMain and filterResult
        // before being returned. Nothing is subscribed here, so no order is created until the
        // caller subscribes.
        val mapObservable =
            SubscriptionService.createDSDSOrderObservable(goodsId, currencyType,payMethod, imei)
                .compose(RxUtil.ioMain()).map(RxUtil.filterResult())
        return mapObservable
    }

    /**
     * Integer codes returned by the three check methods, which callers compare with ==; those
     * checks return only these four values.
     */
    object SubscriptionSate {
        val NOT_BUY: Int = 0x1
        val HAS_VALID: Int = 0x2
        val NO_VALID_HAS_NOT_AVTIVATED = 0x3
        val NO_VALID_HAS_USED = 0x4
    }

}
