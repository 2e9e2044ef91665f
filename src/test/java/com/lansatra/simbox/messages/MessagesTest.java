/*
 * Checks the SMS side of the app against a bound SimBox: receiving and replying, failed delivery
 * and resending, de-duplication by token, records synced by the box, collecting, forwarding and
 * deleting, calling from a chat, and searching conversations. messagesTab sets up each test: it
 * binds a one-SIM box, marks a paid package when asked, logs in, waits for SIP registration and
 * the subscription state, and opens the messages tab. Messages come in either through box().sms or
 * as raw SIP messages with headers handed to registered LinphoneCoreImpl instances.
 * openConversation opens a chat, and bubble and shows read its RecyclerView rows.
 */
package com.lansatra.simbox.messages;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.contacts.ContactsTest;
import com.lansatra.simbox.databases.DBHelper;
import com.lansatra.simbox.databases.DatabaseSupportHelper;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil;
import com.lansatra.simbox.util.DataFormatUtil;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.MessageChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCoreImpl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {
    /**
     * The SIM of every test's box; FRIEND is the far party of most conversations.
     */
    static final String IMSI = "460001234567821";
    static final String FRIEND = "13611112222";

    /**
     * A user with a bound box of its own (paid for when paid is true), logged in, SIP registered,
     * on the messages tab.
     */
    static HomeActivity messagesTab(String phone, boolean paid) {
        // The IMEI is "86" followed by the phone number, so each test's user gets a box of its
        // own.
        String imei = "86" + phone;
        boundBox(phone, imei, IMSI, "13700000021");
        if (paid) {
            server.markPackageValid(imei, "GOODS_MONTH", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        }
        ContactsTest.chineseHandset();
        HomeActivity home = logInWithBox(phone, 1);
        waitFor("SIP registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        // Waits on the box subscriptions rather than the service list, so unpaid users pass this
        // wait too.
        waitFor("the subscription state", () -> !UserSubscriptionUtil.INSTANCE.getBoxSubscriptions().isEmpty());
        home.findViewById(R.id.messageHistory).performClick();
        idle();
        return home;
    }

    static SimBox box() {
        // Finds the box by the first SIM's sipCode in DataTransfer, which is only filled after
        // login.
        return SimBox.find(DataTransfer.INSTANCE.getSims().get(0).get("sipCode"));
    }

    /** Opens the conversation at the given row of the SIM's list. */
    static MessageChatActivity openConversation(HomeActivity home, int row) {
        // Fragment 2 of the home adapter holds the message list; header rows are skipped by adding
        // getHeaderViewsCount to the row.
        ListView list = home.adapter.getFragments().get(2).getView().findViewById(R.id.listView);
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getChildAt(position), position, 0);
        return next(home);
    }

    static void send(MessageChatActivity chat, String text) {
        type(chat, R.id.ed_input, text);
        chat.findViewById(R.id.tv_send).performClick();
    }

    /** The row of the chat that shows this text. */
    static View bubble(MessageChatActivity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // Scans only the children the RecyclerView has laid out, and returns null when no shown
        // row has exactly this text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (text.equals(content.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    static boolean shows(View bubble, int id) {
        // A missing bubble counts as not showing the view.
        return bubble != null && bubble.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void incomingSmsOpensItsChatAndTheReplyGoesThroughTheBox() {
        HomeActivity home = messagesTab("13900000021", true);
        box().sms(IMSI, FRIEND, "Hello there");
        waitFor("the conversation", () -> visibleTexts(home).contains("Hello there"));
        MessageChatActivity chat = openConversation(home, 0);
        waitFor("the thread", () -> visibleTexts(chat).contains("Hello there"));
        send(chat, "Hi, see you");
        // The reply must first appear in the box log; then its bubble must lose the sending
        // spinner (pb_send) without showing the failure tip (img_tip).
        waitFor("the box to get it", () -> box().records().contains("sms " + IMSI + " " + FRIEND + " Hi, see you"));
        waitFor("delivered", () -> bubble(chat, "Hi, see you") != null && !shows(bubble(chat, "Hi, see you"), R.id.pb_send));
        assertFalse(shows(bubble(chat, "Hi, see you"), R.id.img_tip));
    }

    @Test
    public void withoutASubscriptionNoSmsIsSent() {
        // Without a paid package, sending brings up a dialog, the box gets no sms record, and no
        // bubble is added for "Yes".
        HomeActivity home = messagesTab("13900000022", false);
        box().sms(IMSI, FRIEND, "Are you there?");
        waitFor("the conversation", () -> visibleTexts(home).contains("Are you there?"));
        MessageChatActivity chat = openConversation(home, 0);
        send(chat, "Yes");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the subscription dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(Collections.emptyList(), box().records().stream().filter(r -> r.startsWith("sms")).collect(java.util.stream.Collectors.toList()));
        assertTrue(bubble(chat, "Yes") == null);
    }

    /** Status 2 (sending) becomes 1 when the box cannot be reached; resending makes it 2 and then 0. */
    @Test
    public void anUndeliveredSmsIsMarkedAndCanBeResent() {
        HomeActivity home = messagesTab("13900000023", true);
        box().sms(IMSI, FRIEND, "Ping");
        waitFor("the conversation", () -> visibleTexts(home).contains("Ping"));
        MessageChatActivity chat = openConversation(home, 0);
        String sipCode = DataTransfer.INSTANCE.getSims().get(0).get("sipCode");
        // removeAll drops every box so the send has no receiver and the bubble is marked with
        // img_tip.
        SimBox.removeAll();
        send(chat, "Pong");
        waitFor("marked undelivered", () -> shows(bubble(chat, "Pong"), R.id.img_tip));

        // A new SimBox with the same sipCode and card is created so the resend has a receiver.
        SimBox back = new SimBox(sipCode, "8613900000023");
        back.addCard(IMSI, "13700000021", 0, "SIM1");
        ShadowSettings.setCanDrawOverlays(true);
        // Clicking the tip adds a floating view to the window; the last view added is clicked to
        // confirm the resend.
        bubble(chat, "Pong").findViewById(R.id.img_tip).performClick();
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(chat.getSystemService(android.content.Context.WINDOW_SERVICE));
        windows.getViews().get(windows.getViews().size() - 1).performClick();
        waitFor("resent", () -> back.records().contains("sms " + IMSI + " " + FRIEND + " Pong"));
        waitFor("delivered", () -> !shows(bubble(chat, "Pong"), R.id.img_tip) && !shows(bubble(chat, "Pong"), R.id.pb_send));
        // The text appears once, so resending does not add a second bubble.
        assertEquals(1, chatTexts(chat, "Pong"));
    }

    /** The box may repeat an SMS; the app keeps one copy per token. */
    @Test
    public void anSmsRepeatedWithTheSameTokenIsStoredOnce() {
        HomeActivity home = messagesTab("13900000024", true);
        // The token header is the key the app de-duplicates on; the same map goes with both
        // deliveries.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-phone_num", FRIEND);
        headers.put("X-phone_imsi", IMSI);
        headers.put("X-phone_cmd", "default");
        headers.put("X-phone_token", "1700000000123");
        String sipCode = DataTransfer.INSTANCE.getSims().get(0).get("sipCode");
        LinphoneCoreImpl core = LinphoneCoreImpl.registered().get(0);
        // The body is the hex form of the text made by str2HexStr.
        core.receiveMessage(sipCode, DataFormatUtil.str2HexStr("Twice"), headers);
        waitFor("the conversation", () -> visibleTexts(home).contains("Twice"));
        // The second delivery is followed by idle rather than a wait, because nothing new should
        // appear.
        core.receiveMessage(sipCode, DataFormatUtil.str2HexStr("Twice"), headers);
        idle();
        MessageChatActivity chat = openConversation(home, 0);
        waitFor("the thread", () -> visibleTexts(chat).contains("Twice"));
        assertEquals(1, chatTexts(chat, "Twice"));
    }

    /** A message record the box syncs (11660012) is filed under the record's own number, not the system sender's. */
    @Test
    public void aMessageRecordSyncedByTheBoxIsFiledUnderItsNumber() {
        messagesTab("13900000044", true);
        // The record JSON goes hex-encoded into the msg field; its number is FRIEND while the
        // header sender is 0000, and its token differs from the header token.
        String record = "{\"imsi\":\"" + IMSI + "\",\"msgFrom\":\"0\",\"time\":\"" + System.currentTimeMillis()
                + "\",\"isGroup\":0,\"isRead\":1,\"isDelete\":0,\"text\":\"" + DataFormatUtil.str2HexStr("Synced")
                + "\",\"number\":\"" + FRIEND + "\",\"status\":0,\"token\":\"1700000000999\",\"csImei\":\"\"}";
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-phone_num", "0000");
        headers.put("X-phone_imsi", IMSI);
        headers.put("X-phone_cmd", "system");
        headers.put("X-phone_token", "1700000000998");
        LinphoneCoreImpl.registered().get(0).receiveMessage(DataTransfer.INSTANCE.getSims().get(0).get("sipCode"),
                "{\"code\":\"11660012\",\"msg\":\"" + DataFormatUtil.str2HexStr(record) + "\"}", headers);
        // Waits for a message with the record's own token, then reads its stored number.
        waitFor("the record", () -> DatabaseSupportHelper.getInstance(RuntimeEnvironment.getApplication()).existsMmsWhitToken("1700000000999"));
        Cursor stored = DBHelper.getInstance(RuntimeEnvironment.getApplication()).querySQL("select number from message where token = '1700000000999'");
        assertTrue(stored.moveToFirst());
        assertEquals(FRIEND, stored.getString(0));
        stored.close();
    }

    static void longPress(MessageChatActivity chat, String text) {
        // A long press on the bubble's content opens the message actions used below: collect,
        // forward and delete.
        bubble(chat, text).findViewById(R.id.tv_content).performLongClick();
        idle();
    }

    @Test
    public void aCollectedMessageIsListedInTheCollection() {
        HomeActivity home = messagesTab("13900000025", true);
        box().sms(IMSI, FRIEND, "Keep this");
        waitFor("the conversation", () -> visibleTexts(home).contains("Keep this"));
        MessageChatActivity chat = openConversation(home, 0);
        waitFor("the thread", () -> bubble(chat, "Keep this") != null);
        longPress(chat, "Keep this");
        // LLLike collects the message, and the bubble then shows ivCollect.
        chat.findViewById(R.id.LLLike).performClick();
        waitFor("marked", () -> shows(bubble(chat, "Keep this"), R.id.ivCollect));
        // Finishing the chat and resuming home reloads the list, whose first row then becomes the
        // collection header.
        chat.finish();
        resume(home);
        waitFor("the collection header", () -> visibleTexts(home).contains("Collected messages"));
        ListView list = home.adapter.getFragments().get(2).getView().findViewById(R.id.listView);
        list.getChildAt(0).performClick();
        Activity collects = next(home);
        waitFor("the collected message", () -> visibleTexts(collects).contains("Keep this"));
    }

    /** Forward opens a new chat with the text; its recipient is picked from the contacts, then the sent copy is deleted. */
    @Test
    public void aMessageIsForwardedToAPickedContactAndDeleted() {
        HomeActivity home = messagesTab("13900000026", true);
        // A contact is created first so the picker has a row, and the messages tab is reopened
        // afterwards.
        ContactsTest.newContact(home, "Erin", "13655556666");
        home.findViewById(R.id.messageHistory).performClick();
        box().sms(IMSI, FRIEND, "Pass it on");
        waitFor("the conversation", () -> visibleTexts(home).contains("Pass it on"));
        MessageChatActivity chat = openConversation(home, 0);
        waitFor("the thread", () -> bubble(chat, "Pass it on") != null);
        longPress(chat, "Pass it on");
        // Forward finishes this chat and opens a new one with the text already in the input.
        chat.findViewById(R.id.LLForward).performClick();
        assertTrue(chat.isFinishing());
        MessageChatActivity forward = next(chat);
        assertEquals("Pass it on", ((TextView) forward.findViewById(R.id.ed_input)).getText().toString().trim());

        forward.findViewById(R.id.imgAdd).performClick();
        // imgAdd starts the contact picker for a result; the test starts the picker, clicks its
        // first row, and feeds its result back to the forward chat.
        ShadowActivity.IntentForResult pick = shadowOf(forward).getNextStartedActivityForResult();
        Activity contacts = start(pick.intent);
        ListView list = contacts.findViewById(R.id.mRecyclerView);
        waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(forward).receiveResult(pick.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        forward.findViewById(R.id.tv_send).performClick();
        waitFor("the box to get it", () -> box().records().contains("sms " + IMSI + " 13655556666 Pass it on"));

        waitFor("sent", () -> bubble(forward, "Pass it on") != null);
        longPress(forward, "Pass it on");
        // Deleting the only message is confirmed through dialog_confirm, after which the emptied
        // chat closes.
        forward.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor("the emptied chat closes", forward::isFinishing);
    }

    /** Calls from a chat go out on its SIM; the SIM picked for it is kept as the default. */
    @Test
    public void aChatCallsOnItsSimAndItsSimCanBePicked() {
        HomeActivity home = messagesTab("13900000027", true);
        box().sms(IMSI, FRIEND, "Call me");
        waitFor("the conversation", () -> visibleTexts(home).contains("Call me"));
        MessageChatActivity chat = openConversation(home, 0);
        // The call goes out on the chat's SIM to the chat's number, as the box record shows.
        chat.findViewById(R.id.imgCall).performClick();
        waitFor("the call screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor("the box to take the call", () -> box().records().contains("call " + IMSI + " " + FRIEND));

        chat.findViewById(R.id.tv_sim).performClick();
        waitFor("the SIM list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView sims = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        // The dialog's RecyclerView is measured and laid out by hand so its first child exists to
        // be clicked.
        sims.measure(0, 0);
        sims.layout(0, 0, 1080, 1000);
        sims.getChildAt(0).findViewById(R.id.ll_sim).performClick();
        // After the pick, tv_sim shows "1" and the preference keyed by the account number plus
        // "setDoneDefaultSim" holds IMSI.
        assertEquals("1", ((TextView) chat.findViewById(R.id.tv_sim)).getText().toString());
        assertTrue(SharedPreferencesUtils.getString(chat, "8613900000027setDoneDefaultSim").contains(IMSI));
    }

    @Test
    public void conversationsAreFoundByTextOrNumber() {
        HomeActivity home = messagesTab("13900000028", true);
        box().sms(IMSI, FRIEND, "Lunch at noon");
        box().sms(IMSI, "13699990000", "Meeting moved");
        waitFor("the conversations", () -> visibleTexts(home).containsAll(Arrays.asList("Lunch at noon", "Meeting moved")));
        // rightImageOne opens the search field on the toolbar.
        home.mToolBar.findViewById(R.id.rightImageOne).performClick();
        View page = home.adapter.getFragments().get(2).getView();
        ListView results = page.findViewById(R.id.searchListView);
        EditText search = home.mToolBar.findViewById(R.id.edSearch);
        search.setText("lunch");
        // "lunch" in lower case finds "Lunch at noon", so text search ignores case; "9999" then
        // matches inside 13699990000, and "dinner" hides the results list.
        waitFor("found by text", () -> results.isShown() && results.getAdapter().getCount() == 1);
        assertTrue(visibleTexts(results).contains("Lunch at noon"));
        search.setText("9999");
        waitFor("found by number", () -> results.isShown() && visibleTexts(results).contains("Meeting moved"));
        search.setText("dinner");
        waitFor("nothing found", () -> !results.isShown());
    }

    static int chatTexts(MessageChatActivity chat, String text) {
        // Counts the visible texts equal to the given text, so duplicate bubbles would give more
        // than 1.
        return (int) visibleTexts(chat).stream().filter(text::equals).count();
    }
}
