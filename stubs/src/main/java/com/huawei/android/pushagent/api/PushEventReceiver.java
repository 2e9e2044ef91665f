// Stand-in for Huawei push 2.x's PushEventReceiver (not served by any registry; a push service): the base the
// app's receiver extends; the dispatch is in PushReceiver.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
