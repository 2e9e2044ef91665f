/*
 * Fills one device row per map in the list with the device's name, IMEI, online or updating
 * status, type icon, an update badge, signal icons for four SIM slots and a subscription text.
 * setDatas swaps the row maps and the goods list together and then refreshes. For each row,
 * convert reads the map's keys, finds each slot's card with getCardBySlotNo and lets parseCard
 * pick that slot's icons. deviceGoods is read on every bind, so goods set after rows are drawn
 * only show up on the next refresh.
 */
package com.lansatra.simbox.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.subscription.bean.DeviceGoodsVo
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.filterNull

class DeviceListAdapter(mContext: Context, layoutId: Int, mInflater: LayoutInflater, mDatas: MutableList<MutableMap<String,Any>>) : CommonAdapter<MutableMap<String, Any>>(mContext, layoutId, mInflater, mDatas) {
    /**
     * Stays null until setDatas is called, and is then passed with each row's IMEI to
     * UserSubscriptionUtil when the row is bound.
     */
    var deviceGoods: ArrayList<DeviceGoodsVo>? = null
    /**
     * Uses the item_list_device layout and an inflater built from the same context.
     */
    constructor(mContext: Context, mDatas: MutableList<MutableMap<String,Any>>) : this(mContext, R.layout.item_list_device, LayoutInflater.from(mContext), mDatas)
    /**
     * Refills mDatas in place rather than swapping the reference, then notifies so every visible
     * row is bound again.
     */
    fun setDatas(datas: MutableList<MutableMap<String, Any>>, goods: ArrayList<DeviceGoodsVo>?) {
        mDatas.clear()
        mDatas.addAll(datas)
        deviceGoods = goods
        this.notifyDataSetChanged()
    }

    /**
     * The map must not be null, because the !! throws. A missing key yields the text "null" from
     * Kotlin's nullable toString rather than throwing.
     */
    override fun convert(holder: ViewHolder?, map: MutableMap<String, Any>?) {
        val t = holder?.getConvertView()?.findViewById<TextView>(R.id.tvImei)
        t?.text = map!!["imei"].toString()
        // The name goes through filterNull before the emptiness check. When it is empty the text
        // is cleared explicitly, so a recycled row does not keep the previous device's name.
        if (TextUtils.isEmpty(map!!["deviceName"].toString().filterNull())) {
            holder?.getConvertView()?.findViewById<TextView>(R.id.tvDeviceName)?.setText("")
        } else {
            holder?.getConvertView()?.findViewById<TextView>(R.id.tvDeviceName)?.setText(map["deviceName"].toString())
        }

        // The device counts as online only when deviceSipState equals the String "1". Any other
        // value or a missing key takes the offline branch.
        val deviceOnline = map["deviceSipState"] == "1"
        if (deviceOnline) {
            holder?.getConvertView()?.findViewById<ImageView>(R.id.onLineView)?.setImageResource(R.mipmap.device_online)
            holder?.getConvertView()?.findViewById<TextView>(R.id.deviceStatus)?.setTextColor(ContextCompat.getColor(mContext, R.color.blue_text_color))
            holder?.getConvertView()?.findViewById<TextView>(R.id.deviceStatus)?.setText(mContext.resources.getString(R.string.device_online))
        } else {
            holder?.getConvertView()?.findViewById<ImageView>(R.id.onLineView)?.setImageResource(R.mipmap.device_outline)
            holder?.getConvertView()?.findViewById<TextView>(R.id.deviceStatus)?.setTextColor(ContextCompat.getColor(mContext, R.color.light_text_color))
            holder?.getConvertView()?.findViewById<TextView>(R.id.deviceStatus)?.setText(mContext.resources.getString(R.string.device_outline))
        }
        holder?.getConvertView()?.findViewById<TextView>(R.id.tvImei)?.setText(map["imei"].toString())

        // Any other deviceType, including a missing one, gets the u2 icon.
        if (map["deviceType"] == "SIMBOX") {
            holder?.getConvertView()?.findViewById<ImageView>(R.id.deviceType)?.setImageResource(R.mipmap.box)
        } else {
            holder?.getConvertView()?.findViewById<ImageView>(R.id.deviceType)?.setImageResource(R.mipmap.u2)
        }
        // This runs after the online block, so an updating device's status text and colour replace
        // the online or offline ones. The else branch restores the icon's visibility, because the
        // row view may have been hidden while it showed another device.
        val isUpdating = isUpdating(map)
        if (isUpdating) {
            holder?.getConvertView()?.findViewById<ImageView>(R.id.onLineView)?.setVisibility(View.GONE);
            holder?.getConvertView()?.findViewById<TextView>(R.id.deviceStatus)?.setTextColor(ContextCompat.getColor(mContext, R.color.blue_text_color))
            holder?.getConvertView()?.findViewById<TextView>(R.id.deviceStatus)?.setText(mContext.resources.getString(R.string.device_details_updating))
        } else {
            holder?.getConvertView()?.findViewById<ImageView>(R.id.onLineView)?.setVisibility(View.VISIBLE);
        }


        val newVersion = map["new_version"].toString().filterNull()
        // The badge shows only when new_version is non-empty and the stored flag for this IMEI is
        // true. For example, IMEI "123" reads the key "123KEY_DEVICE_FIND_NEW_VERSION", which
        // defaults to false.
        if (newVersion.isNullOrEmpty() || !SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), map["imei"].toString() + "KEY_DEVICE_FIND_NEW_VERSION", false)) {
            holder?.getConvertView()?.findViewById<View>(R.id.vUpdateBadge)?.setVisibility(View.GONE);
        } else {
            holder?.getConvertView()?.findViewById<View>(R.id.vUpdateBadge)?.setVisibility(View.VISIBLE);
        }
        // simList must be present as a list of string maps. Slots "0" to "3" feed the one to four
        // icon pairs, and a slot with no card gets null.
        val inner = map["simList"] as MutableList<MutableMap<String, String>>
        val card0 = getCardBySlotNo("0", inner)
        parseCard(holder?.getConvertView()?.findViewById<ImageView>(R.id.oneSignalNone), holder?.getConvertView()?.findViewById<ImageView>(R.id.oneSignal), card0, deviceOnline)
        val card1 = getCardBySlotNo("1", inner)
        parseCard(holder?.getConvertView()?.findViewById<ImageView>(R.id.twoSignalNone), holder?.getConvertView()?.findViewById<ImageView>(R.id.twoSignal), card1, deviceOnline)
        val card2 = getCardBySlotNo("2", inner)
        parseCard(holder?.getConvertView()?.findViewById<ImageView>(R.id.threeSignalNone), holder?.getConvertView()?.findViewById<ImageView>(R.id.threeSignal), card2, deviceOnline)
        val card3 = getCardBySlotNo("3", inner)
        parseCard(holder?.getConvertView()?.findViewById<ImageView>(R.id.fourSignalNone), holder?.getConvertView()?.findViewById<ImageView>(R.id.fourSignal), card3, deviceOnline)

        val imei = map["imei"].toString()
        // The validity string is formatted with an empty argument and then passed with the row's
        // goods entry to build the displayed text.
        val txt =  SimboxApp.getInstance().getString(R.string.current_goods_valid_time,"")
        val device_goods_span = UserSubscriptionUtil.getServiceStateTextByDeviceGoodsVo(
            txt,
            UserSubscriptionUtil.getDeviceGoodByImei(imei, deviceGoods)
        )
        Timber.d("device_goods_span = $device_goods_span")
        holder?.getConvertView()?.findViewById<TextView>(R.id.tvSubValid)?.setText(device_goods_span)
    }

    /**
     * The result depends only on update_status being the String "1".
     */
    private fun isUpdating(map: MutableMap<String, Any>?): Boolean {
        val update_status = map!!["update_status"]
        val update_version = map["update_version"]
        val version = map["version"]
        if ("1" == update_status) {
            return true
        }
        return false
    }

    /**
     * Matching uses equals on the imei value, so a null argument matches rows that have no imei
     * key.
     */
    fun existDevice(imei: String?): Boolean {
        return mDatas.any {
            it["imei"] == imei
        }
    }

    // The last card in the list with a matching slot wins.
    private fun getCardBySlotNo(slotNo: String, inner: MutableList<MutableMap<String, String>>): MutableMap<String, String>? {
        var card: MutableMap<String, String>? = null
        inner.forEach { sim ->
            if (sim["slotNo"] == slotNo) {
                card = sim
            }
        }
        return card
    }


    /**
     * img1 is the empty-slot marker and img2 the signal icon. A missing card shows the marker and
     * signal_0. Otherwise csq "0" to "4" maps one step up, so "2" gives signal_3, and any other
     * value gives signal_0.
     */
    private fun parseCard(img1: ImageView?,img2: ImageView?, sim: MutableMap<String, String>?, devOnLine: Boolean) {
        if (sim == null) {
            img1?.setVisibility(View.VISIBLE)
            img2?.setImageResource(R.mipmap.signal_0)
        } else {
            img1?.setVisibility(View.GONE)
            val csq = sim["csq"]
            when (csq) {
                "0" -> {
                    img2?.setImageResource(R.mipmap.signal_1)
                }
                "1" -> {
                    img2?.setImageResource(R.mipmap.signal_2)
                }
                "2" -> {
                    img2?.setImageResource(R.mipmap.signal_3)
                }
                "3" -> {
                    img2?.setImageResource(R.mipmap.signal_4)
                }
                "4" -> {
                    img2?.setImageResource(R.mipmap.signal_5)
                }
                else -> {
                    img2?.setImageResource(R.mipmap.signal_0)
                }
            }
            // These checks run after the csq choice, so an offline device, an empty or missing
            // csImei, or onLine "0" each force signal_0 whatever the csq was.
            if (!devOnLine) {
                img2?.setImageResource(R.mipmap.signal_0)
            }
            val csImei = sim["csImei"]
            if (csImei.isNullOrEmpty()) {
                img2?.setImageResource(R.mipmap.signal_0)
            }
            if (sim["onLine"] == "0") {
                img2?.setImageResource(R.mipmap.signal_0)
            }

        }
    }
}
