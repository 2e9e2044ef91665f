/*
 * Broadcasts a named event with optional parameters to Weex pages by posting a FireGlobalEvent on
 * the default EventBus, dropping null or empty names.
 */
package com.lansatra.simbox.weex.module;

import com.lansatra.simbox.events.FireGlobalEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class WXUtil {

    /**
     * 通知所有 Weex 画面
     */
    public static void onNotifyAllToWx(String eventName, Map<String, Object> params) {

        if (null != eventName && !eventName.equals("")) {
            EventBus.getDefault().post(new FireGlobalEvent(eventName, params));
        }
    }
}
