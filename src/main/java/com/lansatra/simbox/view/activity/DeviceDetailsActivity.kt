/*
 * Shows the details of one SIM box device and routes the user's actions on it. initView reads the
 * device fields from the launching intent, fills the header and four card slots, and asks the
 * presenter for the cards and the version badge. Taps open sub-screens, open confirm dialogs or
 * call the presenter. Public methods such as setCards, updateConnected and showNewVersionBadge
 * take results back into the view. The activity registers with the event bus in initView and
 * unregisters in onDestroy, so firmware update events reach onEventMainThread only in between.
 */
package com.lansatra.simbox.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.lansatra.simbox.R
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.events.OnDeviceUpdateResult
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.DeviceDetailsPresenter
import com.lansatra.simbox.util.DeviceSettingDialog
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.PhoneRomUtil
import com.lansatra.simbox.util.SimSettingDialog
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.formatDevVersion
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.util.readyGoForResult
import com.lansatra.simbox.view.custom.CardInfoView
import kotlinx.android.synthetic.main.activity_device_details.*

class DeviceDetailsActivity : BaseMvpActivity<DeviceDetailsActivity, DeviceDetailsPresenter>(), View.OnClickListener {


    // Key for every presenter call and for filtering events; the dialog callbacks use imei!!, so a
    // null value there throws.
    var imei: String? = null
    var deviceName: String? = null
    var deviceDialog: DeviceSettingDialog? = null
    // Last list given to setCards; getConvertData later adds keys to these same maps in place.
    var simCards = mutableListOf<MutableMap<String, String>>()
    // Renames the generated setter so it does not clash on the JVM with the explicit setNewVersion
    // below; the same holds for updateStatus.
    @set:JvmName("newVersionValue")
    var newVersion: String? = ""
    var version: String? = ""
    @set:JvmName("updateStatusValue")
    var updateStatus: String? = "0"
    // DeviceDetailsPresenter sets these two through setters.
    fun setNewVersion(value: String?) { newVersion = value }
    fun setUpdateStatus(value: String?) { updateStatus = value }
    // "1" together with a non-empty card list enables the SIM setting and call forward rows; "0"
    // is passed to each card view as a flag.
    var connectStatus: String? ="1"

    override fun getPresenterClass(): Class<DeviceDetailsPresenter> {
        return DeviceDetailsPresenter::class.java
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The light status bar is skipped only on a Coolpad Max phone running API 22.
        if (!PhoneRomUtil.isCoolpadMaxPhone() || Build.VERSION.SDK_INT != 22)
            StatusBarUtil.StatusBarLightMode(this)

        deviceDialog = DeviceSettingDialog(this)
        mToolBar.showLeftImage(R.mipmap.back, View.OnClickListener { onBackPressed() })
        EventBusUtil.register(this)
        mToolBar.setTitle(R.string.device_details_title)

        // A missing extra yields null, which replaces the field defaults, for example "1" for
        // connectStatus.
        imei = intent.getStringExtra("imei")
        deviceName = intent.getStringExtra("deviceName")
        updateStatus = intent.getStringExtra("updateStatus")
        newVersion = intent.getStringExtra("newVersion")
        version = intent.getStringExtra("version")
        connectStatus = intent.getStringExtra("connectStatus")

        tvDeviceName.text = deviceName
        // The version line keeps its layout text unless a non-empty version came in.
        if (version.isNullOrEmpty().not()) {
            tvDeviceVersion.text = getString(R.string.device_details_version, formatDevVersion(version))
        }
        val listener = this
        rlDeviceSetting.setOnClickListener(listener)
        llDeviceName.setOnClickListener(listener)
        llDeviceRestart.setOnClickListener(listener)
        llDeviceUpdate.setOnClickListener(listener)
        unbindDevice.setOnClickListener(listener)
        card1.setOnClickListener(listener)
        card2.setOnClickListener(listener)
        card3.setOnClickListener(listener)
        card4.setOnClickListener(listener)
        rlTranformSetting.setOnClickListener(listener)

        // Slots are cleared to numbered placeholders first, so they stay blank until
        // queryCardsByImei results reach setCards.
        resetCardInfo()
        resetView()
        mPresenter?.queryCardsByImei(imei)
        mPresenter?.showNewVersionBadge(newVersion, imei)
        HttpUtil.queryDeviceList()
        showBoxValidPeroid()
        rlSimboxService.setOnClickListener(listener)
    }

    // Dispatches on the identity of the tapped view; a view matching no branch is ignored.
    override fun onClick(v: View?) {
        if (v == card1 || v == card2 || v == card3 || v == card4) {
            // The extras are read from the card's map; missing keys become null extras.
            if (v is CardInfoView) {
                val cardInfo = v.cardInfo
                val intent = Intent(this, SimCardSettingActivity::class.java)
                intent.putExtra("imei", cardInfo?.get("imei"))
                intent.putExtra("imsi", cardInfo?.get("imsi"))
                intent.putExtra("phone", cardInfo?.get("phone"))
                intent.putExtra("cardName", cardInfo?.get("cardName"))
                intent.putExtra("csImei", cardInfo?.get("csImei"))
                readyGo(this, intent)
            }

        } else if (v == unbindDevice) {
            // 解绑设备
            DialogUtil.createConfirmDialog(this, "", getString(R.string.device_details_unbind_tip), null, object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    mPresenter?.unBindDevice(imei!!)
                }

            }, true, true)

        } else if (v == llDeviceUpdate) {
            // 升级流程,跳转到固件升级界面
            val intent = Intent(mActivity, FirmwareUpdateActivity::class.java)
            intent.putExtra("imei", imei)
            intent.putExtra("version", version)
            intent.putExtra("newVersion", newVersion)
            intent.putExtra("updateState", updateStatus)
            // Passes the current update status under the key "updateState", with the marker that
            // the firmware screen was opened from details.
            intent.putExtra(FirmwareUpdateActivity.TYPE, FirmwareUpdateActivity.TYPE_FROM_DETAILS)
            readyGo(this, intent)

        } else if (v == llDeviceRestart) {
            // 重启设备
            DialogUtil.createConfirmDialog(this, "", getString(R.string.device_details_restart_tip), null, object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    mPresenter?.restartDevice(imei!!)
                }

            }, true, true)

        } else if (v == llDeviceName) {
            val intent = Intent(mActivity, ModifyActivity::class.java)
            intent.putExtra(ModifyActivity.TYPE, ModifyActivity.TYPE_MODIFY_DEVICE_NAME)
            intent.putExtra("imei", imei)
            intent.putExtra("deviceName", deviceName)
            // Request code 202 is the one onActivityResult checks to pick up the new name.
            readyGoForResult(this, intent, 202)

        } else if (v == rlDeviceSetting) {
            // sim 卡设置
            showSimSettingDialog()

        } else if (v == rlSimboxService) {
            val intent = Intent(mActivity, SimboxServiceActivity::class.java)
            intent.putExtra("imei", imei)
            intent.putExtra("from","DeviceDetailsActivity")
            mActivity.startActivity(intent)

        } else if (v == rlTranformSetting) {
            // 跳转到呼叫转移设置界面
            val intent = Intent(mActivity, SettingCallForwardActivity::class.java)
            intent.putExtra("imei", imei)
            readyGo(this, intent)
        }
    }

    // Replaces the stored list, then derives the row state: for example, two cards with
    // connectStatus "1" enable the rows, while an empty list disables them. All four slots are
    // reset before refilling, so a slot absent from the new list goes back to its placeholder.
    fun setCards(cards: List<MutableMap<String, String>>) {
        simCards.clear()
        simCards.addAll(cards)
        setSettingEnabled(simCards.isNullOrEmpty().not()&&connectStatus=="1")
        resetCardInfo()
        for (card in cards) {
            setCardName(card)
        }

    }

    // 按 csImei 是否为空标记每张卡在设置弹窗中的选中与可用状态
    private fun getConvertData(tempCards: List<MutableMap<String, String>>): List<MutableMap<String, String>> {
        val cardsList = mutableListOf<MutableMap<String, String>>()
        for (card in tempCards) {
            // Both keys get the string "true" or "false"; for example, csImei "" or a missing
            // csImei gives "false" for both.
            card["checked_true"] = (!card["csImei"].isNullOrEmpty()).toString()
            card["enabled"] = (!card["csImei"].isNullOrEmpty()).toString()
            cardsList.add(card)
        }
        return cardsList
    }

    // Toggles the SIM setting and call forward rows, their arrows, and the grey hint colour versus
    // the normal colours of their texts.
    private fun setSettingEnabled(enable: Boolean) {
        if (!enable) {
            rlDeviceSetting.isEnabled = false
            imgSettingNext.isEnabled = false
            rlTranformSetting.isEnabled = false
            ivtvTranformNext.isEnabled = false
            tvTip1.setTextColor(ContextCompat.getColor(this, R.color.hint_text_color))
            tvTip2.setTextColor(ContextCompat.getColor(this, R.color.hint_text_color))
            tvTranform.setTextColor(ContextCompat.getColor(this, R.color.hint_text_color))
            tvTranformDetail.setTextColor(ContextCompat.getColor(this, R.color.hint_text_color))

        } else {
            rlDeviceSetting.isEnabled = true
            imgSettingNext.isEnabled = true
            rlTranformSetting.isEnabled = true
            ivtvTranformNext.isEnabled = true
            tvTip1.setTextColor(ContextCompat.getColor(this, R.color.default_text_color))
            tvTip2.setTextColor(ContextCompat.getColor(this, R.color.light_text_color))
            tvTranform.setTextColor(ContextCompat.getColor(this, R.color.default_text_color))
            tvTranformDetail.setTextColor(ContextCompat.getColor(this, R.color.light_text_color))
        }
    }

    // Re-enables the unbind, rename, restart and update rows and restores their text colour;
    // unlike setSettingEnabled, nothing here disables them.
    private fun resetView() {
        unbindDevice.setEnabled(true)

        llDeviceName.setEnabled(true)
        imgDeviceNameNext.setEnabled(true)
        tvDeviceNameTip.setTextColor(ContextCompat.getColor(this, R.color.default_text_color))

        llDeviceRestart.setEnabled(true)
        imgDeviceRestartNext.setEnabled(true)
        tvDeviceRestart.setTextColor(ContextCompat.getColor(this, R.color.default_text_color))

        llDeviceUpdate.isEnabled = true
        imgDeviceUpdateNext.isEnabled = true
        tvDeviceUpdate.setTextColor(ContextCompat.getColor(this, R.color.default_text_color))

    }

    private fun setCardName(card: MutableMap<String, String>) {
        // slotNo values "0" to "3" map to card1 to card4; any other or missing value leaves the
        // card unshown.
        when (card["slotNo"]) {
            "0" -> card1.setData(card,connectStatus=="0")
            "1" -> card2.setData(card,connectStatus=="0")
            "2" -> card3.setData(card,connectStatus=="0")
            "3" -> card4.setData(card,connectStatus=="0")
        }
    }

    private fun resetCardInfo() {
        card1.resetData()
        // The slot labels are one-based ("1" to "4") while slotNo in the card data is zero-based.
        card1.setSlotNo("1")
        card2.resetData()
        card2.setSlotNo("2")
        card3.resetData()
        card3.setSlotNo("3")
        card4.resetData()
        card4.setSlotNo("4")
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_device_details
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful rename updates the header; OK with null data sets the name to null.
        if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            deviceName = data?.getStringExtra("deviceName")
            tvDeviceName.text = deviceName
        }
    }

    private fun showSimSettingDialog() {
        // The dialog gets the same maps as simCards, now carrying the checked and enabled flags.
        val settingDialog = SimSettingDialog(this, getConvertData(simCards))
        settingDialog.setOnItemsCheckedListener(object : SimSettingDialog.OnItemsCheckedListener {
            override fun onItemChecked(onImsiList: List<String>, offImsiList: List<String>, hadChanged: Boolean) {
                // The presenter is called only when the dialog reports that the on and off lists
                // differ from the starting state.
                if (hadChanged) {
                    mPresenter?.onOffImsi(imei!!, onImsiList, offImsiList)
                }

            }

        })
    }

    // Ignores reports for other devices, then marks this one connected and rebuilds the card
    // views.
    fun updateConnected(imei: String) {
        if (this.imei!=imei){
           return
        }
        connectStatus = "1"
        resetView()
        // A copy is needed because setCards clears simCards before adding, so passing simCards
        // itself would empty it and leave no cards.
        val copySimCards = mutableListOf<MutableMap<String, String>>()
        copySimCards.addAll(simCards)
        setCards(copySimCards)
    }

    public fun onEventMainThread(onDeviceUpdateResult: OnDeviceUpdateResult) {
        // The badge is hidden when either IMEI is empty or they differ, or when the event has no
        // new version or its state is not "1", for example state "2". Otherwise the presenter
        // decides, using the event's version.
        if (imei.isNullOrEmpty() || onDeviceUpdateResult.newVersion.isNullOrEmpty() || !imei.equals(onDeviceUpdateResult.imei) || onDeviceUpdateResult.state != "1") {
            showNewVersionBadge(false)
            return
        }
        if (mPresenter != null) {
            mPresenter?.resetDeviceFindNewVersion(onDeviceUpdateResult.newVersion, onDeviceUpdateResult.imei)
        }
    }


    /**
     *@description 显示或关闭新版本标记
     */
    fun showNewVersionBadge(hasNewVersion: Boolean) {
        vUpdateBadge.visibility = if (hasNewVersion) View.VISIBLE else View.GONE
    }


    fun showBoxValidPeroid() {
        // The service state text for this IMEI is logged and shown as the valid period.
        UserSubscriptionUtil.getServiceStateTextByImei("", imei).apply {
            Timber.d("device_goods_span = ${this}")
            tvValidPeriod.text = this
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so no events reach a destroyed activity.
        EventBusUtil.unregister(this)
    }

}
