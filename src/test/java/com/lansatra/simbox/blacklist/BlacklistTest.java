/*
 * Tests of the blacklist screen: a list loaded from the server, adding a number by hand, blocking
 * and unblocking a contact, and refusing to add without a network. openBlacklist reaches the
 * screen through the same taps a user makes. After changes made in child screens, resume(manage)
 * is needed before the list shows them. Saves and deletes are checked through the JSON bodies the
 * server received on the blacklist save and delete paths.
 */
package com.lansatra.simbox.blacklist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.contacts.ContactsTest;
import com.lansatra.simbox.util.MD5Util;
import com.lansatra.simbox.view.activity.BlacklistManageActivity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.OperContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest extends AppTestBase {

    /** The blacklist screen as the user opens it: the personal tab, settings, blacklist. */
    static BlacklistManageActivity openBlacklist(String phone) {
        HomeActivity home = logIn(phone);
        home.findViewById(R.id.personal).performClick();
        // Idling lets the switch to the personal tab finish before the toolbar button is tapped.
        idle();
        home.mToolBar.findViewById(R.id.rightImageTwo).performClick();
        Activity settings = next(home);
        settings.findViewById(R.id.llBlackList).performClick();
        return next(settings);
    }

    @Test
    public void listComesFromTheServerAndANumberTypedIsAdded() {
        server.addUser("86", "13800000301", MD5Util.MD5(PASSWORD));
        // The server holds one blocked number before the screen opens, so the first list must come
        // from it.
        server.addBlacklisted("86", "13800000301", "13500000001");
        BlacklistManageActivity manage = openBlacklist("13800000301");
        waitFor("the server's list", () -> visibleTexts(manage).contains("13500000001"));

        manage.findViewById(R.id.mTvBlacklistAdd).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.tvInputNumManual).performClick();
        Activity add = next(manage);
        // The number is typed with spaces; the save request must carry "13500000002", so the
        // spaces are stripped before sending.
        type(add, R.id.etBlackNumber, "135 0000 0002");
        add.findViewById(R.id.btnBlackSave).performClick();
        waitFor("saved", add::isFinishing);
        // Reads the first save request's first group entry; this test makes only one save.
        assertEquals("13500000002", server.received("/tss/tsmanager/app/blackList/save").get(0)
                .getJSONArray("blacklistGroup").getJSONObject(0).getString("blacklistNumber"));
        // The list does not refresh while the add screen is in front; resuming reloads it.
        resume(manage);
        waitFor("the new number", () -> visibleTexts(manage).contains("13500000002"));
    }

    /** A contact the user made on the contact editor, without a SIM. */
    static void newContact(String name, String number) {
        // The editor is started straight from an intent, not through the contacts tab.
        OperContactActivity editor = start(new Intent(RuntimeEnvironment.getApplication(), OperContactActivity.class));
        type(editor, R.id.mTvName, name);
        RecyclerView rows = editor.findViewById(R.id.mRecyclerView);
        // Rows of the RecyclerView exist only after measure and layout; 1080 by 2000 is simply
        // large enough for the first row to be created.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        ((EditText) rows.getChildAt(0).findViewById(R.id.etPhone)).setText(number);
        editor.findViewById(R.id.tvOk).performClick();
        waitFor("saved", editor::isFinishing);
    }

    /**
     * Taps the confirm button of the latest dialog, then idles so its handler finishes.
     */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        idle();
    }

    @Test
    public void aContactIsBlockedFromTheContactListAndUnblockedAgain() {
        server.addUser("86", "13800000302", MD5Util.MD5(PASSWORD));
        ContactsTest.chineseHandset();
        BlacklistManageActivity manage = openBlacklist("13800000302");
        newContact("Dan", "13644440000");
        // The new contact must not be blocked yet.
        waitFor("the empty list", () -> !visibleTexts(manage).contains("13644440000"));

        manage.findViewById(R.id.mTvBlacklistAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChooseFromContact).performClick();
        Activity select = next(manage);
        waitFor("the contacts", () -> visibleTexts(select).contains("Dan"));
        ListView list = select.findViewById(R.id.mListview);
        // Selects the first contact row, which is the one just created.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ContactsTest.pause();
        select.findViewById(R.id.tvDone).performClick();
        confirm();
        waitFor("blocked", select::isFinishing);
        resume(manage);
        waitFor("the blocked contact", () -> visibleTexts(manage).containsAll(Arrays.asList("Dan", "13644440000")));

        // Edit mode makes the rows selectable, so one can be marked and then deleted.
        manage.findViewById(R.id.mTvBlacklistEdit).performClick();
        ListView blocked = manage.findViewById(R.id.mBlacklistLv);
        blocked.performItemClick(blocked.getChildAt(0), 0, 0);
        ContactsTest.pause();
        manage.findViewById(R.id.tvDelete).performClick();
        confirm();
        waitFor("unblocked", () -> !visibleTexts(manage).contains("13644440000"));
        // The last delete request is the one made here, and it must name the contact's number.
        List<JSONObject> deleted = server.received("/tss/tsmanager/app/blackList/delete");
        assertEquals("13644440000", deleted.get(deleted.size() - 1).getJSONArray("blacklistGroup").getJSONObject(0).getString("blacklistNumber"));
    }

    /** Without a network the blacklist is neither sent nor changed locally. */
    @Test
    public void withoutANetworkNoNumberIsAdded() {
        server.addUser("86", "13800000303", MD5Util.MD5(PASSWORD));
        BlacklistManageActivity manage = openBlacklist("13800000303");
        int saves = server.received("/tss/tsmanager/app/blackList/save").size();
        manage.findViewById(R.id.mTvBlacklistAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvInputNumManual).performClick();
        Activity add = next(manage);
        ConnectivityManager connectivity = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, for this screen's save only.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(add, R.id.etBlackNumber, "13500000009");
        add.findViewById(R.id.btnBlackSave).performClick();
        idle();
        // Saving offline shows the toast, sends no save request and keeps the add screen open.
        assertEquals(add.getString(R.string.blacklist_add_without_net), ShadowToast.getTextOfLatestToast());
        assertEquals(saves, server.received("/tss/tsmanager/app/blackList/save").size());
        assertFalse(add.isFinishing());
    }
}
