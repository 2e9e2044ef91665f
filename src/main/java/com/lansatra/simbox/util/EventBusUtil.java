/*
 * Static pass-throughs to the greenrobot EventBus default instance, so every caller posts to and
 * subscribes on one shared process-wide bus. A subscriber registered here must later be
 * unregistered here too, or the bus keeps holding it. Sticky events are cached per event type
 * until removed, and registerSticky delivers the cached ones at registration.
 */
package com.lansatra.simbox.util;

import de.greenrobot.event.EventBus;

public class EventBusUtil {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }
    public static void cancelEventDelivery(Object event) {
        EventBus.getDefault().cancelEventDelivery(event);
    }

    public static void hasSubscriberForEvent(Class<?> eventClass) {
        EventBus.getDefault().hasSubscriberForEvent(eventClass);
    }

    public static void removeStickyEvent(Object event) {
        EventBus.getDefault().removeStickyEvent(event);
    }

    public static void removeAllStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    public static void removeStickyEvent(Class<?> eventType) {
        EventBus.getDefault().removeStickyEvent(eventType);
    }

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    /**
     * Among subscribers for the same event, higher priority values receive it before lower ones.
     */
    public static void register(Object subscriber, int priority) {
        EventBus.getDefault().register(subscriber, priority);
    }

    public static void registerSticky(Object subscriber) {
        EventBus.getDefault().registerSticky(subscriber);
    }

    public static void registerSticky(Object subscriber, int priority) {
        EventBus.getDefault().registerSticky(subscriber, priority);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }
}
