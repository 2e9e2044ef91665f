/*
 * Drives the app under Robolectric through buying, refusing and reminding about box service
 * packages. Each test primes the fake server with a box and its package state, logs in, then taps
 * through screens and dialogs, waiting on visible texts, toasts, started activities and the
 * records the box keeps. The helpers reach the service screen, the pay dialog, the dial panel and
 * the last shown dialog. No payment completes: the Alipay stub answers with a failure and the test
 * gives the WeChat response itself.
 */
package com.lansatra.simbox.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.box.BoxTestBase;
import com.lansatra.simbox.view.activity.CallActivity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.MessageChatActivity;
import com.lansatra.simbox.view.activity.SimboxServiceActivity;
import com.lansatra.simbox.view.activity.SubscriptionActiveActivity;
import com.lansatra.simbox.view.activity.UserServiceActivity;
import com.priridex.pay.api.RxWxPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends BoxTestBase {
    /**
     * 30L makes the product long, because 30 days is 2,592,000,000 ms, above the int limit of
     * 2,147,483,647, so int arithmetic would overflow.
     */
    private static final long MONTH = 30L * 24 * 3600 * 1000;

    /**
     * Only the day is formatted, in the default time zone, so the label matches whatever the hour
     * of the expiry.
     */
    private static String validUntil(Activity activity, long expiry) {
        return activity.getString(R.string.current_goods_valid_time, new SimpleDateFormat("yyyy/MM/dd").format(new Date(expiry)));
    }

    /** The SimBox service screen of the first box, from its details. */
    private static SimboxServiceActivity serviceScreen(HomeActivity home) {
        Activity details = openBox(home);
        details.findViewById(R.id.rlSimboxService).performClick();
        SimboxServiceActivity service = next(details);
        // The Monthly service text marks the packages as loaded, so callers can tap buy at once.
        waitFor("the packages", () -> visibleTexts(service).contains("Monthly service"));
        return service;
    }

    /** Taps "buy" under the selected package and returns the pay dialog. */
    private static Dialog payDialog(SimboxServiceActivity service) {
        service.findViewById(R.id.btBuy).performClick();
        // Requiring btPay keeps an earlier dialog that is still the latest from being taken for
        // the pay dialog.
        waitFor("the pay dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btPay) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the number on the dial panel of home. */
    private static void dial(HomeActivity home, String digits) {
        home.findViewById(R.id.dialingHistory).performClick();
        home.findViewById(R.id.dialingPanelShow).performClick();
        View panel = home.findViewById(R.id.dialingPanel);
        // The array is indexed by digit, so key11 stands for 0: dialing 10086 presses key1, key11,
        // key11, key8, key6. A non-digit character falls outside 0 to 9 and throws.
        int[] keys = {R.id.key11, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
        for (char c : digits.toCharArray()) {
            View key = panel.findViewById(keys[c - '0']).findViewById(R.id.numberKey);
            long now = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        idle();
    }

    /** The text of the view with this id in the dialog shown last, or null. */
    private static String shownText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returning null for no dialog, a hidden one or one without this view lets callers write
        // expected.equals(shownText(id)) and simply keep waiting.
        return dialog == null || !dialog.isShowing() || dialog.findViewById(id) == null ? null
                : text(dialog.getWindow().getDecorView(), id);
    }

    /** The "no valid service" dialog that refuses a call or an SMS. */
    private static Dialog refusal() {
        // Only a showing dialog with the subscribe button counts, so other dialogs do not end the
        // wait.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btSubScribe) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The call screen the app opened, and the call the box took. */
    private static void call(SimBox box, String record) {
        // peek waits without taking the intent, and get then takes it so that start can launch it
        // and it is not seen again.
        waitFor("the call screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) instanceof CallActivity);
        // A call is recorded as call, the SIM number and the dialed number, for example call
        // 460001234500074 10086.
        waitFor("the call", () -> box.records().contains(record));
    }

    @Test
    public void myServicesListTheBoxWithItsPackageAndTheOffers() {
        box("860000000000701", "460001234500071", "13900000071");
        long expiry = System.currentTimeMillis() + MONTH;
        server.markPackageValid("860000000000701", "GOODS_YEAR", expiry);
        HomeActivity home = logInAndTakeSims("13800000701", "860000000000701", 1);
        personalTab(home);
        // Waiting for the package on the Me tab first makes sure it has loaded before My services
        // is opened.
        waitFor("the package on the Me tab", () -> visibleTexts(home).contains(validUntil(home, expiry)));
        home.findViewById(R.id.llMyService).performClick();
        UserServiceActivity services = next(home);
        waitFor("the box", () -> visibleTexts(services).contains("SimBox 0701"));
        assertTrue(visibleTexts(services).contains(validUntil(home, expiry)));
        services.findViewById(R.id.root).performClick();
        SimboxServiceActivity offers = next(services);
        waitFor("the packages", () -> visibleTexts(offers).containsAll(Arrays.asList("Monthly service", "Yearly service", "19.99", "199.00")));
        assertEquals(validUntil(home, expiry), text(offers, R.id.tvValidPeriod));
    }

    @Test
    public void payingWithWeChatMakesTheOrderAndItStaysUnpaid() {
        box("860000000000702", "460001234500072", "13900000072");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes the pay dialog offer WeChat; the Alipay
        // test, without it, expects the WeChat row gone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        HomeActivity home = logInAndTakeSims("13800000702", "860000000000702", 1);
        SimboxServiceActivity service = serviceScreen(home);
        Dialog pay = payDialog(service);
        assertEquals(View.GONE, pay.findViewById(R.id.layoutPayBalance).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layoutPayAli).getVisibility());
        // Counting the earlier credential requests lets the wait below see a new one, whatever
        // came before.
        int credentials = server.received("/weixin/GetWeixinCredential").size();
        pay.findViewById(R.id.layoutPayWeixin).performClick();
        pay.findViewById(R.id.btPay).performClick();
        waitFor("the WeChat payment", () -> server.received("/weixin/GetWeixinCredential").size() > credentials);
        assertEquals("WEIXIN", lastReceived("/bss/dsds/order/CreateDSDSOrder").getString("payMethod"));
        // The test answers for WeChat itself; a -2 response is expected to end in the pay_failed
        // toast with the box still unbought.
        RxWxPay.getInstance().onResp(-2);
        waitFor("the payment refused", () -> service.getString(R.string.pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(service.getString(R.string.not_buy), text(service, R.id.tvValidPeriod));
    }

    @Test
    public void payingWithAlipayMakesTheOrderAndItStaysUnpaid() {
        box("860000000000703", "460001234500073", "13900000073");
        HomeActivity home = logInAndTakeSims("13800000703", "860000000000703", 1);
        SimboxServiceActivity service = serviceScreen(home);
        Dialog pay = payDialog(service);
        assertEquals(View.GONE, pay.findViewById(R.id.layoutPayWeixin).getVisibility());
        int credentials = server.received("/alipay/GetAlipayCredential").size();
        // With WeChat hidden and no row tapped, pay is expected to choose Alipay. The PayTask stub
        // then returns a failed result, so exactly one credential request and the pay_failed toast
        // follow.
        pay.findViewById(R.id.btPay).performClick();
        waitFor("the payment refused", () -> service.getString(R.string.pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ALIPAY", lastReceived("/bss/dsds/order/CreateDSDSOrder").getString("payMethod"));
        assertEquals(credentials + 1, server.received("/alipay/GetAlipayCredential").size());
        assertEquals(service.getString(R.string.not_buy), text(service, R.id.tvValidPeriod));
    }

    @Test
    public void withoutAPackageCallsAndSmsAreRefusedUntilTheBoxHasOne() {
        SimBox box = box("860000000000704", "460001234500074", "13900000074");
        HomeActivity home = logInAndTakeSims("13800000704", "860000000000704", 1);
        dial(home, "10086");
        home.findViewById(R.id.callButton).performClick();
        Dialog refusal = refusal();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        refusal.findViewById(R.id.btSubScribe).performClick();
        assertTrue(next(home) instanceof SimboxServiceActivity);

        home.findViewById(R.id.senMessage).performClick();
        MessageChatActivity chat = next(home);
        type(chat, R.id.ed_input, "Hello");
        chat.findViewById(R.id.tv_send).performClick();
        refusal();
        // No record starting with sms shows that the message never reached the box.
        assertFalse(box.records().stream().anyMatch(r -> r.startsWith("sms")));
        chat.finish();

        server.markPackageValid("860000000000704", "GOODS_MONTH", System.currentTimeMillis() + MONTH);
        // Once the server has the package, this push and the wait on the Me tab make sure the app
        // knows the package before the second call.
        SimBox.serverPush("15010002", null);
        personalTab(home);
        // currentTimeMillis is read again here, but only the day is compared, so it matches the
        // expiry set above unless midnight passes in between.
        waitFor("the package known", () -> visibleTexts(home).contains(validUntil(home, System.currentTimeMillis() + MONTH)));
        dial(home, "10086");
        home.findViewById(R.id.callButton).performClick();
        call(box, "call 460001234500074 10086");
    }

    @Test
    public void aBoughtPackageIsActivatedFromTheRefusedCall() {
        SimBox box = box("860000000000705", "460001234500075", "13900000075");
        server.markPackageBought("860000000000705", "GOODS_MONTH");
        HomeActivity home = logInAndTakeSims("13800000705", "860000000000705", 1);
        personalTab(home);
        waitFor("the package known", () -> visibleTexts(home).contains(home.getString(R.string.not_activated)));
        dial(home, "10010");
        home.findViewById(R.id.callButton).performClick();
        // A bought but not activated package gets a different refusal, a confirm dialog with
        // user_has_not_active_goods, which leads to the activation screen.
        waitFor("the refusal", () -> home.getString(R.string.user_has_not_active_goods).equals(shownText(R.id.dialog_content)));
        confirmDialog();
        SubscriptionActiveActivity activation = next(home);
        waitFor("the package", () -> visibleTexts(activation).contains("Monthly service"));
        activation.findViewById(R.id.tvActive).performClick();
        waitFor("activated", () -> activation.getString(R.string.active_success).equals(ShadowToast.getTextOfLatestToast()));
        // The date itself is not checked: the shown text must begin with the label formatted with
        // an empty date.
        assertTrue(text(activation, R.id.tvValidPeriod).startsWith(activation.getString(R.string.current_goods_valid_time, "")));
        // The number dialed before is expected to still be on the panel, so the call button alone
        // places the call.
        home.findViewById(R.id.callButton).performClick();
        call(box, "call 460001234500075 10010");
    }

    @Test
    public void theExpiryReminderShowsOnceADayAndNotifies() {
        box("860000000000706", "460001234500076", "13900000076");
        // 24 * 3600 * 1000 is 86,400,000, which fits in an int, so no L is needed before it widens
        // to long.
        server.markPackageValid("860000000000706", "GOODS_MONTH", System.currentTimeMillis() + 24 * 3600 * 1000);
        HomeActivity home = logInAndTakeSims("13800000706", "860000000000706", 1);
        String reminder = "{\"status\":\"WILL_EXPIRE\",\"baseImei\":\"860000000000706\",\"offerInstId\":\"GOODS_MONTH\"}";
        SimBox.serverPush("14660013", reminder);
        String title = home.getString(R.string.subscription_is_comming_expired_title);
        waitFor("the reminder", () -> title.equals(shownText(R.id.dialog_title)));
        assertTrue(shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001) != null);
        confirmDialog();
        SimboxServiceActivity service = next(home);
        // Confirming opens the service screen for the box the reminder named, passed as the imei
        // extra.
        assertEquals("860000000000706", service.getIntent().getStringExtra("imei"));

        SimBox.serverPush("14660013", reminder);
        idle();
        // After the same push a second time, exactly one shown dialog may carry the reminder
        // title, so the reminder appears once rather than once per push.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dialog_title) != null
                && title.equals(text(d.getWindow().getDecorView(), R.id.dialog_title))).count());
    }
}
