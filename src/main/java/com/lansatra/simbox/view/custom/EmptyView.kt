/*
 * Shows one of several empty-state panels inside a RelativeLayout, such as an empty call history,
 * a missing device, no SIMs, no subscription or an empty blacklist. Construction inflates a shared
 * layout, reads a numeric type from XML attributes and passes it to changeType. changeType is the
 * single switch that shows or hides sub-panels and swaps their image and text. The remaining
 * methods attach click listeners or override text on views inside those sub-panels, so they work
 * whichever type is active, but only the visible panel's buttons can actually be tapped.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lansatra.simbox.R

/**
 * Holds the Context as mContext, which init uses for inflation; the two- and one-argument
 * constructors pass defStyleAttr 0 and then null attrs.
 */
class EmptyView  (val mContext: Context, attrs: AttributeSet?, defStyleAttr: Int) : RelativeLayout(mContext, attrs, defStyleAttr) {
    /**
     * The int values line up with the numbers mapped in init, so a layout attribute of 7 selects
     * EMPTY_SIMS_MAIN; the values themselves are not read anywhere else in this class.
     */
    enum class Type(val type: Int) {
        EMPTY_NONE(0), EMPTY_DIALING_HISTORY(1), EMPTY_FIND_CONTACTS(2), EMPTY_MESSAGE_HISTORY(3), EMPTY_CONTACTS(4), EMPTY_DEVICE(5), EMPTY_DEVICE_MAIN(6), EMPTY_SIMS_MAIN(7),
        EMPTY_NO_SUBSCRIPTION(8), EMPTY_FIND_MESSAGE_HISTORY(9), EMPTY_ONLINE_DEVICE_MAIN(10), EMPTY_SIMS_USED_MAIN(11), EMPTY_OFFLINE_SIM_MAIN(12), EMPTY_BLACKLIST(13)
    }

    /**
     * The initializer runs before init because it is declared first, so init's parse always
     * overwrites this default.
     */
    private var type: Type = Type.EMPTY_DIALING_HISTORY

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)
    /**
     * Kotlin runs init before this body, so with null attrs init first applies EMPTY_NONE, and
     * then this body applies the requested type.
     */
    constructor(context: Context, type: Type) : this(context) {
        this.type = type
        changeType(type)
    }
    /**
     * Every constructor path reaches this block, so the layout is inflated and a type applied
     * exactly once per construction, before any secondary constructor body runs.
     */
    init {
        // attachToRoot is true, so the layout's children become children of this view; every
        // findViewById in this class depends on that.
        LayoutInflater.from(mContext).inflate(R.layout.empty_view, this, true)

        // With null attrs, as from the one-argument constructor, the returned array holds no
        // values and getInt falls back to 0.
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0)
        // Reads the first attribute of the EmptyView styleable by index 0. Zero or any number
        // outside 1..13 yields EMPTY_NONE; for example, 3 yields EMPTY_MESSAGE_HISTORY.
        this.type = when (array.getInt(0, 0)) {
            1 -> Type.EMPTY_DIALING_HISTORY
            2 -> Type.EMPTY_FIND_CONTACTS
            3 -> Type.EMPTY_MESSAGE_HISTORY
            4 -> Type.EMPTY_CONTACTS
            5 -> Type.EMPTY_DEVICE
            6 -> Type.EMPTY_DEVICE_MAIN
            7 -> Type.EMPTY_SIMS_MAIN
            8 -> Type.EMPTY_NO_SUBSCRIPTION
            9 -> Type.EMPTY_FIND_MESSAGE_HISTORY
            10 -> Type.EMPTY_ONLINE_DEVICE_MAIN
            11 -> Type.EMPTY_SIMS_USED_MAIN
            12 -> Type.EMPTY_OFFLINE_SIM_MAIN
            13 -> Type.EMPTY_BLACKLIST
            else -> Type.EMPTY_NONE
        }
        // The TypedArray must be recycled once read; it is not used after this line.
        array.recycle()
        // Applies the parsed type so the initial visibility matches the XML attribute before the
        // view is first drawn.
        changeType(type)
    }

    /**
     * Stores the type and toggles views by id. Each branch sets only the views it names, and any
     * other view keeps whatever an earlier call left. For example, iv_sims is hidden only by the
     * blacklist branch and no branch shows it again. When adding a type, set every panel
     * explicitly.
     */
    fun changeType(type: Type) {
        this.type = type
        when (this.type) {
            // The blank view and the default panel are shown, but the default panel's image, text
            // and contact rows keep their earlier state.
            Type.EMPTY_NONE -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
            }
            // Dialing history, contact search, message history and message search all reuse
            // llEmptyDefault and differ only in image, text and whether the sync row shows.
            Type.EMPTY_DIALING_HISTORY -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llContacts).visibility = View.GONE
                findViewById<LinearLayout>(R.id.syncLocalContacts).visibility = View.GONE
                findViewById<ImageView>(R.id.emptyImg).setImageResource(R.mipmap.empty_dialing_history)
                findViewById<TextView>(R.id.emptyText).setText(R.string.empty_dialing_hisotry)
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE

            }
            Type.EMPTY_FIND_CONTACTS -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llContacts).visibility = View.GONE
                findViewById<LinearLayout>(R.id.syncLocalContacts).visibility = View.GONE
                findViewById<ImageView>(R.id.emptyImg).setImageResource(R.mipmap.empty_contact)
                findViewById<TextView>(R.id.emptyText).setText(R.string.empty_find_contacts)
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
            }
            Type.EMPTY_MESSAGE_HISTORY -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llContacts).visibility = View.GONE
                findViewById<LinearLayout>(R.id.syncLocalContacts).visibility = View.GONE
                findViewById<ImageView>(R.id.emptyImg).setImageResource(R.mipmap.empty_message)
                findViewById<TextView>(R.id.emptyText).setText(R.string.empty_message_history)
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
            }
            // This is the only branch that shows syncLocalContacts, whose label and click target
            // are set by changeContactActionTip and the one-argument processContacts.
            Type.EMPTY_CONTACTS -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llContacts).visibility = View.GONE
                findViewById<LinearLayout>(R.id.syncLocalContacts).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.emptyImg).setImageResource(R.mipmap.empty_contact)
                findViewById<TextView>(R.id.emptyText).setText(R.string.empty_contacts)
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
            }
            // Uses llEmptyDevice, which only this branch and EMPTY_NO_SUBSCRIPTION touch. Other
            // types leave it as it was.
            Type.EMPTY_DEVICE -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDevice).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
            }
            // EMPTY_DEVICE_MAIN and EMPTY_ONLINE_DEVICE_MAIN share llEmptyDeviceInMain. Only the
            // main-device variant shows the scan button and second tip wired by
            // bindDeviceInMainWithScan.
            Type.EMPTY_DEVICE_MAIN -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
                findViewById<TextView>(R.id.tvEmptyDeviceTip1).setText(R.string.empty_device_tip)
                findViewById<TextView>(R.id.bindDeviceWithScan).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvEmptyDeviceTip2).visibility = View.VISIBLE
            }
            Type.EMPTY_ONLINE_DEVICE_MAIN -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
                findViewById<TextView>(R.id.tvEmptyDeviceTip1).setText(R.string.empty_online_device)
                findViewById<TextView>(R.id.bindDeviceWithScan).visibility = View.GONE
                findViewById<TextView>(R.id.tvEmptyDeviceTip2).visibility = View.GONE
            }
            // The SIM-related types and the blacklist share llEmptySimsInMain. Only
            // EMPTY_SIMS_USED_MAIN shows the setting button that setSims wires.
            Type.EMPTY_SIMS_MAIN -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.VISIBLE
                findViewById<TextView>(R.id.setting).visibility = View.GONE
                findViewById<TextView>(R.id.tvEmptySimsTip1).setText(R.string.empty_sims_tip)
            }
            EmptyView.Type.EMPTY_SIMS_USED_MAIN -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.VISIBLE
                findViewById<TextView>(R.id.setting).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvEmptySimsTip1).setText(R.string.empty_sims_used_tip)
            }
            // Shows only rlEmptySubscription, whose btSubscribe button is wired through subscribe.
            EmptyView.Type.EMPTY_NO_SUBSCRIPTION -> {
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.GONE
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDevice).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.VISIBLE
            }
            Type.EMPTY_FIND_MESSAGE_HISTORY -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llContacts).visibility = View.GONE
                findViewById<LinearLayout>(R.id.syncLocalContacts).visibility = View.GONE
                findViewById<ImageView>(R.id.emptyImg).setImageResource(R.mipmap.empty_message)
                findViewById<TextView>(R.id.emptyText).setText(R.string.empty_no_find_result)
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
            }
            // Reuses the SIM panel, changing only its tip text, and hides the setting button.
            EmptyView.Type.EMPTY_OFFLINE_SIM_MAIN -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvEmptySimsTip1).setText(R.string.divider_card_outline_none)
                findViewById<TextView>(R.id.setting).visibility = View.GONE
            }
            // Also hides the iv_sims image, which stays hidden after switching to another
            // SIM-panel type because no branch restores it.
            EmptyView.Type.EMPTY_BLACKLIST -> {
                findViewById<View>(R.id.emptyBlank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDefault).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptyDeviceInMain).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlEmptySubscription).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llEmptySimsInMain).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvEmptySimsTip1).setText(R.string.blacklist_empty_msg)
                findViewById<TextView>(R.id.setting).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_sims).visibility = View.GONE
            }
        }
    }

    /**
     * Each lambda calls its listener with a safe call, so a null listener leaves the button
     * clickable but the click does nothing. The lambdas hold the passed listeners, so calling this
     * again replaces them.
     */
    fun processContacts(read: OnClickListener?, syn: OnClickListener?, create: OnClickListener?) {
        findViewById<TextView>(R.id.readLocalContacts).setOnClickListener {
            read?.onClick(it)
        }
        findViewById<TextView>(R.id.synContacts).setOnClickListener{ syn?.onClick(it) }
        findViewById<TextView>(R.id.createContacts).setOnClickListener{ create?.onClick(it) }
    }
    /**
     * This one-argument overload wires a different view, the sync row's label, not
     * readLocalContacts, so both overloads can be used together.
     */
    fun processContacts(
        read: OnClickListener?
    ) {
        findViewById<TextView>(R.id.mTvSyncLocalContact).setOnClickListener {
            read?.onClick(it)
        }
    }

    /**
     * Hides the sync row shown by EMPTY_CONTACTS. A later changeType(EMPTY_CONTACTS) shows it
     * again.
     */
    fun hidenContactAction() {
        findViewById<LinearLayout>(R.id.syncLocalContacts).visibility = View.GONE
    }

    /**
     * changeType never resets this label's text, so the message set here persists across type
     * changes.
     */
    fun changeContactActionTip(msg: String) {
        findViewById<TextView>(R.id.mTvSyncLocalContact).text = msg
    }

    /**
     * Assigns the listener directly, replacing any earlier one. bindDevice sits outside the
     * sub-panels that changeType toggles by name.
     */
    fun bindDevice(onClickListener: View.OnClickListener) {
        findViewById<TextView>(R.id.bindDevice).setOnClickListener(onClickListener)
    }
    /**
     * Taps register only while setting is visible, which changeType allows only for
     * EMPTY_SIMS_USED_MAIN.
     */
    fun setSims(onClickListener: View.OnClickListener) {
        findViewById<TextView>(R.id.setting).setOnClickListener(onClickListener)
    }

    /**
     * The first listener goes to the scan button and the second to the second tip. Both are
     * visible only under EMPTY_DEVICE_MAIN.
     */
    fun bindDeviceInMainWithScan(onClickListener1: View.OnClickListener, onClickListener2: View.OnClickListener) {
        findViewById<TextView>(R.id.bindDeviceWithScan).setOnClickListener(onClickListener1)
        findViewById<TextView>(R.id.tvEmptyDeviceTip2).setOnClickListener(onClickListener2)
    }

    /**
     * Overrides the tip set by the device-main branches. A later changeType to either of those
     * types writes its string resource back over this text.
     */
    fun setDeviceInMainTipText(text: String) {
        findViewById<TextView>(R.id.tvEmptyDeviceTip1).setText(text)
    }

    /**
     * The button lives in rlEmptySubscription, so it can only be tapped under
     * EMPTY_NO_SUBSCRIPTION.
     */
    fun subscribe(onClickListener: View.OnClickListener) {
        findViewById<TextView>(R.id.btSubscribe).setOnClickListener (onClickListener)
    }
}
