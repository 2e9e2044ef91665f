/*
 * Callbacks for an access flow: start it, retry it, add auth info, report its status and check
 * whether a call is active.
 */
package com.ixvonia.sdk.access

interface IAccessListener{

    fun startAccess(accessConfig: AccessConfig)

    fun retryAccess()

    fun addAuthInfo()

    fun onAccessStatus(status: AccessStatus)

    fun isInCall(): Boolean
}
