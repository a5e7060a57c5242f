/*
 * Shows the saved upcoming reservations in a list and lets the user edit, share or cancel each
 * one. On every tab resume the reservation profile is read from preferences and mapped one
 * reservation at a time. mappingDataReservationList builds a row, getRestaurantDetails looks up
 * that row's restaurant, and the lookup callback advances loopParam and re-enters the mapper. The
 * adapter is built only once the index passes the end. Cancelling runs a confirmation dialog, a
 * cancel call, then a search call whose result replaces the stored profile and removes the row.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationCancelModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationProfileModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.ReservationService;
import com.talrino.mobile.olivegarden.ui.adapters.ReservationItemListAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.ui.view.ReservationCancelledDialog;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ReservationListFragment extends OGBaseTabFragment implements  AdapterView.OnItemClickListener, View.OnClickListener{

    private static final String TAG = ReservationListFragment.class.getSimpleName();
    private TextView createReservationBtn;
    private ReservationItemListAdapter reservationItemListAdapter;
    /**
     * Restaurant read from the hierarchical restaurant JSON, refreshed on each tab resume. It
     * gates the reserve button and editing, and supplies the zip code for the location search;
     * callers null-check it.
     */
    private RestaurantDetail restaurantDetail;
    /**
     * Rows mapped so far, recreated empty on each resume. The index passed to cancelReservation is
     * a position in this list.
     */
    private List<ReservationAdapterListModel> reservationList;
    /**
     * Replaced by the profile read from preferences, and again by the search response after a
     * cancel.
     */
    private ReservationProfileModel reservationProfileModel = new ReservationProfileModel();
    private ListView reservationListView;
    View rootView = null;

    /**
     * Index of the next reservation to map. It is advanced only in the lookup callbacks, so one
     * restaurant lookup is in flight at a time.
     */
    int loopParam = 0; //param default for loop mapping data

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=  inflater.inflate(R.layout.ongoing_reservation_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before onTaps, because onTaps uses the button field that initView
        // assigns.
        initView(view);
        onTaps();
    }

    private void onTaps() {
        createReservationBtn.setOnClickListener(this);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        setHeaderContent(true, getString(R.string.reservation_title), true, false);
        hideFooterMenu();
        String restaurantJson = CommonUtils.getHierarchicalRestaurant(getActivity());
        // Resolved before the list loads, so the reserve button and the edit gate read the current
        // restaurant.
        restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(),restaurantJson);

        // set param default for loop mapping data
        loopParam = 0;

        // initial data array list
        reservationList = new ArrayList<>();

        // load saved reservations and their restaurant details
        getReservationList();

        // set tracking analytic for upcoming reservation screen
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "upcoming reservation", "reservations", null);
    }

    /**
     * loopParam and reservationList are reset by onTabResumed before this starts the mapping chain
     * at index 0.
     */
    private void getReservationList() {
        // get saved reservation profile from preferences
        reservationProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.RESERVATION_PROFILE.getStringValue(getActivity()),ReservationProfileModel.class);
        this.mappingDataReservationList();
    }

    // maps one reservation per call; the restaurant lookup callback calls back here for the next one
    private void mappingDataReservationList() {

        // With an empty reservation list this goes straight to the else branch and shows an empty
        // list. With 3 reservations, indexes 0, 1 and 2 each trigger a lookup, and at 3 the
        // adapter is built.
        if (loopParam < reservationProfileModel.getReservations().size()) {
            // Shown on each pass and dismissed only in the else branch, so it stays up across the
            // whole chain of lookups.
            showLoadingProgressDialog(getActivity());

            // set data reservation list
            ReservationAdapterListModel reservationItem = new ReservationAdapterListModel();
            // The guest count is stored as an int in the profile but as a string on the row.
            reservationItem.setNumberOfGuests(Integer.toString(reservationProfileModel.getReservations().get(loopParam).getNumberOfGuests()));
            reservationItem.setDayReservation(reservationProfileModel.getReservations().get(loopParam).getDateReserved());
            reservationItem.setTimeReservation(reservationProfileModel.getReservations().get(loopParam).getTimeReserved());
            reservationItem.setConfirmationCode(reservationProfileModel.getReservations().get(loopParam).getConfirmationCode());
            reservationItem.setConfirmationNumber(reservationProfileModel.getReservations().get(loopParam).getConfirmationNumber());
            reservationItem.setRestaurantNumber(reservationProfileModel.getReservations().get(loopParam).getRestaurantNumber());
            reservationItem.setFirstName(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getFirstName());
            reservationItem.setLastName(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getLastName());
            reservationItem.setEmail(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getEmail());
            reservationItem.setPhoneNo(reservationProfileModel.getReservations().get(loopParam).getGuestInfo().getPhone());
            reservationItem.setSpecialInstructions(reservationProfileModel.getReservations().get(loopParam).getSpecialInstructions());

            // set date time reservation
            DateFormat sdf = new SimpleDateFormatterUS("h:mm a MM-dd-yyyy");
            Date date = null;
            try {
                // The time comes first, then the day, to match the pattern "h:mm a MM-dd-yyyy",
                // e.g. "7:30 PM " followed by the day in MM-dd-yyyy.
                date = sdf.parse(reservationItem.getTimeReservation()+" "+reservationItem.getDayReservation());
            }catch (Exception e){
                // On a parse failure this returns without starting a lookup, so the chain ends at
                // this reservation and the adapter is not built.
                Log.e("ERROR", "an exception was thrown", e);
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }
            reservationItem.setDateTime(date);

            // The asynchronous lookup continues the loop from its callbacks, not from here.
            getRestaurantDetails(reservationProfileModel.getReservations().get(loopParam).getRestaurantNumber(), reservationItem);
        }else{
            // add data in list viewer
            reservationItemListAdapter = new ReservationItemListAdapter(getContext(), reservationList);
            reservationListView.setAdapter(reservationItemListAdapter);

            // on tap button in list adapter
            reservationItemListAdapter.setListener(new ReservationItemListAdapter.OnReservationIconClickedListener() {
                @Override
                public void onEditClicked(ReservationAdapterListModel data) {
                    TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("edit", "upcoming reservation");
                    showEditReservationModal(data);
                }

                @Override
                public void onShareClicked(ReservationAdapterListModel data) {
                    TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("share", "upcoming reservation");
                    // The share text reads the day as yyyy-MM-dd; the row keeps its MM-dd-yyyy day.
                    String day = data.getDayReservation();
                    // Converts the day, e.g. "MM-dd-yyyy" input to "yyyy-MM-dd", only for the
                    // duration of the share call, then puts the original value back.
                    data.setDayReservation(CommonUtils.uiTimeFormatter(day, "MM-dd-yyyy", "yyyy-MM-dd", restaurantDetail));
                    ReservationUtils.shareInfoButtonClicked(data);
                    data.setDayReservation(day);
                }

                @Override
                public void onDeleteClicked(ReservationAdapterListModel data, int i) {
                    TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("cancel", "upcoming reservation");
                    // The row position is carried through so the row can be removed after a
                    // successful cancel.
                    showCancelReservationAlert(data,i);
                }
            });
            dismissProgressDialog();
        }



    }

    /**
     * Builds a yes/no dialog that summarises guests, day and time. Yes runs cancelReservation for
     * this row; no just closes the dialog.
     */
    public void showCancelReservationAlert(final ReservationAdapterListModel reservationItem, final int i) {
        final CustomDialog customDialog = new CustomDialog();
        String guestString = ReservationUtils.getGuestStringByCountOfGuest(reservationItem.getNumberOfGuests());
        // The guest count is concatenated directly with the suffix chosen for that count by
        // ReservationUtils.
        String guestSummary = reservationItem.getNumberOfGuests() + guestString;
        String daySummary = CommonUtils.setDayFormatReservation(reservationItem.getDayReservation());
        customDialog.setContext(getActivity());
        customDialog.setTitle(getString(R.string.cancel_reservation_modal_title));
        customDialog.setMessage(getString(R.string.cancel_reservation_modal_message, guestSummary, daySummary, reservationItem.getTimeReservation()));
        customDialog.setPositiveButtonText(R.string.yes_button);
        customDialog.setNegativeButtonText(R.string.no_button);
        // Tapping outside does not close the dialog, so the user has to pick yes or no.
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                cancelReservation(reservationItem, i);
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean onBackPress) {

            }
        });
        customDialog.show(getFragmentManager(), "Edit Reservation");
    }

    /**
     * Sends the confirmation number and email to the cancel service. On a 200 response without an
     * "error" key, it searches reservations by the same email to get the updated profile. It then
     * removes row i, saves the profile, refreshes the adapter and shows the cancelled dialog.
     */
    private void cancelReservation(final ReservationAdapterListModel reservationItem, final int i) {
        showLoadingProgressDialog(getContext());

        ReservationCancelModel reservationCancelModel = new ReservationCancelModel();
        reservationCancelModel.setConfirmationNumber(reservationItem.getConfirmationNumber());
        reservationCancelModel.setEmail(reservationItem.getEmail());

        try {
            ReservationService.getInstance().cancelReservation(getActivity()
                    , reservationCancelModel
                    , new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if(response.code() == 200){
                                JSONObject jsonObjectSearcResv = null;
                                try {
                                    jsonObjectSearcResv = new JSONObject(response.body());
                                } catch (JSONException e) {
                                    LOG.e(TAG, "Error: "  , e);
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }

                                // A parsed body that contains an "error" key is passed to the
                                // reservation error handler instead of moving on to the search.
                                if(jsonObjectSearcResv != null && jsonObjectSearcResv.has("error")){
                                    ReservationUtils.errorHandlerReservationService(getActivity(), jsonObjectSearcResv.toString());
                                }else{

                                    try {
                                        // Searching by email returns the reservation profile as it
                                        // stands after the cancel.
                                        ReservationService.getInstance().searchReservation(getActivity(), reservationItem.getEmail(), new RetrofitCallBack<String>() {
                                            @Override
                                            public void onResponse(Call<String> call, Response<String> response) {
                                                if(response.code() == 200){
                                                    JSONObject jsonObjectSearcResv = null;
                                                    try {
                                                        // The body is parsed as plain JSON first. If that
                                                        // fails, it is decrypted with
                                                        // CommonUtils.decryptMessage and parsed again, and
                                                        // if that also fails the callback returns.
                                                        jsonObjectSearcResv = new JSONObject(response.body());
                                                    } catch (JSONException e) {
                                                        LOG.e(TAG, "Error: "  , e);
                                                        try {
                                                            jsonObjectSearcResv = new JSONObject(CommonUtils.decryptMessage(response.body(),getActivity()));
                                                        } catch (Exception ex) {
                                                            LOG.e(TAG, "Error: "  , ex);
                                                            return;
                                                        }
                                                    }

                                                    reservationProfileModel = CommonUtils.convertJsonToClass(jsonObjectSearcResv.toString(),ReservationProfileModel.class);
                                                    // Removes the row by the position captured when
                                                    // delete was tapped.
                                                    reservationList.remove(i);
                                                    // Saved so that the next tab resume maps the profile
                                                    // as it is after the cancel.
                                                    PreferenceManager.RESERVATION_PROFILE.setStringValue(getActivity(), jsonObjectSearcResv.toString());
                                                    reservationItemListAdapter.setData(reservationList);

                                                    dismissProgressDialog();
                                                    // The cancelled row's data fills the confirmation
                                                    // dialog.
                                                    showCancelReservationModal(reservationItem);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<String> call, Throwable t) {
                                                dismissProgressDialog();
                                            }
                                        });
                                    } catch (BaseException e) {
                                        LOG.e(TAG, "Error: "  , e);
                                        dismissProgressDialog();
                                        CommonUtils.showServiceOffDialog(getActivity());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            ReservationUtils.errorHandlerReservationService(getActivity(), call.toString());
                        }
                    }
            );
        } catch (BaseException e) {
            LOG.e(TAG, "Error: "  , e);
            // BaseException is thrown synchronously by the service call itself, before any
            // callback runs.
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * The dialog cannot be cancelled by the user. Dismiss and back-to-home both clear the tab
     * stack except home, and find-another-location opens the location search.
     */
    private void showCancelReservationModal(ReservationAdapterListModel reservationItem) {
        final ReservationCancelledDialog reservationCancelDialog = new ReservationCancelledDialog();
        reservationCancelDialog.setDataReservation(reservationItem);
        reservationCancelDialog.setCancelable(false);
        reservationCancelDialog.setListener(new ReservationCancelledDialog.OnClickListenerCancelReservation() {
            @Override
            public void onDismissDialog() {
                reservationCancelDialog.dismiss();
                getTabFragmentManager().clearAllStackExceptHome();
            }

            @Override
            public void onFindAnotherLocation() {
                reservationCancelDialog.dismiss();
                gotoChangeLocationPage();
            }

            @Override
            public void onBackToHome() {
                reservationCancelDialog.dismiss();
                getTabFragmentManager().clearAllStackExceptHome();
            }
        });

        // getFragmentManager returns null when the fragment is not attached, which can be the case
        // when this runs from a network callback.
        if (getFragmentManager() != null) {
            reservationCancelDialog.show(getFragmentManager(), "Cancel Reservation");
        }
    }

    private void gotoChangeLocationPage(){
        Bundle bundle = new Bundle();
        // The zip code comes from the hierarchical restaurant, not from the cancelled
        // reservation's restaurant.
        bundle.putString("keys.KEY_ZIPCODE",CommonUtils.displayFormattedZipCode(restaurantDetail.getAddress().getZipCode()));
        getTabFragmentManager().addFragmentInCurrentTab((FindLocationReservationFragment)FindLocationReservationFragment.instantiate(getContext(),FindLocationReservationFragment.class.getName(),bundle));
    }

    private void showEditReservationModal(final ReservationAdapterListModel data) {
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getString(R.string.edit_reservation_modal_title));
        customDialog.setMessage(getString(R.string.edit_reservation_modal_message));
        customDialog.setPositiveButtonText(R.string.yes_button);
        customDialog.setNegativeButtonText(R.string.no_button);
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Opens the reservation screen in edit mode with this row's data.
                gotoReservationFragment(data, true);
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean onBackPress) {

            }
        });

        customDialog.show(getFragmentManager(), "Edit Reservation");
    }

    private void gotoReservationFragment(ReservationAdapterListModel data, boolean isFromUpcommingRes){
        // When editing, the row's own restaurant is passed on; otherwise the hierarchical one is.
        // The enabled check below always uses the hierarchical restaurant.
        RestaurantDetail resDetail = isFromUpcommingRes ? data.getRestaurantDetail() : restaurantDetail;
        if (restaurantDetail != null && restaurantDetail.isReservationEnabled()){
            Bundle bundle = new Bundle();
            bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", resDetail);
            bundle.putBoolean("keys.KEY_EDIT_FROM_RESERVATION_LIST", isFromUpcommingRes);
            // From the reserve button data is null, so no existing reservation is passed.
            bundle.putSerializable("keys.KEY_EDIT_USER_DATA", data);
            getTabFragmentManager().addFragmentInCurrentTab((ReservationFragment)ReservationFragment.instantiate(getContext(), ReservationFragment.class.getName(),bundle));
        }else{
            // show dialog because not available to reservation
            ReservationUtils.notAvailableReservationDialog();
        }
    }

    /**
     * Every outcome advances loopParam and continues the chain. Only a response reaches
     * parseRestaurantDetailsResponse and adds the row; a failure or a BaseException skips that
     * reservation.
     */
    private void getRestaurantDetails(String mRestaurantNumber, final ReservationAdapterListModel data) {
        try {
            LocationService.getInstance().getRestaurantDetailsByRestaurantNumber(getContext(), mRestaurantNumber, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Incremented before parsing, because parsing re-enters the mapper, which has
                    // to read the next index.
                    loopParam++;
                    parseRestaurantDetailsResponse(response.body(), data);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    loopParam++;
                    mappingDataReservationList();
                }
            });
        } catch (BaseException e) {
            loopParam++;
            mappingDataReservationList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    private void initView(View view) {
        reservationListView = (ListView) view.findViewById(R.id.reservation_list_view);
        createReservationBtn = (TextView) view.findViewById(R.id.reservation_button);
    }

    private void parseRestaurantDetailsResponse(String responseBody, ReservationAdapterListModel data) {
        // This local variable hides the fragment's restaurantDetail field, so the hierarchical
        // restaurant is left unchanged.
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), responseBody);

        if (restaurantDetail != null) {
            // Keeps the first five characters, e.g. "12345-6789" becomes "12345".
            String zipCode = restaurantDetail.getAddress().getZipCode().substring(0, 5);
            data.setAddrLineOne(restaurantDetail.getAddress().getLineOne());
            // Produces e.g. "Springfield, IL 12345".
            data.setAddrLineTwo(restaurantDetail.getAddress().getCity() + ", " + restaurantDetail.getAddress().getState() + " " + zipCode);
            data.setPhoneNumberRestaurant(restaurantDetail.getPhoneNumber());
            data.setRestaurantName(restaurantDetail.getName());
            data.setRestaurantId(restaurantDetail.getId());
            data.setRestaurantDetail(restaurantDetail);
            data.setCity(restaurantDetail.getAddress().getCity());
            data.setState(restaurantDetail.getAddress().getState());
            data.setZipCode(zipCode);
        }

        // The row is added even when the detail is null, just without restaurant or address
        // fields.
        reservationList.add(data);
        mappingDataReservationList();
    }

    @Override
    public void onClick(View v) {
        // Only the reserve button is handled.
        switch (v.getId()){
            case R.id.reservation_button:
                TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("reserve a table", "upcoming reservation");
                if (restaurantDetail != null && restaurantDetail.isReservationEnabled()){
                    // A null row means a new reservation for the hierarchical restaurant; the
                    // enabled check is repeated inside gotoReservationFragment.
                    gotoReservationFragment(null, false);
                }else{
                    // show dialog because not available to reservation
                    ReservationUtils.notAvailableReservationDialog();
                }
                break;
        }
    }
}
