package com.lansatra.simbox.contacts;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.view.activity.ContactDetail2Activity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.OperContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestBase {
    static final String IMSI = "460001234567831";

    /** A user with a bound box, logged in, on the contacts tab; returns the SIM's contact list page. */
    static View contactsTab(HomeActivity home) {
        home.findViewById(R.id.contacts).performClick();
        idle();
        return home.adapter.getFragments().get(1).getView();
    }

    static HomeActivity home(String phone) {
        boundBox(phone, "86" + phone, IMSI, "13700000031");
        return logInWithBox(phone, 1);
    }

    /** Types into the n-th number row of the contact editor. */
    static void typeNumber(Activity editor, int row, String number) {
        RecyclerView rows = editor.findViewById(R.id.mRecyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        ((EditText) rows.getChildAt(row).findViewById(R.id.etPhone)).setText(number);
        idle();
    }

    /** Makes a contact on the SIM shown, as the user does with the add button; returns home. */
    static void newContact(HomeActivity home, String name, String... numbers) {
        View page = contactsTab(home);
        page.findViewById(R.id.ivAddContact).performClick();
        OperContactActivity editor = next(home);
        type(editor, R.id.mTvName, name);
        for (int i = 0; i < numbers.length; i++) {
            typeNumber(editor, i, numbers[i]);
        }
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
        ShadowActivity.IntentForResult forTags = shadowOf(editor).getNextStartedActivityForResult();
        Activity tags = start(forTags.intent);
        ViewGroup group = tags.findViewById(R.id.tag_group);
        ((EditText) group.getChildAt(group.getChildCount() - 1)).setText("Family");
        tags.findViewById(R.id.tvOk).performClick();
        shadowOf(editor).receiveResult(forTags.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        editor.findViewById(R.id.tvOk).performClick();
        waitFor("saved", editor::isFinishing);

        waitFor("the contact on the SIM", () -> visibleTexts(home).contains("张三"));
        ListView list = page.findViewById(R.id.lstContact);
        int row = 0;
        while (!visibleTexts(list.getChildAt(row)).contains("张三")) row++;
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        ContactDetail2Activity detail = next(home);
        waitFor("its detail", () -> visibleTexts(detail).contains("张三"));
        System.out.println("Detail: " + visibleTexts(detail));
        assertTrue(visibleTexts(detail).contains("Family"));
        assertTrue(visibleTexts(detail).toString(), visibleTexts(detail).toString().contains("13512345678"));
        assertTrue(visibleTexts(detail).toString(), visibleTexts(detail).toString().contains("02112345678"));
    }
}
