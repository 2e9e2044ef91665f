/*
 * Pairs a required pagerTitle with a position that defaults to 0, so callers may pass only the
 * title by name.
 */
package com.lansatra.simbox.events

data class OnPagerPositionRefresh(
    val position:Int=0,
    val pagerTitle: String
)
