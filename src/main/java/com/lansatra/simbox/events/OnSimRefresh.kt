package com.lansatra.simbox.events

/**
 * The SIM list was reloaded.
 */
class OnSimRefresh
