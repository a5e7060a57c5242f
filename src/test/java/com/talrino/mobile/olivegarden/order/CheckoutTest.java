/*
 * Drives the path from the cart to pickup details and payment: picking a pickup day, upsell
 * suggestions at checkout, the place-and-time confirmation, curbside car details, a too-large
 * order, and how the pickup time moves when a slot fills or falls inside the lead time. Several
 * tests shape the menu first through restaurant settings, using soldOutBut to mark every listed
 * sku unavailable except the ones kept. The pickup date and time are held both in
 * PreferenceManager and in the order cache, and the tests compare the two or the server's draft
 * after each change.
 */
package com.talrino.mobile.olivegarden.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PickupDateTimeFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PickupInfoFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ShoppingCartFragment;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Jobs 4.9–4.11, 4.13–4.16 and 4.47: pickup time and lead time, checkout offers, confirmation and pickup details. */
public class CheckoutTest extends OrderAppTest {

    /** Every sku of the menu but the ones given: the rest is sold out today. */
    private static String[] soldOutBut(String... keep) {
        // Eighteen skus are listed; keeping sku1011 and sku4011 returns the other sixteen.
        java.util.List<String> all = new java.util.ArrayList<>(java.util.Arrays.asList("sku1011", "sku1021", "sku1031",
                "sku2011", "sku2012", "sku2021", "sku2022", "sku3111", "sku3112", "sku3121", "sku3211", "sku3212",
                "sku3221", "sku4011", "sku4021", "sku5011", "sku5021", "sku5022"));
        // removeAll drops every match, and keep entries not in the list are ignored.
        all.removeAll(java.util.Arrays.asList(keep));
        return all.toArray(new String[0]);
    }

    @Test
    public void pickupDayAndTimeAreChosenFromTheCart() {
        openMenu();
        addToCart("Appetizers", "Zucchini");
        openCart();
        tap(R.id.pick_up_time);
        assertTrue(screen() instanceof PickupDateTimeFragment);
        // Date item 1 is the day after today, which the cart then shows under the tomorrow label.
        tapItem(R.id.recycler_view_date, 1);
        tap(R.id.save_pickup_date);
        assertTrue(screen() instanceof ShoppingCartFragment);
        assertTrue(shown(R.id.time_info), shown(R.id.time_info).startsWith(main.getString(R.string.tomorrow_date)));
        checkOut();
        // After checkout the order cache carries the same date the picker stored in preferences.
        assertEquals(PreferenceManager.DATE_PICK.getStringValue(main), CacheUtils.getOrderCache(main).getPickupDate());
    }

    @Test
    public void suggestionOfTheFirstCheckoutIsAdded() {
        // the entrees are sold out today, so a dessert is suggested
        restaurant("unavailableSkus", soldOutBut("sku1011", "sku4011", "sku4021", "sku2011", "sku2012", "sku2021", "sku2022", "sku5011"));
        openMenu();
        addToCart("Appetizers", "Zucchini");
        openCart();
        tap(R.id.checkOutButton);
        // The pager's first child is its inner RecyclerView, as with ViewPager2, so pages are
        // fetched by adapter position.
        RecyclerView pages = (RecyclerView) ((ViewGroup) view(R.id.shopping_cart_view_pager)).getChildAt(0);
        View first = pages.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(texts(first), texts(first).contains("Tiramisu"));
        pause();
        first.findViewById(R.id.add_button).performClick();
        settle();
        // back in the cart, checkout goes on to the pickup place and time
        assertTrue(dialogText(), dialogText().contains("Winter Park All Hours"));
        // The cart now has two lines, the zucchini and the added dessert.
        assertEquals(2, CacheUtils.getOrderCache(main).getMenus().size());
    }

    @Test
    public void offerIsTakenWhenNothingElseIsSuggested() {
        // Keeping three skus marks the other fifteen sold out.
        restaurant("unavailableSkus", soldOutBut("sku1011", "sku4011", "sku4021"));
        openMenu();
        addToCart("Appetizers", "Zucchini");
        // Tab index 2 leads back to the menu to add the dessert.
        tapTab(2);
        addToCart("Desserts", "Chocolate Cake");
        openCart();
        tap(R.id.checkOutButton);
        assertTrue(dialogText(), dialogText().contains("Tiramisu"));
        tapInDialog(R.id.upsell_confirm_button);
        // Three lines: the zucchini, the cake and the offered dessert.
        assertEquals(3, CacheUtils.getOrderCache(main).getMenus().size());
        assertTrue(dialogText(), dialogText().contains("Winter Park All Hours"));
    }

    @Test
    public void confirmedPlaceAndTimeLeadToPickupDetails() {
        openMenu();
        addToCart("Appetizers", "Zucchini");
        openCart();
        tap(R.id.checkOutButton);
        tap(R.id.go_to_checkout_button);
        String confirm = dialogText();
        // The confirmation shows the restaurant's street address and the time stored in
        // preferences.
        assertTrue(confirm, confirm.contains("500 S Orlando Ave") && confirm.contains(PreferenceManager.TIME_PICK.getStringValue(main)));
        tapInDialog(R.id.confirm_button);
        assertTrue(screen() instanceof PickupInfoFragment);
        type(R.id.pickup_first_name, "Alex");
        // Only a first name is typed, so continuing shows the name error and stays on pickup
        // details.
        tap(R.id.pickup_continue_button);
        assertEquals(main.getString(R.string.pickup_info_error_name), text(R.id.pickup_info_error));
        assertTrue(screen() instanceof PickupInfoFragment);
    }

    @Test
    public void curbsideCarIsChosenAndSentWithTheOrder() {
        openMenu();
        addToCart("Appetizers", "Zucchini");
        openCart();
        checkOut();
        check(R.id.pickup_curbside_checkbox);
        tap(R.id.pickup_vehicle_type);
        ViewGroup types = view(R.id.dummy_container);
        pause();
        // The third vehicle type is chosen by position; its label is read back from the field
        // later rather than written into the test.
        types.getChildAt(2).performClick();
        tap(R.id.save_btn);
        tap(R.id.pickup_vehicle_color);
        tapRow(R.id.vehicle_color_grid, "Red");
        tap(R.id.save_btn);
        assertEquals("Red", text(R.id.pickup_vehicle_color));
        String type = text(R.id.pickup_vehicle_type);
        pickUpAs("Alex", "Rivera", "alex.rivera@example.com", "4075550123");
        assertTrue(screen() instanceof PaymentInfoFragment);
        payAtRestaurant();
        com.google.gson.JsonObject order = server.store().orders().get(0);
        // Curbside is sent as the string YES, with the chosen type and color.
        assertEquals("YES", order.get("carSideEnabled").getAsString());
        assertEquals(type, order.get("carType").getAsString());
        assertEquals("Red", order.get("carColor").getAsString());
    }

    @Test
    public void tooLargeOrderIsToBePhonedIn() {
        openMenu();
        tapRow(R.id.menu_list, "Appetizers");
        tapRow(R.id.gridViewMenu, "Zucchini");
        // Forty presses on plus, starting from 1, make a line of 41 dishes.
        for (int i = 0; i < 40; i++) {
            view(R.id.plusIcon).performClick();
        }
        tap(R.id.addToChartbutton);
        openCart();
        tap(R.id.checkOutButton);
        tap(R.id.go_to_checkout_button);
        tapInDialog(R.id.confirm_button);
        // Instead of pickup details, a dialog gives the restaurant's phone number and the cart
        // stays on top.
        assertTrue(dialogText(), dialogText().contains("(407) 555-0103"));
        assertTrue(screen() instanceof ShoppingCartFragment);
    }

    @Test
    public void fullSlotMovesThePickupTimeWhenTheMenuComesBack() throws Exception {
        openMenu();
        addToCart("Appetizers", "Zucchini");
        String date = PreferenceManager.DATE_PICK.getStringValue(main);
        // The current slot is recorded before the server fills it.
        String time = PreferenceManager.TIME_PICK.getStringValue(main);
        // meanwhile another guest takes the only place in this pickup slot
        restaurant("pickupSlotLimit", 1);
        // Setting a limit of 1 before the other order makes the recorded slot full.
        otherGuestOrders(date, time);
        // back on the menu from the dish list
        main.onBackPressed();
        settle();
        assertTrue(screen() instanceof MenuCategoryFragment);
        // Coming back to the menu checks the slot again and moves the pickup time off the full
        // one.
        assertTrue(PreferenceManager.TIME_PICK.getStringValue(main) + " after " + time,
                !time.equals(PreferenceManager.TIME_PICK.getStringValue(main)));
    }

    @Test
    public void pickupTimeInsideTheLeadTimeIsRolledForward() throws Exception {
        openMenu();
        addToCart("Appetizers", "Zucchini");
        // the guest comes back to the cart when the chosen time is already too close
        SimpleDateFormat clock = new SimpleDateFormat("h:mm a", Locale.US);
        // The current clock time, such as 6:05 PM, is set as the pickup time, which is inside any
        // positive lead time.
        String now = clock.format(new Date());
        CreateOrders order = CacheUtils.getOrderCache(main);
        order.setPickupTime(now);
        // The changed order is written back so opening the cart reads the too-early time.
        CacheUtils.updateOrder(main, order);
        openCart();
        String rolled = CacheUtils.getOrderCache(main).getPickupTime();
        // Both strings parse with no date, onto the same day, so after compares only the clock
        // times.
        assertTrue(rolled + " after " + now, clock.parse(rolled).after(clock.parse(now)));
        // The rolled time is also saved to preferences.
        assertEquals(rolled, PreferenceManager.TIME_PICK.getStringValue(main));
    }

    @Test
    public void pickupScreenAskedToUpdateTheOrderSendsTheNewDay() {
        openMenu();
        addToCart("Appetizers", "Zucchini");
        openCart();
        checkOut();
        // Back leaves pickup details for the cart, now with an order created on the server.
        main.onBackPressed();
        settle();
        // 4.10: the date screen opened as the cart opens it, but told to update the server's order
        PickupDateTimeFragment picker = new PickupDateTimeFragment();
        Bundle args = new Bundle();
        // TIME takes the text the cart shows for its pickup time.
        args.putString("TIME", shown(R.id.time_info));
        args.putBoolean("CALLCREATEORDER", true);
        picker.setArguments(args);
        // The cart is the target with request code 100, so the picker's result is delivered back
        // to it.
        picker.setTargetFragment(screen(), 100);
        main.getTabFragmentManager().addFragmentInCurrentTab(picker);
        settle();
        tapItem(R.id.recycler_view_date, 1);
        tap(R.id.save_pickup_date);
        assertTrue(screen() instanceof ShoppingCartFragment);
        // The server's draft is looked up by the order id kept in the detail cache.
        String orderId = CacheUtils.getOrderDetailCache(main).getOrders().getOrderId();
        assertEquals(PreferenceManager.DATE_PICK.getStringValue(main), server.store().draft(orderId).get("pickupDate").getAsString());
    }
}
