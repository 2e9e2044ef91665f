/*
 * Base view holder for a mixed list of sent and received messages that decides whether a row shows
 * its date header. Subclasses implement bindMessage to fill the row from a string map and can call
 * setLastTimeStamp with this row's timestamp and the previous one. The date view is hidden when
 * both fall on the same calendar day. It is shown when the earlier stamp is 0 or the days differ.
 * Visibility only changes if a subclass overrides getDateView to return a real view.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansatra.simbox.R;
import com.lansatra.simbox.SimboxApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public abstract class BaseMixtureHolder extends RecyclerView.ViewHolder {

    /**
     * View-type codes for received and sent message rows, presumably returned by an adapter's
     * getItemViewType.
     */
    public static final int TYPE_RECEIVE = 0;
    public static final int TYPE_SEND = 1;

    protected SimpleDateFormat dateFormat;
    protected SimpleDateFormat timeFormat;

    /**
     * dayNo follows Calendar.DAY_OF_WEEK numbering (1 is Sunday, 7 is Saturday), and any value
     * outside 1..6 falls through to Saturday.
     */
    protected String getDayOfWeek(int dayNo) {
        Context mContext = SimboxApp.getInstance();
        switch (dayNo) {
            case 1:
                return mContext.getString(R.string.Sunday);
            case 2:
                return mContext.getString(R.string.Monday);
            case 3:
                return mContext.getString(R.string.Tuesday);
            case 4:
                return mContext.getString(R.string.Wednesday);
            case 5:
                return mContext.getString(R.string.Thursday);
            case 6:
                return mContext.getString(R.string.Friday);
            default:
                return mContext.getString(R.string.Saturday);
        }
    }

    public BaseMixtureHolder(View itemView) {
        super(itemView);
        // Both formatters use the default locale and time zone, so "same day" below means the same
        // local calendar date.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        timeFormat = new SimpleDateFormat("HH:mm:ss");
    }

    public abstract void bindMessage(Map<String, String> map);

    /**
     * Both stamps are epoch milliseconds as decimal strings. Two stamps an hour apart within one
     * local day format to the same yyyy/MM/dd string, so the date view is hidden. A non-numeric or
     * null stamp makes the parse throw and the date view is hidden.
     */
    protected void setLastTimeStamp(String stamp1, String stamp2) {
        try {
            long firstStamp = Long.parseLong(stamp1);
            long secondStamp = Long.parseLong(stamp2);
            // A second stamp of 0 means there is no earlier message to compare with, so the date
            // header is always shown.
            if (secondStamp == 0) {
                showDateView(true);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(firstStamp);
                String dateString1 = dateFormat.format(calendar.getTime());
                calendar.setTimeInMillis(secondStamp);
                String dateString2 = dateFormat.format(calendar.getTime());
                if (dateString1.equals(dateString2)) {
                    showDateView(false);
                } else {
                    showDateView(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showDateView(false);
        }
    }

    private void showDateView(boolean isShow) {
        if (getDateView() != null) {
            getDateView().setVisibility(isShow?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Returns null by default, which makes showDateView a no-op; subclasses that have a date
     * header override this.
     */
    protected View getDateView() {
        return null;
    }
}
