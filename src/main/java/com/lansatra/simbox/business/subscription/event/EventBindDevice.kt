package com.lansatra.simbox.business.subscription.event

/**
 * A box was bound (true) or unbound (false).
 */
class EventBindDevice(val isBind: Boolean)
