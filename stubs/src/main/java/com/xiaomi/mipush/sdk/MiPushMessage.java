// Stand-in for Xiaomi push's MiPushMessage (not served by any registry; a push service): a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String title;

    public MiPushMessage(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title='" + title + "'}";
    }
}
