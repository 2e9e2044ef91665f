// Stand-in for Xiaomi push's MiPushClient (not served by any registry; a push service): there is no push
// server here, so registering gives no registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }
}
