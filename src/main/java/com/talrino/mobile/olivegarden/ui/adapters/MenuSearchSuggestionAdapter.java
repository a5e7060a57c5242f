package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of menu items found by a text search: the item name with the searched text in bold. On the
 * full results page ({@code showDescription} true) each row also shows the item's description.
 * {@link #getItem(int)} returns the {@link MenuItem}.
 */
public class MenuSearchSuggestionAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<MenuItem> mMenuItems = new ArrayList<>();
    private final boolean mShowDescription;
    private final String mSearchKey;

    /**
     * @param activity        the hosting activity
     * @param menuItems       the items found
     * @param showDescription true on the results page, false for the suggestions under the field
     * @param searchKey       the searched text
     */
    public MenuSearchSuggestionAdapter(Activity activity, List<MenuItem> menuItems, boolean showDescription,
                                       String searchKey) {
        mActivity = activity;
        if (menuItems != null) {
            mMenuItems.addAll(menuItems);
        }
        mShowDescription = showDescription;
        mSearchKey = searchKey == null ? "" : searchKey.trim();
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_search_suggestion_item, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.search_suggestion_name);
            holder.description = convertView.findViewById(R.id.search_suggestion_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItem menuItem = mMenuItems.get(position);
        String name = menuItem.getName() == null ? "" : menuItem.getName();
        holder.name.setText(highlight(name, mSearchKey));
        String description = mShowDescription ? describe(menuItem.getLongDescription()) : null;
        if (TextUtils.isEmpty(description)) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setText(description);
            holder.description.setVisibility(View.VISIBLE);
        }
        convertView.setContentDescription(name);
        return convertView;
    }

    /** The description as plain text; a text that cannot be decoded is shown as it is. */
    private static String describe(String description) {
        try {
            return FormatUtils.formatDescription(description);
        } catch (IllegalArgumentException e) {
            return description;
        }
    }

    /** The text with every case-insensitive occurrence of the key in bold. */
    static CharSequence highlight(String text, String key) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(text)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.US);
        String lowerKey = key.toLowerCase(Locale.US);
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKey, start + lowerKey.length());
        }
        return spannable;
    }

    private static class ViewHolder {
        private TextView name;
        private TextView description;
    }
}
