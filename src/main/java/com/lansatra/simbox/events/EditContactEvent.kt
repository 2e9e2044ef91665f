/*
 * Wraps one mutable Boolean flag, with data-class equality and copy.
 */
package com.lansatra.simbox.events

data class EditContactEvent(
    var isEditSuccessed: Boolean
)
