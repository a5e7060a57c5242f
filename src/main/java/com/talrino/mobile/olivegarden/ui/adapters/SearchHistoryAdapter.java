/*
 * Adapts a list of search strings to rows of one TextView each, keeping that TextView in the row's
 * tag so recycled rows skip the lookup.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The guest's recent location searches under the search field, one per row. The list is the
 * screen's own, so its changes show after notifyDataSetChanged().
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private final List<String> mSearches;

    public SearchHistoryAdapter(ArrayList<String> searches) {
        // A null list is replaced by a private empty list, which the screen then has no way to add
        // to.
        mSearches = searches != null ? searches : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return mSearches.size();
    }

    @Override
    public Object getItem(int position) {
        return mSearches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
            text = convertView.findViewById(R.id.search_history_text);
            // The tag holds the TextView itself; the else branch relies on every recycled row
            // having been built here.
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        text.setText(mSearches.get(position));
        return convertView;
    }
}
