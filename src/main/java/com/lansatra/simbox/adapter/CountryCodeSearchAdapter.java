/*
 * Shows search results of Country entries with the same row layout as the grouped country list,
 * but with no letter headers: every holder hides its header view, and all rows share one view
 * type. Binding writes the code with a plus sign in front and the name, capitalised unless the
 * locale's country is CN, TW or HK. It also wires optional tap and long-press callbacks that
 * report the row position.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.bean.Country;

import java.util.List;
import java.util.Locale;

public class CountryCodeSearchAdapter extends RecyclerView.Adapter<CountryCodeSearchAdapter.ViewHolder> {
    /**
     * Kept by reference; a null list yields zero rows.
     */
    private List<Country> mObjects;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Must be set before binding, or rows do not respond to clicks.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public CountryCodeSearchAdapter(List<Country> mObjects, Context mContext) {
        this.mObjects = mObjects;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only one view type exists, so viewType is ignored.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_list_countrycode, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Country country = mObjects.get(position);

        if (country != null) {
            // Code 86, for example, shows as "+86".
            holder.tvConuntryCode.setText("+" + String.valueOf(country.getCode()));
            if (isDisplayEnglish()) {
                // Keeps the first character as is and lowercases the rest, so "FRANCE" becomes
                // "France"; an empty name makes substring throw.
                String name = country.getName().substring(1, country.getName().length()).toLowerCase();
                String firstChar = country.getName().substring(0, 1);
                holder.tvConuntryName.setText(firstChar + name);
            } else {
                holder.tvConuntryName.setText(country.getName());
            }
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position fixed when the row was bound.
                        mOnItemClickListener.onClick(position);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemClickListener.onLongClick(position);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Returns false only when the locale's country is CN, TW or HK; a null context or a null
     * locale falls through to true.
     */
    private boolean isDisplayEnglish() {
        if (mContext != null) {
            Resources resources = mContext.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale locale = configuration.locale;
            if (locale != null) {
                String country = locale.getCountry();
                if ("CN".equals(country) || "TW".equals(country) || "HK".equals(country)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return (mObjects != null && !mObjects.isEmpty()) ? mObjects.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvConuntryName;
        private TextView tvHead;
        private TextView tvConuntryCode;

        public ViewHolder(View view) {
            super(view);
            tvConuntryName = view.findViewById(R.id.tvConuntryName);
            tvHead = view.findViewById(R.id.tvHead);
            tvConuntryCode = view.findViewById(R.id.tvConuntryCode);
            // Search results never show a group header.
            tvHead.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the bound position of a tapped or long-pressed row.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }
}
