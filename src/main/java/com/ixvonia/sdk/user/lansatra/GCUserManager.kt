/*
 * Declares GCUserManager as a singleton object with no members, which UserManager hands out.
 */
package com.ixvonia.sdk.user.lansatra

object GCUserManager
