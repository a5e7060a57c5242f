/*
 * Shows a dialog where the user confirms a pickup restaurant and time. It reads the saved
 * restaurant JSON and the pick date and time from preferences, and places a pin on a map whose
 * gestures are turned off. setValue must supply the context and click listener before the view is
 * created, because the analytics and the time lookup are passed that stored context. onViewCreated
 * binds the views, fills in the text and computes latLng; onResume then requests the map, and
 * onMapReady draws the marker at that latLng. Every tap dismisses the dialog, and taps on the
 * location, time or confirm rows first go to OnDialogClickListener when one is set.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.adapters.CustomInfoWindowAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantAdapter;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.MapWrapperLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

/**
 * The type Confirm location dialog.
 */
public class ConfirmLocationDialog extends DialogFragment implements View.OnClickListener,
        OnMapReadyCallback {

	/**
	 * The constant PICK_UP_TIME.
	 */
	public static final String PICK_UP_TIME = "pickUp_time";
	private static final String TAG = ConfirmLocationDialog.class.getSimpleName();

	private LinearLayout confirmLocationLayout;
	private LinearLayout confirmTimeLayout;
	private LinearLayout cancelButton;
	private LinearLayout confirmButton;
	/**
	 * Set only through setValue; it is used for the analytics call and the pick-time preference,
	 * while the other lookups use getActivity().
	 */
	private Context context;

	private MapWrapperLayout mMapLayout;
	private GoogleMap mMap;
	SupportMapFragment mSupportMapFragment;
	private boolean cancelable;
	/**
	 * Read only in onViewCreated, so setCancelableOutside must be called before the view is
	 * created to have any effect; it defaults to false.
	 */
	private boolean cancelableOutside;

	private TextView confirmLocationTitle;
	private TextView confirmLocationPlace;
	private TextView confirmTime;

	/**
	 * Parsed from the saved restaurant JSON in getRestaurantLatLng; if parsing yields null, the
	 * title, address and latLng are left unset.
	 */
	private RestaurantDetail restaurantDetail;

	private OnDialogClickListener onDialogClickListener;

	private View rootView;

	/**
	 * Chooses the order type sent with the state analytics: "catering pickup" when true, "order
	 * togo" otherwise.
	 */
	private boolean isMenuCatering = false;
	/**
	 * Sets value.
	 *
	 * @param context the context
	 */
	public void setValue(Context context,OnDialogClickListener onDialogClickListener) {
		this.context = context;
		this.onDialogClickListener = onDialogClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		// If inflation below fails, the earlier view is returned, so it is first detached from its
		// old parent, since a view can have only one parent.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		try {
			rootView = inflater.inflate(R.layout.confirm_location_layout, container, false);
		} catch (InflateException ie) {
			LOG.e(TAG, ie.toString());
		}
		return rootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		confirmLocationLayout = rootView.findViewById(R.id.confirm_location_layout);
		confirmTimeLayout = rootView.findViewById(R.id.confirm_time_layout);
		cancelButton = rootView.findViewById(R.id.cancel_button);
		confirmButton = rootView.findViewById(R.id.confirm_button);
		mMapLayout = rootView.findViewById(R.id.mapWrapperLayout);
		confirmLocationTitle = rootView.findViewById(R.id.confirm_location_title);
		confirmLocationPlace = rootView.findViewById(R.id.confirm_location_place);
		confirmTime = rootView.findViewById(R.id.confirm_time);
		setOnClickListener();
		// Must run before the map becomes ready, because setLatLang reads the latLng stored here.
		getRestaurantLatLng();

		stateAnalytics();
		getDialog().setCanceledOnTouchOutside(cancelableOutside);
	}

	/**
	 * Is menu catering boolean.
	 *
	 * @return the boolean
	 */
	public boolean isMenuCatering() {
		return isMenuCatering;
	}

	/**
	 * Sets menu catering.
	 *
	 * @param menuCatering the menu catering
	 */
	public void setMenuCatering(boolean menuCatering) {
		isMenuCatering = menuCatering;
	}

	private void stateAnalytics(){

		HashMap<String, Object> trackingData = new HashMap<>();
		// Sends two extra values with the screen state: whether capacity management is enabled, as
		// "yes" or "no", and the order type.
		trackingData.put("talrino.lh.orderToGo.capacitymgmt",
				CommonUtils.isCapmanEnable(context) ? "yes" : "no");
		trackingData.put("talrino.lh.togoFlow.orderType",
				isMenuCatering() ? "catering pickup" : "order togo");
		TalrinoAnalyticUtils.setTrackingForState(
				context,
				"order togo|cart|confirm pick up details",
				"order togo",
				trackingData);

	}
	
	private void getMapAsync() {
		// The map fragment is nested in this dialog's layout, so it is found through the child
		// fragment manager; onMapReady is called once the map is available.
		SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.confirm_dialog_map);
		mapFrag.getMapAsync(this);
	}

	/**
	 * Sets location info.
	 **/
	private void getRestaurantLatLng() {
		// The current restaurant is stored in preferences as JSON and parsed into a
		// RestaurantDetail.
		String restaurantJson = PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity());
		restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
				.convertJsonToClass(restaurantJson, RestaurantDetail.class);

		if (restaurantDetail != null) {
			// A missing coordinate falls back to 0; for example, latitude 41.5 with a null
			// longitude gives LatLng(41.5, 0).
			double latitude = 0;
			double longitude = 0;

			if (restaurantDetail.getLatitude() != null) {
				latitude = restaurantDetail.getLatitude();
			}

			if (restaurantDetail.getLongitude() != null) {
				longitude = restaurantDetail.getLongitude();
			}
			latLng = new LatLng(latitude, longitude);

			confirmLocationTitle.setText(restaurantDetail.getName());

			// Builds a two-line address: the street line, then the city, the state and the zip
			// code formatted by displayFormattedZipCode, separated by single spaces.
			String restaurantTotalAddress =
					restaurantDetail.getAddress().getLineOne() + System.lineSeparator() +
							restaurantDetail.getAddress().getCity() + " " +
							restaurantDetail.getAddress().getState() + " " +
							com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
									.displayFormattedZipCode(restaurantDetail.getAddress().getZipCode());

			confirmLocationPlace.setText(restaurantTotalAddress);

		}
		// The date and time are filled in even when no restaurant was parsed, giving text such as
		// "<formatted date> at <time>".
		String pickDate = CalenderUtils
				.getFormattedDate(PreferenceManager.DATE_PICK.getStringValue(getActivity()),
				                  true, getActivity());
		String pickTime = PreferenceManager.TIME_PICK.getStringValue(context);

		confirmTime.setText(String.format("%s at %s", pickDate, pickTime));
	}

	/**
	 * Stays null when no restaurant was parsed; setLatLang reads it once the map is ready.
	 */
	private LatLng latLng;

	private void setOnClickListener() {
		confirmLocationLayout.setOnClickListener(this);
		confirmTimeLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each listener callback runs before the dialog is dismissed; the time row and cancel use
		// dismissAllowingStateLoss, which does not throw if state was already saved.
		switch (v.getId()) {

			case R.id.confirm_button:
				if (null != onDialogClickListener){
					onDialogClickListener.onClickConfirm();
				}
				dismiss();
				break;
			case R.id.confirm_time_layout:
				if (null != onDialogClickListener) {
					onDialogClickListener.onClickTime();
				}
				dismissAllowingStateLoss();
				break;
			case R.id.confirm_location_layout:
				if (null != onDialogClickListener) {
					onDialogClickListener.onClickLocation();
				}
				dismiss();
				break;
			case R.id.cancel_button:
				dismissAllowingStateLoss();
				break;
			default:
				dismiss();
				break;
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		try {
			mMap = googleMap;
			// Gestures are turned off so the map acts as a fixed preview; any exception while
			// configuring it is logged rather than thrown.
			mMap.getUiSettings().setAllGesturesEnabled(false);
			mMap.getUiSettings().setScrollGesturesEnabled(false);
			setLatLang();
		} catch (Exception e) {
			LOG.e(TAG, "Error: ", e);
		}

	}

	/**
	 * Centers the camera on latLng and builds a pin icon from a rendered layout. It then hands the
	 * map to mMapLayout with 45 dp converted to pixels, installs the info window adapter for the
	 * parsed restaurant and adds the marker.
	 */
	private void setLatLang() {
		if (mMap == null) {
			return;
		}


		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

		MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(
				BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.icon_pinned_map)));

		mMapLayout.init(mMap, CommonUtils.getPixelsFromDp(getActivity(), 45));
		boolean waitTimeEnabled = false;

		// Check if restaurant detail obtained
		if (restaurantDetail != null) {
			// Get the wait time for this restaurant
			waitTimeEnabled = restaurantDetail.isDisplayWaitListTimeEnabled();
		}

		// show the additional information if it is available
		CustomInfoWindowAdapter customInfoWindowAdapter
				= new CustomInfoWindowAdapter(
				getActivity(), mMapLayout, null, restaurantDetail);
		mMap.setInfoWindowAdapter(customInfoWindowAdapter);
		mMap.addMarker(markerOptions);
	}

	/**
	 * Sets cancelable outside.
	 *
	 * @param cancelable the cancelable
	 */
	public void setCancelableOutside(boolean cancelable) {
		cancelableOutside = cancelable;
	}

	@Override
	public void onDestroyView() {
		// Looks up the map fragment by its id through getFragmentManager() and removes it as the
		// view goes; commitAllowingStateLoss avoids an exception if state was already saved.
		Fragment frag = getFragmentManager().findFragmentById(R.id.confirm_dialog_map);
		if (frag != null) {
			getFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
		}
		super.onDestroyView();
	}

	/**
	 * Gets marker bitmap from view.
	 *
	 * @param resId the res id
	 * @return the marker bitmap from view
	 */
	private Bitmap getMarkerBitmapFromView(int resId) {
		// Renders the map_icon layout off screen, with the count text blanked and the image set to
		// resId, into an ARGB_8888 bitmap of the view's measured size. The background is drawn
		// first, then the view. Returns null if any step throws.
		Bitmap returnedBitmap = null;
		try {
			LayoutInflater layoutInflater =
					(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mCreateMarkerView = layoutInflater.inflate(R.layout.map_icon, null);

			TextView mCountTextView = (TextView) mCreateMarkerView.findViewById(R.id.TextView_count);
			mCountTextView.setText("");

			ImageView imageView = (ImageView) mCreateMarkerView.findViewById(R.id.ImageView_mapicon);
			imageView.setImageResource(resId);

			// Measuring and laying out are required because the view is never attached to a
			// window; without them the size would be 0 and createBitmap would throw.
			mCreateMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			mCreateMarkerView.layout(0, 0, mCreateMarkerView.getMeasuredWidth(), mCreateMarkerView.getMeasuredHeight());
			mCreateMarkerView.buildDrawingCache();

			returnedBitmap =
					Bitmap.createBitmap(mCreateMarkerView.getMeasuredWidth(), mCreateMarkerView.getMeasuredHeight(),
					                    Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(returnedBitmap);
			canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
			Drawable drawable = mCreateMarkerView.getBackground();
			if (drawable != null) {
				drawable.draw(canvas);
			}
			mCreateMarkerView.draw(canvas);

		} catch (Exception e) {
			LOG.e(RestaurantAdapter.class.getSimpleName(), "BASE_EXCEPTION:", e);
		}
		return returnedBitmap;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map is requested on every resume, so onMapReady and setLatLang run again each time
		// the dialog returns to the foreground.
		getMapAsync();
	}

	/**
	 * The interface On dialog click listener.
	 */
	public interface OnDialogClickListener {

		/**
		 * On click location.
		 */
		void onClickLocation();

		/**
		 * On click time.
		 */
		void onClickTime();

		/**
		 * On click confirm.
		 */
		void onClickConfirm();
	}
}
