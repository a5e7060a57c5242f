/*
 * Shows one text section (FAQs, privacy notice, legal notices, terms, or news and specials),
 * chosen by the "SELECTED" argument, as an accordion-style expandable list. onCreateView sets the
 * header title and starts the matching TextBasedService request only while the network is
 * available. A single shared callback reads the response, shows a dialog for a non-200 status, an
 * unparsable body, an "error" object or an unconvertible model, and otherwise turns the main
 * content into group names and bodies. onTabResumed applies the stored title and wires the
 * activity's close button to go back.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.TextBaseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.TextMainContent;
import com.talrino.mobile.olivegarden.network.services.TextBasedService;
import com.talrino.mobile.olivegarden.ui.adapters.ExpandableListViewAdapter;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment showing text content for different categories like
 * Faq, Terms and Conditions, Privacy Policy, Legal Notices and News,
 * selected through {@link HelpValue}.
 */
public class WebViewFragment extends OGBaseTabFragment {
	private final String TAG = WebViewFragment.class.getSimpleName();
	private View mView;
	private ExpandableListView mExpandCategories;
	/**
	 * Group titles in display order; mListDataChild maps each title to its body, so a repeated
	 * title keeps only the last body while appearing twice here.
	 */
	private List<String> mListDataHeader;
	private HashMap<String, String> mListDataChild;
	private ExpandableListViewAdapter mListAdapter;
	/**
	 * Set before the request starts; used as the screen title and compared with the privacy label
	 * to pick the layout.
	 */
	private String mHeaderString;
	private boolean isBuyGiftCard = false;
	private boolean isFromEClub = false;
	/**
	 * Looked up in the activity's layout, not in this fragment's view.
	 */
	private ImageView closeButton;

	// Enum for selecting different content screen
	public enum HelpValue {
		FAQs,
		ContactUs,
		PrivacyPolicy,
		LegalNotices,
		TermsAndConditions,
		NewsAndSpecials
	}

	;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		mView = inflater.inflate(R.layout.fragment_webview, container, false);
		closeButton = (ImageView) getActivity().findViewById(R.id.closeButton);
		// Initialize the list view
		initViews();

		// Get string to decide which screen to show
		String string = getArguments().getString("SELECTED");
		// Chooses which header flags onTabResumed passes; defaults to false when absent.
		isFromEClub = getArguments().getBoolean("FROM_E_CLUB");

		// Selected key for initial screen for this fragment
		HelpValue selected = HelpValue.valueOf(string);

		// When offline, no request starts and mHeaderString stays null.
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			// The callback dismisses this dialog on both success and failure.
			showLoadingProgressDialog(getContext());
			switch (selected) {
				case FAQs:
					mHeaderString = getResources().getString(R.string.faq_label);
					callFaq();
					break;
				case PrivacyPolicy:
					mHeaderString = getResources().getString(R.string.privacy_notice_label);
					callPrivacy();
					break;
				case LegalNotices:
					mHeaderString = getResources().getString(R.string.legal_notice_label);
					callLegal();
					break;
				case TermsAndConditions:
					mHeaderString = getResources().getString(R.string.term_and_conditions_notice);
					callTermsConditions();
					break;
				case NewsAndSpecials:
					mHeaderString = getResources().getString(R.string.news_and_specials_title_my_account);
					callNewsAndSpecials();
					break;
			}
		}
		return mView;
	}

	private void initViews() {
		mExpandCategories = (ExpandableListView) mView.findViewById(R.id.categories);

	}

	@Override
	public void onTabResumed() {
		super.onTabResumed();

		if (getActivity() != null && isAdded()) {
			if (isFromEClub) {
				setHeaderContent(true, mHeaderString, true, false);
			} else {
				setHeaderContent(true, mHeaderString, false, true);
			}
			closeButton.setImageResource(R.drawable.icon_close_header);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		}
	}

	/**
	 * Shared by every request this fragment starts, so each content type is handled the same way.
	 */
	private RetrofitCallBack<String> responseCallback = new RetrofitCallBack<String>() {

		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			dismissProgressDialog();
			if (response.code() == HttpURLConnection.HTTP_OK) {
				JSONObject jsonObj = null;
				// A body that is not a JSON object shows the message dialog and leaves jsonObj
				// null.
				try {
					jsonObj = new JSONObject(response.body());
				} catch (JSONException e) {
					CommonUtils.showServiceOffDialog(getContext(), response.message());
					LOG.e(TAG, "Error: ", e);
				}
				// A top-level "error" key is read as an ErrorModel; its message is shown when
				// non-empty, otherwise a generic dialog.
				if (null != jsonObj && jsonObj.has("error")) {

					ErrorModel error = CommonUtils.convertJsonToClass(jsonObj.toString(), ErrorModel.class);

					if (null != error && null != error.getError() && !CommonUtils.isEmptyTextOrNull(error.getError().getMessage())) {
						CommonUtils.showServiceOffDialog(getContext(), error.getError().getMessage());
					} else {
						CommonUtils.showServiceOffDialog(getActivity());
					}
				} else {
					// Anything else is converted to TextBaseModel; a null result gets the generic
					// dialog.
					TextBaseModel textBaseModel = CommonUtils.convertJsonToClass(response.body().toString(), TextBaseModel.class);
					if (null != textBaseModel) {
						setExpandCategoriesConfig(textBaseModel);
					} else {
						CommonUtils.showServiceOffDialog(getActivity());
					}
				}
			} else {
				CommonUtils.showServiceOffDialog(getContext(), response.message());
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			CommonUtils.showServiceOffDialog(getContext());
			dismissProgressDialog();
		}
	};


	/**
	 * An exception thrown while starting the request is only logged.
	 */
	private void callFaq() {
		try {
			TextBasedService.getInstance().getFaqs(getContext(), responseCallback);
		} catch (BaseException e) {
			LOG.e(TAG, "Error: ", e);
		}
	}

	private void callPrivacy() {
		try {
			TextBasedService.getInstance().getPrivacy(getContext(), responseCallback);
		} catch (BaseException e) {
			LOG.e(TAG, "Error: ", e);
		}
	}

	private void callLegal() {
		try {
			TextBasedService.getInstance().getLegal(getContext(), responseCallback);
		} catch (BaseException e) {
			LOG.e(TAG, "Error: ", e);
		}
	}

	private void callTermsConditions() {
		try {
			TextBasedService.getInstance().getTermsConditions(getContext(), responseCallback);
		} catch (BaseException e) {
			LOG.e(TAG, "Error: ", e);
		}
	}

	private void callNewsAndSpecials() {
		try {
			// "specials" is passed as the category argument to the news service.
			TextBasedService.getInstance().getSpecialNewsService(getContext(), "specials", responseCallback);
		} catch (BaseException e) {
			LOG.e(TAG, "Error: ", e);
		}
	}

	/**
	 * Rebuilds both lists from scratch; for the privacy notice with 3 entries, the first becomes
	 * header text and 2 groups remain, while FAQs with 3 entries give 3 groups.
	 */
	private void setExpandCategoriesConfig(TextBaseModel textBaseModelList) {
		mListDataHeader = new ArrayList<>();
		mListDataChild = new HashMap<>();
		int i = 0;
		String headerContent = null;
		// When detached or given no content, the lists stay empty but an adapter is still set.
		if (null != textBaseModelList && null != textBaseModelList.getMainContent() && null != getActivity()) {
			for (i = 0; i < textBaseModelList.getMainContent().size(); i++) {
				// The privacy notice shows its first entry as header text instead of a group
				if (i == 0 && getResources().getString(R.string.privacy_notice_label).equalsIgnoreCase(mHeaderString)) {
					headerContent = ((TextMainContent) textBaseModelList.getMainContent().get(i)).getContent();
				} else {
					mListDataHeader.add(((TextMainContent) textBaseModelList.getMainContent().get(i)).getName());
					mListDataChild.put(((TextMainContent) textBaseModelList.getMainContent().get(i)).getName(), ((TextMainContent) textBaseModelList.getMainContent().get(i)).getContent());
				}
			}
		}
		mListAdapter = new ExpandableListViewAdapter(getActivity(), mListDataHeader, mListDataChild, headerContent, mHeaderString);
		mExpandCategories.setAdapter(mListAdapter);
		// Keeps at most one group open: expanding 0 then 2 collapses 0 and stores 2; previousItem
		// starts at -1 before any expansion.
		mExpandCategories.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			int previousItem = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				if (groupPosition != previousItem) {
					mExpandCategories.collapseGroup(previousItem);
					previousItem = groupPosition;
				}
			}
		});
	}

	/**
	 * Location callbacks are not used by this screen.
	 */
	@Override
	public void locationServicesOFF() {

	}

	@Override
	public void locationServicesON() {

	}

	@Override
	public void locationUpdate(Location pLocation) {

	}

}
