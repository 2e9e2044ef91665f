package com.lansatra.simbox.events

/**
 * Asks the home screen to switch to the tab at this position.
 */
data class OnSelectTabbar(
    val position: Int
)
