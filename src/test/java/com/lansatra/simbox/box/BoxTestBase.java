package com.lansatra.simbox.box;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.util.SipPhoneUtil;
import com.lansatra.simbox.view.activity.HomeActivity;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.server.StandInServer;
import standin.simbox.SimBox;

import static org.junit.Assert.assertTrue;

/** Steps of the box screens that several jobs take. */
public abstract class BoxTestBase extends AppTestBase {
    /**
     * Every box made by box() has this password, and the bindings in the tests type it.
     */
    protected static final String BOX_PASSWORD = "boxpw1";

    /** A box the server knows and that answers over SIP, with SIMs in its slots from 0 on: imsi, number pairs. */
    protected static SimBox box(String imei, String... imsiAndNumber) {
        // An odd last argument has no pair and is dropped: ("a", "b", "c") makes one card.
        StandInServer.Card[] cards = new StandInServer.Card[imsiAndNumber.length / 2];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new StandInServer.Card(imsiAndNumber[2 * i], imsiAndNumber[2 * i + 1]);
        }
        // The server learns the cards first; the SimBox is built on what addBox returns, then gets
        // the same cards in slots 0 on, named SIM1, SIM2 and so on.
        SimBox box = new SimBox(server.addBox(imei, BOX_PASSWORD, cards), imei);
        for (int i = 0; i < cards.length; i++) {
            box.addCard(imsiAndNumber[2 * i], imsiAndNumber[2 * i + 1], i, "SIM" + (i + 1));
        }
        return box;
    }


    /** The "Me" tab of home, with its list of boxes. */
    protected static ListView personalTab(HomeActivity home) {
        home.findViewById(R.id.personal).performClick();
        idle();
        // Fragment 3 of the home adapter is the Me tab.
        return home.adapter.getFragments().get(3).getView().findViewById(R.id.listView);
    }

    /** The details of the first box on the "Me" tab, opened as the user taps it. */
    protected static Activity openBox(HomeActivity home) {
        ListView list = personalTab(home);
        // The first box is the row at 1, so the wait asks for more than two rows before the tap.
        waitFor("the box on the Me tab", () -> list.getAdapter().getCount() > 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        return next(home);
    }

    /** Taps the confirm button of the dialog on screen. */
    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        idle();
    }

    /** The SIM on/off dialog of the box details: ticks the rows of the given slots and confirms. */
    protected static void switchSims(Activity details, int... slots) {
        waitFor("the SIM settings", () -> details.findViewById(R.id.rlDeviceSetting).isEnabled());
        details.findViewById(R.id.rlDeviceSetting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = dialog.findViewById(R.id.sim_listview_setting);
        for (int slot : slots) {
            // Each row comes from the adapter with no view to reuse, so the slot need not be laid
            // out in the list.
            rows.getAdapter().getView(slot, null, rows).findViewById(R.id.cbSelected).performClick();
        }
        dialog.findViewById(R.id.dialog_confirm).performClick();
        idle();
    }

    /**
     * Logs in, binds the box by its IMEI, turns its first two SIMs on in the box details, opens the
     * box again (which fetches the devices anew) and waits for SIP; returns home.
     */
    protected static HomeActivity logInAndTakeSims(String phone, String imei, int sims) {
        HomeActivity home = logIn(phone);
        home.adapter.getFragments().get(0).getView().findViewById(R.id.tvEmptyDeviceTip2).performClick();
        Activity input = next(home);
        type(input, R.id.mEtBoxImei, imei);
        type(input, R.id.mEtBoxPwd, BOX_PASSWORD);
        input.findViewById(R.id.mBtnDone).performClick();
        waitFor("the SIMs of the box", () -> DataTransfer.INSTANCE.getSims().size() == sims);
        Activity details = openBox(home);
        // At most two SIMs are turned on: sims 3 gives slots {0, 1}, sims 1 gives {0}.
        int[] slots = new int[Math.min(sims, 2)];
        for (int i = 0; i < slots.length; i++) slots[i] = i;
        switchSims(details, slots);
        // A cardStatus of "0" marks a SIM turned on.
        waitFor("the SIMs in use", () -> DataTransfer.INSTANCE.getSims().stream().filter(s -> "0".equals(s.get("cardStatus"))).count() == slots.length);
        details.finish();
        // Opening the box again and closing it at once is the step after which csUserCode is
        // awaited.
        openBox(home).finish();
        waitFor("the SIMs in the user's name", () -> DataTransfer.INSTANCE.getSims().stream()
                .filter(s -> "0".equals(s.get("cardStatus")) && !s.get("csUserCode").isEmpty()).count() == slots.length);
        waitFor("SIP registration", () -> SipPhoneUtil.getCurrentLinphoneState() == 2);
        return home;
    }

    /** The texts of the tool bar's tab strip: one tab a SIM. */
    protected static java.util.List<String> simTabs(HomeActivity home) {
        java.util.List<String> tabs = new java.util.ArrayList<>();
        for (int i = 0; i < home.getMToolBar().getTabStrip().getTabCount(); i++) {
            tabs.add(String.valueOf(home.getMToolBar().getTabStrip().getTabAt(i).getText()));
        }
        return tabs;
    }

    /** What the server got last on this path. */
    protected static JSONObject lastReceived(String path) {
        List<JSONObject> got = server.received(path);
        // null when nothing has come on the path yet.
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }

    protected static List<String> visibleTexts(Dialog dialog) {
        List<String> texts = new java.util.ArrayList<>();
        for (View v : all(dialog.getWindow().getDecorView())) {
            // Only shown TextViews with text count, in the parent-first order of all().
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /**
     * The view and every view below it, depth first, each parent before its children.
     */
    private static List<View> all(View v) {
        List<View> out = new java.util.ArrayList<>();
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(all(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    protected static void assertShows(Activity activity, String text) {
        // On failure the message lists what was visible.
        assertTrue(text + " not in " + visibleTexts(activity), visibleTexts(activity).contains(text));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
