// Stand-in for Huawei push 2.x's receiver base (not served by any registry; a push service): onReceive hands
// the intent's extras to onToken (EXTRA_TOKEN), onPushMsg (EXTRA_MSG), onPushState (EXTRA_STATE) or
// onEvent (EXTRA_EVENT, an Event name).
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MSG = "msg_data";
    public static final String EXTRA_STATE = "push_state";
    public static final String EXTRA_EVENT = "event_type";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (extras.containsKey(EXTRA_TOKEN)) {
            onToken(context, extras.getString(EXTRA_TOKEN), extras);
        } else if (extras.containsKey(EXTRA_MSG)) {
            onPushMsg(context, extras.getByteArray(EXTRA_MSG), extras);
        } else if (extras.containsKey(EXTRA_STATE)) {
            onPushState(context, extras.getBoolean(EXTRA_STATE));
        } else if (extras.containsKey(EXTRA_EVENT)) {
            onEvent(context, Event.valueOf(extras.getString(EXTRA_EVENT)), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
