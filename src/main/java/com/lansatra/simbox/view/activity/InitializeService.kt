package com.lansatra.simbox.view.activity

import android.app.IntentService
import android.content.Context
import android.content.Intent

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.MiPushManager

/**
 * Start-up work that SimboxApp defers off the main thread: the log settings, the background
 * init (EventBus, call service when logged in) and the push registration.
 */
class InitializeService : IntentService("InitializeService") {

    override fun onHandleIntent(intent: Intent?) {
        // Only ACTION_INIT does the work. A null intent or any other action does nothing.
        if (ACTION_INIT == intent?.action) {
            SimboxApp.getInstance().initLog()
            SimboxApp.getInstance().syncInit()
            MiPushManager.getInstance(applicationContext).registPush()
        }
    }

    companion object {
        private const val ACTION_INIT = "com.lansatra.simbox.action.INIT"

        @JvmStatic
        fun start(context: Context) {
            // IntentService handles the intent on its own worker thread, one intent at a time, and
            // stops itself when done.
            context.startService(Intent(context, InitializeService::class.java).setAction(ACTION_INIT))
        }
    }
}
