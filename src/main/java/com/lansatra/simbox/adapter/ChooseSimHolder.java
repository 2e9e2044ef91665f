/*
 * Row holder for one SIM card in the choose-SIM list. It shows the device header when the row is
 * first in its group, plus the card name, the slot number counted from 1, and a check mark taken
 * from the card's "selected" entry. A tap on the SIM area first sends the card to the owning
 * adapter's resetSelected, which marks it and rebinds all rows. It then passes the card to the
 * optional listener.
 */
package com.lansatra.simbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatra.simbox.R;

import java.util.Map;

public class ChooseSimHolder extends RecyclerView.ViewHolder {

    private TextView tv_group;

    private TextView tv_sim;

    private TextView tv_sim_name;

    private ImageView img_mark;

    private LinearLayout ll_sim;

    private ChooseSimAdapter adapter;

    private ChooseSimAdapter.OnItemClickListener listener;

    public void setListener(ChooseSimAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public ChooseSimHolder(View v) {
        super(v);
        tv_group = (TextView) v.findViewById(R.id.tv_group);
        tv_sim = (TextView) v.findViewById(R.id.tv_sim);
        tv_sim_name = (TextView) v.findViewById(R.id.tv_sim_name);
        img_mark = (ImageView) v.findViewById(R.id.img_mark);
        ll_sim = (LinearLayout) v.findViewById(R.id.ll_sim);
    }

    /**
     * The adapter reference must be set before the first tap, because the click handler calls
     * resetSelected without a null check.
     */
    public void setAdapter(ChooseSimAdapter adapter){
        this.adapter = adapter;
    }

    public void bindData(final Map<String, String> sim, boolean first, Map<String, Object> group) {
        // The value is read with toString, so each group map must hold a "realDeviceName" entry.
        String groupName = group.get("realDeviceName").toString();
        if (!TextUtils.isEmpty(groupName)) {
            tv_group.setText(groupName);
        }
        // The header text is set for every row, but only the first row of a group shows it.
        tv_group.setVisibility(first ? View.VISIBLE : View.GONE);
        String sim_name = sim.get("cardName");
        if (!TextUtils.isEmpty(sim_name)) {
            tv_sim_name.setText(sim_name);
        }
        // Only the exact string "true" shows the mark, and a missing key hides it.
        if ("true".equals(sim.get("selected"))) {
            img_mark.setVisibility(View.VISIBLE);
        } else {
            img_mark.setVisibility(View.GONE);
        }
        try {
            // slotNo is counted from 0 and shown counted from 1, so "0" is displayed as "1". A
            // missing or non-numeric value leaves the previous text in place.
            int sim_slot = Integer.parseInt(sim.get("slotNo"));
            tv_sim.setText((sim_slot + 1) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ll_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the listener runs, so the listener sees the card
                // already marked as selected.
                adapter.resetSelected(sim);
                if (listener != null) {
                    listener.onItemClick(sim);
                }
            }
        });
    }
}
