/*
 * Shows a signed-in user's favorite menu items in a grid. Guests see a sign-in and create-account
 * prompt instead, and signed-in users with no favorites see a browse prompt. Views and services
 * are set up in onCreateView, but the visible state is rebuilt in onTabResumed from the login flag
 * in preferences, so onTabResumed must run after the view exists. Tapping a cell fetches that
 * item's details, then either opens the detail screen or offers to remove the favorite. A removal
 * sends a delete request, saves the returned profile and drops the cell. The browse button picks
 * between the in-app menu tab, unavailability dialogs and opening the restaurant's static menu
 * link in another app.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.adapters.MenuGridViewAdapter;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click listener for the prompt buttons and as the grid's item listener. It also
 * hands itself to the adapter so that removals can be routed back through unFavoriteMenu.
 */
public class FavoriteMenuFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String TAG = FavoriteMenuFragment.class.getSimpleName();
    private View rootView = null;
    private GridView favoriteGridView;
    private MenuGridViewAdapter mAdapter;
    private LinearLayout noFavoriteView;
    private LinearLayout favoriteView;
    private Bundle bundle;
    private LinearLayout rootLayout;
    private LinearLayout browseMenuButton;
    private LinearLayout guestButtonLayout;
    private LinearLayout createAccountButton;
    private LinearLayout signInButton;

    private TextView favInfo, favSubInfo;

    /**
     * Comes from the arguments first and is replaced by the profile parsed from a successful
     * delete response.
     */
    private UserProfileModel userProfileModel;
    /**
     * Refreshed from preferences on every tab resume, so signing in elsewhere changes the view on
     * the next resume.
     */
    private Boolean isLogin = false;
    private List<UserInfoFavoriteMenu> favoriteMenuListUser;
    /**
     * Created empty in onCreate, so it survives view recreation; the adapter uses it only when the
     * profile list is empty.
     */
    private List<MenuItem> favoritesMenu;
    private boolean isFromMyAccount = false;
    /**
     * Read from preferences once per view creation; item detail lookups and menu navigation both
     * use it.
     */
    private String mRestaurantId;
    private MenuService mMenuService;
    /**
     * Stays null until the first onTabResumed, and handleFranchiseLocation does nothing while it
     * is null.
     */
    private RestaurantDetail mRestaurantDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoritesMenu = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional; without them the profile stays null and isFromMyAccount stays
        // false.
        bundle = getArguments();
        if (bundle != null) {
            userProfileModel = (UserProfileModel) bundle.getSerializable("FAVORITE_MENU");
            isFromMyAccount = bundle.getBoolean("FROM_MY_ACCOUNT");
        }
        rootView = inflater.inflate(R.layout.fragment_favorite_menu, container, false);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        favoriteGridView = (GridView) rootView.findViewById(R.id.gridViewFavorites);
        favoriteView = (LinearLayout) rootView.findViewById(R.id.favorite_layout);
        noFavoriteView = (LinearLayout) rootView.findViewById(R.id.no_favorite_layout);
        favInfo = (TextView) rootView.findViewById(R.id.fav_info_text);
        favSubInfo = (TextView) rootView.findViewById(R.id.fav_sub_info_text);
        browseMenuButton = (LinearLayout) rootView.findViewById(R.id.browse_menu_button);
        guestButtonLayout = (LinearLayout) rootView.findViewById(R.id.guest_button_content);
        createAccountButton = (LinearLayout) rootView.findViewById(R.id.create_button);
        signInButton = (LinearLayout) rootView.findViewById(R.id.sign_in_button);
        mRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        mMenuService = MenuService.getInstance();
        // Listeners are wired only after every button has been looked up, since setListener
        // dereferences them directly.
        setListener();
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "my account|favorites", "my account");
        return rootView;
    }

    /**
     * Picks one of three views. A guest gets the guest view whatever favorites exist. A signed-in
     * user with at least one favorite gets the grid, and one with a null or empty list gets the
     * browse prompt.
     */
    private void setPageView() {
        List<UserInfoFavoriteMenu> favoriteMenuList = getFavoriteMenuList();
        if (isLogin) {
            if (favoriteMenuList != null && favoriteMenuList.size() > 0) {
                setFavoriteMenu();
            } else {
                setLoginUserWithoutFavoriteView();
            }
        } else {
            setGuestUserView();
        }
    }

    /**
     * Shows the browse button and hides the guest buttons and grid; it is also used once the last
     * favorite has been deleted.
     */
    private void setLoginUserWithoutFavoriteView() {
        noFavoriteView.setVisibility(View.VISIBLE);
        browseMenuButton.setVisibility(View.VISIBLE);
        favoriteView.setVisibility(View.GONE);
        guestButtonLayout.setVisibility(View.GONE);
        rootLayout.setBackgroundResource(R.drawable.bg_favorites);
        favInfo.setText(getResources().getString(R.string.favorite_guest_text));
        favSubInfo.setText(getResources().getString(R.string.favorite_guest_text_info));
    }

    /**
     * Shows the create-account and sign-in buttons in place of the browse button.
     */
    private void setGuestUserView() {
        noFavoriteView.setVisibility(View.VISIBLE);
        guestButtonLayout.setVisibility(View.VISIBLE);
        browseMenuButton.setVisibility(View.GONE);
        favoriteView.setVisibility(View.GONE);
        rootLayout.setBackgroundResource(R.drawable.bg_favorites);
        favInfo.setText(getResources().getString(R.string.info_fav_text));
        favSubInfo.setText(getResources().getString(R.string.sub_info_fav_text));
    }

    private void setListener() {
        browseMenuButton.setOnClickListener(this);
        createAccountButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
    }

    /**
     * The list is fetched again here instead of being passed in from setPageView.
     */
    private void setFavoriteMenu() {
        favoriteView.setVisibility(View.VISIBLE);
        noFavoriteView.setVisibility(View.GONE);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        favoriteMenuListUser = getFavoriteMenuList();
        if (favoriteMenuListUser.size() > 0) {
            // When the profile list has entries, the adapter is built from it with the last flag
            // true; otherwise it is built from the local MenuItem list with the flag false.
            mAdapter = new MenuGridViewAdapter(getActivity(), null, favoriteMenuListUser, true);
        } else if (favoritesMenu.size() > 0) {
            mAdapter = new MenuGridViewAdapter(getActivity(), favoritesMenu, null, false);
        }
        mAdapter.setFavoritFragment(this);
        favoriteGridView.setAdapter(mAdapter);
        favoriteGridView.setOnItemClickListener(this);
    }

    /**
     * The login flag is read before setPageView so the right view is chosen. The restaurant detail
     * is parsed last, so the browse button always sees the detail from the latest resume.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Clears the flag that the create-account and sign-in clicks set before leaving this
        // screen.
        OliveGardenApplication.getInstance().setLoginOrCreateAccountFromFavoriteMenu(false);
        isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
        setHeaderContent(true, getResources().getString(R.string.favorite_menu_page_title), true, false);
        setCartLayout(true);
        setPageView();
        mRestaurantDetail = CommonUtils.convertJsonToClass(CommonUtils
                .getHierarchicalRestaurant(getActivity()), RestaurantDetail.class);
    }

    @Override
    public void onClick(View view) {
        // A null view and any id not matched below are both ignored.
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.browse_menu_button:
                handleFranchiseLocation();
                break;
            case R.id.create_button:
                // Marks that account creation started from favorites before pushing the next
                // fragment onto this tab.
                OliveGardenApplication.getInstance().setLoginOrCreateAccountFromFavoriteMenu(true);
                getTabFragmentManager().addFragmentInCurrentTab((CreateAccountFragment) instantiate(getActivity(),
                        CreateAccountFragment.class.getName()));
                break;
            case R.id.sign_in_button:
                OliveGardenApplication.getInstance().setLoginOrCreateAccountFromFavoriteMenu(true);
                getTabFragmentManager().addFragmentInCurrentTab((LoginFragment) instantiate(getActivity(),
                        LoginFragment.class.getName()));
                break;
        }
    }

    /**
     * With no static menu link, the in-app menu opens only when viewing the menu and ordering to
     * go are both enabled. If ordering to go is off, a popup with the phone number appears when
     * in-restaurant to-go is set, and a not-available dialog otherwise. View menu off with to-go
     * on does nothing.
     */
    private void handleFranchiseLocation() {
        if (mRestaurantDetail != null) {
            if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getRestStaticMenuLink())) {
                if (mRestaurantDetail.isEnableViewMenu() && mRestaurantDetail.isOrderToGo()) {
                    goToMenuFragment();
                } else if (!mRestaurantDetail.isOrderToGo()) {
                    if (mRestaurantDetail.isInRestaurantTogo()) {
                        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this,
                                mRestaurantDetail.getPhoneNumber());
                    } else {
                        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
                                getResources().getString(R.string.currently_not_available_to_go_message));
                    }
                }
            } else {
                // Static menu link: PDFs open through an online viewer, other links are forced to https
                String url = mRestaurantDetail.getRestStaticMenuLink();
                if (mRestaurantDetail.getRestStaticMenuLink().contains("pdf")) {
                    url = "https://docs.google.com/viewer?embedded=true&url=" + mRestaurantDetail.getRestStaticMenuLink();
                } else if (!mRestaurantDetail.getRestStaticMenuLink().contains("https://")) {
                    url = "https://" + mRestaurantDetail.getRestStaticMenuLink();
                }
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // Starts the intent only when some installed app can handle it, which avoids
                // ActivityNotFoundException on devices with no browser.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Builds the delete request from the stored user id, email, first and last name, and a fixed
     * concept code and locale. From the given item only its id and gift list id are copied, with
     * the action set to "delete". The position is carried through so the cell is removed only
     * after the server answers.
     */
    public void unFavoriteMenu(final int position, UserInfoFavoriteMenu userInfoFavoriteMenu) {
        ProfileForFavMenu profileForFavMenu = new ProfileForFavMenu();
        profileForFavMenu.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
        UserInfoForFavMenu userInfoForFavMenu = new UserInfoForFavMenu();
        userInfoForFavMenu.setEmail(com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getEmail(getActivity()));
        userInfoForFavMenu.setConceptCode("OG");
        userInfoForFavMenu.setLocale("en_US");
        NameModel nameModel = new NameModel();
        String firstName = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getUserFirstName(getActivity());
        String lastName = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getUserLastName(getActivity());
        nameModel.setFirstName(firstName);
        nameModel.setLastname(lastName);
        UserInfoFavoriteMenu menu = new UserInfoFavoriteMenu();
        menu.setId(userInfoFavoriteMenu.getId());
        menu.setAction("delete");
        menu.setGiftListId(userInfoFavoriteMenu.getGiftListId());
        userInfoForFavMenu.setName(nameModel);
        userInfoForFavMenu.setFavoriteMenu(menu);
        profileForFavMenu.setUserInfo(userInfoForFavMenu);
        callServiceUnFavoriteMenu(position, profileForFavMenu);
    }

    /**
     * The progress dialog shown here is dismissed on each callback path; a BaseException thrown
     * while starting the call is only logged.
     */
    private void callServiceUnFavoriteMenu(final int position, ProfileForFavMenu profileRequestForMenu) {
        showLoadingProgressDialog(getActivity());
        try {
            ProfileService.getInstance().deleteFavoriteMenu(getActivity(), profileRequestForMenu, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        dismissProgressDialog();
                        JSONObject jsonObject = null;
                        try {
                            // The body is parsed as plain JSON first. On JSONException it is
                            // decrypted and parsed again, and if that also fails the object stays
                            // null and the service-off dialog appears below.
                            jsonObject = new JSONObject(response.body());
                            dismissProgressDialog();
                        } catch (JSONException e) {
                            LOG.e(TAG, "Error: ", e);
                            // The body may be encrypted; try decrypting it before parsing
                            try {
                                jsonObject = new JSONObject(com.talrino.mobile.olivegarden.utils.ui.CommonUtils.
                                        decryptMessage(response.body(),getActivity()));
                            } catch (Exception je) {
                                LOG.e(TAG, "Error: ", je);
                            }
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getActivity());
                        }
                        // The response replaces the saved USER_PROFILE string and the in-memory
                        // profile, keeping later reads of favorites in step with the server.
                        if (jsonObject != null) {
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(),
                                    jsonObject.toString());
                            userProfileModel = CommonUtils.convertJsonToClass(jsonObject.toString(), UserProfileModel.class);
                            favoriteMenuListUser = getFavoriteMenuList();
                            // The cell is removed only if the position is still in range. With 3
                            // cells, position 2 is removed but position 3 is skipped. When the
                            // count then reaches 0, the empty browse view replaces the grid.
                            if (mAdapter.getCount() > position) {
                                mAdapter.removeFavMenu(position);
                                mAdapter.notifyDataSetChanged();
                            }
                            if (mAdapter.getCount() == 0) {
                                setLoginUserWithoutFavoriteView();
                            }
                        } else {
                            dismissProgressDialog();
                            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } else {
                        dismissProgressDialog();
                        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The cast requires the grid item to be a UserInfoFavoriteMenu, which holds for the
        // profile-backed adapter.
        final UserInfoFavoriteMenu menuItem = (UserInfoFavoriteMenu) parent.getItemAtPosition(position);
        try {
            showLoadingProgressDialog(getContext());
            // Details are looked up for the restaurant id read in onCreateView, not for the
            // restaurant saved when the item was favorited.
            mMenuService.getMenuItemDetailById(getContext(), mRestaurantId, menuItem.getMenuId(), new RetrofitCallBack<MenuDetails>() {
                @Override
                public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
                    dismissProgressDialog();
                    MenuDetails menuItemDetails = response.body();
                    // A missing body, an error in the body and a greyed-out item all lead to the
                    // same dialog offering to remove the favorite.
                    if (menuItemDetails == null || menuItemDetails.getError() != null) {
                        showMenuUnavailableAlert(getResources().getString(R.string.favorite_unavailable_title),
                                getResources().getString(R.string.favorite_unavailable_label), position, menuItem);
                    } else if (menuItemDetails.isGreyOut()) {
                        showMenuUnavailableAlert(getResources().getString(R.string.favorite_unavailable_title),
                                getResources().getString(R.string.favorite_unavailable_label), position, menuItem);
                    } else {
                        // A fresh bundle is used here, separate from the fragment's own argument
                        // bundle field.
                        Bundle bundle = new Bundle();
                        bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
                        bundle.putString("keys.KEY_MENU_ID", menuItem.getMenuId());
                        MenuItemDetailsFragment fragment = (MenuItemDetailsFragment) Fragment.instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
                        // Request code 1603 lets onActivityResult below recognise results coming
                        // back from the detail screen.
                        fragment.setTargetFragment(FavoriteMenuFragment.this, 1603);
                        getTabFragmentManager().addFragmentInCurrentTab(fragment);
                    }
                }

                @Override
                public void onFailure(Call<MenuDetails> call, Throwable t) {
                    dismissProgressDialog();
                    com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getContext());
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getContext());
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only results from the item detail screen trigger showing the added cart content.
        if(reqCode == 1603){
            showAddedChartContent();
        }
    }

    private void goToMenuFragment() {
        // The restaurant id goes into this fragment's own argument bundle before switching the
        // order tab to its menu category.
        bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
        selectOrderTabMenuCategory();
    }

    /**
     * Logs a modal analytic event, then shows a two-button dialog. The negative button closes it
     * and runs unFavoriteMenu for this position and item; the positive button only closes it.
     */
    private void showMenuUnavailableAlert(String title, String content, final int position, final UserInfoFavoriteMenu userInfoFavoriteMenu) {
        HashMap<String, Object> analytics = new HashMap<>();
        analytics.put("talrino.lh.modal.modalname", "Our Apologies");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Modal Tracking", analytics);
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(title, content, getResources().getString(R.string.keep),
                getResources().getString(R.string.remove));
        dialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                unFavoriteMenu(position, userInfoFavoriteMenu);
            }
        });
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog was just created, so this check only guards against a dialog that shows
        // itself on creation.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
