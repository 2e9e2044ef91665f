package com.lansatra.simbox.business.subscription.event

/**
 * The user's subscriptions were reloaded and saved.
 */
class EventUserServicesUpdated
