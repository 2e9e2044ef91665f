/*
 * A dialog fragment for entering a call-forwarding phone number. It is set up with chained setters
 * and then added to a FragmentManager by showDialog. onCreateDialog builds an AlertDialog around
 * an inflated layout from the stored title, number, edit mode and cancel flags, so the setters
 * only take effect if they run before the dialog is created. Every button click first copies the
 * edited text into phoneNumber. The two cancel buttons then dismiss the dialog, and every other
 * button passes subType and the number to the listener.
 */
package com.lansatra.simbox.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lansatra.simbox.R
import io.netty.util.internal.StringUtil

class SettingCallForwardingDialog : AppCompatDialogFragment(), View.OnClickListener {

    private var mTvTitle: TextView? = null
    private var mTvCancel: TextView? = null
    private var mTvCancel2: TextView? = null
    private var mTvDone: TextView? = null
    private var mTvUpdate: TextView? = null
    private var mTvClose: TextView? = null
    private var mEtEdit: EditText? = null
    private var mIvCallForwardingSelect: ImageView? = null

    /**
     * Starts as the prefill from setEditText. After any click it holds the text the field had at
     * that moment.
     */
    private var phoneNumber = ""
    private var mTitle: String? = null
    /**
     * Passed back unchanged as cfType in every listener call.
     */
    private var subType = 0
    private var mContext: Context? = null
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * When false, KeyBackListener consumes the back key. This flag is never passed to
     * setCancelable.
     */
    private var mBackCancel = true
    private var mTouchOutSideCancel = true
    private var llUpdateView: LinearLayout? = null
    private var llCancelAndDone: LinearLayout? = null
    /**
     * Chooses the visible button row: update/close when true, cancel/done when false.
     */
    private var mEditDone = false

    interface OnItemClickListener {
        fun onDone(cfType: Int, phoneNumber: String)

        fun onUpdate(cfType: Int, phoneNumber: String)

        fun onClose(cfType: Int, phoneNumber: String)
        fun onSelect(cfType: Int, phoneNumber: String)

    }

    /**
     * Stores the context so that onCreateDialog, which runs later in the fragment lifecycle, can
     * pass it to the AlertDialog builder with !!.
     */
    override fun onAttach(context: Context?) {
        this.mContext = context
        super.onAttach(context)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The layout is inflated with no parent because the AlertDialog supplies the container. If
        // activity is null, the ?. chain makes dialog null, and the view fields stay null.
        val dialog = activity?.layoutInflater?.inflate(R.layout.fragment_settingcallforwarding_dialog, null)
        val builder = AlertDialog.Builder(mContext!!)
        llUpdateView = dialog?.findViewById(R.id.llUpdateView)
        llCancelAndDone = dialog?.findViewById(R.id.llCancelAndDone)
        mIvCallForwardingSelect = dialog?.findViewById(R.id.mIvCallForwardingSelect)
        mTvTitle = dialog?.findViewById(R.id.mTvTitle)
        mTvCancel = dialog?.findViewById(R.id.mTvCancel)
        mTvDone = dialog?.findViewById(R.id.mTvDone)
        mTvUpdate = dialog?.findViewById(R.id.mTvUpdate)
        mTvClose = dialog?.findViewById(R.id.mTvClose)
        mTvCancel2 = dialog?.findViewById(R.id.mTvCancel2)
        mEtEdit = dialog?.findViewById(R.id.mEtEdit)
        // StringUtil here is Netty's. A null or empty title leaves the layout's own title text in
        // place.
        if (!StringUtil.isNullOrEmpty(mTitle)) {
            mTvTitle!!.text = mTitle
        }
        if (!StringUtil.isNullOrEmpty(phoneNumber)) {
            mEtEdit!!.setText(phoneNumber)
            // Puts the cursor after the prefilled number. For example, "12345" gives selection
            // index 5.
            mEtEdit!!.setSelection(phoneNumber.length)
        }
        // For example, setEditDone(true) shows llUpdateView and hides llCancelAndDone. False does
        // the reverse.
        if (mEditDone) {
            llUpdateView?.visibility = View.VISIBLE
            llCancelAndDone?.visibility = View.GONE
        } else {
            llUpdateView?.visibility = View.GONE
            llCancelAndDone?.visibility = View.VISIBLE
        }
        // The key listener is set through the builder, so the created AlertDialog applies the
        // mBackCancel check.
        builder.setOnKeyListener(KeyBackListener())
        mTvCancel?.setOnClickListener(this)
        mTvDone?.setOnClickListener(this)
        mTvUpdate?.setOnClickListener(this)
        mTvClose?.setOnClickListener(this)
        mTvCancel2?.setOnClickListener(this)
        mIvCallForwardingSelect?.setOnClickListener(this)

        builder.setView(dialog)
        val alertDialog = builder.create()
        // The outside-touch rule is applied only here, when the dialog is created, so
        // setTouchOutSideCancel has no effect on a dialog that already exists.
        alertDialog.setCanceledOnTouchOutside(mTouchOutSideCancel)
        return alertDialog
    }

    override fun onClick(v: View?) {
        // Read before dispatch, so each listener gets the current text. If the dialog is created
        // again, the field is also refilled with this text.
        phoneNumber = mEtEdit?.text.toString()
        when (v!!.id) {
            // Only the two cancel buttons dismiss the dialog. Update, close, done and select leave
            // it open.
            R.id.mTvCancel -> dismiss()
            R.id.mTvCancel2 -> dismiss()
            R.id.mTvUpdate -> {
                if (mOnItemClickListener != null) mOnItemClickListener!!.onUpdate(subType, phoneNumber)
            }
            R.id.mTvClose -> {
                if (mOnItemClickListener != null) mOnItemClickListener!!.onClose(subType, phoneNumber)
            }
            R.id.mTvDone -> {
                if (mOnItemClickListener != null) mOnItemClickListener!!.onDone(subType, phoneNumber)
            }
            R.id.mIvCallForwardingSelect -> {
                if (mOnItemClickListener != null) mOnItemClickListener!!.onSelect(subType, phoneNumber)
            }
        }
    }

    /**
     * Each setter stores one value and returns this, so calls can be chained before showDialog.
     */
    fun setTitle(title: String): SettingCallForwardingDialog {
        mTitle = title
        return this
    }

    fun setEditDone(editDone: Boolean): SettingCallForwardingDialog {
        mEditDone = editDone
        return this
    }

    fun setEditText(phoneNumber: String): SettingCallForwardingDialog {
        this.phoneNumber = phoneNumber
        return this
    }

    fun setCancel(cancel: Boolean): SettingCallForwardingDialog {
        mBackCancel = cancel
        return this
    }

    fun setTouchOutSideCancel(cancel: Boolean): SettingCallForwardingDialog {
        mTouchOutSideCancel = cancel
        return this
    }

    fun setSubType(cfType: Int): SettingCallForwardingDialog {
        subType = cfType
        return this
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener): SettingCallForwardingDialog {
        mOnItemClickListener = onItemClickListener
        return this
    }

    /**
     * Looks up a fragment tagged with this class's simple name. If one is already added, that
     * existing fragment is shown instead of this instance; otherwise this instance is added under
     * the tag. commitAllowingStateLoss commits even after the host has saved its state. Any
     * exception is printed and swallowed.
     */
    fun showDialog(manager: FragmentManager) {
        try {
            val tag = javaClass.simpleName
            var fragment = manager.findFragmentByTag(tag)
            val transaction = manager.beginTransaction()
            if (fragment != null && fragment!!.isAdded) {
                transaction.show(fragment!!).commitAllowingStateLoss()
            } else {
                transaction.add(this, tag)
                transaction.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    inner class KeyBackListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            // Returning true consumes the back key, but only when mBackCancel is false. Returning
            // false leaves the key to the dialog's default handling.
            return if (keyCode == KeyEvent.KEYCODE_BACK && !mBackCancel) {
                true//关闭返回键
            } else false
        }

    }

}
