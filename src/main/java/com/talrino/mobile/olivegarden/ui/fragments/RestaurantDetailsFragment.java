/*
 * Shows one restaurant's details and drives the actions a guest can take from it: ordering to go,
 * joining or viewing a waitlist, reserving, dialing and choosing a preferred restaurant.
 * onCreateView binds views and calls setArguments, which requests the details by id or by
 * restaurant number. restaurantDetailsCallBack stores the JSON and the parsed model, then starts
 * the map, the drive-time lookup, the hours list, the text fields and the waitlist check, so most
 * other methods assume mRestaurantDetails is already set. The waitlist check chains through
 * webAheadCallBack into getWaitListStatus, or through checkOnWaitList and getWebAHeadCallBack into
 * setWaitListStatus, and each path ends in setJoinWaitListButton. Setting a preferred restaurant
 * sends an "add" request whose callback sends a "default" request, and only the second response
 * writes the restaurant into preferences.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.WeeklyHoursUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.IndicatorCodeModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WeeklyHours;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.FavoriteService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantDetailHoursListAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomExpandableListView;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click listener for the header icon, amenity icons and action buttons, as the
 * map-ready callback for the child map fragment, and as the listener the hours adapter calls when
 * a work-hour row is clicked.
 */
public class RestaurantDetailsFragment extends OGBaseTabFragment
		implements RestaurantDetailHoursListAdapter.RestaurantDetailWorkhourItemClickedListener, OnMapReadyCallback, View.OnClickListener {

	private static final String TAG = RestaurantDetailsFragment.class.getSimpleName();
	private String restaurantId;
	/**
	 * Compared case-insensitively with each indicator code on the restaurant in
	 * getRestaurantDetails; any match makes the wifi icon visible.
	 */
	public static final String INDICATOR_CODE = "WA";
	private TextView restaurantNameView;
	private TextView restaurantAddress;
	private TextView restaurantPhone;
	private CustomExpandableListView customExpandableListView;
	private GoogleMap mMap;
	private HashMap<Integer, List<WeeklyHours>> weeklyHoursMap;
	/**
	 * Hours built in the details callback; checkWaitListAvailability treats a null or empty list
	 * as "no wait time available".
	 */
	private List<WorkHour> workHourList;
	/**
	 * Raw details JSON from the response, re-serialized with the country filled in when the
	 * response lacked one; this exact string is what gets written to the current, preferred and
	 * nearest restaurant preferences.
	 */
	private String mRestaurantDetailsString;
	/**
	 * Parsed details; null until the details response arrives, which is why click handlers and
	 * onTabResumed guard on it.
	 */
	private RestaurantDetail mRestaurantDetails;
	// The maximum drive time from the restaurant
	private TextView driveTime;
	private LinearLayout maxDriveLayout;
	private TextView orderToGoButton;
	private TextView joinWaitListButton;
	private Context context;
	private TextView restaurantMessage;
	private String restaurantName;
	private String address;
	private TextView waitListInfo;
	private ImageView wifiAvailable;
	private ImageView carPickUpAvailable;
	private TextView mReservationButton;
	/**
	 * Set true in onTabResumed when preferences say the guest is on a waitlist, and cleared only
	 * by checkNoRecordsData; while true, setJoinWaitListButton keeps the button enabled with the
	 * on-waitlist label.
	 */
	private boolean isOnWaitList;
	/**
	 * Whether the current time falls in the waitlist window, set by checkWaitListAvailability and
	 * read by getWaitListStatus and setWaitListInfoView.
	 */
	private boolean waitListOpen;
	private TextView tooltipWifiContent;
	private TextView tooltipCurbsideContent;
	/**
	 * Track which tooltip is showing so the two never show at once and so the delayed hide
	 * runnables only act on a visible tooltip.
	 */
	private boolean tooltipWifiShowed;
	private boolean tooltipCurbsideShowed;
	private ViewGroup transitionsContainerWifiTooltip;
	private ViewGroup transitionsContainerCurbsideTooltip;
	/**
	 * Each handler posts its tooltip's hide runnable 3000 ms after the tooltip is shown; the
	 * pending runnable is removed when the other tooltip takes over.
	 */
	private Handler wifiTooltipHandler;
	private Handler curbsideTooltipHandler;

	private String restaurantNumber;
	private boolean isCardMandateShowed;
	/**
	 * Shared bundle: the not-logged-in header click marks it for a new preferred restaurant and
	 * passes it to the login fragment, and the order-to-go path writes the restaurant id into it.
	 */
	private Bundle bundle;
	private ImageView headerPreferredIcon;
	private boolean isPreferredRestaurant;
	/**
	 * Read only in onCreate, so a login that happens while this fragment exists does not change
	 * it; checkIsPreferredRestaurant reads the preference again in its own local variable.
	 */
	private boolean loginStatus = false;
	/**
	 * Set by gotoJoinWaitListFragment; the next onTabResumed resets waitlist data once and clears
	 * it.
	 */
	private boolean isFromRejoin;
	/**
	 * Country from the arguments, or an empty string; used to fill the address country when the
	 * details response has none.
	 */
	private String country;
	/**
	 * Index of the open hours group, -1 when none has been expanded yet.
	 */
	private int lastExpandedPosition = -1;

	/**
	 * Handles the details request started in setArguments; on success it must populate both detail
	 * fields before anything reads them, and on failure or an empty body it shows the service-off
	 * dialog.
	 */
	RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {

		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (getActivity() == null || !isAdded()) {
				// user has already moved on from this fragment - ignore system response
				return;
			}
			// The progress dialog shown in setArguments is dismissed first so every later return
			// path leaves it closed.
			dismissProgressDialog();
			if (response.isSuccessful() && response.body() != null) {
				// Snapshot of the restaurant already stored as current, taken so its id can be
				// compared with the newly loaded one below.
				RestaurantDetail restaurantDetailCurrent = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
						PreferenceManager.CURRENT_RESTAURANT.getStringValue(context));

				mRestaurantDetailsString = response.body();

				// mRestaurantDetailsString gets overwritten thus in order to check that there
				// is no country we need
				// to parse the result back to class model
				if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetailsString)) {
					// Round-trips the JSON through the model only to fill a missing country: with
					// "CA" passed in the arguments and an empty country in the response, the
					// stored string ends up carrying "CA".
					RestaurantDetail restaurantDetailTemp = CommonUtils.convertJsonToClass(mRestaurantDetailsString,
							RestaurantDetail.class);
					if (restaurantDetailTemp != null && CommonUtils.isEmptyTextOrNull(restaurantDetailTemp.getAddress().getCountry())) {
						restaurantDetailTemp.getAddress().setCountry(country);
						mRestaurantDetailsString = CommonUtils.convertClassToJson(restaurantDetailTemp);
					}
				}

				mRestaurantDetails = CommonUtils.convertJsonToRestaurantDetail(getActivity(), mRestaurantDetailsString);
				// The restaurant is stored as sticky only when its location-detail flag is
				// enabled.
				if (mRestaurantDetails != null && mRestaurantDetails.isEnableLocationDetail()) {
					CommonUtils.setStickyRestaurant(getActivity(), mRestaurantDetailsString);
				}
				// Loading a different restaurant from the stored current one clears the
				// application's closed-system-alert flag; same id or either side null leaves it
				// alone.
				if (restaurantDetailCurrent != null && mRestaurantDetails != null
						&& !restaurantDetailCurrent.getId().equalsIgnoreCase(mRestaurantDetails.getId())) {
					OliveGardenApplication.getInstance().setClosedSystemAlert(false);
				}

				if (mRestaurantDetails != null) {
					// To-go is offered when either online to-go or in-restaurant to-go is enabled;
					// otherwise the button is greyed, unclickable, and the info line carries the
					// not-available text.
					if (mRestaurantDetails.isOrderToGo() || mRestaurantDetails.isInRestaurantTogo()) {
						orderToGoButton.setTextColor(getResources().getColor(R.color.white));
						orderToGoButton.setBackground(getResources().getDrawable(R.drawable.bg_red_with_5dp_curve));
						orderToGoButton.setClickable(true);
					} else {
						orderToGoButton.setClickable(false);
						orderToGoButton.setTextColor(getResources().getColor(R.color.text_light_grey));
						orderToGoButton.setBackground(getResources().getDrawable(R.drawable.bg_grey_with_5dp_curve));
						setWaitListInfoView("ToGo not Available at this location.");
					}
				} else {
					// No model means no address, map or hours can be shown, so the dialog replaces
					// the rest of the setup.
					CommonUtils.showServiceOffDialog(getContext());
					return;
				}

				// Checked again because the child fragment manager below is only usable while the
				// fragment is attached.
				if (!isAdded()) {
					return;
				}

				// onMapReady runs later and reads mRestaurantDetails, which is non-null by this
				// point.
				SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
						.findFragmentById(R.id.location_details_map);
				mapFragment.getMapAsync(RestaurantDetailsFragment.this);

				// Destination is passed as "latitude,longitude", for example "30.2,-97.7"; the
				// origin is taken from the device location inside getDistanceMatrix.
				getDistanceMatrix(
						new StringBuilder().append(mRestaurantDetails.getLatitude()).append(",").append(mRestaurantDetails.getLongitude()).toString());

				// Builds the "OP" hours in the restaurant's time zone; if any entry lacks an open
				// time, the whole list is replaced by the model's own work hours rather than
				// mixing the two.
				workHourList = WeeklyHoursUtil.getInstance().getWeeklyHours(mRestaurantDetails.getWeeklyHours(),
						"OP", mRestaurantDetails.getTimeZoneInUTC());
				for (WorkHour workHourTemp : workHourList) {
					if (workHourTemp.getOpen() == null) {
						workHourList = mRestaurantDetails.getWorkHours();
						break;
					}
				}
				if (workHourList != null && workHourList.size() > 0) {
					setMoreListView(workHourList);
				}

				// Fills the name, address, phone and amenity views from mRestaurantDetails.
				getRestaurantDetails();

				CommonUtils.handleWaitlistInformationText("com.talrino.mobile.longhornsteakhouse", waitListInfo);

				// Must run after workHourList is assigned, since the availability check reads it.
				checkWaitListAvailability();

				// The reservation button is configured together with the join-waitlist button so
				// the helper can adjust both.
				CommonUtils.handleReservationButton(getActivity(), getTabFragmentManager(), mRestaurantDetails,
						"com.talrino.mobile.longhornsteakhouse", mReservationButton,
						joinWaitListButton, false);

				if(headerPreferredIcon != null) {
					// The header favorite icon is shown only when the restaurant allows being a
					// favorite location.
					if (CommonUtils.isNull(mRestaurantDetails) || !mRestaurantDetails.isAllowFavoriteLocation()) {
						headerPreferredIcon.setVisibility(View.GONE);
					} else {
						headerPreferredIcon.setVisibility(View.VISIBLE);
					}
				}

			} else {
				CommonUtils.showServiceOffDialog(getContext());
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			// A failure after the fragment detached is ignored; otherwise the service-off dialog
			// is shown and the progress dialog closed.
			if (!isAdded()) {
				return;
			}
			CommonUtils.showServiceOffDialog(getContext());
			dismissProgressDialog();
		}
	};

	/**
	 * Handlers are created here so they bind to the main thread's looper, where the tooltip views
	 * are changed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginStatus = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
		wifiTooltipHandler = new Handler();
		curbsideTooltipHandler = new Handler();
		bundle = new Bundle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binds views, wires listeners, then calls setArguments, which starts the network request,
		// so all views must be found before that call.
		View view = inflater.inflate(R.layout.fragment_location_details, container, false);
		restaurantNameView = (TextView) view.findViewById(R.id.location_details_name);
		restaurantAddress = (TextView) view.findViewById(R.id.location_detail);
		restaurantPhone = (TextView) view.findViewById(R.id.loc_details_restaurant_phone);
		customExpandableListView = (CustomExpandableListView) view
				.findViewById(R.id.location_details_open_schedule);
		driveTime = (TextView) view.findViewById(R.id.max_drive_time);
		wifiAvailable = (ImageView) view.findViewById(R.id.restaurant_wifi_available);
		carPickUpAvailable = (ImageView) view.findViewById(R.id.car_pick_up_available);
		maxDriveLayout = (LinearLayout) view.findViewById(R.id.drive_time_layout);
		orderToGoButton = (TextView) view.findViewById(R.id.order_togo_button);
		joinWaitListButton = (TextView) view.findViewById(R.id.join_wait_list_button);
		waitListInfo = (TextView) view.findViewById(R.id.waiting_list_info);
		restaurantMessage = (TextView) view.findViewById(R.id.restaurant_message);
		transitionsContainerWifiTooltip = (ViewGroup) view.findViewById(R.id.wifi_tooltip_layout);
		transitionsContainerCurbsideTooltip = (ViewGroup) view.findViewById(R.id.curbside_tooltip_layout);
		// Tooltip text views are looked up inside their own containers, which are also the roots
		// the show/hide transitions animate.
		tooltipWifiContent = (TextView) transitionsContainerWifiTooltip.findViewById(R.id.wifi_tooltip_text);
		tooltipCurbsideContent = (TextView) transitionsContainerCurbsideTooltip.findViewById(R.id.curbside_tooltip_text);
		mReservationButton = (TextView) view.findViewById(R.id.reservation_button);
		setListeners();
		setArguments();
		// This will remove expand list indicator default icon
		customExpandableListView.setGroupIndicator(null);
		customExpandableListView.setChildIndicator(null);
		customExpandableListView.setChildDivider(getResources().getDrawable(R.color.primary_txt_color_light));
		this.context = inflater.getContext();
		// Keeps only one hours group open: expanding group 2 while group 0 is open collapses 0,
		// re-measures the list and records 2; re-expanding the same group collapses nothing.
		customExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					customExpandableListView.collapseGroup(lastExpandedPosition);
					CommonUtils.setListViewHeight(customExpandableListView);
				}
				lastExpandedPosition = groupPosition;
			}
		});

		TalrinoAnalyticUtils.setTrackingForState(getActivity(), "find location| restaurant details", "find location");

		return view;
	}

	/**
	 * Reads the restaurant id, number and country from the fragment arguments and starts the
	 * matching details request; an id takes priority over a number when both are present.
	 */
	private void setArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			restaurantId = bundle.getString("keys.KEY_RESTAURANT_ID");
			restaurantNumber = bundle.getString("keys.KEY_RESTAURANT_NUMBER");
			country = CommonUtils.isEmptyTextOrNull(bundle.getString("key.country"))
					? "" : bundle.getString("key.country");
			try {
				showLoadingProgressDialog(getActivity());
				LocationService locationService = LocationService.getInstance();
				if (!TextUtils.isEmpty(restaurantId)) {
					// Preferred status is worked out before the request so the header icon state
					// does not wait on the network.
					isPreferredRestaurant = checkIsPreferredRestaurant(true);

					locationService.getRestaurantDetails(getContext(), restaurantId,
							restaurantDetailsCallBack);
				} else if (!TextUtils.isEmpty(restaurantNumber)) {
					isPreferredRestaurant = checkIsPreferredRestaurant(false);
					locationService.getRestaurantDetailsByRestaurantNumber(getContext(), restaurantNumber,
							restaurantDetailsCallBack);
				}
			} catch (BaseException e) {
				LOG.e(TAG, "Error: ", e);
			}
		}
	}

	/**
	 * Returns true only when the user is logged in and this restaurant matches the stored
	 * preferred one: by id against the stored preferred id, or by number against the number inside
	 * the stored preferred restaurant JSON; any empty value or unparsable stored JSON gives false.
	 */
	private boolean checkIsPreferredRestaurant(boolean isRestaurantId) {
		// Check Logged In
		boolean loginStatus = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());

		if (loginStatus) {
			String stringValue = "";
			if (isRestaurantId) {
				stringValue = PreferenceManager.PREFERRED_RESTAURANT_ID.getStringValue(getActivity());

				if (!TextUtils.isEmpty(restaurantId)) {
					if (restaurantId.equalsIgnoreCase(stringValue)) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {// By Restaurant Number
				stringValue = PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity());

				RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
						stringValue);
				if (restaurantDetail != null) {
					String preferredRestaurantNumber = restaurantDetail.getRestaurantNumber();

					if (!TextUtils.isEmpty(restaurantNumber)) {
						if (restaurantNumber.equalsIgnoreCase(preferredRestaurantNumber)) {
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		} else
			return false;
	}

	/**
	 * This method binds the event listeners in this fragment
	 */
	private void setListeners() {
		// The preferred icon belongs to the activity's header, not to this fragment's layout, so
		// it is looked up through the activity.
		if (isAdded() && getActivity() != null) {
			// get the header preferred icon from the activity
			headerPreferredIcon = (ImageView) getActivity().findViewById(R.id.iv_header_preferred_icon);

			if (headerPreferredIcon != null) {
				headerPreferredIcon.setOnClickListener(this);
			}
		}
		wifiAvailable.setOnClickListener(this);
		carPickUpAvailable.setOnClickListener(this);
		orderToGoButton.setOnClickListener(this);
		joinWaitListButton.setOnClickListener(this);
		// Opens the dialer rather than placing the call; for a country other than empty, "US" or
		// "United States", the country code is prefixed, so code "52" and phone "5551234" become
		// "(52) 5551234" after the dial prefix string.
		restaurantPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRestaurantDetails != null && !TextUtils.isEmpty(mRestaurantDetails.getPhoneNumber())) {
					String countryNew = mRestaurantDetails.getAddress().getCountry();
					String phone = mRestaurantDetails.getPhoneNumber();
					if (!countryNew.equalsIgnoreCase("") && !countryNew.equalsIgnoreCase("US") && !countryNew.equalsIgnoreCase("United States")) {
						phone = (CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getCountryCode()) ? ""
								: new StringBuilder().append("(").append(mRestaurantDetails.getCountryCode()).append(") ").toString()) + mRestaurantDetails.getPhoneNumber();
					}
					Uri number = Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + phone);
					Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
					startActivity(callIntent);
				}
			}
		});
		// Clearing the listener makes the wait-list info text non-interactive.
		waitListInfo.setOnClickListener(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Runs each time this tab returns to the front: finishes a pending rejoin reset, refreshes the
	 * header, recomputes preferred status, and updates the waitlist button from preferences or a
	 * fresh availability check.
	 */
	@Override
	public void onTabResumed() {

		super.onTabResumed();
		if (isFromRejoin) {
			isFromRejoin = false;
			CommonUtils.resetWaitListData(getActivity());
		}

		setHeaderContent(true, getResources().getString(R.string.restaurant_details_title), true, false);
		if (!TextUtils.isEmpty(restaurantId)) {
			isPreferredRestaurant = checkIsPreferredRestaurant(true);
		} else if (!TextUtils.isEmpty(restaurantNumber)) {
			isPreferredRestaurant = checkIsPreferredRestaurant(false);
		}

		// Header icon is drawn from the freshly computed preferred status.
		setFavoriteIcon(true, isPreferredRestaurant, false);

		// A non-preferred restaurant needs the icon clickable again so it can be chosen as
		// preferred.
		if (!isPreferredRestaurant && getActivity() != null) {
			// get the header preferred icon from the activity
			headerPreferredIcon = (ImageView) getActivity().findViewById(R.id.iv_header_preferred_icon);

			if (headerPreferredIcon != null) {
				headerPreferredIcon.setOnClickListener(this);
			}
		}

		// This local value shadows the field; the field is only ever set to true here, never back
		// to false.
		boolean isOnWaitList = PreferenceManager.ON_WAIT_LIST.getBooleanValue(getActivity());
		if (isOnWaitList) {
			this.isOnWaitList = true;
			setJoinWaitListButton(true, "");
		}

		// A fresh availability check runs only once details exist and the guest is not already on
		// a waitlist.
		if (mRestaurantDetails != null && !isOnWaitList) {
			checkWaitListAvailability();
		}
	}

	/*
	 * This will display the formatted hours of service list view
	 */
	private void setMoreListView(List<WorkHour> workHourList) {
		// Passes this fragment as the item-click listener, and re-measures the list height because
		// the list sits inside a scrolling layout and would otherwise not size to its rows.
		customExpandableListView.setDivider(null);
		RestaurantDetailHoursListAdapter listAdapter = new RestaurantDetailHoursListAdapter(context, this,
				workHourList, mRestaurantDetails);
		customExpandableListView.setAdapter(listAdapter);
		CommonUtils.setListViewHeight(customExpandableListView);
	}

	/**
	 * Builds the display address and phone, shows amenity icons and messages, and moves a cached
	 * cart to this restaurant. For lineOne "1 Main St", lineTwo "Suite 2", city "Austin", state
	 * "TX" the address is "1 Main St, Suite 2" then a new line "Austin, TX " plus the formatted
	 * zip.
	 */
	private void getRestaurantDetails() {
		String ZipCodeStyle = "";
		String country = mRestaurantDetails.getAddress().getCountry();
		String displayFormattedPostalCode = CommonUtils
				.displayFormattedZipCode(mRestaurantDetails.getAddress().getZipCode());
		String addressLineTWoInfo = CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getAddress().getLineTwo())
				? "" : new StringBuilder().append(", ").append(mRestaurantDetails.getAddress().getLineTwo()).toString();
		String telephoneInfo = CommonUtils.formatPhoneNumber(mRestaurantDetails.getPhoneNumber());
		// Canadian postal codes are shown as stored; every other country goes through the zip
		// formatter.
		String canadianZipCodeInfo = !country.equalsIgnoreCase("CA")
				? displayFormattedPostalCode : mRestaurantDetails.getAddress().getZipCode();
		address = mRestaurantDetails.getAddress().getLineOne() + addressLineTWoInfo
				+ "\n" + mRestaurantDetails.getAddress().getCity() + ","
				+ " " + mRestaurantDetails.getAddress().getState() + " " + canadianZipCodeInfo;
		// Outside empty, "US" and "United States", the phone gets the "(code) " prefix held in
		// ZipCodeStyle and the country is appended as a third address line.
		if(!country.equalsIgnoreCase("") && !country.equalsIgnoreCase("US") && !country.equalsIgnoreCase("United States")) {
			ZipCodeStyle = CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getCountryCode())
					? "" : new StringBuilder().append("(").append(mRestaurantDetails.getCountryCode()).append(") ").toString();
			telephoneInfo = ZipCodeStyle + mRestaurantDetails.getPhoneNumber();
			address = address + "\n" + country;
		}
		String nameStyle = mRestaurantDetails.getName();
		restaurantName = nameStyle;
		restaurantNameView.setText(nameStyle);
		restaurantAddress.setText(address);
		restaurantPhone.setText(telephoneInfo);
		// Screen-reader text is the shown phone followed by the talk_dial_number string formatted
		// with the restaurant name.
		String telephoneTalk = new StringBuilder()
				.append(telephoneInfo).append(", ")
				.append(String.format(getString(R.string.talk_dial_number),
						mRestaurantDetails.getName())).toString();
		restaurantPhone.setContentDescription(telephoneTalk);
		boolean hasWifiAvailable = false;
		if (mRestaurantDetails.getIndicatorCode() != null) {
			for (IndicatorCodeModel code : mRestaurantDetails.getIndicatorCode()) {
				if (INDICATOR_CODE.equalsIgnoreCase(code.getIndicatorCode())) {
					hasWifiAvailable = true;
					break;
				}
			}
		}
		if (hasWifiAvailable) {
			wifiAvailable.setVisibility(View.VISIBLE);
		} else {
			wifiAvailable.setVisibility(View.GONE);
		}

		if (mRestaurantDetails.isCarPickup()) {
			carPickUpAvailable.setVisibility(View.VISIBLE);
		} else {
			carPickUpAvailable.setVisibility(View.GONE);
		}

		setRestaurantMessageView();
		// If the cached cart has items from another restaurant, it is re-pointed to this one and
		// the cart-changed flag is raised; when the fragment was opened by number, restaurantId is
		// null and the cart is left as is.
		OrdersModel order = CacheUtils.getOrderDetailCache(getActivity());
		if (order != null && order.getOrders() != null && order.getOrders().getItems() != null
				&& !order.getOrders().getItems().isEmpty()) {
			if (restaurantId != null && !restaurantId.equalsIgnoreCase(order.getOrders().getRestaurantId())) {
				PreferenceManager.IS_CART_RESTAURANT_CHANGED.setBooleanValue(getActivity(), true);
				order.getOrders().setRestaurantId(restaurantId);
				CacheUtils.setOrderDetailCache(getActivity(), order);
			}
		}
	}

	/*
	 * Resizes the hours list view when a work hour item is clicked
	 */
	@Override
	public void onRestaurantDetailWorkhourItemClicked(ExpandableListView parent, int childPosition) {
		CommonUtils.setListViewHeight(parent, childPosition);
	}

	/**
	 * Places a single custom marker at the restaurant and animates to zoom level 10; any exception
	 * is logged and leaves the map as it is.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			mMap = googleMap;
			mMap.getUiSettings().setAllGesturesEnabled(true);
			mMap.getUiSettings().setScrollGesturesEnabled(true);
			LatLng mapLatLng = new LatLng(mRestaurantDetails.getLatitude(),
					mRestaurantDetails.getLongitude());

			mMap.addMarker(new MarkerOptions().position(mapLatLng).icon(BitmapDescriptorFactory
					.fromBitmap(getMarkerBitmapFromView(R.drawable.icon_pinned_map))));

			LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
			CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(mapLatLng, 10.0f);
			mMap.animateCamera(zoom);
		} catch (Exception e) {
			LOG.e(TAG, "Error: ", e);
		}
	}

	/**
	 * Renders the map_icon layout with the given drawable into an ARGB_8888 bitmap: the view is
	 * measured with no limits, laid out at its measured size, then its background and content are
	 * drawn onto a canvas over the bitmap; returns null if any step throws.
	 */
	private Bitmap getMarkerBitmapFromView(int drawableId) {
		Bitmap returnedBitmap = null;
		try {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customMarkerView = inflater.inflate(R.layout.map_icon, null);
			ImageView markerImageView = customMarkerView.findViewById(R.id.ImageView_mapicon);
			markerImageView.setImageResource(drawableId);
			customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

			customMarkerView
					.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
			customMarkerView.buildDrawingCache();
			returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(),
					customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(returnedBitmap);
			canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
			Drawable drawable = customMarkerView.getBackground();
			if (drawable != null) {
				drawable.draw(canvas);
			}
			customMarkerView.draw(canvas);

		} catch (Exception e) {
			LOG.e(RestaurantAdapter.class.getSimpleName(), "BASE_EXCEPTION:", e);
		}
		return returnedBitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.iv_header_preferred_icon:

				// Logged-in users go to the preferred-location flow; others go to login with the
				// bundle flagged, and onActivityResult resumes the flow with request code 1100.
				if (loginStatus) {
					setDialogPreferedLocation();
				} else {
					bundle.putBoolean("keys.KEY_NEW_PREFERRED_RESTAURANT", true);
					navigateToLoginPage();
				}
				break;

			case R.id.order_togo_button:
				if (mRestaurantDetails != null) {
					if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getRestStaticMenuLink())) {
						String url = mRestaurantDetails.getRestStaticMenuLink();
						if (mRestaurantDetails.getRestStaticMenuLink().contains("pdf")) {
							url = "https://docs.google.com/viewer?embedded=true&url=" + mRestaurantDetails.getRestStaticMenuLink();
						} else if (!mRestaurantDetails.getRestStaticMenuLink().contains("https://")) {
							url = "https://" + mRestaurantDetails.getRestStaticMenuLink();
						}
						Uri webpage = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
						// The intent is only started when some installed app can handle it, so no
						// activity-not-found error is raised.
						if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
							startActivity(intent);
						}
					} else {
						// In-app menu: analytics fire only when switching from a different stored
						// current restaurant, then this restaurant becomes current and the tab at
						// index 2 is selected.
						if (mRestaurantDetails.isEnableViewMenu()) {
							String currentRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID
									.getStringValue(getActivity());
							if (!TextUtils.isEmpty(currentRestaurantId)
									&& !currentRestaurantId.equalsIgnoreCase(mRestaurantDetails.getId())) {
								trackAction();
							}
							PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
							PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(),
									mRestaurantDetailsString);
							PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(),
									mRestaurantDetails.getId());
							bundle.putString("keys.KEY_RESTAURANT_ID",
									PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()));

							((MainActivity) getActivity()).getmTabLayout().getTabAt(2).select();
						} else {
							CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
									getResources().getString(R.string.not_available_order_to_go_message));
						}
					}
				}
				break;

				case R.id.join_wait_list_button:
					// The button's own label decides the action: the on-waitlist label opens the
					// confirmation screen, anything else opens the join screen.
					if (joinWaitListButton.getText().toString()
							.equalsIgnoreCase(getResources().getString(R.string.waitlist_on_waitlist_button))) {
						navigateToWaitListConfirmation();
					} else {
						gotoJoinWaitListFragment(false);
					}
					break;

				case R.id.restaurant_wifi_available:
					// Tapping one amenity icon first hides the other icon's tooltip and cancels
					// its pending hide, then shows its own tooltip with a hide scheduled 3000 ms
					// later; a tap while already visible does nothing.
					if (tooltipCurbsideShowed) {
						curbsideTooltipHandler.removeCallbacks(curbsideRunnable);
						showTooltipCarPickup(false);
					}
					if (!tooltipWifiShowed) {
						showTooltipWifi(true);
						hideWifiTooltipHandler();
					}
					break;

				case R.id.car_pick_up_available:
					if (tooltipWifiShowed) {
						wifiTooltipHandler.removeCallbacks(wifiRunnable);
						showTooltipWifi(false);
					}
					if (!tooltipCurbsideShowed) {
						showTooltipCarPickup(true);
						hideCarPickupTooltipHandler();
					}
					break;
			}
		}

		/**
		 * Opens the join screen for the displayed restaurant in the current tab; the flag is kept
		 * so the next tab resume resets waitlist data after a rejoin.
		 */
		private void gotoJoinWaitListFragment (boolean isFromRejoin){
			this.isFromRejoin = isFromRejoin;
			Bundle bundle = new Bundle();
			bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetails);
			bundle.putBoolean("keys.REJOIN_WAITLIST", isFromRejoin);
			JoinWaitListFragment joinWaitListFragment = (JoinWaitListFragment) instantiate(getContext(),
					JoinWaitListFragment.class.getName(), bundle);
			getTabFragmentManager().addFragmentInCurrentTab(joinWaitListFragment);
		}

		/**
		 * This method is for set prefered location
		 */
		private void setDialogPreferedLocation () {
			String restaurantJson = PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity());
			if (restaurantJson != null && !TextUtils.isEmpty(restaurantJson)) {
				RestaurantDetail restaurant = CommonUtils.convertJsonToClass(restaurantJson, RestaurantDetail.class);
				if (restaurant != null) {
					String addressLineTwoData = "";
					String zipcode = CommonUtils.displayFormattedZipCode(restaurant.getAddress().getZipCode());
					addressLineTwoData = restaurant.getAddress().getLineOne() + "\n"
							+ restaurant.getAddress().getCity() + ", " + restaurant.getAddress().getState()
							+ " " + zipcode;

					String name = restaurant.getName();
					if (mRestaurantDetails != null && !restaurant.getId().equalsIgnoreCase(mRestaurantDetails.getId())) {
						// Shows dialog to change preferred rest
						showChangePreferredRestaurantPopup(
								name + "\n" + addressLineTwoData + "\n"
										+ getResources().getString(R.string.change_preferred_to_text) + "\n"
										+ restaurantName + "\n" + address);
					} else {
						setRestaurantDetailsToPreference();
					}

				} else {
					setPreferredRestaurant();
				}
			} else {
				setPreferredRestaurant();
			}
		}

		/**
		 * Request code 1100 on the target fragment is what onActivityResult matches to continue
		 * after login.
		 */
		private void navigateToLoginPage () {
			LoginFragment loginfragment = new LoginFragment();
			loginfragment.setArguments(bundle);
			loginfragment.setTargetFragment(this, 1100);
			getTabFragmentManager().addFragmentInCurrentTab(loginfragment);
		}
		/**
		 * Decides the info line under the buttons: hidden while the waitlist is open and wait-time
		 * display is disabled, otherwise shown with the given text or hidden when it is empty; a
		 * restaurant with no to-go of either kind always ends up showing the to-go-unavailable
		 * text instead.
		 */
		private void setWaitListInfoView (String text){

			if (mRestaurantDetails != null) {
				if (!mRestaurantDetails.isDisplayWaitListTimeEnabled() && waitListOpen) {
					waitListInfo.setVisibility(View.GONE);
				} else {
					if (CommonUtils.isEmptyTextOrNull(text)) {
						waitListInfo.setVisibility(View.GONE);
					} else {
						waitListInfo.setVisibility(View.VISIBLE);
						waitListInfo.setText(text);
					}
				}
				if(!mRestaurantDetails.isOrderToGo() && !mRestaurantDetails.isInRestaurantTogo()){
					waitListInfo.setVisibility(View.VISIBLE);
					waitListInfo.setText("ToGo not Available at this location.");
				}
			}
		}

		/**
		 * This method is for set restaurant message
		 */
		private void setRestaurantMessageView () {
			String holidayMsgLcl = RestaurantHourUtil.getInstance(getActivity())
					.searchLocalHolidayMessage(mRestaurantDetails.getMessagesInfo());
			if (holidayMsgLcl != null) {
				restaurantMessage.setVisibility(View.VISIBLE);
				restaurantMessage.setText(holidayMsgLcl);
			} else {
				String holidayMessage = PreferenceManager.BRAND_HOLIDAY_MESSAGE.getStringValue(getActivity());
				if (!TextUtils.isEmpty(holidayMessage)) {
					restaurantMessage.setVisibility(View.VISIBLE);
					restaurantMessage.setText(holidayMessage);
				} else {
					restaurantMessage.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Updates the join wait list button and the wait list info text
		 *
		 * @param isEnable
		 */
		private void setJoinWaitListButton ( boolean isEnable, String message){
			// Being on the waitlist overrides isEnable, so a disabled call still yields a red,
			// clickable button labelled as on-waitlist; the info message is applied in both
			// branches.
			if (isEnable || isOnWaitList) {
				joinWaitListButton.setTextColor(getResources().getColor(R.color.red_color));
				joinWaitListButton.setBackground(getResources().getDrawable(R.drawable.border_red_button));
				joinWaitListButton.setClickable(true);
				setWaitListInfoView(message);
				if (isOnWaitList) {
					joinWaitListButton
							.setText(getResources().getString(R.string.waitlist_on_waitlist_button));
				} else {
					joinWaitListButton.setText(getResources().getString(R.string.join_wait_list_button_text));
				}
			} else {
				joinWaitListButton.setClickable(false);
				joinWaitListButton.setTextColor(getResources().getColor(R.color.text_light_grey));
				joinWaitListButton.setBackground(getResources().getDrawable(R.drawable.bg_grey_with_5dp_curve));
				joinWaitListButton.setText(getResources().getString(R.string.join_wait_list_button_text));
				setWaitListInfoView(message);
			}
		}

		/**
		 * One-button confirmation after the preferred restaurant was saved, logged as a modal view
		 * for analytics.
		 */
		private void showSuccessChangePreferredRestaurantPopup () {
			final TalrinoDialog dialog = new TalrinoDialog(getActivity());
			dialog.createDialog("",
					getResources().getString(R.string.title_success_change_preferred),
					"OK", null);

			TalrinoAnalyticUtils.setModalAnalytic("", getResources().getString(R.string.title_success_change_preferred));

			dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		@Override
		public void onRequestPermissionsResult ( int requestCode, String[]permissions,
		int[]grantResults){
			// Only request code 144 is handled; with the first permission granted and a phone
			// number present, the call is placed.
			if (requestCode == 144) {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (mRestaurantDetails != null && !CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getPhoneNumber())) {
						callIntent(mRestaurantDetails.getPhoneNumber());
					}
				}
			}
		}

		/**
		 * Non-cancellable by outside touch; OK starts setPreferredRestaurant, while Cancel and
		 * back only dismiss.
		 */
		private void showChangePreferredRestaurantPopup (String message){
			final CustomDialog dialog = new CustomDialog();
			dialog.setContext(getActivity());
			dialog.setTitle(getResources().getString(R.string.change_preferred_title));
			dialog.setMessage(message);

			TalrinoAnalyticUtils.setModalAnalytic(getResources().getString(R.string.change_preferred_title), message);

			dialog.setPositiveButtonText(R.string.ok_button);
			dialog.setNegativeButtonText(R.string.cancel_text_caps);
			dialog.shouldOutsideTouchDismiss(false);
			dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
				@Override
				public void onPositiveButtonClicked () {
					setPreferredRestaurant();
				}

				@Override
				public void onNegativeButtonClicked () {
					dialog.dismiss();
				}

				@Override
				public void onBackPressed ( boolean isBackPressed){
					dialog.dismiss();
				}
			});
			dialog.show(getFragmentManager(), "");
		}

		/**
		 * beginDelayedTransition records the container before the visibility change, so the change
		 * animates with a fade plus a scale from 0.7; nothing happens when the fragment is
		 * detached.
		 */
		private void showTooltipWifi ( boolean showed){
			if (isAdded()) {
				Scale scale = new Scale(0.7f);
				TransitionSet set = new TransitionSet()
						.addTransition(scale)
						.addTransition(new Fade());

				TransitionManager.beginDelayedTransition(transitionsContainerWifiTooltip, set);
				tooltipWifiContent.setText(getResources().getString(R.string.wifi_text));

				tooltipWifiContent.setVisibility(showed ? View.VISIBLE : View.GONE);

				tooltipWifiShowed = showed;
			}
		}

		/**
		 * Same animation as the wifi tooltip; the transition is begun even when detached, but the
		 * view and flag change only while attached.
		 */
		private void showTooltipCarPickup ( boolean showed){

				Scale scale = new Scale(0.7f);
				TransitionSet set = new TransitionSet()
						.addTransition(scale)
						.addTransition(new Fade());

				TransitionManager.beginDelayedTransition(transitionsContainerCurbsideTooltip, set);
				if (isAdded()) {
					tooltipCurbsideContent.setText(getResources().getString(R.string.curbside_text));
					tooltipCurbsideContent.setVisibility(showed ? View.VISIBLE : View.GONE);

					tooltipCurbsideShowed = showed;
				}

		}

		private void hideWifiTooltipHandler () {
			wifiTooltipHandler.postDelayed(wifiRunnable, 3000);
		}

		private void hideCarPickupTooltipHandler () {
			curbsideTooltipHandler.postDelayed(curbsideRunnable, 3000);
		}

		/**
		 * Fires 3000 ms after a show; checks the flag so a tooltip already hidden by the other
		 * icon's tap is not toggled again.
		 */
		private Runnable wifiRunnable = new Runnable() {
			@Override
			public void run() {
				if (tooltipWifiShowed) {
					showTooltipWifi(false);
				}
			}
		};

		private Runnable curbsideRunnable = new Runnable() {

			@Override
			public void run() {
				if (tooltipCurbsideShowed) {
					showTooltipCarPickup(false);
				}
			}
		};

		/**
		 * First step of saving a preferred restaurant: a response carrying "userId" stores the
		 * profile and sends the "default" request; a null response, an "error" key or an exception
		 * shows the service-off dialog.
		 */
		RetrofitCallBack<String> addPreferredRestaurantCallBack = new RetrofitCallBack<String>() {

			@Override
			public void onResponse (Call < String > call, Response < String > response) {
				if (!isAdded()) {
					return;
				}
				JSONObject jsonResponse = getJsonObjectFromResponse(RestaurantDetailsFragment.class, response);
				if (jsonResponse == null) {
					dismissProgressDialog();
					CommonUtils.showServiceOffDialog(getActivity());
					return;
				}
				try {
					if (jsonResponse.has("error")) {
						dismissProgressDialog();

						CommonUtils.showServiceOffDialog(getActivity());
					} else if (jsonResponse.has("userId")) {
						PreferenceManager.USER_PROFILE.setStringValue(context, jsonResponse.toString());

						try {
							FavoriteService.getInstance().setPreferredRestaurant(getContext(), mRestaurantDetails.getId(),
									"default",
									defaultPreferredRestaurantCallBack);
						} catch (Exception e) {
							dismissProgressDialog();
							LOG.e(TAG, "Error: ", e);
						}
					}
				} catch (Exception e) {
					dismissProgressDialog();
					LOG.e(TAG, "Error: ", e);
					CommonUtils.showServiceOffDialog(getActivity());
				}
			}

			@Override
			public void onFailure (Call < String > call, Throwable t){
				if (!isAdded()) {
					return;
				}
				CommonUtils.showServiceOffDialog(getContext());
				dismissProgressDialog();
			}
		};

		/**
		 * Second step: stores the returned profile, and only when "userInfo" is present saves this
		 * restaurant as preferred and shows the success popup; the progress dialog is dismissed on
		 * every path that reaches the end.
		 */
		RetrofitCallBack<String> defaultPreferredRestaurantCallBack = new RetrofitCallBack<String>() {
			@Override
			public void onResponse (Call < String > call, Response < String > response) {
				if (!isAdded()) {
					return;
				}

				JSONObject jsonResponse = getJsonObjectFromResponse(RestaurantDetailsFragment.class, response);
				if (jsonResponse == null) {
					dismissProgressDialog();
					CommonUtils.showServiceOffDialog(getActivity());
					return;
				}
				try {
					if (jsonResponse.has("error")) {
						CommonUtils.showServiceOffDialog(getActivity());
					} else if (jsonResponse.has("userId")) {
						PreferenceManager.USER_PROFILE.setStringValue(context, jsonResponse.toString());
						if (jsonResponse.has("userInfo")) {
							setRestaurantDetailsToPreference();
							showSuccessChangePreferredRestaurantPopup();
						}
					}
				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);
					CommonUtils.showServiceOffDialog(getActivity());
				}
				dismissProgressDialog();
			}

			@Override
			public void onFailure (Call < String > call, Throwable t){
				if (!isAdded()) {
					return;
				}
				CommonUtils.showServiceOffDialog(getContext());
				dismissProgressDialog();
			}
		};

		/**
		 * Writes the same details JSON under the preferred, nearest and current restaurant keys
		 * and, when the id is known, under both id keys; the model is parsed from the string if it
		 * was never set.
		 */
		private void setRestaurantDetailsToPreference () {
			// Set a global boolean for set preferred
			isPreferredRestaurant = true;

			// Set the Current Restaurant is User's Preferred Restaurant
			PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
			PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), mRestaurantDetailsString);
			PreferenceManager.NEAREST_RESTAURANT.setStringValue(getActivity(), mRestaurantDetailsString);
			PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), mRestaurantDetailsString);
			if (mRestaurantDetails == null && !CommonUtils.isEmptyTextOrNull(mRestaurantDetailsString)) {
				mRestaurantDetails = CommonUtils.convertJsonToClass(mRestaurantDetailsString, RestaurantDetail.class);
			}
			if (mRestaurantDetails != null && !CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getId())) {
				PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), mRestaurantDetails.getId());
				PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), mRestaurantDetails.getId());
			}
			if (getActivity() != null) {
				// The header icon switches to the filled image and stops taking clicks, so an
				// already preferred restaurant cannot be re-submitted from it.
				preferredIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_preferred_loc_filled));
				preferredIcon.setClickable(false);
			}
		}

		/**
		 * This method is for set prefered restaurant
		 */
		public void setPreferredRestaurant () {
			try {
				FavoriteService service = FavoriteService.getInstance();
				showLoadingProgressDialog(getActivity());
				service.setPreferredRestaurant(getContext(), mRestaurantDetails.getId(), "add",
						addPreferredRestaurantCallBack);

			} catch (Exception e) {
				LOG.e(TAG, "Error: ", e);
			}
		}

		/**
		 * This method is used to get the estimation drive time by giving your current
		 * lat long and restaurant lat long
		 *
		 * @param currentLatitudeLongitude Latitude and longitude of the restaurant
		 */
		public void getDistanceMatrix (String currentLatitudeLongitude){
			Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();

			if (location != null) {
				try {
					LocationService locationService = LocationService.getInstance();
					locationService.getDistanceMatrix(getContext(),
							new StringBuilder().append(String.valueOf(location.getLatitude())).append(",")
									.append(String.valueOf(location.getLongitude())).toString(), currentLatitudeLongitude,
							CommonUtils.getGoogleApiKey(getActivity()), new RetrofitCallBack<DistanceMatrix>() {
								@Override
								public void onResponse (Call < DistanceMatrix > call,
								Response < DistanceMatrix > response) {
									if (response.isSuccessful()) {
										DistanceMatrix distanceMatrixResponse = response.body();
										try {
											// Only the first row's first element is used; an empty
											// row or element list throws and is caught below,
											// leaving the row hidden.
											if (distanceMatrixResponse.getRows().get(0).getElements().get(0) != null
													&& distanceMatrixResponse.getRows().get(0).getElements().get(0).getDuration() != null) {
												maxDriveLayout.setVisibility(View.VISIBLE);
												driveTime.setText(distanceMatrixResponse.getRows().get(0)
														.getElements().get(0).getDuration().getText());
											}

										} catch (Exception e) {
											LOG.e(TAG, "Error: ", e);
										}
									}
								}

								@Override
								public void onFailure (Call < DistanceMatrix > call, Throwable t){
									LOG.e(TAG, "Error: ", new Object[]{t.toString()});
								}
							});
				} catch (BaseException e) {
					LOG.e(TAG, "Error: ", e);
				}
			}
		}

		/**
		 * Looks up the guest's own waitlist entry using the stored waitlist restaurant and guest
		 * email; the location id prefers the corporation id, then the location number, and falls
		 * back to "012" when both are empty. Nothing is sent when the stored restaurant is missing
		 * or the network is down.
		 */
		private void checkOnWaitList () {
			RestaurantDetail restaurantDetails = CommonUtils
					.convertJsonToClass(PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()),
							RestaurantDetail.class);
			GuestInfo waitListGuestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
			String email = waitListGuestInfo != null ? waitListGuestInfo.getEmail() : "";
			if (restaurantDetails != null && CommonUtils.isNetworkAvailable(getActivity())) {
				showLoadingProgressDialog(getContext());
				try {
					CancelWebAHead cancelWebAHead = new CancelWebAHead();
					cancelWebAHead.setEmail(email);
					cancelWebAHead.setIncludeAllStatusForSameBusinessDay(true);
					String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
					String currentLocationId = "012";

					if (!CommonUtils.isEmptyTextOrNull(restaurantDetails.getCorporationId())) {
						currentLocationId = restaurantDetails.getCorporationId();
					} else if (!CommonUtils.isEmptyTextOrNull(restaurantDetails.getLocationNumber())) {
						currentLocationId = restaurantDetails.getLocationNumber();
					}

					WebAheadService.getInstance().getWebAheadDetails(getContext(), cancelWebAHead, visitId,
							restaurantDetails.getRestaurantNumber(), currentLocationId, getWebAHeadCallBack);
				} catch (BaseException e) {
					LOG.e(TAG, "Error: ", e);
				}
			}
		}

		private String getUserEmail () {
			String email = "";
			try {
				email = CommonUtils.getEmail(getContext());
			} catch (Exception error) {
				LOG.e(TAG, "Error: " + error);
			}
			return email;
		}

		/**
		 * Parses the status body as JSON, falling back to decrypting it first; a non-200 code, an
		 * "error" key or a failure hands over to the auto-remove check, and a valid body becomes a
		 * WaitList whose place is shown.
		 */
		private RetrofitCallBack<String> getWebAHeadCallBack = new RetrofitCallBack<String>() {
			@Override
			public void onResponse (Call < String > call, Response < String > response) {

				if (response.code() == 200) {
					JSONObject response1;
					try {
						response1 = new JSONObject(response.body());
					} catch (JSONException e) {
						LOG.e(TAG, "Error: ", e);
						// the body is not plain JSON, so try it as an encrypted message
						try {
							response1 = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
						} catch (Exception e1) {
							LOG.e(TAG, "Error: ", e1);
							return;
						}
					}

					// The error key is looked up through a string resource, not a literal.
					if (response1.has(getString(R.string.error))) {
							checkAutoRemoveWaitListEnable();
					} else {
						WaitList waitList = new Gson().fromJson(response1.toString(), WaitList.class);
						setWaitListStatus(waitList);
						dismissProgressDialog();
					}
				} else {
					checkAutoRemoveWaitListEnable();
				}
			}

			@Override
			public void onFailure (Call < String > call, Throwable t){
				checkAutoRemoveWaitListEnable();
				dismissProgressDialog();
			}
		};

		private void errorWebAheadCallback (String response){
			try {
				ErrorModel error = CommonUtils.convertJsonToClass(response, ErrorModel.class);
				CommonUtils.checkErrorWaitList(error, getActivity());
				dismissProgressDialog();
			} catch (JsonSyntaxException e) {
				dismissProgressDialog();

				LOG.e(TAG, "Error: ", e);
			}
		}

	/**
	 * When auto-remove is enabled for the stored waitlist restaurant, the rejoin modal is shown;
	 * otherwise local waitlist state is cleared.
	 */
	private void checkAutoRemoveWaitListEnable () {
		String restaurantJson = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity());
		RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), restaurantJson);
		if (CommonUtils.isWaitlistAutoRemoveEnabled(getContext(), restaurantDetail)) {
			showAutoRemoveWaitListModal();
		} else {
			checkNoRecordsData();
			dismissProgressDialog();
		}
	}

	/**
	 * The modal cannot be dismissed without a choice: rejoin opens the join screen in rejoin mode,
	 * cancel clears local waitlist state; both choices and the modal itself are logged for
	 * analytics.
	 */
	private void showAutoRemoveWaitListModal () {
		String message = getString(R.string.auto_remove_waitlist_pop_up_message);
		String title = getString(R.string.auto_remove_waitlist_pop_up_title);
		String positiveButton = getString(R.string.rejoin_wait_list);
		String negativeButton = getString(R.string.cancel_text);
		TalrinoDialog ogDialog = new TalrinoDialog(getActivity());
		ogDialog.createDialog(title, message, positiveButton, negativeButton);
		ogDialog.setCancelAble(false);
		ogDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v){
				TalrinoAnalyticUtils.trackActionCancelRejoinWaitList("find location| restaurant details");
				ogDialog.dismiss();
				checkNoRecordsData();
			}
		});
		ogDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v){
				TalrinoAnalyticUtils.trackActionRejoinWaitList("find location| restaurant details");
				ogDialog.dismiss();
				gotoJoinWaitListFragment(true);
			}
		});
		TalrinoAnalyticUtils.trackActionAutoRemoveWaitListModal("find location| restaurant details");
		ogDialog.show();
	}
		/**
		 * Drops the on-waitlist state both in this fragment and in stored waitlist data.
		 */
		private void checkNoRecordsData () {
			isOnWaitList = false;
			CommonUtils.resetWaitListData(getActivity());
		}

		/**
		 * Place 1 shows the next-in-line text; any other place, such as 3, shows "3" followed by
		 * the suffix getSuffixNumber returns for 3, inside the wait_in_queue string.
		 */
		private void setWaitListStatus (WaitList waitList){
			if (waitList != null) {
				int partyListPosition = waitList.getPlaceInWaitingList();
				String suffixString = CommonUtils.getSuffixNumber(partyListPosition);
				setJoinWaitListButton(true
						, partyListPosition == 1
								? getResources().getString(R.string.waitlist_next_in_line_info)
								: getResources().getString(R.string.wait_in_queue,
								new StringBuilder().append(String.valueOf(partyListPosition)).append(suffixString).toString()));
			}
		}

		/**
		 * Uses the stored waitlist restaurant, not the one on screen, since the guest may be
		 * waiting at a different location.
		 */
		private void navigateToWaitListConfirmation () {
			String restaurantDetailJson = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity());
			Bundle bundle = new Bundle();
			bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL",
					CommonUtils.convertJsonToRestaurantDetail(getActivity(), restaurantDetailJson));
			JoinWaitListConfirmationFragment joinWaitListConfirmationFragment =
					(JoinWaitListConfirmationFragment) instantiate(getContext(),
							JoinWaitListConfirmationFragment.class.getName(), bundle);
			getTabFragmentManager().addFragmentInCurrentTab(joinWaitListConfirmationFragment);
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1100 is the code set in navigateToLoginPage, so after login the card acknowledgement
		// check runs and then the preferred-location flow resumes.
		if (requestCode == 1100) {
			checkCardAcknowledgement();
			setDialogPreferedLocation();
		}
	}

		/**
		 * Sets the join button from local rules before any network call: a holiday shows
		 * closed-today, outside waitlist time it is disabled with no message, missing hours show
		 * unavailable, and a closed window shows its open and close times; only an open window
		 * requests live availability.
		 */
		private void checkWaitListAvailability () {
			try {
				showLoadingProgressDialog(getActivity());
				boolean isHolidayToday = CommonUtils.isHolidayToday(context, mRestaurantDetails.getTimeZoneInUTC());
				Boolean isWaitListTime = CommonUtils.isAvailableToJoinWaitList(getActivity(),
						mRestaurantDetails.isEnableWebAheadForApp());

				if (isWaitListTime && !isHolidayToday) {
					if (workHourList != null && workHourList.size() > 0) {
						try {
							Calendar calendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetails);

							waitListOpen = CommonUtils.isWaitlistTime(mRestaurantDetails, calendar);
							if (!waitListOpen) {
								Map<String, String> timeMap = CommonUtils.getOpenAndCloseHours(
										"WL", calendar, mRestaurantDetails);
								String open = timeMap.get("open");
								String close = timeMap.get("close");
								// Window times are reformatted from "HH:mm:ss" to "h:mm a", so
								// "16:00:00" appears as "4:00 PM".
								setJoinWaitListButton(false, getString(R.string.waitlist_available_between,
										CommonUtils.uiTimeFormatter(open, "HH:mm:ss", "h:mm a"
												, mRestaurantDetails),
										CommonUtils.uiTimeFormatter(close, "HH:mm:ss", "h:mm a"
												, mRestaurantDetails)));

								dismissProgressDialog();
								return;
							}
							// Same location-id precedence as checkOnWaitList: corporation id, then
							// location number, then "012".
							String currentLocationId = "012";
							if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getCorporationId())) {
								currentLocationId = mRestaurantDetails.getCorporationId();
							} else if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getLocationNumber())) {
								currentLocationId = mRestaurantDetails.getLocationNumber();
							}

							WebAheadService.getInstance().getWebAheadAvailabilityV2(getContext(), 0,
									mRestaurantDetails.getRestaurantNumber(), currentLocationId,
									webAheadCallBack);

						} catch (Exception e) {
							dismissProgressDialog();
							LOG.e(TAG, "Error: ", e);
						}

					} else {
						setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));
						dismissProgressDialog();
					}
				} else {
					if (isHolidayToday) {
						setJoinWaitListButton(false, getString(R.string.waitlist_status_waitlist_closed_today));
					} else {
						setJoinWaitListButton(isWaitListTime, "");
					}
					dismissProgressDialog();
				}
			} catch (Exception e) {
				dismissProgressDialog();
				setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));

				LOG.e(TAG, "Error: ", e);
			}
		}

		/**
		 * Turns a wait quote into the button text. The threshold defaults to 300 when the site
		 * config has none; low "0" and high "0" show no-wait, low "10" and high "20" show "10",
		 * the hyphen string, "20" and the minute text, and a time above the threshold shows the
		 * configured fallback message.
		 */
		private void getWaitListStatus (WAHeadQuote quote, SiteConfigModel siteConfigModel){

			int threshold;
			if (CommonUtils.isEmptyTextOrNull(siteConfigModel.getEstimatedWaitTimeThreshold())) {
				threshold = 300;
			} else {
				threshold = Integer.parseInt(siteConfigModel.getEstimatedWaitTimeThreshold());
			}

			String waitMessage = CommonUtils.isEmptyTextOrNull(siteConfigModel.getEstimatedThresholdText()) ?
					"Estimated Wait:Call Restaurant" : siteConfigModel.getEstimatedThresholdText();

			// Without an open window or a quote, the button is disabled with the unavailable text.
			if (waitListOpen && quote != null) {
				if (quote.getHighTime().equalsIgnoreCase("0") && quote.getHighTime() != null
						&& quote.getHighTime().equalsIgnoreCase(quote.getLowTime())) {
					setJoinWaitListButton(true, getResources().getString(R.string.no_wait_text_info));
				} else if (Integer.parseInt(quote.getLowTime()) <= threshold && Integer.parseInt(quote.getHighTime()) <= threshold) {
					String waitTimeText = quote.getHighTime().equalsIgnoreCase(quote.getLowTime()) ?
							new StringBuilder().append(quote.getLowTime()).append(getResources().getString(R.string.minutes)).toString() :
							quote.getLowTime() + getString(R.string.hypen_simbol) + quote.getHighTime() + " " +
									getString(R.string.minute_txt);
					setJoinWaitListButton(true, getResources().getString(R.string.wait_text_info, waitTimeText));
				} else {
					setJoinWaitListButton(true, waitMessage);
				}
			} else {
				setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));
			}
			dismissProgressDialog();

		}

		/**
		 * Availability response handler: a guest already on a stored waitlist gets their own
		 * status fetched instead; otherwise the XML envelope is read, and an "available" status
		 * leads to a quote for the configured default party size, while any other status or empty
		 * body disables the button and clears waitlist data.
		 */
		private RetrofitCallBack<String> webAheadCallBack = new RetrofitCallBack<String>() {
			@Override
			public void onResponse (Call < String > call, Response < String > response) {
				if (getActivity() == null || !isAdded()) {
					// user has already moved on from this fragment - ignore system response
					return;
				}
				boolean isOnWaitList = PreferenceManager.ON_WAIT_LIST.getBooleanValue(getActivity());
				RestaurantDetail restaurantDetails = CommonUtils.convertJsonToClass(PreferenceManager
						.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()), RestaurantDetail.class);
				if (isOnWaitList && restaurantDetails != null) {
					checkOnWaitList();
				} else if (response.body() != null) {
					Envelope envelope = CommonUtils.convertXMLToClass(response.body(), Envelope.class);

					String webAheadStatus = CommonUtils.getWebAheadStatus(envelope);
					if (getString(R.string.available).equalsIgnoreCase(webAheadStatus)) {
						SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
								.getSiteConfig(getContext());
						WAHeadQuote quote = CommonUtils.getWaHeadQuote(envelope,
								siteConfigModel.getDefaultWaitTimePartySize());
						getWaitListStatus(quote, siteConfigModel);
					} else {
						dismissProgressDialog();
						setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));
						CommonUtils.resetWaitListData(getActivity());

					}

				} else {
					dismissProgressDialog();
					setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));
					CommonUtils.resetWaitListData(getActivity());
				}

			}

			@Override
			public void onFailure (Call < String > call, Throwable t){
				if (getActivity() == null || !isAdded()) {
					// user has already moved on from this fragment - ignore system response
					return;
				}
				dismissProgressDialog();
				setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));
				CommonUtils.resetWaitListData(getActivity());

			}
		};

		/**
		 * Analytics event for order to go that changes the current restaurant, sent with this
		 * page's name.
		 */
		private void trackAction () {
			HashMap<String, Object> actSC = new HashMap<>();
			actSC.put("talrino.lh.traffic.linkName", "order togo");
			actSC.put("talrino.lh.traffic.pagename", "find location| restaurant details");
			actSC.put("talrino.lh.traffic.linkClick", "1");
			actSC.put("talrino.lh.location.changelocation", "1");
			TalrinoAnalyticUtils.setActionAnalyticWithParam("find location| restaurant details", actSC);
		}

	}
