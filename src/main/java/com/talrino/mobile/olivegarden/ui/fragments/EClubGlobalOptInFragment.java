/*
 * Shows a brand e-club sign-up screen with one offer checkbox per brand. Brands the stored profile
 * already subscribes to are checked and locked, and the sign-up button is enabled only while at
 * least one box the user toggled is checked. On sign-up, the concept codes of the visible checked
 * boxes go into a shared list and are logged to analytics. A logged-in user then gets one profile
 * subscribe request; a guest gets one e-club registration call per code, built from the name,
 * email, birthdate and zip in the fragment arguments. Guest callbacks remove codes from the front
 * of the shared list, and the thank-you panel appears once it is empty; the other buttons log
 * analytics and clear the tab stack back to home.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AddressUser;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EClubModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Subscription;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubscriptionModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Subscriptions;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements OnClickListener so a single onClick serves all five buttons; relies on base-class
 * helpers for tab navigation, the progress dialog, the footer and JSON parsing of responses.
 */
public class EClubGlobalOptInFragment extends OGBaseTabFragment implements View.OnClickListener {

	/**
	 * Placeholder text of an empty date of birth field.
	 */
	public static final String DATE_FORMAT = "MM/DD/YYYY";
	private static final String TAG = "EClubSignUpOptInFragment";
	/**
	 * User's first name passed in the fragment arguments
	 */
	private String mFirstName;

	/**
	 * User's last name passed in the fragment arguments
	 */
	private String mLastName;

	/**
	 * User's birthdate passed in the fragment arguments
	 */
	private String mDob;
	/**
	 * The e_club fragment.
	 */
	private EClubFragment eClubFragment;
	/**
	 * User's e-mail passed in the fragment arguments
	 */
	private String mEmail;
	/**
	 * Each of the seven checkboxes maps to one concept code, with the same mapping in
	 * setChecklistSubscriptions and startSubscribing.
	 */
	private CheckBox seasonsCheckboxOffers;
	private CheckBox bahamaBreezeCheckboxOffers;
	private CheckBox tcgCheckboxOffers;
	private CheckBox eddievsCheckboxOffers;
	private CheckBox yardHouseCheckboxOffers;
	private CheckBox cheddarsCheckboxOffers;
	private CheckBox olivegardenCheckboxOffers;
	private ImageView longhornBrand;
	private ImageView cheddarsBrand;
	private ImageView yardHouseBrand;
	private ImageView bahamaBreezeBrand;
	private ImageView eddiesBrand;
	private ImageView seasonsBrand;
	private ImageView theCapitalGrilleBrand;
	/**
	 * Raw JSON of the stored user profile, read once per view creation in
	 * setChecklistSubscriptions.
	 */
	private String userProfile;
	/**
	 * The button that subscribes to the selected brands.
	 */
	private TextView signUpButton;
	/**
	 * The button that skips the sign up and returns home.
	 */
	private TextView notNowButton;
	/**
	 * The close button eclub.
	 */
	private ImageView closeButtonEclub;
	/**
	 * The close button eclub thank you.
	 */
	private ImageView closeButtonEclubThankYou;
	/**
	 * The return home.
	 */
	private TextView returnHome;
	/**
	 * E-Club thank you part
	 * */
	private LinearLayout thankyouForSigningUp;
	/**
	 * Additional News
	 * */
	private TextView additionNews;
	/**
	 * E-Club sign up part
	 * */
	private LinearLayout eClubGlobalOptInCheckbox;
	private int checkSubscription = 0;
	/**
	 * Concept codes chosen at sign-up, appended in startSubscribing in a fixed order. The guest
	 * path consumes it from the front in its callbacks, so an empty list marks completion.
	 */
	private ArrayList<String> subscriptionConceptCodes = new ArrayList<>();

	/**
	 * From the fragment arguments; when it is non-empty, an address object is attached to the
	 * guest payload.
	 */
	private String mZipCode;
	/**
	 * Maps a checkbox view id to its latest checked state, only for boxes toggled while enabled.
	 * For example, checking then unchecking the first box leaves one entry holding false, and the
	 * button is disabled again.
	 */
	private HashMap<Integer, Boolean> checklistEnable = new HashMap<>();

	/**
	 * city and state for E-club subscription
	 */
	private String city = "", state = "";

	/**
	 * Inflates the layout, binds views and listeners, applies existing subscriptions, then reads
	 * the arguments; the arguments are read last, so clicks cannot arrive before they are set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentContainer, Bundle savedInstance) {
		// Layout for EClubGlobalOptInFragment
		final View eClubOptInView = inflater.inflate(R.layout.fragment_e_club_global_opt_in, parentContainer, false);

		olivegardenCheckboxOffers = (CheckBox) eClubOptInView.findViewById(R.id.olivegarden_checkbox);
		cheddarsCheckboxOffers = (CheckBox) eClubOptInView.findViewById(R.id.cheddars_checkbox);
		bahamaBreezeCheckboxOffers = (CheckBox) eClubOptInView.findViewById(R.id.bahama_breeze_checkbox);
		tcgCheckboxOffers = (CheckBox) eClubOptInView.findViewById(R.id.tcg_checkbox);
		seasonsCheckboxOffers = (CheckBox) eClubOptInView.findViewById(R.id.seasons_checkbox);
		yardHouseCheckboxOffers = (CheckBox) eClubOptInView.findViewById(R.id.yard_checkbox);
		eddievsCheckboxOffers = (CheckBox) eClubOptInView.findViewById(R.id.eddie_checkbox);
		longhornBrand = (ImageView) eClubOptInView.findViewById(R.id.olivegarden_checked);
		cheddarsBrand = (ImageView) eClubOptInView.findViewById(R.id.cheddars_checked);
		bahamaBreezeBrand = (ImageView) eClubOptInView.findViewById(R.id.bahama_breeze_checked);
		theCapitalGrilleBrand = (ImageView) eClubOptInView.findViewById(R.id.tcg_checked);
		seasonsBrand = (ImageView) eClubOptInView.findViewById(R.id.seasons_checked);
		yardHouseBrand = (ImageView) eClubOptInView.findViewById(R.id.yard_checked);
		eddiesBrand = (ImageView) eClubOptInView.findViewById(R.id.eddie_checked);

		additionNews = (TextView) eClubOptInView.findViewById(R.id.addition_news_text);
		// The font's asset path comes from a string resource, and the typeface is created anew on
		// every view creation.
		Typeface latoLight = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.lato_lightItalic));
		additionNews.setTypeface(latoLight);

		signUpButton = (TextView) eClubOptInView.findViewById(R.id.sign_up_eclub_button);
		notNowButton = (TextView) eClubOptInView.findViewById(R.id.not_now_button);
		closeButtonEclub = (ImageView) eClubOptInView.findViewById(R.id.close_button_eclub);
		closeButtonEclubThankYou = (ImageView) eClubOptInView.findViewById(R.id.close_button_eclub_thank_you);
		returnHome = (TextView) eClubOptInView.findViewById(R.id.return_home);

		notNowButton.setOnClickListener(this);
		closeButtonEclub.setOnClickListener(this);
		closeButtonEclubThankYou.setOnClickListener(this);
		signUpButton.setOnClickListener(this);
		returnHome.setOnClickListener(this);

		// Runs before the change listeners are attached, so pre-checking boxes for existing
		// subscriptions adds nothing to checklistEnable and cannot enable the sign-up button.
		setChecklistSubscriptions();

		olivegardenCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
		cheddarsCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
		bahamaBreezeCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
		tcgCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
		seasonsCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
		eddievsCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
		yardHouseCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);

		eClubGlobalOptInCheckbox = (LinearLayout) eClubOptInView.findViewById(R.id.checkbox_eclub_global_optin);
		thankyouForSigningUp = (LinearLayout) eClubOptInView.findViewById(R.id.thankyou_for_signing_up_eclub);
		// Hidden until a subscription path finishes; only the response callbacks make it visible.
		thankyouForSigningUp.setVisibility(View.GONE);

		// getArguments() must be non-null here. Any of these values may be absent, and later code
		// checks names, zip and birthdate for emptiness before using them.
		mFirstName = getArguments().getString("FIRST_NAME");
		mLastName = getArguments().getString("LAST_NAME");
		mDob = getArguments().getString("DOB");
		mEmail = getArguments().getString("EMAIL");
		mZipCode = getArguments().getString("ZIP_CODE");

		return eClubOptInView;
	}

	/**
	 * Sign-up logs a "sign up" event and starts subscribing. Not now and both close buttons log
	 * "not now" before going home; return home goes home without an analytics event.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.sign_up_eclub_button) {
			analyticClickButton(true);
			startSubscribing();
		} else {
			if (view.getId() != R.id.return_home) {
				analyticClickButton(false);
			}
			// Set to true on every non-sign-up exit, including return home, before the stack is
			// cleared.
			PreferenceManager.JOIN_ECLUB_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), true);
			navigateHomeScreen();
		}
	}

	/**
	 * Resets the navigate-home flag to false, then pops every tab fragment except the home one.
	 */
	public void navigateHomeScreen() {
		PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
		getTabFragmentManager().clearAllStackExceptHome();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The footer is hidden again on each resume, so it stays hidden when returning to this
		// screen.
		hideFooterMenu();
	}

	/**
	 * Parses the stored profile; a null result leaves every box unchecked and enabled. The loop
	 * assumes getUserInfo(), getSubscriptions() and every concept code are non-null. Codes outside
	 * the seven known ones are ignored, and duplicates just repeat the same settings.
	 */
	private void setChecklistSubscriptions() {
		userProfile = PreferenceManager.USER_PROFILE.getStringValue(getContext());
		UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(userProfile, UserProfileModel.class);
		if (userProfileModel != null) {
			for (int i = 0; i < userProfileModel.getUserInfo().getSubscriptions().size(); i++) {
				SubscriptionModel subscription = userProfileModel.getUserInfo().getSubscriptions().get(i);
				String subscriptionKeyConceptCode = subscription.getConceptCode();
				// Matching is case-insensitive, so "og" also checks and locks the first box.
				if (subscriptionKeyConceptCode.equalsIgnoreCase("OG")) {
					olivegardenCheckboxOffers.setChecked(true);
					olivegardenCheckboxOffers.setEnabled(false);
				}
				if (subscriptionKeyConceptCode.equalsIgnoreCase("CS")) {
					cheddarsCheckboxOffers.setChecked(true);
					cheddarsCheckboxOffers.setEnabled(false);
				}
				if (subscriptionKeyConceptCode.equalsIgnoreCase("BB")) {
					bahamaBreezeCheckboxOffers.setChecked(true);
					bahamaBreezeCheckboxOffers.setEnabled(false);
				}
				if (subscriptionKeyConceptCode.equalsIgnoreCase("CG")) {
					tcgCheckboxOffers.setChecked(true);
					tcgCheckboxOffers.setEnabled(false);
				}
				if (subscriptionKeyConceptCode.equalsIgnoreCase("52")) {
					seasonsCheckboxOffers.setChecked(true);
					seasonsCheckboxOffers.setEnabled(false);
				}
				if (subscriptionKeyConceptCode.equalsIgnoreCase("YH")) {
					yardHouseCheckboxOffers.setChecked(true);
					yardHouseCheckboxOffers.setEnabled(false);
				}
				if (subscriptionKeyConceptCode.equalsIgnoreCase("EV")) {
					eddievsCheckboxOffers.setChecked(true);
					eddievsCheckboxOffers.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Shared by all seven checkboxes; it records each user toggle and refreshes the sign-up
	 * button.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			// Changes on disabled boxes are ignored, so locked existing subscriptions never count
			// toward enabling sign-up.
			if (compoundButton.isEnabled()) {
				// All three branches store the same id-to-state mapping; replace on API 24 and up
				// and put below it have the same effect because the key already exists.
				if (checklistEnable.size() == 0) {
					checklistEnable.put(compoundButton.getId(), b);
				} else if (checklistEnable.containsKey(compoundButton.getId())) {
					if (Build.VERSION.SDK_INT >= 24) {
						checklistEnable.replace(compoundButton.getId(), b);
					} else {
						checklistEnable.put(compoundButton.getId(), b);
					}
				} else {
					checklistEnable.put(compoundButton.getId(), b);
				}
				// Until the first toggle, the button keeps whatever enabled state the layout gives
				// it.
				setButtonEnability();
			}
		}
	};

	/**
	 * The button is enabled when any recorded value is true. For example, one box checked and
	 * another unchecked still enables it.
	 */
	private void setButtonEnability() {
		if (checklistEnable.containsValue(true)) {
			signUpButton.setEnabled(true);
		} else {
			signUpButton.setEnabled(false);
		}
	}

	/**
	 * Start subscribing.
	 */
	private void startSubscribing() {
		// Only visible boxes count, and checked includes locked boxes. If the first box is
		// pre-subscribed and the user checks the yard box, the list becomes ["OG","YH"].
		if (olivegardenCheckboxOffers.getVisibility() == View.VISIBLE)
			if (olivegardenCheckboxOffers.isChecked()) {
				subscriptionConceptCodes.add("OG");
			}
		if (cheddarsCheckboxOffers.getVisibility() == View.VISIBLE)
			if (cheddarsCheckboxOffers.isChecked()) {
				subscriptionConceptCodes.add("CS");
			}
		if (bahamaBreezeCheckboxOffers.getVisibility() == View.VISIBLE)
			if (bahamaBreezeCheckboxOffers.isChecked()) {
				subscriptionConceptCodes.add("BB");
			}
		if (tcgCheckboxOffers.getVisibility() == View.VISIBLE)
			if (tcgCheckboxOffers.isChecked()) {
				subscriptionConceptCodes.add("CG");
			}
		if (seasonsCheckboxOffers.getVisibility() == View.VISIBLE)
			if (seasonsCheckboxOffers.isChecked()) {
				subscriptionConceptCodes.add("52");
			}
		if (yardHouseCheckboxOffers.getVisibility() == View.VISIBLE)
			if (yardHouseCheckboxOffers.isChecked()) {
				subscriptionConceptCodes.add("YH");
			}
		if (eddievsCheckboxOffers.getVisibility() == View.VISIBLE)
			if (eddievsCheckboxOffers.isChecked()) {
				subscriptionConceptCodes.add("EV");
			}

		// Analytics is sent before either request path starts, so it records the selection even if
		// the requests fail.
		analyticBrandAcronym(subscriptionConceptCodes);

		// The login flag picks one profile-level request or per-brand guest registrations.
		if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
			subscribeToTalrinoBrand();
		} else {
			// All guest requests are fired at once without waiting. Each callback removes index 0
			// whichever brand answered, so the list shrinks by one per completed call.
			for (int index = 0; index < subscriptionConceptCodes.size(); index++) {
				String brandName = subscriptionConceptCodes.get(index);
				onSignUpEclub(brandName);
			}
		}
	}

	/**
	 * subscribeToTalrinoBrand Method
	 */
	public void subscribeToTalrinoBrand() {
		// With nothing selected, the checkbox panel is hidden but the thank-you panel is not
		// shown.
		if (subscriptionConceptCodes == null || subscriptionConceptCodes.isEmpty()) {
			dismissProgressDialog();
			eClubGlobalOptInCheckbox.setVisibility(View.GONE);
		} else {
			// Codes are sent comma-joined, for example ["OG","YH"] becomes "OG,YH".
			String cSubscriptions = TextUtils.join(",", subscriptionConceptCodes);
			UserProfileModel userProfileModel = new UserProfileModel();
			Subscriptions subscriptionsEmail = new Subscriptions();
			Subscriptions subscriptionsText = new Subscriptions();
			List<Subscription> listSubscriptionsEmail = new ArrayList<>();
			List<Subscription> listSubscriptionText = new ArrayList<>();
			// The body carries one email subscription with status true and one text subscription
			// with status false, both tagged with the same source string.
			Subscription subscriptionEmail = new Subscription();
			Subscription subscriptionText = new Subscription();
			subscriptionEmail.setStatus(true);
			subscriptionText.setStatus(false);
			listSubscriptionsEmail.add(subscriptionEmail);
			listSubscriptionText.add(subscriptionText);
			subscriptionsEmail.setSource("lh_mapp_nav");
			subscriptionsEmail.setEmailSubscriptionStatus(true);
			subscriptionsEmail.setSubscriptions(listSubscriptionsEmail);
			subscriptionsText.setSource("lh_mapp_nav");
			subscriptionsText.setTextSubscriptionStatus(false);
			subscriptionsText.setSubscriptions(listSubscriptionText);
			// A failure to read the email is logged, and the request still goes out without an
			// email.
			try {
				userProfileModel.setEmail(CommonUtils.getEmail(getActivity()));
			} catch (Exception e) {
				LOG.e(TAG, "Error: " + e);
			}
			userProfileModel.setSubscriptionFor("LH");
			userProfileModel.setEmailSubscriptions(subscriptionsEmail);
			userProfileModel.setTextSubscriptions(subscriptionsText);
			userProfileModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
			userProfileModel.setChannel("DARDENMOBILEAPP");
			userProfileModel.setSecondarySubscriptions(cSubscriptions);

			try {
				LOG.d(TAG, "Request: " + new Gson().toJson(userProfileModel));
				// The dialog is shown before the call and dismissed in onResponse.
				showLoadingProgressDialog(getActivity());
				ProfileService.getInstance().subscribe(getActivity(), userProfileModel, new RetrofitCallBack<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						// Only a 200 response with a parseable body updates the stored profile. A
						// null parse shows the service-off dialog and stops. Any other status code
						// still hides the checkboxes and shows the thank-you panel.
						if (response.code() == 200) {
							JSONObject responseObject = getJsonObjectFromResponse(EClubGlobalOptInFragment.class, response);
							if (responseObject == null) {
								dismissProgressDialog();
								CommonUtils.showServiceOffDialog(getContext());
								return;
							}
							// Stores the response as the new profile, so setChecklistSubscriptions
							// locks these brands the next time the view is created.
							PreferenceManager.USER_PROFILE.setStringValue(getActivity(), responseObject.toString());
						}

						dismissProgressDialog();
						eClubGlobalOptInCheckbox.setVisibility(View.GONE);
						thankyouForSigningUp.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {
						// A transport failure shows an alert and changes neither panel.
						CommonUtils.showServiceFailureAlert(getContext());
					}
				});
			} catch (Exception e) {
				// Exceptions thrown while building or starting the call are logged only.
				LOG.e(TAG, "Error subscribing: ", e);
			}
		}
	}

	/**
	 * On sign up eclub.
	 *
	 * @param brandName the brand name
	 */
	private void onSignUpEclub(String brandName) {
		EClubModel model = new EClubModel();
		model.setSource("DARDENMOBILEAPP");
		model.setChannel("DARDENMOBILEAPP");
		model.setScenario("lh_mapp_nav");

		GuestInfoModel guestInfoModel = new GuestInfoModel();
		// Names are sent only when both are non-empty; otherwise neither is set.
		if (!TextUtils.isEmpty(mFirstName) && !TextUtils.isEmpty(mLastName)) {
			guestInfoModel.setFirstName(mFirstName);
			guestInfoModel.setLastName(mLastName);
		}
		guestInfoModel.setEmail(mEmail);
		// The address has an empty first line plus the city, state and zip fields.
		if (!TextUtils.isEmpty(mZipCode)) {
			AddressUser aUser = new AddressUser();
			aUser.setAddressLine1("");
			aUser.setCity(city);
			aUser.setState(state);
			aUser.setZipCode(mZipCode);
			guestInfoModel.setAddress(aUser);
		}

		// Output pattern without day padding. For example, an input day of 04 parsed with
		// MM/dd/yyyy is re-emitted with day 4.
		SimpleDateFormat sdf = new SimpleDateFormatterUS("MM/d/yyyy");

		// Skips an empty birthdate or the placeholder text (compared case-insensitively); a parse
		// failure is logged and the birthdate is omitted.
		if (!CommonUtils.isEmptyTextOrNull(mDob) && !mDob.equalsIgnoreCase(DATE_FORMAT)) {
			String dobNew = mDob;

			SimpleDateFormat sdf2 = new SimpleDateFormatterUS("MM/dd/yyyy");

			try {
				Date date = sdf2.parse(dobNew);
				String formattedDOB = sdf.format(date);
				guestInfoModel.setDateOfBirth(formattedDOB);
			} catch (ParseException e) {
				LOG.e(TAG, "Error: ", e);
			}
		}

		guestInfoModel.setEmail(mEmail);
		// Both the transactional flag and the guest id are derived from the email by
		// isTransactional and getGuid.
		guestInfoModel.setTransactional(isTransactional(mEmail));
		guestInfoModel.setGuestId(getGuid(mEmail));

		model.setGuestInfo(guestInfoModel);
		model.setStatus("active");
		SimpleDateFormat s = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
		// The timestamp, with milliseconds and zone, is rendered in New York time whatever the
		// device zone.
		s.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		model.setTimestamp(s.format(new Date()));

		try {

			// The same payload shape is sent once per brand code from the loop in
			// startSubscribing.
			ProfileService.getInstance().registerUpdateEClub(getContext(), model, brandName, new RetrofitCallBack<String>() {

				@Override
				public void onResponse(Call<String> call, Response<String> response) {

					if (subscriptionConceptCodes != null && !subscriptionConceptCodes.isEmpty()) {
						// Consumes one pending entry per response, whatever its status code.
						subscriptionConceptCodes.remove(0);
					}

					// The response that empties the list swaps the checkbox panel for the
					// thank-you panel.
					if (subscriptionConceptCodes == null || subscriptionConceptCodes.isEmpty()) {
						dismissProgressDialog();
						eClubGlobalOptInCheckbox.setVisibility(View.GONE);
						thankyouForSigningUp.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Call call, Throwable t) {
					// A failed call still consumes one entry, so a later success can end the
					// sequence; the failure itself changes no view.
					if (subscriptionConceptCodes != null && !subscriptionConceptCodes.isEmpty()) {
						subscriptionConceptCodes.remove(0);
					}
				}
			});

		} catch (BaseException e) {
			// Exceptions thrown while starting the call are logged, and no entry is removed for
			// that brand.
			LOG.e(TAG, "Error: ", e);
		}

	}

	/**
	 * Analytic click button.
	 *
	 * @param isSignInBtnClicked true for the sign up button, false for the other buttons
	 */
	private void analyticClickButton(boolean isSignInBtnClicked) {
		HashMap<String, Object> additionalTags = new HashMap<>();

		String pageName = "sign up";
		if (isSignInBtnClicked) {
			additionalTags.put("talrino.lh.traffic.linkName", pageName);
		} else {
			pageName = "not now";
			additionalTags.put("talrino.lh.traffic.linkName", pageName);
		}

		// The page and click tags are the same for both buttons.
		additionalTags.put("talrino.lh.traffic.pagename", "login|eclub sign up");
		additionalTags.put("talrino.lh.traffic.linkClick", "1");

		TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, additionalTags);
	}

	/**
	 * Analytic get brand acronymn value.
	 *
	 * @param subscriptionCodeArray the selected concept codes
	 */
	private void analyticBrandAcronym(ArrayList<String> subscriptionCodeArray) {
		HashMap<String, Object> additionalTags = new HashMap<>();

		ArrayList<String> conceptCodeFullName = new ArrayList<>();

		String pageName = "sign up eclub";

		if (subscriptionCodeArray.size() != 0) {
			int brandArraySize = subscriptionCodeArray.size();

			for (int i = 0; i < brandArraySize; i++) {

				if (subscriptionCodeArray.get(i).equalsIgnoreCase("CS")) {
					conceptCodeFullName.add("CSK");
				} else if (subscriptionCodeArray.get(i).equalsIgnoreCase("52")) {
					conceptCodeFullName.add("Seasons 52");
				} else if (subscriptionCodeArray.get(i).equalsIgnoreCase("CG")) {
					conceptCodeFullName.add("The Catpital Grille");
				} else {
					conceptCodeFullName.add(subscriptionCodeArray.get(i));
				}

			}
			additionalTags.put("talrino.lh.traffic.globalOptInBrands", TextUtils.join("|", conceptCodeFullName));
		}

		// Channel and opt-in tags are sent even when no brand was selected.
		additionalTags.put("talrino.lh.traffic.optInChannel", "OG App");
		additionalTags.put("talrino.lh.traffic.globalOptIn", "1");

		TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, additionalTags);
	}
}
