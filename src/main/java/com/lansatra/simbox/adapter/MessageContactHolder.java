/*
 * Binds one contact map to a row that shows a name and a phone number, and routes taps back to the
 * owning adapter. The number is highlighted only against the adapter's current search text. A
 * holder built without an adapter therefore shows plain text and ignores taps.
 */
package com.lansatra.simbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.util.ViewUtil;

import java.util.Map;

public class MessageContactHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private TextView tv_contacts_name;
    private TextView tv_contacts_phone;
    private MessageContactAdapter adapter;

    public MessageContactHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        tv_contacts_name = (TextView) itemView.findViewById(R.id.tv_contacts_name);
        tv_contacts_phone = (TextView) itemView.findViewById(R.id.tv_contacts_phone);
    }

    public MessageContactHolder(View itemView, MessageContactAdapter adapter) {
        this(itemView);
        this.adapter = adapter;
    }

    public void bindMessage(final Map<String, String> contact) {
        // Both fields are cleared first because rows are recycled; without this, a contact with no
        // name or number would keep the previous contact's text.
        tv_contacts_name.setText("");
        tv_contacts_phone.setText("");
        String name = contact.get("contactName");
        if (!TextUtils.isEmpty(name)) {
            tv_contacts_name.setText(name);
        }

        String phone = contact.get("number");
        if (!TextUtils.isEmpty(phone)) {
            tv_contacts_phone.setText(phone);//先还是显示电话号码
            if (adapter != null && !TextUtils.isEmpty(adapter.getSearchPhone())) {
                String searchAble = adapter.getSearchPhone();
                //这个时候需要对搜索的字段进行高亮处理
                ViewUtil.showTextHighlight(tv_contacts_phone, phone, searchAble);
            }
        }

        // Set again on every bind, so a click reports the contact shown now, not the one the row
        // was first bound to.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.onItemClick(contact);
                }
            }
        });
    }
}
