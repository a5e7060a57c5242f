/*
 * Copies a list of WorkHour entries and shows them as a single foldable group. getGroupView fills
 * the header with today's entry from findToday, getChildView fills one row per entry, and both
 * format times through formatHours. Today is found in the restaurant's time zone by the first
 * three letters of the weekday. The header's own click handler does the folding on the
 * ExpandableListView it sits in.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The opening hours on a restaurant's detail screen, as one folding group: the header shows
 * today's hours, and unfolding it lists every day with its hours ("Closed" on closed days). Tapping
 * the header folds or unfolds it and tells the
 * {@link RestaurantDetailWorkhourItemClickedListener}, so the screen can resize the list.
 */
public class RestaurantDetailHoursListAdapter extends BaseExpandableListAdapter {

    /**
     * Both patterns use Locale.US, so "14:30:00" from the server shows as "2:30 PM" whatever the
     * device language.
     */
    private static final String SERVER_TIME_FORMAT = "HH:mm:ss";
    private static final String DISPLAY_TIME_FORMAT = "h:mm a";
    /** Open and close times of a day with no hours. */
    private static final String NO_HOURS = "00:00:00";

    private final Context mContext;
    private final RestaurantDetailWorkhourItemClickedListener mListener;
    /**
     * A copy, so later changes to the caller's list never reach the adapter; a null list leaves it
     * empty.
     */
    private final List<WorkHour> mWorkHours = new ArrayList<>();
    /**
     * Only its time zone id is read; when it is null, the device's zone decides what today is.
     */
    private final RestaurantDetail mRestaurantDetail;

    /**
     * Told when the hours header is tapped, before it folds or unfolds.
     */
    public interface RestaurantDetailWorkhourItemClickedListener {
        /**
         * @param parent        the hours list
         * @param childPosition the tapped group's position
         */
        void onRestaurantDetailWorkhourItemClicked(ExpandableListView parent, int childPosition);
    }

    public RestaurantDetailHoursListAdapter(Context context, RestaurantDetailWorkhourItemClickedListener listener,
                                            List<WorkHour> workHours, RestaurantDetail restaurantDetail) {
        mContext = context;
        mListener = listener;
        if (workHours != null) {
            mWorkHours.addAll(workHours);
        }
        mRestaurantDetail = restaurantDetail;
    }

    @Override
    public int getGroupCount() {
        // One group or none; with no hours nothing at all is shown.
        return mWorkHours.isEmpty() ? 0 : 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // All entries belong to the single group, so the position argument is not used.
        return mWorkHours.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return findToday();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mWorkHours.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                             final ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as it is; the text, arrow and click listener are all set
            // again on every bind.
            convertView = LayoutInflater.from(context(parent)).inflate(R.layout.restaurant_hours_group, parent, false);
        }
        TextView today = convertView.findViewById(R.id.restaurant_hours_today);
        ImageView arrow = convertView.findViewById(R.id.restaurant_hours_arrow);
        WorkHour todayHours = findToday();
        // With no entry for today, the hours part of the header text is empty.
        String hours = todayHours == null ? "" : formatHours(context(parent), todayHours);
        today.setText(context(parent).getString(R.string.restaurant_hours_today, hours));
        arrow.setRotation(isExpanded ? 180f : 0f);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Folding needs an ExpandableListView; under any other parent a tap does nothing
                // and the listener is not called.
                if (!(parent instanceof ExpandableListView)) {
                    return;
                }
                ExpandableListView listView = (ExpandableListView) parent;
                if (mListener != null) {
                    // Called before the toggle, so the listener still sees the old expanded state.
                    mListener.onRestaurantDetailWorkhourItemClicked(listView, groupPosition);
                }
                // Reads the list's current state instead of the captured isExpanded, which can be
                // stale by the time of the tap.
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroup(groupPosition);
                } else {
                    listView.expandGroup(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context(parent)).inflate(R.layout.restaurant_hours_child, parent, false);
        }
        WorkHour workHour = mWorkHours.get(childPosition);
        TextView day = convertView.findViewById(R.id.restaurant_hours_day);
        TextView time = convertView.findViewById(R.id.restaurant_hours_time);
        day.setText(workHour.getDayId() == null ? "" : workHour.getDayId());
        time.setText(formatHours(context(parent), workHour));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private Context context(ViewGroup parent) {
        // The constructor's context wins; the parent's context is used only when that one was
        // null.
        return mContext != null ? mContext : parent.getContext();
    }

    /** The entry of today's weekday, in the restaurant's time zone; null when there is none. */
    private WorkHour findToday() {
        Calendar now = Calendar.getInstance();
        // TimeZone.getTimeZone falls back to GMT for an id it cannot understand.
        if (mRestaurantDetail != null && !TextUtils.isEmpty(mRestaurantDetail.getTimeZoneInUTC())) {
            now = Calendar.getInstance(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
        }
        String todayName = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        // "Saturday" becomes "Sat", which matches day ids such as "SATURDAY" or "sat" in any case;
        // ids shorter than three letters never match.
        String todayShort = todayName == null ? "" : todayName.substring(0, 3);
        // The first match wins, so a duplicated day shows only its first entry in the header.
        for (WorkHour workHour : mWorkHours) {
            String dayId = workHour.getDayId();
            if (dayId != null && dayId.length() >= 3 && dayId.substring(0, 3).equalsIgnoreCase(todayShort)) {
                return workHour;
            }
        }
        return null;
    }

    /** "11:00 AM - 10:00 PM", or the closed text for a holiday or a day without hours. */
    static String formatHours(Context context, WorkHour workHour) {
        String open = workHour.getOpen();
        String close = workHour.getClose();
        // A holiday, a missing time, or both times at midnight all mean closed; one time at
        // midnight alone still shows hours, e.g. "00:00:00" to "02:00:00" gives "12:00 AM - 2:00
        // AM".
        if (workHour.isHoliday() || TextUtils.isEmpty(open) || TextUtils.isEmpty(close)
                || (NO_HOURS.equals(open) && NO_HOURS.equals(close))) {
            return context.getString(R.string.restaurant_hours_closed);
        }
        return formatTime(open) + " - " + formatTime(close);
    }

    private static String formatTime(String time) {
        SimpleDateFormat parser = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
        try {
            return new SimpleDateFormat(DISPLAY_TIME_FORMAT, Locale.US).format(parser.parse(time));
        } catch (ParseException e) {
            // Input that cannot be parsed is shown as received; "11:00" lacks seconds and stays
            // "11:00".
            return time;
        }
    }
}
