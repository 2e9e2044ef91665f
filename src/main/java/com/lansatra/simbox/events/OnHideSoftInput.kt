/*
 * Holds a single hide flag, which is false unless the creator passes true.
 */
package com.lansatra.simbox.events

data class OnHideSoftInput(
    val hide: Boolean =false
)
