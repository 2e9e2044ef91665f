/*
 * Holds the Application and wires the SDK's managers together as one process-wide singleton. init
 * stores the Application, hands the listeners from Options to the network and access managers, and
 * pushes the two configs into their constant holders. The manager getters return Kotlin singleton
 * objects. init or initCustomServiceOption has to run first, because app is lateinit and getApp or
 * setPushToken would throw before then.
 */
package com.ixvonia.sdk

import android.app.Application
import com.ixvonia.sdk.access.AccessManager
import com.ixvonia.sdk.common.api.simbox.SBClient
import com.ixvonia.sdk.common.network.NetworkManager
import com.ixvonia.sdk.common.utils.BootModeUtil
import com.ixvonia.sdk.common.utils.SharedPreferencesUtils
import com.ixvonia.sdk.constants.lansatra.GCConstants
import com.ixvonia.sdk.constants.simbox.SBConfig
import com.ixvonia.sdk.constants.simbox.SBConstants
import com.ixvonia.sdk.kefu.CustomServiceManager
import com.ixvonia.sdk.kefu.CustomServiceOptions
import com.ixvonia.sdk.user.UserManager

object UKSDKManager {
    /**
     * The JVM getter is renamed to application() so it does not clash with the explicit getApp()
     * below.
     */
    @get:JvmName("application") lateinit var app: Application
    fun getApp() = app
    var autoRunListener: BootModeUtil.AutoRunListener? = null

    fun init(application: Application, options: Options?){
        this.app = application

        // With null options, null is passed to both managers and to both config setters.
        getNetworkManager().addListener(options?.networkListener)
        getAccessManager().setAccessListener(options?.accessListener)

        this.autoRunListener = options?.autoRunListener
        SBConstants.setConfig(options?.sbConfig)
        GCConstants.setConfig(options?.gcConfig)
    }

    fun initCustomServiceOption(application: Application, csOptions: CustomServiceOptions){
        this.app = application
        getCustomServiceManager().initOption(application,csOptions)
    }

    /**
     * Renamed getters avoid JVM signature clashes with the getXxxManager() functions below.
     */
    @get:JvmName("networkManager") val networkManager get() = getNetworkManager()
    @get:JvmName("accessManager") val accessManager get() = getAccessManager()
    @get:JvmName("userManager") val userManager get() = getUserManager()

    fun getNetworkManager(): NetworkManager {
        return NetworkManager
    }

    fun getAccessManager(): AccessManager {
        return AccessManager
    }

    fun getUserManager(): UserManager {
        return UserManager
    }

    fun getCustomServiceManager(): CustomServiceManager {
        return CustomServiceManager
    }

    fun quit(){
        getAccessManager().quit()
        BootModeUtil.resetBootMode()
    }

    /**
     * Stores the new config first, then re-runs SBClient.initService so the client is set up again
     * after the change.
     */
    fun updateSBConfig(sbConfig:SBConfig?){
        SBConstants.setConfig(sbConfig)
        SBClient.initService()
    }

    fun setPushToken(pushPlatform:String,token:String){
        // Token and platform are saved under two separate keys, so reading both back needs the
        // Application that init stored.
        SharedPreferencesUtils.putString(app, "KEY_PUSH_TOKEN",token)
        SharedPreferencesUtils.putString(app, "KEY_PUSH_PLATFORM",pushPlatform)
    }
}
