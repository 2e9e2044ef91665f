/*
 * Builds a dialog for editing a name and a phone number, then sends them with an imei and imsi
 * through DeviceManager.updateCardInfo. The constructor inflates the layout, prefills both fields,
 * limits the name field with a MaxLengthTextWatcher set to 16, and sizes the window. show must be
 * called before confirming, because processConfirm and the dismiss listener read the imei and imsi
 * it stores. On confirm the input is checked, the dialog is dismissed, and the optional
 * SettingListener gets start before the request and end in each of the three callbacks.
 */
package com.lansatra.simbox.util

import android.app.Dialog
import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.http.ApiCallBack
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.view.activity.BaseActivity

class EditCardNameDialog(
    var context: Context, var cardName: String? = null, var phone: String? = null
) {
    private var dialog: Dialog = Dialog(context, R.style.Dialog)
    lateinit var dialogTitle: TextView
    lateinit var dialogTips: TextView
    lateinit var edCardName: EditText
    lateinit var edCardPhone: EditText

    /**
     * Set only by show(), so until then both stay at their initial values.
     */
    private var imei: String = ""
    private var imsi: String = ""

    init {
        dialog.setContentView(R.layout.dialog_edit_card_name)
        dialogTitle = dialog.findViewById(R.id.tv_dialog_title)
        dialogTips = dialog.findViewById(R.id.tv_dialog_tips)
        edCardName = dialog.findViewById(R.id.edCardName)
        edCardPhone = dialog.findViewById(R.id.edCardPhone)

        // The watcher trims typed text and the prefill below is cut with the same limit of 16, so
        // both paths agree.
        edCardName.addTextChangedListener(MaxLengthTextWatcher(16, edCardName))

        cardName?.let {
            val value = getMaxLengthValue(16, it)
            edCardName.setText(value)
            // Places the cursor after the prefilled text so typing continues at the end.
            edCardName.setSelection(value.length)
        }

        phone?.let {
            edCardPhone.setText(it)
        }

        val btnCancel = dialog.findViewById<Button>(R.id.dialog_cancel)
        btnCancel?.setOnClickListener { dialog.dismiss() }
        val btnConfirm = dialog.findViewById<Button>(R.id.dialog_confirm)
        btnConfirm?.setOnClickListener {
            processConfirm()
        }
        //Wrap the dialog height and use 80% of the screen width
        val dialogWindow = dialog.window
        // The window's LayoutParams are edited and then assigned back so the new size takes
        // effect; for example, a 1080 px wide screen gives a width of 864.
        val lp = dialogWindow.attributes
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = (getScreenWidth(this.context) * 0.8).toInt()
        val dialogWindow1 = dialog.window
        dialogWindow1.attributes = lp
        dialog.setCanceledOnTouchOutside(true)

        dialog.setOnShowListener {
            // The as? cast passes null when the context is not a BaseActivity, instead of
            // throwing.
            KeyboardUtils.showSoftInputUsingToggle(this.context as? BaseActivity)
        }
        dialog.setOnDismissListener {
            KeyboardUtils.hideSoftInputUsingToggle(this.context as? BaseActivity)
            // Runs on every dismissal, including cancel, an outside touch and a successful
            // confirm, so the imsi-keyed flag is cleared whichever way the dialog closes.
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), imsi + "NEED_SHOW_CARD_EDIT_NOTIFY", false)
        }
    }

    /**
     * Stores the ids that processConfirm sends with the edited values.
     */
    fun show(imei: String, imsi: String) {
        this.imei = imei
        this.imsi = imsi

        if (edCardName.text == null || edCardName.text.isEmpty()) {
            edCardName.setText("")
        }
        if (edCardPhone.text == null || edCardPhone.text.isEmpty()) {
            edCardPhone.setText("")
        }
        dialog.show()
    }

    /**
     * InputFilter that caps the total text at mMax by truncating the inserted text. For example,
     * with mMax 16, a dest of 14 chars, nothing replaced and 5 chars typed, keep is 2, so only the
     * first 2 chars are inserted.
     */
    class LengthFilter(var mMax: Int) :
        InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Remaining room: max length minus the part of dest that is kept
            val keep =
                mMax - (dest.length - (dend - dstart))
            // Determine final number of characters
            return if (keep <= 0) {
                ""
            } else if (keep >= end - start) {
                null // original input
            } else {
                var endNum = start + keep
                //If the last kept character is a high surrogate, drop it so a surrogate pair is not split.
                if (Character.isHighSurrogate(source[endNum - 1])) {
                    --endNum
                    // If the only char that fits is a high surrogate, nothing is inserted.
                    if (endNum == start) {
                        return ""
                    }
                }
                source.subSequence(start, endNum)
            }
        }

    }


    /**
     * When this is null, no progress callbacks are made.
     */
    private var listener: SettingListener? = null

    interface SettingListener {
        fun start()
        fun end()
    }

    fun setSettingListener(listener: SettingListener?) {
        this.listener = listener
    }

    /**
     * Validates the input and submits the new card info
     */
    private fun processConfirm() {
        val name = edCardName.text.toString()
        val phone = edCardPhone.text.toString()
        // The name must measure from 4 to 16 inclusive by calculateTextLength, and the phone is
        // checked against the imsi. Either failure shows a toast and leaves the dialog open.
        if (calculateTextLength(name) >= 4 && calculateTextLength(name) <= 16) {
            if (GeoUtil.checkPhoneNumber(context, phone, imsi)) {

                // Dismissing first means the dismiss listener runs before the request starts.
                dialog.dismiss()

                listener?.start()

                DeviceManager.updateCardInfo(
                    imei,
                    imsi,
                    name,
                    phone,
                    object : ApiCallBack<Any>() {
                        override fun onSuccess(result: Result<Any>?) {
                            ToastUtils.showShort(R.string.device_details_modify_card_info_successful)
                            // Every outcome calls end, so each start is matched by exactly one
                            // end.
                            listener?.end()
                        }

                        override fun onError(error: Result<Any>?) {
                            ToastUtils.showShort(R.string.device_details_modify_card_info_failure)
                            listener?.end()
                        }

                        override fun onReLogin(result: Result<Any>?) {
                            ToastUtils.showShort(R.string.device_details_modify_card_info_failure)
                            listener?.end()
                        }
                    })
            } else {
                ToastUtils.showShort(R.string.phone_number_error)
            }
        } else {
            ToastUtils.showShort(R.string.edit_device_name_limit_tip)
        }
    }

}
