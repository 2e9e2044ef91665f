package com.lansatra.simbox.events

/**
 * Asks the screen to show the dialog of a missing permission.
 */
data class OnShowpermissionDialog(
    val type: String
)
