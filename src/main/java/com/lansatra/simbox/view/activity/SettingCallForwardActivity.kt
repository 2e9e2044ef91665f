/*
 * Shows the SIM cards of one device, named by the "imei" extra, on four CardInfoView tiles, and
 * opens call-forwarding settings for a tapped card. initView blanks the tiles and asks the
 * presenter for the cards. setCards stores a card list in simCards and redraws every tile from it.
 * updateConnected replays the stored list with connectStatus set to "1", but only for this
 * screen's imei.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.SettingCallForwardPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.view.custom.CardInfoView
import com.lansatra.simbox.view.custom.ToolBar

class SettingCallForwardActivity :
    BaseMvpActivity<SettingCallForwardActivity, SettingCallForwardPresenter>(),
    View.OnClickListener {

    /**
     * Is null when the extra is missing; updateConnected compares against it.
     */
    var imei: String? = null
    /**
     * Holds the last list given to setCards, so updateConnected can redraw without a new query.
     */
    var simCards: MutableList<Map<String, String>> = mutableListOf()
    override fun getPresenterClass(): Class<SettingCallForwardPresenter> {
        return SettingCallForwardPresenter::class.java
    }
    /**
     * Only the value "0" makes setData's second argument true; inside this class it is only ever
     * set to "1".
     */
    var connectStatus: String? = "1"
    override fun tellMeLayout() = R.layout.activity_setting_call_forward

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this);
        imei = intent.getStringExtra("imei")
        findViewById<ToolBar>(R.id.mToolBar)
            .showLeftImage(R.mipmap.back, View.OnClickListener {
                onBackPressed()
            })
        findViewById<ToolBar>(R.id.mToolBar).setTitle(R.string.call_tranform_setting)

        findViewById<CardInfoView>(R.id.card1).setOnClickListener(this)
        findViewById<CardInfoView>(R.id.card2).setOnClickListener(this)
        findViewById<CardInfoView>(R.id.card3).setOnClickListener(this)
        findViewById<CardInfoView>(R.id.card4).setOnClickListener(this)
        findViewById<CardInfoView>(R.id.card1).hidenCardState()
        findViewById<CardInfoView>(R.id.card2).hidenCardState()
        findViewById<CardInfoView>(R.id.card3).hidenCardState()
        findViewById<CardInfoView>(R.id.card4).hidenCardState()
        resetCardInfo()
        mPresenter?.queryCardsByImei(imei)
        HttpUtil.queryDeviceList()
    }

    override fun onClick(v: View?) {
        // Only the four tiles pass; the is-check smart-casts v so getCardInfo can be called.
        if ((v == findViewById<CardInfoView>(R.id.card1)
            || v == findViewById<CardInfoView>(R.id.card2)
            || v == findViewById<CardInfoView>(R.id.card3)
            || v == findViewById<CardInfoView>(R.id.card4)) && v is CardInfoView
        ) {
            val cardInfoView = v
            val cardInfo = cardInfoView.getCardInfo()
            // A null card map or a missing or empty "csImei" ends in a toast, because the safe
            // call yields null and isNullOrEmpty treats that as empty.
            if (cardInfo?.get("csImei").isNullOrEmpty()) {
                ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.need_open_simcard))
                return
            }

            // Missing map keys become null extras.
            val intent = Intent(this, CallForwardingActivity::class.java)
            intent.putExtra("imei", cardInfo?.get("imei"))
            intent.putExtra("imsi", cardInfo?.get("imsi"))
            intent.putExtra("phone", cardInfo?.get("phone"))
            intent.putExtra("cardName", cardInfo?.get("cardName"))
            intent.putExtra("csImei", cardInfo?.get("csImei"))
            readyGo(this, intent);
        }


    }

    private fun setCardName(it: Map<String, String>) {
        // slotNo is zero-based: "2" goes to card3, which resetCardInfo labels "3". Any other
        // value, or a missing key, draws no tile. If two cards share a slot, the later one wins.
        when (it["slotNo"]) {
            "0" -> findViewById<CardInfoView>(R.id.card1).setData(it,connectStatus=="0")
            "1" -> findViewById<CardInfoView>(R.id.card2).setData(it,connectStatus=="0")
            "2" -> findViewById<CardInfoView>(R.id.card3).setData(it,connectStatus=="0")
            "3" -> findViewById<CardInfoView>(R.id.card4).setData(it,connectStatus=="0")
        }
        findViewById<CardInfoView>(R.id.card1).hidenCardState()
        findViewById<CardInfoView>(R.id.card2).hidenCardState()
        findViewById<CardInfoView>(R.id.card3).hidenCardState()
        findViewById<CardInfoView>(R.id.card4).hidenCardState()
    }

    /**
     * Blanks all four tiles and labels them "1" to "4", so slots missing from a new list do not
     * keep old data.
     */
    private fun resetCardInfo(){
        findViewById<CardInfoView>(R.id.card1).resetData(true)
        findViewById<CardInfoView>(R.id.card1).setSlotNo("1")
        findViewById<CardInfoView>(R.id.card2).resetData(true)
        findViewById<CardInfoView>(R.id.card2).setSlotNo("2")
        findViewById<CardInfoView>(R.id.card3).resetData(true)
        findViewById<CardInfoView>(R.id.card3).setSlotNo("3")
        findViewById<CardInfoView>(R.id.card4).resetData(true)
        findViewById<CardInfoView>(R.id.card4).setSlotNo("4")
    }

     /**
      * Tiles are reset before the cards are drawn. Passing simCards itself would empty the list at
      * clear, which is why updateConnected copies it first.
      */
     fun setCards(cards: List<Map<String, String>>) {
        simCards.clear()
        simCards.addAll(cards)
        resetCardInfo()
        cards.forEach {
            setCardName(it)
        }
    }

     fun updateConnected(imei:String) {
         // A null imei on this screen never equals the non-null argument, so such a screen never
         // redraws here.
         if(this.imei != imei){
             return
         }
        connectStatus = "1"
         // Copy first, since setCards clears simCards before refilling it
         val deepCopy = arrayListOf<Map<String, String>>()
         deepCopy.addAll(simCards)
        setCards( deepCopy)
    }
}
