package com.lansatra.simbox.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent

import com.lansatra.simbox.R
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.view.activity.SimboxServiceActivity
import com.lansatra.simbox.view.activity.SubscriptionActiveActivity

object SubscriptionDialogUtil {

    /**
     * The box has no valid service: subscribing opens the service list of that box.
     */
    fun createHasNotValidDialog(imei: String, context: Context): Dialog {
        return DialogUtil.createHasNotValidDialog(context, null) {
            toServiceList(imei, context)
        }
    }

    /**
     * The box has a service that is not activated yet: confirming opens its activation page.
     */
    fun createHasNotActivatedDialog(imei: String, context: Context): Dialog {
        return DialogUtil.createConfirmDialog(context, null as String?,
            context.getString(R.string.user_has_not_active_goods), null, {
                context.startActivity(Intent(context, SubscriptionActiveActivity::class.java).putExtra("imei", imei))
            }, false, true)
    }

    /**
     * The server says a box's service runs out: confirming opens its service list to renew.
     */
    fun createNotifyDialog(content: String, imei: String?, context: Context): Dialog {
        return DialogUtil.createConfirmDialog(context,
            context.getString(R.string.subscription_is_comming_expired_title), content, null, {
                // imei may be null, and then the service list gets a null "imei" extra.
                toServiceList(imei, context)
            }, true, true)
    }

    private fun toServiceList(imei: String?, context: Context) {
        context.startActivity(Intent(context, SimboxServiceActivity::class.java).putExtra("imei", imei))
    }
}
