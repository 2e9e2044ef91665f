/*
 * Turns connectivity broadcasts into a call on the manager returned by
 * UKSDKManager.getNetworkManager().
 */
package com.ixvonia.sdk.common.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.ixvonia.sdk.UKSDKManager

class NetworkReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A broadcast without EXTRA_NO_CONNECTIVITY counts as connected, because the default is
        // false.
        val noConnectivity = intent?.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
        UKSDKManager.getNetworkManager().connectivityChanged(cm,noConnectivity!!)

    }
}
