package com.lansatra.simbox.messages;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbgTest extends AppTestBase {
    void run(String phone) {
        boundBox(phone, "86" + phone, "460001234567821", "13700000021");
        server.markPackageValid("86" + phone, "GOODS_MONTH", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        HomeActivity home = logInWithBox(phone, 1);
        for (int i = 0; i < 60; i++) { idle(); try { Thread.sleep(50); } catch (Exception e) {} }
        System.out.println("DBG state=" + SipPhoneUtil.getCurrentLinphoneState() + " subs=" + UserSubscriptionUtil.INSTANCE.getBoxSubscriptions()
            + " memberQ=" + server.received("/bss/dsds/orderRelation/QueryMemberShip").size() + " access=" + server.received("/tss/tsmanager/fs/multi_media").size()
            + " devQ=" + server.received("/bss/dsds/device/QueryDeviceList").size() + " devs=" + com.lansatra.simbox.bean.DataTransfer.INSTANCE.getDevices().size() + " cores=" + org.linphone.core.LinphoneCoreImpl.registered().size());
    }
    @Test public void a() { run("13900000091"); }
    @Test public void b() { run("13900000092"); }
}
