/*
 * Stores the shared SBConfig and, when a config is set, may seed the access manager's source
 * address from its sipIps.
 */
package com.ixvonia.sdk.constants.simbox

import android.text.TextUtils

import com.ixvonia.sdk.UKSDKManager

object SBConstants{

    lateinit var sbConfig: SBConfig

    fun setConfig(sbConfig: SBConfig?) {
        if (sbConfig != null) {
            this.sbConfig = sbConfig
            // Writes the address only when sipIps is non-empty and no source address is set yet,
            // so an existing address is kept.
            if (!TextUtils.isEmpty(sbConfig.sipIps) && TextUtils.isEmpty(UKSDKManager.getAccessManager().getSourceAddress())) {
                UKSDKManager.getAccessManager().setSourceAddress(sbConfig.sipIps)
            }
        }
    }

}
