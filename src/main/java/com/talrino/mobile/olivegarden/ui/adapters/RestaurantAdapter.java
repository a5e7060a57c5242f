/*
 * Binds a list of restaurant search results into list rows, one per restaurant. Each row shows the
 * name, a 1-based position number, a one-line street address, a city/state/postal line, the drive
 * time, a preferred marker and a wait-list status line. getView inflates or reuses a row through a
 * ViewHolder and stores the current restaurant in a shared field. It then calls private helpers
 * that read that field, so those helpers are only valid during a bind, after the field is set. The
 * wait-list line is built in layers: a default unavailable label, then a status-driven estimate,
 * then a message computed from weekly and special hours, and each later step can replace the
 * earlier text.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WeeklyHours;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.EasyDialog;

import java.util.Calendar;
import java.util.List;

/**
 * Adapter class to show the list of all store found near to the entered zip code
 */
public class RestaurantAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater inflater;
    private List<SearchResultRestaurant> searchResultRestaurantList;
    /**
     * Restaurant of the row currently being bound. getView sets it before calling
     * controlEstimateWailListTime, showEstimateWaitListTime and checkIsPreferredRestaurant, which
     * all read it instead of taking it as a parameter.
     */
    private SearchResultRestaurant mSearchResultRestaurant;
    /**
     * When true, the wait-time line is hidden for every row. Later wait-list steps only change its
     * text or hide it, never make it visible again, so it stays hidden.
     */
    private boolean isFromReservation;

    /**
     * Constructor to initialize to the values
     *
     * @param searchResultRestaurantList
     * @param context
     * @param isReservation
     */
    public RestaurantAdapter(List<SearchResultRestaurant> searchResultRestaurantList, Context context, boolean isReservation) {
        // The list is stored as given, not copied, and getCount and getItem read it directly.
        this.searchResultRestaurantList = searchResultRestaurantList;
        this.mContext = context;
        this.isFromReservation = isReservation;
    }

    @Override
    public int getCount() {
        return searchResultRestaurantList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResultRestaurantList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A new row is inflated and its views are looked up once. The holder is stored as the
        // view's tag so a recycled row skips findViewById. Inflating with attachToRoot false
        // leaves attaching the row to the list view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.restaurant_row, parent, false);

            // Initialize the widget objects from layout xml.
            viewHolder.restaurantBranchName = (TextView) convertView
                    .findViewById(R.id.restaurantBranchName);
            viewHolder.restaurantBranchAddress = (TextView) convertView
                    .findViewById(R.id.restaurantBranchAddress);

            viewHolder.restaurantBranchAddressLine2 = (TextView) convertView
                    .findViewById(R.id.restaurantBranchAddressLine2);

            viewHolder.preferredLogo = (ImageView) convertView.findViewById(R.id.restaurant_preferred);

            viewHolder.markerCount = (TextView) convertView
                    .findViewById(R.id.restaurant_count);

            viewHolder.driveTime = (TextView) convertView
                    .findViewById(R.id.drive_time_textview);

            viewHolder.waitTime = (TextView) convertView
                    .findViewById(R.id.restaurant_wait_status);

            viewHolder.carIcon = (ImageView) convertView
                    .findViewById(R.id.car_icon);
            viewHolder.countLayout = (LinearLayout) convertView.findViewById(R.id.restaurant_detail_layout);
            viewHolder.infoRestaurantWaitList = (ImageView) convertView.findViewById(R.id.img_tip_info);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Guards against an empty list. checkFontSize and the content description below still run
        // on the holder either way.
        if (searchResultRestaurantList.size() > 0) {

            mSearchResultRestaurant = searchResultRestaurantList
                    .get(position);

            viewHolder.restaurantBranchName.setText(mSearchResultRestaurant.getName());
            // Numbering is 1-based: position 0 shows "1".
            viewHolder.markerCount.setText(String.valueOf(position + 1));

            String strLine1, strLine2;
            strLine1 = mSearchResultRestaurant.getAddress().getLineOne();
            strLine2 = mSearchResultRestaurant.getAddress().getLineTwo();
            // A non-empty second address line is appended to the first with a space, so "100 Main
            // St" and "Suite 4" give "100 Main St Suite 4". A null or empty second line leaves the
            // first unchanged.
            if (strLine2 == null || "".equals(mSearchResultRestaurant.getAddress().getLineTwo())) {
                strLine2 = "";
            } else
                strLine1 = strLine1 + " " + mSearchResultRestaurant.getAddress().getLineTwo();

            if (checkIsPreferredRestaurant()) {
                viewHolder.preferredLogo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.preferredLogo.setVisibility(View.GONE);
            }


            // The postal code goes through the shared formatter, except when the country equals
            // "CA" ignoring case, where the raw code is kept. An empty code leaves this string
            // empty, so the city line ends in a trailing space.
            String zipCodeString = "";
            if (mSearchResultRestaurant.getAddress() != null && !TextUtils.isEmpty(mSearchResultRestaurant.getAddress().getZipCode())) {
                zipCodeString = CommonUtils.displayFormattedZipCode(mSearchResultRestaurant.getAddress().getZipCode());
                if (mSearchResultRestaurant.getAddress().getCountry().equalsIgnoreCase("CA"))
                    zipCodeString = mSearchResultRestaurant.getAddress().getZipCode();
            }

            //set waiteTimeLabel
            viewHolder.waitTime.setVisibility(View.VISIBLE);
            // Every bind first resets the wait line to visible with the unavailable label and
            // hides the info icon, so a recycled row does not keep the previous restaurant's wait
            // state.
            String waitLabel = mContext.getResources().getString(R.string.unavailable_wait_time);
            viewHolder.waitTime.setText(waitLabel);
            viewHolder.infoRestaurantWaitList.setVisibility(View.GONE);

            if (isFromReservation) {
                viewHolder.waitTime.setVisibility(View.GONE);
            }

            // When the join check passes, the status estimate runs first and the hours-based
            // message second, so a non-empty hours message replaces the estimate text. Otherwise
            // the wait line is hidden.
            if (CommonUtils.isAvailableToJoinWaitList(mContext, mSearchResultRestaurant.isEnableWebAheadForApp())) {
                controlEstimateWailListTime(viewHolder);
                checkWaitListBeforeClosedHour(viewHolder, mSearchResultRestaurant);
            } else {
                viewHolder.waitTime.setVisibility(View.GONE);
            }

            if (!CommonUtils.isEmptyTextOrNull(mSearchResultRestaurant.getExactDriveTime())) {
                String driveTime = mSearchResultRestaurant.getExactDriveTime();
                // Split a four-word drive time over two lines
                if (mSearchResultRestaurant.getExactDriveTime().split(" ").length > 3) {
                    String[] array = mSearchResultRestaurant.getExactDriveTime().split(" ");
                    driveTime = array[0] + " " + array[1] + "\n" + array[2] + " " + array[3];
                }
                viewHolder.driveTime.setText(driveTime);
                viewHolder.carIcon.setVisibility(View.VISIBLE);
            }
            String strLine3 = mSearchResultRestaurant.getAddress().getCity() + ", " + mSearchResultRestaurant.getAddress().getState()
                    + " " + zipCodeString;

            //for one line address
            viewHolder.restaurantBranchAddress.setText(strLine1);
            viewHolder.restaurantBranchAddressLine2.setText(strLine3);

        }

        // Runs after the wait text is set, because it shrinks the text based on its current line
        // count.
        checkFontSize(viewHolder.waitTime);

        // Built from the texts just set so a screen reader announces the row as one item. It
        // includes the wait text even when the wait view is hidden.
        viewHolder.countLayout.setContentDescription("Restaurant Details" + ", " + viewHolder.restaurantBranchName.getText()
                + ". " + viewHolder.restaurantBranchAddress.getText() + ". " + viewHolder.restaurantBranchAddressLine2.getText() + ". "
                + viewHolder.waitTime.getText() + ". " + mContext.getString(R.string.talk_find_restaurant_navigate_restaurant_details_button));

        // The adapter itself handles the tap, and onClick tells views apart by id.
        viewHolder.infoRestaurantWaitList.setOnClickListener(this);

        return convertView;
    }

    /**
     * Builds a wait-list message from the restaurant's weekly hours plus its merged special hours,
     * converted to weekly form in the restaurant's UTC time zone, and puts it in the wait text.
     * The special hours are only added when the weekly list is non-null. A status of "Unavailable"
     * (any case) or an empty message keeps the current text.
     */
    private void checkWaitListBeforeClosedHour(ViewHolder viewHolder, SearchResultRestaurant mSearchResultRestaurant) {
        boolean isHolidayClosed = "Unavailable".equalsIgnoreCase(mSearchResultRestaurant.getStatus());
        List<WeeklyHours> weeklyHours = mSearchResultRestaurant.getWeeklyHours();
        List<RestaurantHourInfo> merged = RestaurantHourUtil.getInstance().getMergedSpecialHours(mSearchResultRestaurant);
        List<WeeklyHours> mergedHours = RestaurantHourUtil.getInstance().restHourToWeeklyHours(merged, null, mSearchResultRestaurant.getTimeZoneInUTC());
        if (!CommonUtils.isNull(weeklyHours)) {
            weeklyHours.addAll(mergedHours);
        }
        String timeZoneInUTC = mSearchResultRestaurant.getTimeZoneInUTC();
        String waitListMsg = CommonUtils.getWaitListStatusFromWeeklyHours(mContext, weeklyHours, timeZoneInUTC, getClass().getSimpleName());

        if (!isHolidayClosed && !CommonUtils.isEmptyTextOrNull(waitListMsg)) {
            viewHolder.waitTime.setText(waitListMsg);
        }
    }

    /**
     * Drops the text to 9sp when it wraps onto more than one line. A TextView that has not been
     * laid out yet reports zero lines, so a freshly inflated row keeps its size.
     */
    private void checkFontSize(TextView view) {
        if (view != null) {
            int count = view.getLineCount();
            if (count > 1) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            }
        }
    }

    /**
     * Maps the status string onto the wait line. "Currently No Wait" shows the no-wait estimate
     * with the info icon, and "More than 1 hour" shows "1+ hours". Any other non-empty status
     * except "Closed" and "Unavailable" is shown as minutes, and "Closed" defers to today's
     * wait-list hours. With the display flag off, open statuses hide the line. "Unavailable"
     * matches no branch and keeps the default label, and an empty status hides the line only when
     * display is disabled.
     */
    private void controlEstimateWailListTime(ViewHolder viewHolder) {
        SiteConfigModel siteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(mContext);
        String estimatedTime = mSearchResultRestaurant.getStatus();
        boolean isDisplayWaitListEnabled = mSearchResultRestaurant.isDisplayWaitListTimeEnabled();
        boolean isWeeklyWaitListOpen = mSearchResultRestaurant.isWaitListOpen();

        viewHolder.infoRestaurantWaitList.setVisibility(View.GONE);
        if ("Currently No Wait".equalsIgnoreCase(estimatedTime)) {
            if (!isDisplayWaitListEnabled) {
                viewHolder.waitTime.setVisibility(View.GONE);
            } else {
                String estimatedWaitTime = mContext.getResources().getString(R.string.estimated_wait_time,
                        mContext.getResources().getString(R.string.rest_find_no_wait), "");
                viewHolder.waitTime.setText(estimatedWaitTime);
                viewHolder.infoRestaurantWaitList.setVisibility(View.VISIBLE);
            }
        } else if (!"Closed".equalsIgnoreCase(estimatedTime) &&
                !CommonUtils.isEmptyTextOrNull(estimatedTime) &&
                !"Unavailable".equalsIgnoreCase(estimatedTime)) {
            if (!isDisplayWaitListEnabled) {
                viewHolder.waitTime.setVisibility(View.GONE);
            } else if ("More than 1 hour".equalsIgnoreCase(estimatedTime)) {
                String timeText = "1+ hours";
                String estimatedWaitTime = mContext.getResources().getString(R.string.estimated_wait_time,
                        timeText, "");
                viewHolder.waitTime.setText(estimatedWaitTime);
                viewHolder.infoRestaurantWaitList.setVisibility(View.GONE);
            } else {
                // A status equal to the threshold text is shown as-is instead of as minutes; the
                // threshold comes from site config, or this default when config has none. Any
                // other status, for example "20", goes into the estimate format with "20" and the
                // minutes string.
                String thresholdText = CommonUtils.isEmptyTextOrNull(siteConfig.getEstimatedThresholdText()) ? "Estimated Wait:Call Restaurant" : siteConfig.getEstimatedThresholdText();
                String estimatedWaitTime = mContext.getResources().getString(R.string.estimated_wait_time, estimatedTime, mContext.getResources().getString(R.string.mins));
                if (estimatedTime.equalsIgnoreCase(thresholdText)) {
                    estimatedWaitTime = estimatedTime;
                }
                viewHolder.waitTime.setText(estimatedWaitTime);
                viewHolder.infoRestaurantWaitList.setVisibility(View.GONE);
            }
        } else if ("Closed".equalsIgnoreCase(estimatedTime)) {
            // A closed restaurant's line is hidden only when display is disabled while the weekly
            // wait list is open. Every other closed case shows the wait-list hours for today.
            if (!isDisplayWaitListEnabled && isWeeklyWaitListOpen) {
                viewHolder.waitTime.setVisibility(View.GONE);
            } else {
                showEstimateWaitListTime(viewHolder);
            }
        } else if (CommonUtils.isEmptyTextOrNull(estimatedTime) && !isDisplayWaitListEnabled) {
            viewHolder.waitTime.setVisibility(View.GONE);
        }
    }

    private void showEstimateWaitListTime(ViewHolder viewHolder) {
        // With no wait-list hours, or no current restaurant, the text set earlier is left as it
        // is.
        if (mSearchResultRestaurant == null || mSearchResultRestaurant.getRestaurantWLHours() == null) {
            return;
        }
        String timeZoneInUTC = mSearchResultRestaurant.getTimeZoneInUTC();
        // Today's day is taken in the restaurant's time zone. Calendar numbers days 1 for Sunday
        // through 7 for Saturday, and each entry's start and end day bounds are compared
        // inclusively.
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(timeZoneInUTC);
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        final List<RestaurantHourInfo> merged = RestaurantHourUtil.getInstance().getMergedSpecialHours(mSearchResultRestaurant);
        // The first merged entry wins if its day range covers today, its date range passes the
        // validity check and its hour code is "WL". Its times are converted from "HH:mm:ss" to
        // "h:mm a", so "17:30:00" becomes "5:30 PM". If no entry matches, the text is unchanged.
        for (RestaurantHourInfo hourInfo : merged) {

            boolean isValid = CommonUtils.getWaitListValidateDate(hourInfo.getStartDate().getTime(), hourInfo.getEndDate().getTime());
            if (day >= hourInfo.getStartDayOfWeek() && day <= hourInfo.getEndDayOfWeek() && isValid && "WL".equalsIgnoreCase(hourInfo.getHourCode().getHourCode())) {
                String start = CommonUtils.uiTimeFormatter(hourInfo.getStartTime(), "HH:mm:ss", "h:mm a", timeZoneInUTC);
                String end = CommonUtils.uiTimeFormatter(hourInfo.getEndTime(), "HH:mm:ss", "h:mm a", timeZoneInUTC);

                String content = mContext.getString(R.string.waitlist_available_between, start, end);
                viewHolder.waitTime.setText(content);
                viewHolder.infoRestaurantWaitList.setVisibility(View.GONE);
                return;
            }
        }
    }

    /**
     * True only when a user is logged in, a preferred id is stored, and that id matches this row's
     * restaurant id ignoring case. It reads the shared current restaurant, so call it only after
     * getView has set that field.
     */
    private boolean checkIsPreferredRestaurant() {
        String preferredId = PreferenceManager.PREFERRED_RESTAURANT_ID.getStringValue(mContext);
        return (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(mContext)
                && !TextUtils.isEmpty(preferredId)
                && mSearchResultRestaurant.getId().equalsIgnoreCase(preferredId));
    }

    @Override
    public void onClick(View v) {
        // Only the info icon id is handled; taps on any other view do nothing.
        switch (v.getId()) {
            case R.id.img_tip_info:
                EasyDialog easyDialog = new EasyDialog(mContext);
                // The tip popup is anchored to the tapped icon, closes on an outside touch, and
                // wraps its content rather than filling the width.
                easyDialog.setLayoutResourceId(R.layout.layout_tip_no_wait)
                        .setBackgroundColor(Color.WHITE)
                        .setLocationByAttachedView(v)
                        .setGravity(0)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(180, 100)
                        .setOutsideColor(Color.parseColor("#0D1E1E1E"))
                        .show();
                break;
        }
    }

    /**
     * Class to initialize the widgets
     */
    public class ViewHolder {

        /**
         * Holds one row's looked-up views so a recycled row reuses them. getView fills it once for
         * each newly inflated row.
         */
        private TextView restaurantBranchName;
        private TextView restaurantBranchAddress;
        private TextView restaurantBranchAddressLine2;
        private TextView markerCount;
        private TextView driveTime;
        private TextView waitTime;
        private ImageView carIcon;
        private ImageView preferredLogo;
        private LinearLayout countLayout;
        private ImageView infoRestaurantWaitList;
    }
}
