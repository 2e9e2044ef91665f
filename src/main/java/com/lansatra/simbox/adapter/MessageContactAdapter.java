/*
 * Backs a RecyclerView of contacts that match a phone search, each contact a string map bound by
 * MessageContactHolder. The search text is stored beside the list so that every holder can read it
 * through getSearchPhone and highlight the match. resetContacts replaces the list and the search
 * text together, and clearContacts empties both. Row taps come back through onItemClick and go to
 * the one registered listener, if any.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lansatra.simbox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageContactAdapter extends RecyclerView.Adapter<MessageContactHolder> {

    private List<Map<String, String>> contacts = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    /**
     * Null until the first reset. clearContacts sets it to an empty string, which holders treat
     * the same as null, so no highlight is shown.
     */
    private String searchPhone;//记录搜索的号码

    public MessageContactAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void resetContacts(List<Map<String, String>> contacts, String searchPhone) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
        this.searchPhone = searchPhone;
        notifyDataSetChanged();
    }

    public void clearContacts() {
        contacts.clear();
        searchPhone = "";
        notifyDataSetChanged();
    }

    public List<Map<String, String>> getContacts() {
        return contacts;
    }

    public String getSearchPhone() {
        return searchPhone;
    }

    @Override
    public MessageContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageContactHolder(inflater.inflate(R.layout.item_message_contact, parent, false), this);
    }

    @Override
    public void onBindViewHolder(MessageContactHolder holder, int position) {
        holder.bindMessage(contacts.get(position));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public interface OnItemClickListener {

        void onItemClick(Map<String, String> message);

    }

    public void onItemClick(Map<String, String> message) {
        if (listener != null) {
            listener.onItemClick(message);
        }
    }
}
