/*
 * Shows one SIM slot from the inflated card_info_view layout, either as an empty slot or as a
 * filled card. resetData sets the no-card state. setData fills the name, the number and the used
 * or unused state from a string map keyed by cardName, phone, csImei and csq, and keeps that map
 * for getCardInfo. The isUpdating flag greys out and disables a filled card's slot views.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.util.dip2px

/**
 * Custom CardInfoView.
 * Shows the card slot number, name, number and state.
 */

class CardInfoView @JvmOverloads constructor(val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(mContext, attrs, defStyleAttr) {

    /**
     * The property getter is renamed on the JVM so it does not clash with the explicit
     * getCardInfo() below; only setData sets the map.
     */
    @get:JvmName("cardInfoValue")
    var cardInfo: Map<String, String>? = null
        private set
    fun getCardInfo() = cardInfo


    init {
        LayoutInflater.from(mContext).inflate(R.layout.card_info_view, this, true)
    }

    /**
     * Same as resetData(false). cardInfo is left as it is, so getCardInfo still returns the last
     * map passed to setData.
     */
    fun resetData() {
        isEnabled = false
        findViewById<TextView>(R.id.tvSlot).isEnabled = false
        findViewById<ImageView>(R.id.imgNext).isEnabled = false
        findViewById<TextView>(R.id.tvCardName).text = ""
        findViewById<TextView>(R.id.tvCardName).visibility = View.GONE
        findViewById<TextView>(R.id.tvCardNumber).setText(R.string.device_details_no_card)
        findViewById<TextView>(R.id.tvCardNumber).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCardState).visibility = View.GONE
    }

    /**
     * state sets the enabled flag of this view, the slot label and the next arrow together; the
     * name is emptied and hidden, and the number field shows the no-card text.
     */
    fun resetData(state: Boolean) {
        isEnabled = state
        findViewById<TextView>(R.id.tvSlot).isEnabled = state
        findViewById<ImageView>(R.id.imgNext).isEnabled = state
        findViewById<TextView>(R.id.tvCardName).text = ""
        findViewById<TextView>(R.id.tvCardName).visibility = View.GONE
        findViewById<TextView>(R.id.tvCardNumber).setText(R.string.device_details_no_card)
        findViewById<TextView>(R.id.tvCardNumber).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCardState).visibility = View.GONE
    }

    fun setData(card: Map<String, String>, isUpdating: Boolean = false) {
        cardInfo = card
        isEnabled = true

        val cardName = card["cardName"]
        val phone = card["phone"]
        val csImei = card["csImei"]
        setSimSignal(card["csq"])

        // llCard stays enabled even when isUpdating turns the other views off below.
        findViewById<LinearLayout>(R.id.llCard).isEnabled = true
        findViewById<TextView>(R.id.tvSlot).isEnabled = true
        findViewById<ImageView>(R.id.imgNext).isEnabled = true

        findViewById<TextView>(R.id.tvCardName).text = cardName
        findViewById<TextView>(R.id.tvCardName).visibility = View.VISIBLE

        // With a number, the name gets a 5 dp bottom margin (converted by dip2px) that separates
        // the two lines. Without one, the number is hidden and the margin goes back to 0, so a
        // reused view does not keep the old spacing.
        if (phone != null && phone.isNotEmpty()) {
            findViewById<TextView>(R.id.tvCardNumber).text = phone
            findViewById<TextView>(R.id.tvCardNumber).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.tvCardName).layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, 0, 0, dip2px(context, 5f))
            }
        } else {
            findViewById<TextView>(R.id.tvCardNumber).visibility = View.GONE
            (findViewById<TextView>(R.id.tvCardName).layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(0, 0, 0, 0)
            }
        }

        findViewById<TextView>(R.id.tvCardState).visibility = View.VISIBLE
        // A null or empty csImei marks the card unused in the light colour; any other value marks
        // it used in the mark colour.
        if (csImei == null || csImei.isEmpty()) {
            findViewById<TextView>(R.id.tvCardState).setTextColor(ContextCompat.getColor(context, R.color.light_text_color))
            findViewById<TextView>(R.id.tvCardState).setText(R.string.device_details_card_unused)
        } else {
            findViewById<TextView>(R.id.tvCardState).setTextColor(ContextCompat.getColor(context, R.color.mark_text_color))
            findViewById<TextView>(R.id.tvCardState).setText(R.string.device_details_card_used)
        }

        // This runs after the normal setup, so these disabled values and the light state colour
        // replace the ones set above.
        if (isUpdating) {
            isEnabled = false
            findViewById<ImageView>(R.id.imgNext).isEnabled = false
            findViewById<TextView>(R.id.tvSlot).isEnabled = false
            findViewById<TextView>(R.id.tvCardState).setTextColor(ContextCompat.getColor(context, R.color.light_text_color))
        }
        findViewById<TextView>(R.id.tvCardName).setTextColor(ContextCompat.getColor(context, if (isUpdating)
            R.color.hint_text_color else R.color.default_text_color))
    }

    /**
     * Only hides the state; the next setData shows it again.
     */
    fun hidenCardState() {
        findViewById<TextView>(R.id.tvCardState).visibility = View.GONE
    }

    fun setSlotNo(slotNo: String) {
        findViewById<TextView>(R.id.tvSlot).text = slotNo
    }

    private fun getSignalImg(csg: String?): Drawable {
        csg?.let {
            when (csg) {
                "0" -> return context.resources.getDrawable(R.mipmap.sim_signal_1)
                "1" -> return context.resources.getDrawable(R.mipmap.sim_signal_2)
                "2" -> return context.resources.getDrawable(R.mipmap.sim_signal_3)
                "3" -> return context.resources.getDrawable(R.mipmap.sim_signal_4)
                "4" -> return context.resources.getDrawable(R.mipmap.sim_signal_4)
                else -> {}
            }
        }
        return context.resources.getDrawable(R.mipmap.sim_signal_none)
    }

    private fun setSimSignal(csg: String?) {
    }
}
