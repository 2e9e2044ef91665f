/*
 * Holds an action string, which is empty when none is given.
 */
package com.lansatra.simbox.events

data class OnLogUpload(
    val action: String =""
)
