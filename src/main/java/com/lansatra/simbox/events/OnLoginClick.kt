/*
 * Wraps a single required click flag that has no default value.
 */
package com.lansatra.simbox.events

data class OnLoginClick(val click: Boolean)
