/*
 * Shows the menu items of one subcategory in a grid, opens an item's details on tap, deletes
 * favorites and marks recommended items with a ribbon and tooltip. onCreate reads ids from the
 * arguments and takes the subcategory and its menu from the application singleton. Each
 * onTabResumed reloads the stored profile and favorites, then rebuilds the adapter. onViewCreated
 * loads recommendations from a cache keyed by subcategory id, or else from the recommendation
 * service. The resulting ids are kept in youMightLikeMenuIds and pushed into whichever adapter is
 * current. Taps open a details fragment with request code 1603, and the matching onActivityResult
 * refreshes the cart content.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;
import com.talrino.mobile.olivegarden.smart_recommendation.network.services.SmartRecommendationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnYouMightLikeRibbonClickListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnYouMightLikeTooltipListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.view.YouMightLikeTooltip;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationConstants;
import com.talrino.mobile.olivegarden.ui.adapters.MenuGridViewAdapter;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MenuItemListingFragment extends OGBaseTabFragment implements AdapterView.OnItemClickListener,
        OnYouMightLikeRibbonClickListener, OnYouMightLikeTooltipListener {

    private static final String TAG = "MenuItemListingFragment";
    /**
     * The subcategory's menu, set once in onCreate; it stays null when the application holds no
     * subcategory, and then setMenuList never builds an adapter.
     */
    private List<MenuItem> menu;
    private GridView gridViewMenu;
    private MenuGridViewAdapter mAdapter;
    private int selectedMenuPosition;
    private SubCategory subCategory;

    private UserProfileModel userProfileModel;
    private String subCategoryId;
    private String mRestaurantId;
    /**
     * Starts empty so the header gets an empty title when the subcategory or its name is null.
     */
    private String title = "";
    private boolean isFromDeepLink;
    /**
     * Page name for state analytics, rebuilt on every tab resume.
     */
    private String PAGE_MENU;
    /**
     * Favorites from the stored profile, refreshed on each resume and after a delete; the adapter
     * receives it only when it is constructed.
     */
    private List<UserInfoFavoriteMenu> favoriteMenuListUser;
    private String subCategoryName;
    /**
     * Ids from the latest recommendation result; cleared at the start of every onYouMightLike and
     * checked by onItemClick to tell recommendation taps apart.
     */
    private final List<String> youMightLikeMenuIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must be non-null here, otherwise reading the keys throws; the fragment
        // relies on being created with these three strings.
        mRestaurantId = args.getString("keys.KEY_RESTAURANT_ID");
        subCategoryId = args.getString("keys.KEY_MENU_SUB_CATEGORY");
        subCategoryName = args.getString("key.KEY_MENU_SUB_CATAGORY_NAME");
        // The subcategory comes from the application singleton rather than the arguments, so it
        // reflects whatever was set there just before this fragment was created.
        subCategory = OliveGardenApplication.getInstance().getMenuSubcategory();
        isFromDeepLink = OliveGardenApplication.getInstance().isDeepLink();
        // The deep-link flag is consumed: it is read once and reset so that later screens do not
        // see it again.
        OliveGardenApplication.getInstance().setDeeplink(false);
        if (null != subCategory) {
            menu = subCategory.getMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_menu_item_listing, container, false);
        gridViewMenu = root.findViewById(R.id.gridViewMenu);
        gridViewMenu.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // At this point favoriteMenuListUser is still null; onTabResumed builds the adapter again
        // after the favorites are loaded.
        setMenuList();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists so that a cached recommendation result can reach the adapter
        // built in onCreateView.
        configYouMightLike();
    }

    /**
     * Combines the argument name with the subcategory object's name, e.g. "Lunch" and "Pasta" give
     * "order togo|menu|Lunch|Pasta"; with an empty argument name it gives "order togo|menu|Pasta".
     */
    private void setTrackStateAnalytic() {
        String subCategoryName1 = "";
        if (subCategory != null && subCategory.getName() != null) {
            subCategoryName1 = subCategory.getName();
        }
        if (!TextUtils.isEmpty(subCategoryName)) {
            PAGE_MENU = "order togo|menu|" + subCategoryName+"|"+subCategoryName1 ;
        } else {
            PAGE_MENU = "order togo|menu|" + subCategoryName1;
        }
        HashMap<String, Object> variables = new HashMap<>();
        variables.put("talrino.lh.orderToGo.menuType", subCategoryName1);
        // May be null when the arguments had no subcategory name.
        variables.put("talrino.lh.orderToGo.menuTypeSubcategory",subCategoryName);
        // Records whether capacity management is enabled as "yes" or "no".
        variables.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), PAGE_MENU, "order togo", variables);
    }

    /**
     * Every call replaces the adapter with a new one, so the recommendation ids and ribbon
     * listener are applied again to keep the ribbons after a rebuild.
     */
    private void setMenuList() {
        if (null != menu) {
            mAdapter = new MenuGridViewAdapter(getActivity(), menu, favoriteMenuListUser, false);
            gridViewMenu.setAdapter(mAdapter);
            mAdapter.setMenuFragment(this);
            gridViewMenu.setOnItemClickListener(this);
            setupForYouMightLike();
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Guards against running after the fragment has been detached, since the steps below need
        // the activity.
        if (getActivity() != null && MenuItemListingFragment.this.isAdded()) {
            // If the selected restaurant changed since this fragment was created, the menu is
            // stale, so the fragment goes back instead of showing it.
            if (CommonUtils.isRestaurantChanged(getContext(), mRestaurantId)) {
                getActivity().onBackPressed();
            } else {
                try {
                    if (null != subCategory && subCategory.getName() != null) {
                        title = subCategory.getName();
                    }
                } catch (IllegalStateException e) {
                    LOG.e(TAG, "Error: ", e);
                }
                setHeaderContent(true, title, true, false);

                String profileResponse = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
                // The profile is read from preferences, where callServiceUnFavoriteMenu also
                // writes the server's updated profile.
                userProfileModel = CommonUtils.convertJsonToClass(profileResponse, UserProfileModel.class);
                // Favorites must be loaded before setMenuList, because the adapter takes the list
                // only at construction.
                favoriteMenuListUser = getFavoriteMenuList();

                setMenuList();
                setCartLayout(true);
                setTrackStateAnalytic();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        MenuItem menuItem = (MenuItem) adapterView.getItemAtPosition(position);
        // Greyed-out items do not open; the user gets an apology alert instead.
        if (!menuItem.isGreyOut()) {
            // A tap counts as a recommendation click when the item's id is among
            // youMightLikeMenuIds; Predicate.isEqual also matches a null id without throwing.
            boolean isYouMightLikeMenuItem = youMightLikeMenuIds.stream()
                    .anyMatch(Predicate.isEqual(menuItem.getId()));
            if (isYouMightLikeMenuItem) {
                trackActionForRecommendationProductOnClick();
            }
            Bundle resultBundle = new Bundle();
            resultBundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
            resultBundle.putString("keys.KEY_MENU_ID", menuItem.getId());
            resultBundle.putString("key.KEY_MENU_SUB_CATAGORY_NAME", subCategoryName);
            // Assumes subCategory is non-null, which holds whenever the grid has an adapter, since
            // its menu came from subCategory.
            resultBundle.putString("key.KEY_MENU_CATAGORY_NAME", subCategory.getName());

            if (isYouMightLikeMenuItem) {
                resultBundle.putBoolean("FROM_RECOMMENDATION", true);
            }

            selectedMenuPosition = position;

            String fragmentId = MenuItemDetailsFragment.class.getName();
            MenuItemDetailsFragment fragment = (MenuItemDetailsFragment) instantiate(getActivity(), fragmentId, resultBundle);
            // Request code 1603 is the one onActivityResult checks to refresh the cart content.
            fragment.setTargetFragment(this, 1603);
            // The details screen is pushed inside the current tab rather than started as a new
            // activity.
            getTabFragmentManager().addFragmentInCurrentTab(fragment);
        } else {
            showAlert(getResources().getString(R.string.our_apologies), "", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the details fragment opened in onItemClick refresh the cart content.
        if (requestCode == 1603) {
            showAddedChartContent();
        }
    }

    /**
     * A null entry or a negative position is ignored with no request sent.
     */
    public void unFavoriteMenu(int position, UserInfoFavoriteMenu userInfoFavoriteMenu) {
        if (userInfoFavoriteMenu != null && position >= 0) {
            ProfileForFavMenu profileForFavMenu = new ProfileForFavMenu();
            profileForFavMenu.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
            UserInfoForFavMenu userInfoForFavMenu = new UserInfoForFavMenu();
            userInfoForFavMenu.setEmail(CommonUtils.getEmail(getActivity()));
            // The request uses a fixed concept code and locale; user id, email and names come from
            // preferences and CommonUtils.
            userInfoForFavMenu.setConceptCode("OG");
            userInfoForFavMenu.setLocale("en_US");
            NameModel name = new NameModel();
            String firstname = CommonUtils.getUserFirstName(getActivity());
            String lastname = CommonUtils.getUserLastName(getActivity());
            name.setFirstName(firstname);
            name.setLastname(lastname);
            // The favorite sent carries only the id, the gift list id and the "delete" action.
            UserInfoFavoriteMenu menu = new UserInfoFavoriteMenu();
            menu.setId(userInfoFavoriteMenu.getId());
            menu.setAction("delete");
            menu.setGiftListId(userInfoFavoriteMenu.getGiftListId());

            userInfoForFavMenu.setName(name);
            userInfoForFavMenu.setFavoriteMenu(menu);
            profileForFavMenu.setUserInfo(userInfoForFavMenu);
            callServiceUnFavoriteMenu(position, profileForFavMenu);
        }
    }

    private void callServiceUnFavoriteMenu(final int position, ProfileForFavMenu profileForFavMenu) {
        // The progress dialog is shown before the call and dismissed on every response and failure
        // path.
        showLoadingProgressDialog(getActivity());
        try {
            ProfileService.getInstance().deleteFavoriteMenu(getActivity(), profileForFavMenu, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A successful response body should be the updated profile as JSON, either
                    // plain or encrypted.
                    if (response.isSuccessful()) {
                        dismissProgressDialog();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            dismissProgressDialog();
                        } catch (JSONException e) {
                            LOG.e(TAG, "Error: ", e);
                            // The body may be encrypted; retry after decrypting it
                            try {
                                jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                            } catch (Exception e1) {
                                LOG.e(TAG, "Error: ", e1);
                            }
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                        // Both parse attempts failed, so the profile is left as it was and the
                        // service-off dialog is shown.
                        if (null == jsonObject) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        } else {
                            // The returned profile becomes the stored USER_PROFILE, and the
                            // favorites are re-derived from it.
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                            userProfileModel = CommonUtils.convertJsonToClass(jsonObject.toString(), UserProfileModel.class);
                            favoriteMenuListUser = getFavoriteMenuList();
                            // The row is removed only if the position still fits the adapter, e.g.
                            // with 5 items a position of 5 is skipped.
                            if (mAdapter.getCount() > position) {
                                mAdapter.removeFavMenu(position);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // region UI and Analytics - Smart Recommendation
    ///////////////////////////////////////////////////////////////////////////

    private void configYouMightLike() {
        // Recommendations are fetched only when the site config enables them and a subcategory
        // exists.
        if (!RecommendationsSiteConfig.isEnableMenuBrowserSmartRecommendationsThreshold(getContext())) {
            return;
        }
        if (subCategory != null) {
            getYouMightLike();
        }
    }

    private void getYouMightLike() {
        try {
            // Cache key is "sr_" plus the subcategory id, e.g. "sr_123", the same key the callback
            // writes to after a successful fetch.
            List<RecommendationMenu.Entity> youMightLikeMenuList = FormatUtils.getMenuListingByCategory(getActivity(),
                    "sr_" + subCategory.getId());
            if (youMightLikeMenuList != null && youMightLikeMenuList.size() > 0) {

                // A non-empty cached list is used directly, with no network call and no progress
                // dialog.
                onYouMightLike(youMightLikeMenuList);

            } else {
                showLoadingProgressDialog(getContext());

                // The restaurant id comes from the current-restaurant preference rather than
                // mRestaurantId from the arguments.
                final String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
                // The site-config threshold sets how many recommendations are requested.
                final int numberOfRecommendation = RecommendationsSiteConfig.getMenuBrowserSmartRecommendationsThreshold(getContext());
                final RecommendationMenuPayload payload = new RecommendationMenuPayload();
                payload.setNumberOfRecommendations(numberOfRecommendation);
                payload.setRestaurantId(restaurantId);
                payload.setCategoryName(subCategory.getCategoryName());
                payload.setCategoryId(subCategory.getId());

                SmartRecommendationService.getInstance().getYouMightLike(getContext(), payload, youMightLikeCallBack);
            }
        } catch (BaseException e) {
            Log.e("ERROR", "an exception was thrown", e);
        }

    }

    private final RetrofitCallBack<RecommendationMenu> youMightLikeCallBack = new RetrofitCallBack<RecommendationMenu>() {

        @Override
        public void onResponse(Call<RecommendationMenu> call, Response<RecommendationMenu> response) {
            // Dismissed first so that every outcome below closes the dialog.
            dismissProgressDialog();
            if (response.isSuccessful()) {

                final RecommendationMenu recommendationMenu = response.body();
                if (recommendationMenu != null) {
                    final RecommendationMenu.Response successResponse = recommendationMenu.getSuccessResponse();
                    if (successResponse != null) {

                        final RecommendationMenu.Content content = successResponse.getContent();
                        // Only a non-empty result list is cached; an empty one clears the ids
                        // without touching the cache.
                        if (content != null && content.getRecEntitiesResults().size() > 0) {
                            final String menuStringUK = CommonUtils.convertClassToJson(recommendationMenu);
                            // The whole response is stored as JSON, so getYouMightLike can skip
                            // the network next time for this subcategory.
                            FormatUtils.setMenuListingMap(getActivity(), "sr_" + subCategory.getId(), menuStringUK);
                            onYouMightLike(content.getRecEntitiesResults());
                        } else {
                            onYouMightLike(null);
                        }
                        return;
                    }
                }
            }

            // Reached for an unsuccessful response, a null body or a missing success response,
            // each of which clears the recommendation ids.
            onYouMightLike(null);
        }

        @Override
        public void onFailure(Call<RecommendationMenu> call, Throwable t) {
            onYouMightLike(null);
            dismissProgressDialog();
        }
    };

    /**
     * Clears the old ids first, so a failed or empty result leaves no ids for onItemClick to
     * match.
     */
    private void onYouMightLike(List<RecommendationMenu.Entity> results) {
        youMightLikeMenuIds.clear();
        if (results == null || results.isEmpty()) {
            // Returns before pushing anything to the adapter when there are no results.
            return;
        }
        for (RecommendationMenu.Entity entity : results) {
            youMightLikeMenuIds.add(entity.getId());
        }
        setupForYouMightLike();
    }

    private void setupForYouMightLike() {
        // Does nothing before the adapter exists; setMenuList calls this again once the adapter is
        // built.
        if (mAdapter != null) {
            mAdapter.setYouMightLikeMenuIds(youMightLikeMenuIds);
            mAdapter.setOnYouMightLikeRibbonClickListener(this);
        }
    }

    /**
     * Menu id of the ribbon whose tooltip is open; set on a ribbon click and cleared on close, so
     * the close event is tracked once for each click.
     */
    private String youMightLikeRibbonClickMenuId;

    @Override
    public void onYouMightLikeRibbonClick(View view, String menuId) {
        youMightLikeRibbonClickMenuId = menuId;
        // The tooltip text comes from the site config and the tooltip closes by itself after 5000
        // ms; this fragment receives its show and close events.
        final String toolTip = RecommendationsSiteConfig.getRecMenuListToolTip(view.getContext());
        YouMightLikeTooltip.on(view)
                .text(toolTip)
                .fillColor(Color.WHITE)
                .strokeColor(SmartRecommendationConstants.YOU_MIGHT_LIKE_TOOLTIP_STOKE_COLOR)
                .textColor(SmartRecommendationConstants.YOU_MIGHT_LIKE_TOOLTIP_TEXT_COLOR)
                .textTypeface(SmartRecommendationConstants.YOU_MIGHT_LIKE_TOOLTIP_TEXT_TYPEFACE)
                .textCustomFont("montserrat_bold")
                .outline(true)
                .closeDelay(5000L)
                .listener(this)
                .show();
    }

    @Override
    public void onShowYouMightLikeTooltip() {
        // Display analytics are sent only when the tooltip was opened from a ribbon click.
        if (youMightLikeRibbonClickMenuId != null) {
            trackActionForYouMightLikeModalOnDisplay(youMightLikeRibbonClickMenuId);
        }
    }

    @Override
    public void onCloseYouMightLikeTooltip(boolean fromAutoClose) {
        if (youMightLikeRibbonClickMenuId != null) {
            trackActionForYouMightLikeModalOnClose(youMightLikeRibbonClickMenuId);
            youMightLikeRibbonClickMenuId = null;
        }
    }

    private void trackActionForYouMightLikeModalOnDisplay(final String menuId) {
        // Sends both the argument's subcategory name and the subcategory object along with the
        // tapped item's id.
        SmartRecommendationAnalytics.trackActionForMenuListingYouMightLikeModalOnDisplay(subCategoryName, subCategory, menuId);
    }

    private void trackActionForYouMightLikeModalOnClose(final String menuId) {
        SmartRecommendationAnalytics.trackActionForMenuListingYouMightLikeModalOnClose(subCategoryName, subCategory, menuId);
    }

    private void trackActionForRecommendationProductOnClick() {
        // Tracks a tap on a recommended item; it is called from onItemClick before the details
        // screen opens.
        SmartRecommendationAnalytics.trackActionForMenuListingRecommendationProductOnClick(subCategoryName, subCategory);
    }

    ///////////////////////////////////////////////////////////////////////////
    // endregion
    ///////////////////////////////////////////////////////////////////////////

}
