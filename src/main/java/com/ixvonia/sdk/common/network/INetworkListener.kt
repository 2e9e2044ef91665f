/*
 * Callback that receives the connectivity manager and whether connectivity has been lost.
 */
package com.ixvonia.sdk.common.network

import android.net.ConnectivityManager

interface INetworkListener {
    fun connectivityChanged(cm: ConnectivityManager,noConnectivity: Boolean)
}
