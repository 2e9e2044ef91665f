/*
 * Opens the DebugSetting screen after a run of quick taps. Each click within one second of the
 * previous one raises the activity's count, and a slower click resets it to zero. The click that
 * brings the count to exactly five launches the screen.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.view.View

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.readyGo

internal class DebugSettingClickListener(private val loginActivity: LoginActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (System.currentTimeMillis() - loginActivity.curTime < 1000) {
            loginActivity.count++
            if (loginActivity.count == 5) {
                readyGo(loginActivity, Intent(SimboxApp.getInstance().applicationContext, DebugSetting::class.java))
            }
        } else {
            loginActivity.count = 0
        }
        loginActivity.curTime = System.currentTimeMillis()
    }
}
