/*
 * Adapter that flattens a list of devices, each holding a "cards" list of SIM maps, into one row
 * per SIM. The first row of each device carries the device-name header. setDatas builds two
 * parallel lists of equal length: convertData holds the card maps and rowGroups holds, at the same
 * index, the device map the card came from. Each ChooseSimHolder gets a reference back to this
 * adapter so that a tap can mark one card as selected through resetSelected.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansatra.simbox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseSimAdapter extends RecyclerView.Adapter<ChooseSimHolder> {

    private LayoutInflater inflater;

    private Context context;

    private List<Map<String, Object>> datas;

    /**
     * Flattened card maps, one per row. The holder and resetSelected write a "selected" key into
     * these shared maps.
     */
    private List<Map<String, String>> convertData = new ArrayList<>();

    /**
     * Device map for each row, at the same index as convertData. It is filled with the same object
     * reference for every card of one device.
     */
    private List<Map<String, Object>> rowGroups = new ArrayList<>();

    private OnItemClickListener listener;

    public ChooseSimAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Two devices with 2 and 1 cards give convertData [c1, c2, c3] and rowGroups [A, A, B], so
     * headers appear at rows 0 and 2. A null list leaves the old data in place. This method
     * doesn't notify the view, so notifyData must be called afterwards for the rows to refresh.
     */
    public void setDatas(List<Map<String, Object>> datas) {
        if (datas == null) {
            return;
        }
        this.datas = datas;
        convertData.clear();
        rowGroups.clear();
        for (Map<String, Object> map : datas) {
            try {
                // A device whose "cards" entry is missing or not an ArrayList throws here and is
                // skipped. Nothing is added for it, so the two lists stay the same length.
                ArrayList<Map<String, String>> cards = (ArrayList<Map<String, String>>) map.get("cards");
                convertData.addAll(cards);
                for (int i = 0; i < cards.size(); i++) {
                    rowGroups.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ChooseSimHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.sim_item, parent, false);
        ChooseSimHolder holder = new ChooseSimHolder(itemView);
        holder.setAdapter(this);
        holder.setListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ChooseSimHolder holder, int position) {
        // Each row's group is recorded in rowGroups by setDatas, so rows may bind in any order.
        // The first row of each group gets the header flag.
        Map<String, Object> group = rowGroups.get(position);
        // The comparison is by reference, which works because setDatas adds the same device map
        // object once for each of its cards.
        boolean first = position == 0 || rowGroups.get(position - 1) != group;
        holder.bindData(convertData.get(position), first, group);
    }

    @Override
    public int getItemCount() {
        return convertData.size();
    }

    /**
     * Rebinds every row.
     */
    public void notifyData() {
        notifyDataSetChanged();
    }

    /**
     * Every card map is rewritten. Any map equal in content to data gets "selected" set to "true"
     * and all others get "false", so at most that card's content shows the mark after the rebind.
     */
    public void resetSelected(Map<String, String> data) {
        for (Map<String, String> map : convertData) {
            if (map.equals(data)) {
                map.put("selected", "true");
            } else {
                map.put("selected", "false");
            }
        }
        notifyData();
    }

    public interface OnItemClickListener {
        void onItemClick(Map<String, String> data);
    }
}
