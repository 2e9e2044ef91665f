/*
 * Exposes the SBUserManager and GCUserManager objects; the property getter goes through
 * getSBUserManager and is named sbUserManager for Java callers.
 */
package com.ixvonia.sdk.user

import com.ixvonia.sdk.user.lansatra.GCUserManager
import com.ixvonia.sdk.user.simbox.SBUserManager

object UserManager {
    fun getSBUserManager(): SBUserManager = SBUserManager
    @get:JvmName("sbUserManager") val sbUserManager get() = getSBUserManager()
    fun getGCUserManager(): GCUserManager = GCUserManager
}
