/*
 * Shows a list of Country entries as rows, each with a dialing code and a name, and adds a letter
 * header above the first row of each initial-letter group. getItemViewType decides whether a row
 * opens a group by comparing its position with the first index that shares its first character.
 * onCreateViewHolder then fixes the header's visibility from that type, so onBindViewHolder only
 * fills in text and click handlers. Names are shown as stored under locales whose country is CN,
 * TW or HK, and capitalised otherwise. Taps and long presses report the adapter position to an
 * optional listener.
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

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; getItemCount treats a null list as empty.
     */
    private List<Country> mObjects;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Optional; it must be set before rows are bound, or those rows get no click handlers.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public CountryCodeAdapter(List<Country> mObjects, Context mContext) {
        this.mObjects = mObjects;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * View type 1 opens a group and gets a visible header, while type 0 hides it; both types use
     * the same layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ViewHolder(mInflater.inflate(R.layout.item_list_countrycode, parent, false), false);
            case 1:
                return new ViewHolder(mInflater.inflate(R.layout.item_list_countrycode, parent, false), true);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Country country = mObjects.get(position);

        if (country != null) {
            // The code gets a plus sign in front, so 44 shows as "+44".
            holder.tvConuntryCode.setText("+" + String.valueOf(country.getCode()));
            if (isDisplayEnglish()) {
                // Keeps the first character as stored and lowercases the rest, so "CHINA" shows as
                // "China"; the name must be non-empty, or substring throws.
                String name = country.getName().substring(1, country.getName().length()).toLowerCase();
                String firstChar = country.getName().substring(0, 1);
                holder.tvConuntryName.setText(firstChar + name);
            } else {
                holder.tvConuntryName.setText(country.getName());
            }
            // The header text is set on every row, but it is visible only in holders created for
            // view type 1.
            holder.tvHead.setText(country.getFirstChar());
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured when the row was bound.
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
     * Returns false only when the current locale's country is CN, TW or HK; a null context or a
     * null locale counts as English.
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

        public ViewHolder(View view, boolean isTopCode) {
            super(view);
            tvConuntryName = view.findViewById(R.id.tvConuntryName);
            tvHead = view.findViewById(R.id.tvHead);
            tvConuntryCode = view.findViewById(R.id.tvConuntryCode);
            if (!isTopCode) {
                tvHead.setVisibility(View.GONE);
            } else {
                tvHead.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Returns the first character of the row's firstChar as its char code without changing its
     * case, so "A" gives 65.
     */
    public int getSectionForPosition(int position) {
        String firstCharacter = mObjects.get(position).getFirstChar();
        return firstCharacter.charAt(0);
    }

    /**
     * Scans linearly for the first row whose upper-cased first character equals the section code
     * and returns -1 when none matches; for rows starting A, A, B, section 66 returns 2.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            char firstChar = mObjects.get(i).getFirstChar().toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }


    /**
     * 0,普通item
     * 1,首字母提示item
     */
    @Override
    public int getItemViewType(int position) {
        // For rows Albania, Algeria, Belgium: position 0 has section 65 and the first A row is 0,
        // so it gets type 1; position 1 also maps to 0, so it gets type 0; position 2 is the first
        // B row, so it gets type 1. Each call scans the list.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section))
            return 1;
        else
            return 0;
    }

    /**
     * Receives the adapter position of a tapped or long-pressed row.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }
}
