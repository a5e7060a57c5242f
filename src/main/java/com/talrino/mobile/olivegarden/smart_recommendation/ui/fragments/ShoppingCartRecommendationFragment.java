/*
 * Shows recommended menu items in a swipeable pager, with dot tabs when there is more than one. It
 * takes the item list from its arguments, built by initiate, and passes it to
 * ShoppingCartRecommendationAdapter, which calls back here on add or close. A simple item is added
 * to the cart directly; any other item leaves this screen and opens the item's details page.
 * Closing records the pager's current item for analytics, sets a shopping-cart preference flag and
 * pops this fragment from the current tab. The add-to-cart event reports order type and cart
 * contents taken from the cached order.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters.ShoppingCartRecommendationAdapter;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnShoppingCartRecommendationPopupListener;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ShoppingCartUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartRecommendationFragment
        extends OGBaseTabFragment
        implements OnShoppingCartRecommendationPopupListener {

    private static final String TAG = ShoppingCartRecommendationFragment.class.getName();

    /**
     * The key is prefixed with the class name, so it will not clash with other entries in the same
     * arguments bundle.
     */
    private static final String KEY_MENU_ITEMS =
            ShoppingCartRecommendationFragment.class.getName() + ".KEY_MENU_ITEMS";

    private TabLayout tabLayout;
    private Button goToCheckoutButton;
    private ViewPager2 viewPager;

    private ShoppingCartRecommendationAdapter adapter;
    /**
     * Kept after onViewCreated so the analytics methods can map a page position back to an item
     * name.
     */
    private List<MenuDetails> menuDetails;

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The footer menu is hidden each time this tab resumes, not only on its first display.
        hideFooterMenu();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.sr_shopping_cart_recommendation_layout,
                container, false);
    }

    @Override
    public void onViewCreated(
            @NonNull final View view,
            @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.shopping_cart_view_pager);
        tabLayout = view.findViewById(R.id.shopping_cart_tab_layout);
        goToCheckoutButton = view.findViewById(R.id.go_to_checkout_button);

        // Must run before the arguments are read, because it creates the adapter that updateItems
        // is called on.
        initAndSetup();

        final Bundle args = getArguments();
        if (args != null) {
            menuDetails =
                    (List<MenuDetails>) args.getSerializable(KEY_MENU_ITEMS);
            adapter.updateItems(menuDetails);

            // The tab strip acts as a page indicator, so it is shown only when there are at least
            // two pages to swipe between.
            if (menuDetails.size() > 1) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            else {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initAndSetup() {
        adapter = new ShoppingCartRecommendationAdapter(this);
        viewPager.setAdapter(adapter);
        // With a limit of 3, up to three pages on each side stay laid out, so swiping between a
        // few recommendations does not rebuild cards.
        viewPager.setOffscreenPageLimit(3);

        // ViewPager2's first child is its inner RecyclerView; turning off its overscroll removes
        // the glow at the first and last pages.
        viewPager.getChildAt(0)
                .setOverScrollMode(View.OVER_SCROLL_NEVER);

        final CompositePageTransformer transformer = new CompositePageTransformer();
        // Puts a gap of the dp20 dimension between neighbouring pages while swiping.
        transformer.addTransformer(new MarginPageTransformer(getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.dp20)));
        viewPager.setPageTransformer(transformer);

        // Each newly selected tab logs a display event for the item at that position, so analytics
        // follow the swipes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                trackActionForRecommendationPopupOnDisplay(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });

        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull final TabLayout.Tab tab,
                                       final int position) {
                // Tabs cannot be clicked, so pages change only by swiping; selection still follows
                // the pager through the mediator.
                tab.view.setClickable(false);
            }
        }).attach();

        // The checkout button takes the same path as a card's close button, so it also sets the
        // preference flag before popping.
        goToCheckoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onShoppingCartRecommendationPopupClose();
            }
        });

    }

    @Override
    public void onShoppingCartRecommendationPopupAddToCartClick(final MenuDetails menuItem) {
        // The product click is logged for every tap, whether or not the add later succeeds.
        trackActionForShoppingCartProductOnClick();

        boolean result;
        if (ShoppingCartUtils.isSimple(menuItem)) {
            result = ShoppingCartUtils.addSimpleItem(requireContext(), menuItem);
        }
        else {
            // For an item that is not simple, this screen is popped first through close, not
            // through onShoppingCartRecommendationPopupClose, so the preference flag is not set on
            // this path.
            close();
            final MenuItemDetailsFragment menuItemDetailsFragment = new MenuItemDetailsFragment();
            final Bundle bundle = new Bundle();
            // These flags tell MenuItemDetailsFragment that it was opened from this recommendation
            // popup.
            bundle.putBoolean("FROM_SHOPPING_CART_RECOMMENDATION", true);
            bundle.putBoolean("FROM_RECOMMENDATION", true);
            menuItemDetailsFragment.setArguments(bundle);
            result = ShoppingCartUtils.navigateToMenuItemDetails(this, menuItem, menuItemDetailsFragment);
        }

        // The isSimple check means the details-page path never reaches this block, even when
        // navigation succeeds. For a simple item added with success, the add is logged, the target
        // is notified and the popup closes with the flag set.
        if (result && ShoppingCartUtils.isSimple(menuItem)) {
            trackActionForRecommendationAddToCart();
            showAddedCartToast();
            onShoppingCartRecommendationPopupClose();
        }
    }

    @Override
    public void onShoppingCartRecommendationPopupClose() {
        // The flag is stored before popping, because once popped the fragment may lose its
        // context.
        PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
        close();
    }

    private void close() {
        // The event is logged before the pop, while the view pager still shows the item being
        // closed.
        trackActionForRecommendationPopupOnClose(viewPager.getCurrentItem());
        getTabFragmentManager().popFragmentInCurrentTab();
    }

    private void showAddedCartToast() {
        // Without a target fragment, no one is told that an item was added.
        if (getTargetFragment() == null) {
            return;
        }
        // The target receives request code 1603 with RESULT_OK and no data, and reacts to it in
        // its own onActivityResult.
        getTargetFragment().onActivityResult(
                1603,
                Activity.RESULT_OK,
                null);
    }

    public static ShoppingCartRecommendationFragment initiate(
            final List<MenuDetails> menuDetails) {
        final ShoppingCartRecommendationFragment shoppingCartRecommendationFragment
                = new ShoppingCartRecommendationFragment();
        final Bundle bundle = new Bundle();
        // The list is copied into an ArrayList because the bundle needs a Serializable list, and
        // later changes to the caller's list do not affect the arguments.
        bundle.putSerializable(KEY_MENU_ITEMS, new ArrayList<>(menuDetails));
        shoppingCartRecommendationFragment.setArguments(bundle);
        return shoppingCartRecommendationFragment;
    }

    private void trackActionForRecommendationPopupOnDisplay(final int currentItemPosition) {
        // The empty check keeps the lookup from running when there are no items; the position
        // comes from the tab or pager and is used as an index into menuDetails.
        if (!menuDetails.isEmpty()) {
            SmartRecommendationAnalytics.trackActionForShoppingCartRecommendationPopupOnDisplay(
                    menuDetails.get(currentItemPosition).getName());
        }
    }

    private void trackActionForRecommendationPopupOnClose(final int currentItemPosition) {
        if (!menuDetails.isEmpty()) {
            SmartRecommendationAnalytics.trackActionForShoppingCartRecommendationPopupOnClose(
                    menuDetails.get(currentItemPosition).getName());
        }
    }

    private void trackActionForShoppingCartProductOnClick() {
        SmartRecommendationAnalytics.trackActionForShoppingCartProductOnClick();
    }

    private void trackActionForRecommendationAddToCart() {
        // Sends "catering pickup" when any cached order item is a catering item, and "order togo"
        // otherwise, along with the joined cart item ids.
        SmartRecommendationAnalytics.trackActionForShoppingCartRecommendationAddToCart(
                (isMenuCatering() ? "catering pickup" : "order togo"), getProductName());
    }

    /**
     * Returns false when the cache, its orders or its items are null, and also when no item is
     * marked as catering.
     */
    private boolean isMenuCatering() {
        final OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getContext());
        if (orderDetailCache != null && orderDetailCache.getOrders() != null
                && orderDetailCache.getOrders().getItems() != null) {
            final List<MenuItemModel> orderItems = orderDetailCache.getOrders().getItems();
            for (final MenuItemModel item : orderItems) {
                if (item.isCateringItem()) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getProductName() {
        final StringBuilder productName = new StringBuilder();
        final OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getContext());
        if (orderDetailCache != null && orderDetailCache.getOrders() != null
                && orderDetailCache.getOrders().getItems() != null) {
            final List<MenuItemModel> orderItems = orderDetailCache.getOrders().getItems();
            // Each id gets a ";" prefix, and ", " is placed between entries: ids A and B give ";A,
            // ;B". With no cached items the result is an empty string.
            for (int i = 0; i < orderItems.size(); i++) {
                if (i > 0) {
                    productName.append(", ");
                }
                productName.append(";");
                productName.append(orderItems.get(i).getId());
            }
        }
        return productName.toString();
    }

}
