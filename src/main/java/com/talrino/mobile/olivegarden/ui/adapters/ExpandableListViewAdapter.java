/*
 * Maps the list's group positions onto an optional introduction followed by the heading list.
 * headingIndex shifts every position down by one when an introduction exists, and the count, type,
 * group, child and view methods all go through it. A heading finds its HTML in the contents map by
 * its own text, so two equal headings share one content. The headings and contents are copied into
 * the adapter's own list and map at construction, so later changes by the caller do not show.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The accordion of the text pages (FAQ, privacy, legal, terms): each heading is a group whose
 * single child is its HTML content, with working links. An optional introduction (e.g. the first
 * entry of the privacy notice) comes first as plain text that does not fold.
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * View types returned by getGroupType; their values stay below getGroupTypeCount (2) so a
     * recycled view of one kind is not handed to the other.
     */
    private static final int TYPE_INTRO = 0;
    private static final int TYPE_HEADING = 1;

    private final Activity mActivity;
    private final List<String> mHeadings = new ArrayList<>();
    /**
     * Keyed by heading text; a heading missing from the map gives a null child, which bindHtml
     * shows as empty text.
     */
    private final HashMap<String, String> mContents = new HashMap<>();
    private final String mIntroduction;
    private final String mPageTitle;

    /**
     * @param activity     the hosting activity
     * @param headings     the headings, in order
     * @param contents     the HTML content of each heading
     * @param introduction HTML shown above the headings; null for none
     * @param pageTitle    title of the page (read out with each heading)
     */
    public ExpandableListViewAdapter(Activity activity, List<String> headings, HashMap<String, String> contents,
                                     String introduction, String pageTitle) {
        mActivity = activity;
        if (headings != null) {
            mHeadings.addAll(headings);
        }
        if (contents != null) {
            mContents.putAll(contents);
        }
        // An empty introduction is stored as null so that it adds no group, since hasIntroduction
        // tests only for null.
        mIntroduction = TextUtils.isEmpty(introduction) ? null : introduction;
        // Null becomes empty so the content description never reads "null".
        mPageTitle = pageTitle == null ? "" : pageTitle;
    }

    private boolean hasIntroduction() {
        return mIntroduction != null;
    }

    /** Index in the heading list of a group; -1 for the introduction. */
    private int headingIndex(int groupPosition) {
        // Example: with an introduction, group 0 gives -1 (the introduction) and group 3 gives
        // heading 2; without one, group 3 gives heading 3.
        return hasIntroduction() ? groupPosition - 1 : groupPosition;
    }

    @Override
    public int getGroupCount() {
        // Three headings plus an introduction give four groups.
        return mHeadings.size() + (hasIntroduction() ? 1 : 0);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The introduction has no child, so it cannot open; each heading has exactly one.
        return headingIndex(groupPosition) < 0 ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        int index = headingIndex(groupPosition);
        return index < 0 ? mIntroduction : mHeadings.get(index);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        int index = headingIndex(groupPosition);
        // childPosition is ignored because a heading has only the one child.
        return index < 0 ? null : mContents.get(mHeadings.get(index));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift depending on whether an introduction is present, so they
        // are not declared stable.
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return headingIndex(groupPosition) < 0 ? TYPE_INTRO : TYPE_HEADING;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The introduction reuses the child layout so it reads as plain content. Because
        // getGroupType separates the two kinds, a recycled convertView here already has that
        // layout.
        if (getGroupType(groupPosition) == TYPE_INTRO) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.expandable_list_child, parent, false);
            }
            TextView text = convertView.findViewById(R.id.expandable_child_text);
            bindHtml(text, mIntroduction);
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandable_list_group, parent, false);
        }
        String heading = mHeadings.get(headingIndex(groupPosition));
        TextView title = convertView.findViewById(R.id.expandable_group_title);
        ImageView indicator = convertView.findViewById(R.id.expandable_group_indicator);
        title.setText(heading);
        // Turns the indicator upside down while the group is open.
        indicator.setRotation(isExpanded ? 180f : 0f);
        // Reads, for example, "FAQ, Ordering", so the heading is announced together with its page.
        convertView.setContentDescription(mPageTitle + ", " + heading);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_list_child, parent, false);
        }
        TextView text = convertView.findViewById(R.id.expandable_child_text);
        // getChild supplies the heading's HTML from the map.
        bindHtml(text, (String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static void bindHtml(TextView view, String html) {
        // Null clears the text so that a recycled view does not keep the previous group's content.
        if (html == null) {
            view.setText("");
            return;
        }
        Spanned text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        view.setText(text);
        // Without a link movement method the link spans show, but tapping them does nothing.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
