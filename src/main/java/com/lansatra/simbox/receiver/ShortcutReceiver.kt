package com.lansatra.simbox.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lansatra.simbox.R
import com.lansatra.simbox.util.ShortCutUtils
import com.lansatra.simbox.util.ToastUtils

/**
 * Called back by the launcher once a contact shortcut requested by ShortCutUtils is pinned.
 */
class ShortcutReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Only a SHORTCUT_KEY extra equal to SHORTCUT_SUCCESSED shows the toast; a null intent
        // never does.
        if (intent?.getIntExtra(ShortCutUtils.SHORTCUT_KEY, 0) == ShortCutUtils.SHORTCUT_SUCCESSED) {
            ToastUtils.showShort(R.string.shortcut_added)
        }
    }
}
