/*
 * Immutable holder of one required Boolean start flag with no default.
 */
package com.lansatra.simbox.events

data class OnChangePanelState(
    val start: Boolean
)
