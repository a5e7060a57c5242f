/*
 * Shows a horizontal carousel of best-seller menu items, marks each one as a favorite or not from
 * the user's saved favorites, and routes the card actions. Tapping a card's detail opens the
 * item's details screen, a location prompt, or the restaurant's static menu in an outside viewer,
 * depending on the stored restaurant. Tapping favorite toggles it through FavoriteNetworkUtils,
 * whose result returns to onFavoriteSuccess or onFavoriteFailed; a logged-out user is first sent
 * to login with the item id, and onLoginSuccess later resumes the toggle. The fragment is created
 * through initiate, which stores the list in the arguments that onViewCreated reads once the
 * adapter exists.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters.TodayBestSellerAdapter;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnTodayBestSellerListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.TodayBestSellerMenuItem;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FavoriteNetworkUtils;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.ui.fragments.TurnOnLocationFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment for Today best sellers screen
 */
public class TodayBestSellerFragment extends OGBaseTabFragment implements
        OnTodayBestSellerListener, FavoriteNetworkUtils.Callback {

    private static final String TAG = TodayBestSellerFragment.class.getCanonicalName();

    /**
     * The key is prefixed with the class name so the entry cannot collide with other arguments;
     * initiate writes it and onViewCreated reads it back.
     */
    private static final String KEY_MENU_ITEMS = TodayBestSellerFragment.class.getName() + ".KEY_MENU_ITEMS";

    private ViewPager2 viewPager;

    private TabLayout tabLayout;

    private RestaurantDetail restaurantDetail;

    private TodayBestSellerAdapter adapter;

    /**
     * Filled from the arguments in onViewCreated; updateTodayBestSellerMenuItems iterates it
     * directly, so it must be non-null before that method runs.
     */
    private List<TodayBestSellerMenuItem> todayBestSellerMenuItems;

    public TodayBestSellerFragment() {
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        hideFooterMenu();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sr_today_best_seller_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.today_best_seller_viewpager);
        tabLayout = view.findViewById(R.id.today_best_seller_tab_layout);
        // Must run before the arguments are read, because updateTodayBestSellerMenuItems hands the
        // list to the adapter created here.
        initAndSetup();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The value is the ArrayList stored by initiate; the cast is unchecked, so anything
            // else under this key fails only when it is used.
            this.todayBestSellerMenuItems = (List<TodayBestSellerMenuItem>) arguments.getSerializable(KEY_MENU_ITEMS);
            updateTodayBestSellerMenuItems();
        }
    }

    private void initAndSetup() {
        // Evaluated once at setup; the adapter gets true only when both location services and GPS
        // are on, and later changes are not pushed to it.
        boolean isToggleOn = CommonUtils.isLocationEnabled(getContext()) &&
                isGPSEnabled();
        adapter = new TodayBestSellerAdapter(this, isToggleOn);

        viewPager.setAdapter(adapter);
        // ViewPager2 keeps up to three pages on each side of the current one laid out, so
        // neighbouring cards are ready while swiping.
        viewPager.setOffscreenPageLimit(3);
        // Child 0 of a ViewPager2 is its internal RecyclerView; turning off its overscroll removes
        // the edge glow at the first and last page.
        viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();

        // The dp30 gap is applied between pages through a composite, so more transformers can be
        // added to the same chain later.
        int pageMarginPx = getContext().getResources().getDimensionPixelSize(R.dimen.dp30);
        MarginPageTransformer marginPageTransformer = new MarginPageTransformer(pageMarginPx);
        compositePageTransformer.addTransformer(marginPageTransformer);
        viewPager.setPageTransformer(compositePageTransformer);

        // Tabs get no text or icon here, so the TabLayout only marks the current page position.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

            }
        }).attach();

        // Resolved once from the stored restaurant JSON; a null result means no restaurant, which
        // onClickDetail handles on its own path.
        String restaurantJson = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getHierarchicalRestaurant(getActivity());
        restaurantDetail = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToRestaurantDetail(getActivity(), restaurantJson);
    }

    @Override
    public void onClickDetail(TodayBestSellerMenuItem item) {
        // This branch covers two cases, no restaurant or a restaurant with a static menu link;
        // only a restaurant without such a link reaches the view-menu check below.
        if (restaurantDetail == null ||
                !com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {
            // With no restaurant, details open only when location and GPS are both on; otherwise
            // the location prompt is pushed in the current tab.
            if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull(restaurantDetail)) {
                if (CommonUtils.isLocationEnabled(getContext()) &&
                        isGPSEnabled()) {
                    goToProductDetails(item.getId());
                } else {
                    TurnOnLocationFragment turnOnLocationFragment =
                            (TurnOnLocationFragment) instantiate(getContext(), TurnOnLocationFragment.class.getName(), null);
                    getTabFragmentManager().addFragmentInCurrentTab(turnOnLocationFragment);
                }
            } else {
                String restaurantMenuLink = restaurantDetail.getRestStaticMenuLink();
                if (this.restaurantDetail.getRestStaticMenuLink().contains("pdf")) {
                    restaurantMenuLink = "https://docs.google.com/viewer?embedded=true&url=" + this.restaurantDetail.getRestStaticMenuLink();
                } else if (!this.restaurantDetail.getRestStaticMenuLink().contains("https://")) {
                    restaurantMenuLink = "https://" + this.restaurantDetail.getRestStaticMenuLink();
                }

                Uri restaurantMenuUri = Uri.parse(restaurantMenuLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, restaurantMenuUri);
                // The intent is started only if some installed activity can handle it; otherwise
                // the tap has no visible effect.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            return;
        }

        // A restaurant without a static menu link opens details only when view-menu is enabled,
        // and otherwise ignores the tap.
        if (restaurantDetail.isEnableViewMenu()) goToProductDetails(item.getId());
    }

    @Override
    public void onClickFavorite(TodayBestSellerMenuItem item) {
        // Logged-out users go to login carrying the item id, so onLoginSuccess can finish the
        // toggle afterwards.
        if (isUserLoggedIn())
            onFavoriteTodayBestSellerMenuItem(item);
        else
            goToLogin(item.getId());
    }

    @Override
    public void onClickClose() {
        getTabFragmentManager().popFragmentInCurrentTab();
    }

    private void goToLogin(String menuId) {
        PreferenceManager.CREATE_ACCOUNT_FROM_HOME.setBooleanValue(getActivity(), true);

        Bundle bundle = new Bundle();
        // LoginFragment receives the pending menu id under this string key; onLoginSuccess later
        // receives an id to act on.
        bundle.putString("keys.KEY_TODAY_BEST_SELLER_MENU_ID", menuId);
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bundle);
        getTabFragmentManager().addFragmentInCurrentTab(loginFragment);
    }

    private void goToProductDetails(String menuId) {
        // The details screen gets the restaurant id saved in preferences together with the tapped
        // menu id.
        String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID
                .getStringValue(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_RESTAURANT_ID", restaurantId);
        bundle.putString("keys.KEY_MENU_ID", menuId);

        MenuItemDetailsFragment detailsFragment = (MenuItemDetailsFragment) instantiate(getActivity(),
                MenuItemDetailsFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(detailsFragment);
    }

    /**
     * Linear scan of the saved favorites; a null list yields false, and menuId must be non-null
     * because equals is called on it.
     */
    private boolean isFavorite(String menuId) {
        boolean containsId = false;
        List<UserInfoFavoriteMenu> listFavoriteMenu = getFavoriteMenuList();
        if (listFavoriteMenu != null) {
            for (int i = 0; i < listFavoriteMenu.size(); i++) {
                if (menuId.equals(listFavoriteMenu.get(i).getMenuId())) {
                    containsId = true;
                    break;
                }
            }
        }

        return containsId;
    }

    /**
     * Recomputes every item's favorite flag from the current favorites, then replaces the
     * adapter's items; used at creation and again after login, when the favorites may have
     * changed.
     */
    private void updateTodayBestSellerMenuItems() {
        for (TodayBestSellerMenuItem menuItem : todayBestSellerMenuItems) {
            menuItem.setFavorite(isFavorite(menuItem.getId()));
        }

        adapter.updateItems(todayBestSellerMenuItems);
    }

    /**
     * A null id ignores the call. Flags are refreshed first so the toggle uses post-login
     * favorites: if the item was already a favorite on the account, the toggle deletes it.
     */
    public void onLoginSuccess(String menuId) {
        if (menuId != null) {
            updateTodayBestSellerMenuItems();

            // The adapter lookup may return null when the id is not in its list;
            // onFavoriteTodayBestSellerMenuItem then does nothing.
            TodayBestSellerMenuItem menuItem = adapter.getTodayBestSellerMenuItem(menuId);
            onFavoriteTodayBestSellerMenuItem(menuItem);
        }
    }

    /**
     * The current flag decides the request: false adds the favorite, true deletes it.
     */
    private void onFavoriteTodayBestSellerMenuItem(TodayBestSellerMenuItem menuItem) {
        if (menuItem != null ) {
            if (!menuItem.isFavorite()) {
                addFavorite(menuItem.getId());
            } else {
                deleteFavorite(menuItem.getId());
            }
        }
    }

    private void addFavorite(String favoriteId) {
        // This fragment is passed both as the host and as the callback that receives the result.
        FavoriteNetworkUtils.addFavorite(this, favoriteId, this);
    }

    private void deleteFavorite(String favoriteId) {
        FavoriteNetworkUtils.deleteFavorite(this, favoriteId, this);
    }

    @Override
    public void onFavoriteSuccess(String favoriteId, boolean isFavorite, String message) {
        dismissProgressDialog();

        // Only the matching item is updated with the state returned by the request; the list is
        // not reloaded.
        adapter.updateFavorite(favoriteId, isFavorite);
    }

    @Override
    public void onFavoriteFailed(String favoriteId, boolean isFavorite, Throwable error) {
        // On failure the adapter is left untouched, so the item keeps its previous favorite state.
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getContext());

        dismissProgressDialog();
        checkCardAcknowledgement();
    }

    /**
     * Copies the list into a new ArrayList so the bundle holds a Serializable list whatever List
     * type the caller passes; a null list throws in the ArrayList constructor.
     */
    public static TodayBestSellerFragment initiate(List<TodayBestSellerMenuItem> menuItems) {
        TodayBestSellerFragment todayBestSellerFragment = new TodayBestSellerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MENU_ITEMS, new ArrayList<>(menuItems));
        todayBestSellerFragment.setArguments(bundle);

        return todayBestSellerFragment;
    }

}
