/*
 * Feeds a list view with one text row per sub-category. getCount sizes the list from the held
 * list, and is zero when that list is null. getView inflates a row or reuses one, then writes the
 * sub-category's name into it.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;

import java.util.List;

/**
 * Rows of menu categories, one name per row with an arrow to open it. The list is the caller's
 * own (it keeps the rows and its positions in step).
 */
public class MenuSubCategoryAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Kept by reference, so rows change only when the caller edits this same list and calls
     * notifyDataSetChanged.
     */
    private final List<SubCategory> mSubCategories;

    public MenuSubCategoryAdapter(Context context, List<SubCategory> subCategories) {
        mContext = context;
        mSubCategories = subCategories;
    }

    @Override
    public int getCount() {
        return mSubCategories == null ? 0 : mSubCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id points at a different sub-category once the
        // list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        if (convertView == null) {
            // Uses the parent's context when none was given. The row is inflated with attachToRoot
            // false because the list view adds it itself.
            convertView = LayoutInflater.from(mContext != null ? mContext : parent.getContext())
                    .inflate(R.layout.menu_sub_category_item, parent, false);
            nameView = convertView.findViewById(R.id.menu_sub_category_name);
            // The name view is stored as the tag so a recycled row skips findViewById; the else
            // branch relies on every row made here carrying that tag.
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        SubCategory subCategory = mSubCategories.get(position);
        // A null sub-category or null name gives an empty row, and the same text is used as the
        // content description.
        String name = subCategory == null || subCategory.getName() == null ? "" : subCategory.getName();
        nameView.setText(name);
        convertView.setContentDescription(name);
        return convertView;
    }
}
