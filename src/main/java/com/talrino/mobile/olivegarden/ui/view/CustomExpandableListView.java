package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom ExpandableListView class derived from {@link ExpandableListView} widget.
 * @see ExpandableListView
 */
public class CustomExpandableListView extends ExpandableListView {

    private static final String TAG = CustomExpandableListView.class.getSimpleName();

    /**
     * Interface definition for a callback to be invoked when an item in this
     * view has been clicked.
     */
    public interface OnItemClickTrackedListener {

        /**
         * Returns extra tracking data for the click. A null or empty map is ignored.
         */
        Map<String, String> onItemClickTracked(View view, int position, long id);
    }

    /**
     * Listener to be invoked on Item click.
     */
    private OnItemClickTrackedListener mOnItemClickTrackedListener = null;

    /**
     * Flag for checking if item click event will be tracked.
     */
    private boolean mShouldTrackItemClick = true;


    /**
     * Default Constructor.
     */
    public CustomExpandableListView(Context context) {
        // Delegates to the two-argument constructor so init runs once.
        this(context, null);
    }

    /**
     * Default Constructor.
     */
    public CustomExpandableListView(Context context,
                                    AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Default Constructor.
     */
    public CustomExpandableListView(Context context,
                                    AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Sets the listener that will be called when an item in this view has been clicked.
     *
     * @param listener The callback that will be invoked.
     */
    public void setOnItemClickTrackedListener(OnItemClickTrackedListener listener) {
        mOnItemClickTrackedListener = listener;
    }

    /**
     * Sets flag if item click will be tracked.
     *
     * @param shouldTrackItemClick Whether item clicks are tracked.
     */
    public void setShouldTrackItemClick(boolean shouldTrackItemClick) {
        mShouldTrackItemClick = shouldTrackItemClick;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // The superclass runs first. Tracking happens only when it reports the click as handled
        // and tracking is enabled.
        final boolean result = super.performItemClick(view, position, id);

        if (mShouldTrackItemClick && result) {
            trackClick(view, position, id);
        }

        return result;
    }

    /**
     * Its is just for checking some validations.
     */
    private void init(Context context, AttributeSet attrs) {
        // The superclass constructor has already applied the XML attributes, so a
        // contentDescription set in the layout is visible here. This check only logs.
        if (getContentDescription() == null || (getContentDescription().length() == 0)) {
            LOG.e(TAG, "ExpandableListView has no content description. So, it will not be usable in accessibility mode.");
        }
    }

    /**
     * It will track the item click. Here created the Tracking Data Map.
     * Callback also call here for getting data which are use to tracking.
     *
     * @param view The view will be clicked.
     * @param position The postion of the view.
     * @param id The id of the view.
     */
    private void trackClick(View view, int position, long id) {
        final Map<String, String> trackingData = new HashMap<>(5);

        if (mOnItemClickTrackedListener != null) {
            final Map<String, String> listenerData =
                    mOnItemClickTrackedListener.onItemClickTracked(view, position, id);
            // Listener entries are merged only when the map is non-null and non-empty.
            if ((listenerData != null) && !listenerData.isEmpty()) {
                trackingData.putAll(listenerData);
            }
        }
    }
}
