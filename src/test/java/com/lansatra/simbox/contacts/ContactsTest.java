/*
 * Exercises contacts end to end: creating and editing contacts on a SIM, photos, home-screen
 * shortcuts, search, adding a number from a chat, binding contacts to a second SIM, and importing
 * the phone's address book. Static helpers act like a user: they open the contacts tab, fill the
 * editor's number rows, open a contact's detail and import everything; several are public.
 * AddressBook is a content provider registered under the system contacts authority; it serves rows
 * from two static lists that tests fill with add and that the After method empties. Assertions
 * read the screens or query the app's ContactProvider for the SIM groups a contact is bound to.
 */
package com.lansatra.simbox.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.TextView;
import android.telephony.TelephonyManager;
import android.net.Uri;
import android.database.MatrixCursor;
import android.database.Cursor;
import android.content.ContentValues;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.content.pm.ShortcutInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.provider.MediaStore;
import android.widget.ListView;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.provider.ContactProvider;
import com.lansatra.simbox.view.activity.ContactActivity;
import com.lansatra.simbox.view.activity.ContactDetail2Activity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.MultiSelectContactActivity;
import com.lansatra.simbox.view.activity.OperContactActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.simbox.SimBox;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestBase {
    /**
     * IMSI of the first SIM that home() binds; also the group id in the provider queries.
     */
    static final String IMSI = "460001234567831";

    @After
    public void emptyTheAddressBook() {
        // The lists are static and outlive each test; clearing them also restarts the ids, which
        // add derives from the list sizes.
        AddressBook.CONTACTS.clear();
        AddressBook.PHONES.clear();
    }

    /** The contacts tab of home; returns the page of the SIM shown. */
    public static View contactsTab(HomeActivity home) {
        // idle runs the queued work of the tab click before the second fragment's view is read.
        home.findViewById(R.id.contacts).performClick();
        idle();
        return home.adapter.getFragments().get(1).getView();
    }

    static HomeActivity home(String phone) {
        // The login number doubles as the box owner, with 86 prefixed to it.
        boundBox(phone, "86" + phone, IMSI, "13700000031");
        chineseHandset();
        return logInWithBox(phone, 1);
    }

    /** The handset's own SIM is Chinese, so numbers are typed and shown the Chinese way. */
    public static void chineseHandset() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Robolectric's telephony shadow reports a Chinese SIM country for the handset.
        shadowOf(tm).setSimCountryIso("cn");
    }

    /** Types into the n-th number row of the contact editor. */
    static void typeNumber(Activity editor, int row, String number) {
        RecyclerView rows = editor.findViewById(R.id.mRecyclerView);
        // A RecyclerView has no child views until measured and laid out, so getChildAt would
        // return null without this; only rows fitting the 2000 px height can be reached.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        ((EditText) rows.getChildAt(row).findViewById(R.id.etPhone)).setText(number);
        idle();
    }

    /** Opens the detail of a contact of the SIM's list, as the user taps it. */
    static ContactDetail2Activity openDetail(HomeActivity home, String name) {
        ListView list = contactsTab(home).findViewById(R.id.lstContact);
        // The list fills asynchronously; rows builds every adapter row, not just the visible ones.
        waitFor("the contact on the SIM", () -> rows(list).contains(name));
        int row = 0;
        while (!visibleTexts(list.getAdapter().getView(row, null, list)).contains(name)) row++;
        // The row's view comes from getChildAt, so the contact must be among the rows already laid
        // out.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        ContactDetail2Activity detail = next(home);
        waitFor("its detail", () -> visibleTexts(detail).contains(name));
        return detail;
    }

    /** Makes a contact on the SIM shown, as the user does with the add button; returns home. */
    public static void newContact(HomeActivity home, String name, String... numbers) {
        View page = contactsTab(home);
        page.findViewById(R.id.ivAddContact).performClick();
        OperContactActivity editor = next(home);
        type(editor, R.id.mTvName, name);
        for (int i = 0; i < numbers.length; i++) {
            typeNumber(editor, i, numbers[i]);
        }
        // Keeps the OK tap from joining earlier taps into a double tap.
        pause();
        editor.findViewById(R.id.tvOk).performClick();
        waitFor("saved", editor::isFinishing);
    }

    @Test
    public void aNewContactWithTwoNumbersAndATagShowsOnItsSimAndInItsDetail() {
        HomeActivity home = home("13900000031");
        View page = contactsTab(home);
        page.findViewById(R.id.ivAddContact).performClick();
        OperContactActivity editor = next(home);
        type(editor, R.id.mTvName, "张三");
        typeNumber(editor, 0, "135 1234 5678");
        typeNumber(editor, 1, "021 1234 5678");

        editor.findViewById(R.id.mMarked).performClick();
        // Robolectric only records the tag screen's intent, so the test starts that activity
        // itself.
        ShadowActivity.IntentForResult forTags = shadowOf(editor).getNextStartedActivityForResult();
        Activity tags = start(forTags.intent);
        ViewGroup group = tags.findViewById(R.id.tag_group);
        ((EditText) group.getChildAt(group.getChildCount() - 1)).setText("Family");
        tags.findViewById(R.id.tvOk).performClick();
        // Hands the tag screen's result code and data back to the editor as the system would on
        // return.
        shadowOf(editor).receiveResult(forTags.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        editor.findViewById(R.id.tvOk).performClick();
        waitFor("saved", editor::isFinishing);

        ContactDetail2Activity detail = openDetail(home, "张三");
        // Both numbers must show on the detail with the spaces they were typed with.
        assertTrue(visibleTexts(detail).toString(), visibleTexts(detail).containsAll(Arrays.asList("Family", "135 1234 5678", "021 1234 5678")));
    }

    /** A photo picked from the gallery and cropped shows on the editor, is saved with the contact and shows on its detail. */
    @Test
    public void aContactWithAPhotoFromTheGallery() throws Exception {
        HomeActivity home = home("13900000039");
        contactsTab(home).findViewById(R.id.ivAddContact).performClick();
        OperContactActivity editor = next(home);
        type(editor, R.id.mTvName, "Mia");
        tap(editor.findViewById(R.id.ivHeadDefault));
        // The photo choices sit in a list on the latest dialog; it is laid out so its first choice
        // exists and can be clicked, which must start a pick.
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        sheet.measure(0, 0);
        sheet.layout(0, 0, 1080, 400);
        sheet.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 120x120 PNG in the app's files is returned to the editor as the picked picture's file
        // URI.
        File picture = new File(editor.getFilesDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent names its output URI in EXTRA_OUTPUT; the test writes an 80x80 PNG there
        // itself as the cropped image.
        try (OutputStream out = editor.getContentResolver().openOutputStream(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No data comes with the crop result; the image is at the output URI written above.
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor("the photo on the editor", () -> editor.findViewById(R.id.mivHead).isShown());
        editor.findViewById(R.id.tvOk).performClick();
        waitFor("saved", editor::isFinishing);
        ContactDetail2Activity detail = openDetail(home, "Mia");
        ImageView photo = detail.findViewById(R.id.ivDetailHead);
        // A drawable not made from a resource reports -1, so the detail shows the saved photo
        // rather than a resource image.
        assertEquals(-1, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aContactPinnedToTheHomeScreenOpensItsDetail() {
        HomeActivity home = home("13900000034");
        newContact(home, "Bob Lee", "13611110000");
        ContactDetail2Activity detail = openDetail(home, "Bob Lee");
        // Pinning must leave exactly one pinned shortcut, labelled with the contact's name, and
        // show the added toast.
        detail.findViewById(R.id.tvDetailShortcut).performClick();
        idle();
        ShortcutManager shortcuts = detail.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Bob Lee", pinned.getShortLabel().toString());
        assertEquals(detail.getString(R.string.shortcut_added), ShadowToast.getTextOfLatestToast());
        // Starting the pinned shortcut's intent must open the detail of that contact.
        ContactDetail2Activity fromHomeScreen = start(pinned.getIntent());
        waitFor("the pinned contact", () -> visibleTexts(fromHomeScreen).contains("Bob Lee"));
    }

    /** All the account's contacts (the SIM page's menu opens them) are listed and found by pinyin. */
    @Test
    public void allContactsAreListedAndFoundByPinyin() {
        HomeActivity home = home("13900000037");
        newContact(home, "张三", "13512345678");
        newContact(home, "Bob Lee", "13611110000");
        // Opens the all-contacts screen directly with the SIM's IMSI instead of through the page's
        // menu.
        Activity all = start(new Intent(home, ContactActivity.class).putExtra("imsi", IMSI));
        waitFor("the contacts", () -> visibleTexts(all).containsAll(Arrays.asList("张三", "Bob Lee")));

        // findViewById returns the first match even if hidden, so shown picks the visible toolbar.
        View bar = shown(all.getWindow().getDecorView(), R.id.mToolBar);
        bar.findViewById(R.id.rightImageOne).performClick();
        ((EditText) bar.findViewById(R.id.edSearch)).setText("zhangs");
        RecyclerView results = all.findViewById(R.id.mRecyclerView);
        // Exactly one result must match; the list is then laid out so its row can be read.
        waitFor("found", () -> results.isShown() && results.getAdapter().getItemCount() == 1);
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1000);
        assertTrue(visibleTexts(results).toString(), visibleTexts(results).contains("张三"));
    }

    /** From a chat with an unknown number, the number is added to a contact picked from the list. */
    @Test
    public void aNumberFromAChatIsAddedToAnExistingContact() {
        HomeActivity home = home("13900000035");
        newContact(home, "Carol", "13622220000");
        home.findViewById(R.id.messageHistory).performClick();
        idle();
        // Finds the box by the first SIM's sipCode and has it deliver a message from a number no
        // contact has.
        SimBox.find(DataTransfer.INSTANCE.getSims().get(0).get("sipCode")).sms(IMSI, "13633330000", "Carol here, new number");
        waitFor("the conversation", () -> visibleTexts(home).contains("Carol here, new number"));
        ListView conversations = home.adapter.getFragments().get(2).getView().findViewById(R.id.listView);
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        Activity chat = next(home);
        chat.findViewById(R.id.imgMore).performClick();
        // Picks the dialog's option for adding the number to an existing contact.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_old).performClick();
        Activity select = next(chat);
        ListView list = select.findViewById(R.id.mRecyclerView);
        waitFor("the contacts", () -> rows(list).contains("Carol"));
        // Carol is the only contact, so the first row is hers.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        OperContactActivity editor = next(select);
        pause();
        editor.findViewById(R.id.tvOk).performClick();
        waitFor("saved", editor::isFinishing);
        // Once saved, the open chat must show the contact's name.
        waitFor("the chat named after the contact", () -> visibleTexts(chat).contains("Carol"));
        ContactDetail2Activity detail = openDetail(home, "Carol");
        // Both numbers show grouped 3-4-4 on the detail.
        assertTrue(visibleTexts(detail).toString(), visibleTexts(detail).containsAll(Arrays.asList("136 2222 0000", "136 3333 0000")));
    }

    /** Two contacts share a number; changing it on one leaves it on the other. */
    @Test
    public void aSharedNumberChangedOnOneContactStaysOnTheOther() {
        HomeActivity home = home("13900000045");
        newContact(home, "Ann", "13644440000");
        // Spaces the two new-contact flows so their taps are not taken for a double tap.
        pause();
        newContact(home, "Ben", "13644440000");
        ContactDetail2Activity detail = openDetail(home, "Ann");
        detail.findViewById(R.id.rightTitle).performClick();
        OperContactActivity editor = next(detail);
        // Replaces Ann's only number; Ben's detail must still show the old one.
        typeNumber(editor, 0, "13655550000");
        pause();
        editor.findViewById(R.id.tvOk).performClick();
        waitFor("saved", editor::isFinishing);
        assertTrue(visibleTexts(openDetail(home, "Ben")).contains("136 4444 0000"));
    }

    /** Contacts picked on the multi-select screen are bound to another SIM, as the app's contact provider then lists. */
    @Test
    public void contactsPickedTogetherAreBoundToASecondSim() {
        String second = "460011234567832";
        // The box holds two SIMs; the second IMSI is the one the contacts are bound to.
        boundBox("13900000036", "8613900000036", IMSI, "13700000031", second, "13700000032");
        chineseHandset();
        HomeActivity home = logInWithBox("13900000036", 2);
        newContact(home, "Dave", "13677778888");
        Activity select = start(new Intent(home, MultiSelectContactActivity.class).putExtra("imsi", second));
        waitFor("the contacts", () -> visibleTexts(select).contains("Dave"));
        // Selects every listed contact, then confirms.
        select.findViewById(R.id.mTvSelect).performClick();
        pause();
        select.findViewById(R.id.tvDone).performClick();
        waitFor("bound", select::isFinishing);
        // Contacts whose rowid appears in groupSimCard rows with the second IMSI as groupid, that
        // is the contacts bound to that SIM.
        Cursor onSecond = home.getContentResolver().query(ContactProvider.CONTACT_URI, new String[]{"contactName"},
                "rowid in (select contactKey from groupSimCard where groupid = ?)", new String[]{second}, null);
        assertTrue(onSecond.moveToFirst());
        assertEquals("Dave", onSecond.getString(0));
        onSecond.close();
    }

    /** A contact of the address book imported onto one SIM and then onto the other is bound to both; deleted from one, it stays on the other. */
    @Test
    public void anAddressBookContactImportedOntoTwoSimsIsOnBoth() {
        String second = "460011234567833";
        boundBox("13900000038", "8613900000038", IMSI, "13700000031", second, "13700000033");
        chineseHandset();
        // One address-book contact with two numbers, imported twice below.
        AddressBook.add("Lena", "L", "13600000005", "13600000006");
        HomeActivity home = logInWithBox("13900000038", 2);
        importAll(home);
        // Switches to the second SIM's tab, then waits so the next import's taps stay separate.
        home.mToolBar.getTabStrip().getTabAt(1).select();
        pause();
        importAll(home);
        for (String imsi : new String[]{IMSI, second}) {
            Cursor on = home.getContentResolver().query(ContactProvider.CONTACT_URI, new String[]{"contactName"},
                    "rowid in (select contactKey from groupSimCard where groupid = ?)", new String[]{imsi}, null);
            assertTrue(imsi, on.moveToFirst());
            assertEquals("Lena", on.getString(0));
            // A count of one on each SIM shows the second import bound the same contact instead of
            // adding another.
            assertEquals(1, on.getCount());
            on.close();
        }
        ContactDetail2Activity detail = openDetail(home, "Lena");
        // Deletes the contact from the SIM shown and confirms in the dialog.
        detail.findViewById(R.id.tvDetailDelete).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvSure));
        // Any contact still in groupSimCard is bound to some SIM; Lena must remain.
        Cursor left = home.getContentResolver().query(ContactProvider.CONTACT_URI, new String[]{"contactName"},
                "rowid in (select contactKey from groupSimCard)", null, null);
        assertTrue("still on the other SIM", left.moveToFirst());
        assertEquals("Lena", left.getString(0));
        left.close();
    }

    /** A user's pause between taps: the app takes taps closer than 800 ms for one double tap. */
    public static void pause() {
        try {
            // 800 ms, the gap the app needs between two taps to count them as separate.
            Thread.sleep(800);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception clears.
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of all rows of a list, shown or scrolled away. */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each position, so rows
            // scrolled off screen are read too.
            texts.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** The shown view with this id under root, skipping hidden copies. */
    static View shown(View root, int id) {
        // A hidden view prunes its whole subtree; the search is depth-first and returns the first
        // visible match.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Imports all of the phone's address book onto the SIM shown, as the user does from the empty list. */
    static void importAll(HomeActivity home) {
        // Registers AddressBook under the system contacts authority, so the app's address-book
        // queries reach it.
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        // The import link is looked up among visible views only; if none is visible, shown returns
        // null and the click throws.
        shown(contactsTab(home), R.id.mTvSyncLocalContact).performClick();
        Activity select = next(home);
        // The first added contact's display name; at least one contact must be added before
        // importing.
        waitFor("the address book", () -> visibleTexts(select).contains(AddressBook.CONTACTS.get(0)[1]));
        select.findViewById(R.id.mTvSelect).performClick();
        select.findViewById(R.id.tvDone).performClick();
        waitFor("imported", select::isFinishing);
    }

    @Test
    public void theAddressBookIsImportedOntoTheSimInAToZOrder() {
        // Labels A, L and W set the expected order; 李四's number is given with spaces.
        AddressBook.add("Alice Wong", "A", "13600000002");
        AddressBook.add("李四", "L", "136 0000 0001");
        AddressBook.add("王五", "W", "13600000003", "01087654321");
        HomeActivity home = home("13900000032");
        importAll(home);
        ListView list = contactsTab(home).findViewById(R.id.lstContact);
        waitFor("the imported contacts", () -> rows(list).contains("王五"));
        List<String> texts = rows(list);
        // Rows must follow label order A, L, W.
        assertTrue(texts.toString(), texts.indexOf("Alice Wong") < texts.indexOf("李四") && texts.indexOf("李四") < texts.indexOf("王五"));

        // 王五 must start off screen so the side bar's scroll can be seen.
        assertFalse("the list is longer than the screen", visibleTexts(list).contains("王五"));
        View bar = contactsTab(home).findViewById(R.id.sideBar);
        TextView hint = contactsTab(home).findViewById(R.id.mTvHint);
        // The bar is drawn once onto an off-screen bitmap before it is touched; it must be laid
        // out, since a zero width or height makes createBitmap throw.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // Slides a move event down the bar at x=5, one pixel at a time, until the hint reads W or
        // the bar's bottom is reached.
        for (int y = 0; y < bar.getHeight() && !"W".equals(hint.getText().toString()); y++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y, 0));
        }
        idle();
        assertEquals("W", hint.getText().toString());
        // The list must have scrolled so that 王五 is visible.
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).contains("王五"));
    }

    /** The contacts of a SIM are found by pinyin initials, full pinyin, latin names and digits of a number. */
    @Test
    public void searchOnASimMatchesPinyinAndNumbers() {
        AddressBook.add("Alice Wong", "A", "13600000002");
        AddressBook.add("李四", "L", "13600000001");
        AddressBook.add("王五", "W", "13600000003");
        HomeActivity home = home("13900000033");
        importAll(home);
        waitFor("the imported contacts", () -> rows(contactsTab(home).findViewById(R.id.lstContact)).contains("王五"));
        home.mToolBar.findViewById(R.id.rightImageOne).performClick();
        idle();
        View results = home.adapter.getFragments().get(1).getView().findViewById(R.id.mRecyclerView);
        // Initials, full pinyin, a latin name and digits; 0003 is in 13600000003 but not in
        // 13600000001 or 13600000002, so only 王五 matches.
        String[][] cases = {{"ls", "李四"}, {"wangwu", "王五"}, {"wong", "Alice Wong"}, {"0003", "王五"}};
        for (String[] c : cases) {
            ((EditText) home.mToolBar.findViewById(R.id.edSearch)).setText(c[0]);
            waitFor("results for " + c[0], () -> results.getVisibility() == View.VISIBLE && rows((ListView) results).toString().contains(c[1]));
            // Each query must give exactly one result.
            assertEquals(c[0], 1, ((ListView) results).getAdapter().getCount());
        }
        ((EditText) home.mToolBar.findViewById(R.id.edSearch)).setText("zz");
        // A query with no match hides the results list.
        waitFor("no result", () -> results.getVisibility() != View.VISIBLE);
    }

    /**
     * The phone's address book as the system's contacts provider (com.android.contacts) serves it to
     * the app: contacts (content://com.android.contacts/contacts) and their numbers (…/data/phones).
     */
    public static class AddressBook extends ContentProvider {
        /**
         * Rows as string arrays in CONTACT_COLUMNS and PHONE_COLUMNS order.
         */
        static final List<String[]> CONTACTS = new ArrayList<>();
        static final List<String[]> PHONES = new ArrayList<>();
        private static final String[] CONTACT_COLUMNS = {"_id", "display_name", "phonebook_label", "sort_key", "photo_id", "lookup", "has_phone_number"};
        private static final String[] PHONE_COLUMNS = {"_id", "contact_id", "data1", "data2"};

        /** A contact with its numbers; its label is the index letter the system gives it. */
        static void add(String name, String label, String... numbers) {
            // Ids start at 1 and follow list size, so after each test's clear the first contact
            // gets id 1.
            String id = String.valueOf(CONTACTS.size() + 1);
            // The label fills both phonebook_label and sort_key; has_phone_number is 1 only when
            // numbers are given.
            CONTACTS.add(new String[]{id, name, label, label, null, "lookup" + id, numbers.length > 0 ? "1" : "0"});
            for (String number : numbers) {
                // Each number gets its own row keyed to the contact's id in contact_id.
                PHONES.add(new String[]{String.valueOf(PHONES.size() + 1), id, number, "2"});
            }
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Paths under /data/phones serve phone rows, paths under /contacts serve contact rows,
            // and any other path gets an empty cursor with only _id.
            boolean phones = uri.getPath().startsWith("/data/phones");
            if (!phones && !uri.getPath().startsWith("/contacts")) {
                return new MatrixCursor(new String[]{"_id"});
            }
            String[] columns = phones ? PHONE_COLUMNS : CONTACT_COLUMNS;
            // The filter is the first selection arg, else the digits of the selection: contact_id
            // = 3 gives 3, while IN (1,2) gives 12, which matches no id.
            String only = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0]
                    : selection != null ? selection.replaceAll("\\D", "") : null;
            // A null projection returns all columns.
            String[] wanted = projection == null ? columns : projection;
            MatrixCursor cursor = new MatrixCursor(wanted);
            for (String[] row : phones ? PHONES : CONTACTS) {
                // Phone rows are matched on contact_id, contact rows on _id.
                if (only != null && !only.equals(row[phones ? 1 : 0])) continue;
                Object[] values = new Object[wanted.length];
                // Each requested column is copied by name; names the provider lacks stay null.
                for (int i = 0; i < wanted.length; i++) {
                    for (int c = 0; c < columns.length; c++) {
                        if (columns[c].equals(wanted[i])) values[i] = row[c];
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only; each write method throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }
}
