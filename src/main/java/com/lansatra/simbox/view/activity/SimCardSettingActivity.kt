/*
 * Reads the box IMEI, the SIM IMSI and the current name and phone from the intent, and each of the
 * two rows opens ModifyActivity with a type constant and all four values. onResume, which also
 * runs on first show, refreshes the name and phone from the DataTransfer.sims entry with the same
 * IMSI. When there is no such entry, it keeps the intent values.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.SimCardSettingPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.readyGo

/**
 * Settings of one SIM of a box: its name and number, each changed on the modify screen.
 */
class SimCardSettingActivity : BaseMvpActivity<SimCardSettingActivity, SimCardSettingPresenter>() {

    /**
     * Kept as fields so that modify forwards the name and phone last read in onResume, not only
     * the launch values.
     */
    private var imei: String? = null
    private var imsi: String? = null
    private var cardName: String? = null
    private var phone: String? = null

    override fun getPresenterClass(): Class<SimCardSettingPresenter> = SimCardSettingPresenter::class.java

    override fun tellMeLayout(): Int = R.layout.activity_sim_card_setting

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back, { onBackPressed() })
        mToolBar.setTitle(R.string.sim_card_setting_title)
        imei = intent.getStringExtra("imei")
        imsi = intent.getStringExtra("imsi")
        cardName = intent.getStringExtra("cardName")
        phone = intent.getStringExtra("phone")
        findViewById<TextView>(R.id.tvCardName).setOnClickListener { modify(ModifyActivity.TYPE_MODIFY_CARD_NAME) }
        findViewById<TextView>(R.id.tvCardPhone).setOnClickListener { modify(ModifyActivity.TYPE_MODIFY_CARD_PHONE) }
    }

    override fun onResume() {
        super.onResume()
        // The modify screen saves to the server and the card list; show what the list holds now.
        DataTransfer.sims.firstOrNull { it["imsi"] == imsi }?.let {
            cardName = it["cardName"]
            phone = it["phone"]
        }
        // These are the only places where the two text views get their text.
        findViewById<TextView>(R.id.tvCardName).text = cardName
        findViewById<TextView>(R.id.tvCardPhone).text = phone
    }

    /**
     * type tells ModifyActivity which value to edit; the other extras are passed on unchanged.
     */
    private fun modify(type: String) {
        val intent = Intent(this, ModifyActivity::class.java)
        intent.putExtra(ModifyActivity.TYPE, type)
        intent.putExtra("imei", imei)
        intent.putExtra("imsi", imsi)
        intent.putExtra("cardName", cardName)
        intent.putExtra("phone", phone)
        readyGo(intent)
    }
}
