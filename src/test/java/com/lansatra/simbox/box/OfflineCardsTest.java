/*
 * Tests the screen of cards pulled out of the box: listing them, reordering them by dragging, and
 * deleting one together with its stored messages and calls. A three-SIM box is bound, and its
 * second SIM gets an SMS and a missed call that land in the local database. Two cards are then
 * pulled out on the test server and a push tells the app. rows counts database rows for an IMSI,
 * cards reads the item names, and drag replays a finger gesture on the list.
 */
package com.lansatra.simbox.box;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.DataTransfer;
import com.lansatra.simbox.databases.DbHelper3;
import com.lansatra.simbox.entity.DialHistoryEntity;
import com.lansatra.simbox.entity.MessageEntity;
import com.lansatra.simbox.view.activity.HomeActivity;
import com.lansatra.simbox.view.activity.PrimaryAndSecondaryCardSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.simbox.SimBox;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OfflineCardsTest extends BoxTestBase {
    private static final String IMEI = "860000000000501";
    private static final String IMSI2 = "460011234500052";

    /**
     * Counts the rows of the given table whose imsi column equals imsi, using the app's xUtils
     * database; a DbException becomes a test failure.
     */
    private static long rows(Class<?> table, String imsi) {
        try {
            return DbHelper3.getInstance().getDbManager().selector(table).where("imsi", "=", imsi).findAll().size();
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> cards(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // findViewHolderForAdapterPosition returns null for a position with no bound view, so
        // every item must be laid out; here the list holds at most two.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.text));
        return names;
    }

    /** A finger drags the row at from onto the row at to. */
    private static void drag(RecyclerView list, int from, int to) {
        idle();
        View row = list.getChildAt(from);
        // The finger starts at the middle of the row and ends a quarter of the way into the target
        // row. For example, with 100 px rows, dragging row 1 (top 100) onto row 0 gives y = 150,
        // end = 25 and a middle step at 87.5.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        float end = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        // The down event is followed by idle before any move, so the press is handled first; the
        // moves come at 50 and 100 ms and the up at 200 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, (y + end) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, end, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, end, 0));
        idle();
    }

    @Test
    public void reorderOfflineCardsAndDeleteOneWithItsMessagesAndCalls() {
        SimBox box = box(IMEI, "460001234500051", "13900000051", IMSI2, "13900000052", "460001234500053", "13900000053");
        HomeActivity home = logInAndTakeSims("13800000501", IMEI, 3);
        box.sms(IMSI2, "13611110000", "Hello");
        box.missedCall(IMSI2, "13611110001");
        // Both the SMS and the call must be stored for IMSI2 before it is pulled out, so the later
        // delete has rows to remove.
        waitFor("the SMS and the missed call", () -> rows(MessageEntity.class, IMSI2) > 0 && rows(DialHistoryEntity.class, IMSI2) > 0);
        server.pullOutCard(IMEI, IMSI2);
        server.pullOutCard(IMEI, "460001234500053");
        // The push comes after both cards are pulled on the server; the wait then expects exactly
        // two SIMs with pullOut "1".
        SimBox.serverPush("15010008", null);
        waitFor("two cards off line", () -> DataTransfer.INSTANCE.getSims().stream().filter(s -> "1".equals(s.get("pullOut"))).count() == 2);

        // The offline screen is reached from the calls tab through the tool bar icons.
        home.findViewById(R.id.dialingHistory).performClick();
        home.findViewById(R.id.rightImageTwo).performClick();
        home.findViewById(R.id.rightImageOne).performClick();
        PrimaryAndSecondaryCardSettingsActivity offline = next(home);
        RecyclerView list = offline.findViewById(R.id.mRecyclerView);
        waitFor("the offline cards", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("SIM2", "SIM3"), cards(list));

        // The drag happens between two taps of rightTitle; the reopened screen then shows that the
        // new order was kept.
        offline.findViewById(R.id.rightTitle).performClick();
        drag(list, 1, 0);
        assertEquals(Arrays.asList("SIM3", "SIM2"), cards(list));
        offline.findViewById(R.id.rightTitle).performClick();
        offline.finish();
        home.findViewById(R.id.rightImageOne).performClick();
        PrimaryAndSecondaryCardSettingsActivity again = next(home);
        RecyclerView kept = again.findViewById(R.id.mRecyclerView);
        waitFor("the kept order", () -> kept.getChildCount() == 2);
        assertEquals(Arrays.asList("SIM3", "SIM2"), cards(kept));

        // After the reorder, position 1 is SIM2; confirming with tvSure deletes it, and its
        // messages and calls must go with it.
        kept.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        waitFor("the card deleted", () -> kept.getChildCount() == 1);
        assertEquals(Collections.singletonList("SIM3"), cards(kept));
        assertEquals(0, rows(MessageEntity.class, IMSI2));
        assertEquals(0, rows(DialHistoryEntity.class, IMSI2));
    }
}
