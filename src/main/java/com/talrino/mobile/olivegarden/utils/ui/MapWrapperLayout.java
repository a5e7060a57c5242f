package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around a map fragment that makes the buttons of a marker's info window clickable. The
 * map draws info windows as still images, so touches on the open window are handed here to the
 * real view given by {@link #setMarkerWithInfoWindow(Marker, View)}, placed over the marker.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap mMap;

    /**
     * Vertical distance in pixels from the bottom of the info window to the marker's position,
     * i.e. the height of the marker icon.
     */
    private int mBottomOffsetPixels;

    private Marker mMarker;
    private View mInfoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before touches on info windows can be handled.
     *
     * @param map                the map shown inside this layout
     * @param bottomOffsetPixels height of the marker icon in pixels
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        mMap = map;
        mBottomOffsetPixels = bottomOffsetPixels;
    }

    /**
     * Called by the info window adapter with the marker whose window is open and the view drawn
     * for it.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        mMarker = marker;
        mInfoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (mMap != null && mMarker != null && mInfoWindow != null && mMarker.isInfoWindowShown()) {
            Point point = mMap.getProjection().toScreenLocation(mMarker.getPosition());
            // The window is centred above the marker icon.
            MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(-point.x + (mInfoWindow.getWidth() / 2f),
                    -point.y + mInfoWindow.getHeight() + mBottomOffsetPixels);
            handled = mInfoWindow.dispatchTouchEvent(copy);
            copy.recycle();
        }
        return handled || super.dispatchTouchEvent(ev);
    }
}
