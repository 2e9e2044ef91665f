/*
 * Binds one received message, held as a string map, into a list row showing text, sender name,
 * time, date and a collected marker. The constructor sets which kinds of text become links and
 * caps the content width. bindMessage fills the views and, when cardStatus is "0", wires
 * long-press, checkbox and tap handlers. These handlers write the check state back into the map
 * and report to the MessageAdapter. Time formatting uses timeFormat, dateFormat and getDayOfWeek
 * from BaseMixtureHolder.
 */
package com.lansatra.simbox.adapter;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatra.simbox.R;

import java.util.Calendar;
import java.util.Map;

public class ReceiveMessageHolder extends BaseMixtureHolder {
    private TextView tv_content, tv_name, tv_date;
    private View itemView;
    private CheckBox cb_selected;
    private ImageView ivCollect;
    private MessageAdapter adapter;

    public void setAdapter(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    public ReceiveMessageHolder(View itemView, int type) {
        super(itemView);
        this.itemView = itemView;
        tv_date = itemView.findViewById(R.id.tv_date);
        tv_content = itemView.findViewById(R.id.tv_content);

        // Type 1 links web URLs, email addresses and map addresses only; any other type uses
        // Linkify.ALL, which also links phone numbers.
        if (type == 1) {
            tv_content.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        } else {
            tv_content.setAutoLinkMask(Linkify.ALL);
        }

        DisplayMetrics displayMetrics = itemView.getContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Caps the message width at 68% of the screen width; e.g. a screen 1080 px wide gives 734
        // px.
        tv_content.setMaxWidth((int)(width * .68F));
        tv_name = itemView.findViewById(R.id.tv_name);
        cb_selected = itemView.findViewById(R.id.cb_selected);
        ivCollect = itemView.findViewById(R.id.ivCollect);
    }

    public ReceiveMessageHolder(View itemView, MessageAdapter adapter, int linkType) {
        this(itemView, linkType);
        this.adapter = adapter;
    }

    @Override
    protected View getDateView() {
        return tv_date;
    }

    @Override
    public void bindMessage(Map<String, String> map) {
        // Flags are compared as the string "true", so a missing key means hidden and unchecked.
        cb_selected.setVisibility("true".equals(map.get("showSelected")) ? View.VISIBLE : View.GONE);
        cb_selected.setChecked("true".equals(map.get("checked_true")) ? true : false);

        // Clears the text first so a recycled holder does not keep the previous message's values
        // when a key is missing.
        tv_date.setText("");
        tv_content.setText("");
        tv_name.setText("");
        String number = map.get("contactName");
        String time = map.get("time");
        String message = map.get("text");

        tv_content.setText(message);

        if (!TextUtils.isEmpty(number)) {
            tv_name.setText(number);
        }

        String isCollect = map.get("isCollect");
        if ("1".equals(isCollect)) {
            ivCollect.setVisibility(View.VISIBLE);
        } else {
            ivCollect.setVisibility(View.GONE);
        }

        // The long-press, checkbox and tap handlers are attached only when cardStatus is "0".
        if ("0".equals(map.get("cardStatus"))) {
            tv_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (adapter != null) {
                        adapter.onLongClick(map);
                    }
                    return true;
                }
            });

            cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes the new checked state back into this row's map as "true" or "false",
                    // so the next bind restores it. It then refreshes the adapter before reporting
                    // the change.
                    map.put("checked_true", "" + cb_selected.isChecked());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (adapter != null) {
                        adapter.onCheckBoxStateChange(map);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the row or on the text act as a checkbox tap only while showSelected
                    // is "true".
                    if ("true".equals(map.get("showSelected"))){
                        cb_selected.performClick();
                    }
                }
            });

            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("true".equals(map.get("showSelected"))){
                        cb_selected.performClick();
                    }
                }
            });
        }

        try {
            // A null or non-numeric time throws here and is caught, leaving the date blank and the
            // name as set above.
            long timeLong = Long.parseLong(time);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeLong);
            String timeStr = timeFormat.format(cal.getTime());
            if (!TextUtils.isEmpty(timeStr)) {
                // When a formatted time is available, it replaces the contact name in tv_name.
                tv_name.setText(timeStr);
            }

            String dateStr = dateFormat.format(cal.getTime());
            int day = cal.get(Calendar.DAY_OF_WEEK);
            if (!TextUtils.isEmpty(dateStr)) {
                // The date line is the formatted date, a space, and getDayOfWeek's text for the
                // DAY_OF_WEEK value.
                tv_date.setText(dateStr + " " + getDayOfWeek(day));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
