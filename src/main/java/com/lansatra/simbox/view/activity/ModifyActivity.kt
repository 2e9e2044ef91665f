/*
 * One screen edits one of three values, chosen by the TYPE extra: a device name, a SIM card name
 * or a SIM card phone number. initData reads the extras that type needs, sets the title and fills
 * the single text field mEtBoxName. The toolbar's done button sends the field's text to save. save
 * closes the screen when nothing changed, drops invalid input, and otherwise asks the presenter to
 * update. The two success methods hand the new values back to the caller as a RESULT_OK result and
 * finish.
 */
package com.lansatra.simbox.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.ModifyPresenter
import com.lansatra.simbox.util.GeoUtil
import com.lansatra.simbox.util.MaxLengthTextWatcher
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.calculateTextLength
import com.lansatra.simbox.util.getMaxLengthValue
import kotlinx.android.synthetic.main.activity_modify.*

class ModifyActivity : BaseMvpActivity<ModifyActivity,ModifyPresenter>() {
    override fun getPresenterClass(): Class<ModifyPresenter> = ModifyPresenter::class.java

    // These fields keep the values as passed in; save compares the edited text against them and
    // resends the unedited card value alongside the edited one.
    private var deviceName: String? = ""
    private var imei = ""
    private var phone = ""
    private var cardName = ""
    private var imsi = ""
    private var type = ""
    // Intent extra key and the three accepted values for it; callers must pass exactly one of
    // these, or initData fills nothing and save does nothing.
    companion object {
        val TYPE                      = "TYPE";
        val TYPE_MODIFY_DEVICE_NAME   = "TYPE_MODIFY_DEVICE_NAME";
        val TYPE_MODIFY_CARD_NAME     = "TYPE_MODIFY_CARD_NAME";
        val TYPE_MODIFY_CARD_PHONE    = "TYPE_MODIFY_CARD_PHONE";
    }


    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        initData()
        mToolBar.showLeftImage(R.mipmap.back, object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        //完成、保存
        mToolBar.showRightTitle(R.string.done, object : View.OnClickListener {
            override fun onClick(v: View) {
                // The local shadows the deviceName field; whatever the mode, this is simply the
                // field's current text.
                val deviceName = mEtBoxName.text.toString()
                save(deviceName)
            }
        })
    }


    private fun initData(){
        type = intent.getStringExtra(TYPE)
        if (type == TYPE_MODIFY_DEVICE_NAME){
            deviceName  = intent.getStringExtra("deviceName")
            imei        = intent.getStringExtra("imei")
            // Both name modes cap the field at 16, as measured by MaxLengthTextWatcher, and trim
            // the preset value with getMaxLengthValue so it already fits.
            mEtBoxName.addTextChangedListener(MaxLengthTextWatcher(16,mEtBoxName))
            mEtBoxName.setText(getMaxLengthValue(16,deviceName))
            // Moves the cursor to the end of the prefilled text.
            mEtBoxName.setSelection(mEtBoxName.length())
            mToolBar.setTitle(getString(R.string.edit_device_name))
        }else if (type == TYPE_MODIFY_CARD_NAME){
            cardName    = intent.getStringExtra("cardName")
            imsi        = intent.getStringExtra("imsi")
            imei        = intent.getStringExtra("imei")
            phone       = intent.getStringExtra("phone")
            mEtBoxName.addTextChangedListener(MaxLengthTextWatcher(16,mEtBoxName))
            mEtBoxName.setText(getMaxLengthValue(16,cardName))
            mEtBoxName.setSelection(mEtBoxName.length())
            mToolBar.setTitle(R.string.device_details_modify_card_name)
        }else if (type == TYPE_MODIFY_CARD_PHONE){
            cardName    = intent.getStringExtra("cardName")
            imsi        = intent.getStringExtra("imsi")
            imei        = intent.getStringExtra("imei")
            phone       = intent.getStringExtra("phone")
            mToolBar.setTitle(R.string.device_details_modify_card_phone)
            mEtBoxName.setText(phone)
            // Phone mode has no length watcher; it hides the tip and switches the keyboard to
            // phone input.
            tvTip.visibility = View.GONE
            mEtBoxName.inputType = InputType.TYPE_CLASS_PHONE
        }
    }

    private fun save(name: String) {
        if (type == TYPE_MODIFY_DEVICE_NAME){
            // An unchanged value closes without setResult, so the caller gets the default
            // RESULT_CANCELED.
            if (deviceName == name) {
                finish()
                return
            }
            //是否有效
            if (calculateTextLength(name) < 4) {
                return
            }
            mPresenter?.updateDeviceName(imei,name)
        }else if (type == TYPE_MODIFY_CARD_NAME){
            if (cardName == name) {
                finish()
                return
            }
            //是否有效
            if (calculateTextLength(name) < 4) {
                return
            }
            // Card updates always send both name and phone, so the untouched phone passed in is
            // sent back unchanged.
            mPresenter?.updateCardInfo(imei,imsi,name,phone)

        }else if (type == TYPE_MODIFY_CARD_PHONE){
            if (phone == name) {
                finish()
                return
            }
            //是否有效
            if (!GeoUtil.checkPhoneNumber(this,name,imsi)) {
                ToastUtils.showShort(R.string.phone_number_error)
                return
            }
            // The unchanged card name goes with the new number.
            mPresenter?.updateCardInfo(imei,imsi,cardName,name)
        }
    }


    // Only the new name is returned, under the same "deviceName" key the caller used to pass it
    // in.
    fun updateDeviceNameSuccess(deviceName: String){
        val intent = Intent()
        intent.putExtra("deviceName",deviceName)
        setResult(Activity.RESULT_OK,intent)
        finish()

    }


    // imei and imsi are accepted but not put into the result; only "cardName" and "phone" go back.
    fun updateCardInfoSuccess(imei: String,imsi: String,simName: String,phone: String ){
        val intent = Intent()
        intent.putExtra("cardName",simName)
        intent.putExtra("phone",phone)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    override  fun tellMeLayout(): Int = R.layout.activity_modify
}
