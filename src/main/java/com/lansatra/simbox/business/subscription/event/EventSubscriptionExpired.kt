package com.lansatra.simbox.business.subscription.event

import com.lansatra.simbox.pojo.SubscriptionReminder

/**
 * The server reminds that a box's subscription runs out.
 */
class EventSubscriptionExpired(val reminder: SubscriptionReminder)
