/*
 * Collects SDK settings through a chainable Builder and turns them into an Options object in
 * build(). Each Builder setter stores one value and returns the same Builder, so calls can be
 * chained before build(). Constructing Options copies the listeners and the two configs into the
 * new instance. The debug flag and tag go into the shared Constants object instead, so every
 * Options built overwrites those global values and the last one built wins.
 */
package com.ixvonia.sdk

import com.ixvonia.sdk.access.IAccessListener
import com.ixvonia.sdk.common.network.INetworkListener
import com.ixvonia.sdk.common.utils.BootModeUtil
import com.ixvonia.sdk.constants.Constants
import com.ixvonia.sdk.constants.lansatra.GCConfig
import com.ixvonia.sdk.constants.simbox.SBConfig

class Options(builder: Builder){
    var isDebug = true
    var isDebugTag = "SimBox"
    var accessListener:IAccessListener? = null
    var networkListener: INetworkListener? = null
    var autoRunListener: BootModeUtil.AutoRunListener? = null
    var sbConfig:SBConfig? = null
    var gcConfig:GCConfig? = null

    init {
        this.accessListener = builder.accessListener
        this.networkListener = builder.networkListener
        this.autoRunListener = builder.autoRunListener
        this.sbConfig = builder.sbConfig
        this.gcConfig = builder.gcConfig

        // This is a global write: building any Options changes the debug settings for the whole
        // SDK, even if the instance is never passed to init.
        Constants.isDebug = builder.isDebug
        Constants.isDebugTag = builder.isDebugTag
    }

    class Builder{
        var accessListener:IAccessListener? = null
        var networkListener: INetworkListener? = null
        var autoRunListener: BootModeUtil.AutoRunListener? = null
        var sbConfig:SBConfig? = null
        var gcConfig:GCConfig? = null

        /**
         * These defaults reach Constants when isDebug or isDebugTag is never called, so debug
         * stays on with tag "SimBox".
         */
        var isDebug = true
        var isDebugTag = "SimBox"

        /**
         * Takes a non-null listener, unlike the autoRun and config setters, which accept null and
         * so can clear a value.
         */
        fun accessListener(accessListener:IAccessListener):Builder{
            this.accessListener = accessListener
            return this
        }

        fun networkListener(networkListener: INetworkListener):Builder{
            this.networkListener = networkListener
            return this
        }

        fun autoRunListener(autoRunListener: BootModeUtil.AutoRunListener?):Builder{
            this.autoRunListener = autoRunListener
            return this
        }

        fun gcConfig(gcConfig: GCConfig?):Builder{
            this.gcConfig = gcConfig
            return this
        }

        fun sbConfig(sbConfig: SBConfig?):Builder{
            this.sbConfig = sbConfig
            return this
        }

        fun isDebug(isDebug: Boolean):Builder{
            this.isDebug = isDebug
            return this
        }

        fun isDebugTag(isDebugTag: String):Builder{
            this.isDebugTag = isDebugTag
            return this
        }


        fun build():Options{
            return Options(this)
        }
    }
}
