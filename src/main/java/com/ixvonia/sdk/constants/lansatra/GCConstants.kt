/*
 * Keeps one shared GCConfig; setConfig ignores null and leaves any earlier value in place.
 */
package com.ixvonia.sdk.constants.lansatra

object GCConstants{

    lateinit var gcConfig: GCConfig

    fun setConfig(gcConfig: GCConfig?) {
        if (gcConfig != null) {
            GCConstants.gcConfig = gcConfig
        }
    }
}
