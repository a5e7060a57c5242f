/*
 * Builds a cart with the shared menu helpers and checks its rows, quantity and subtotal, the row
 * actions, the pickup restaurant, and item instructions against the order cache and the fake
 * server. tapInRow and rows both find the cart's RecyclerView by id, so they need the cart screen
 * on top. Money is compared as shown text in the cart and, after checkout, as the server's pricing
 * kept in the order detail cache.
 */
package com.talrino.mobile.olivegarden.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PickupInfoFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ShoppingCartFragment;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;

import org.junit.Test;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

/** Jobs 4.1–4.7 and 4.12: the cart, its lines, its restaurant and its subtotal as the server prices it. */
public class CartTest extends OrderAppTest {

    /** Taps a view of the cart's row at a position. */
    private void tapInRow(int position, int id) {
        RecyclerView rows = view(R.id.cart_item_list);
        // Row holders are fetched after a pause because RecyclerView gives none for rows that are
        // not laid out yet.
        pause();
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        settle();
    }

    private int rows() {
        return ((RecyclerView) view(R.id.cart_item_list)).getAdapter().getItemCount();
    }

    @Test
    public void emptyCartSaysSoAndClearEmptiesIt() {
        openMenu();
        openCart();
        // An empty cart offers a new to-go order in a dialog; the negative button dismisses it.
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.new_togo_order)));
        tapAlert(android.app.AlertDialog.BUTTON_NEGATIVE);

        addToCart("Appetizers", "Zucchini");
        openCart();
        // The header acts as the clear action and asks for confirmation first.
        tap(R.id.header_text);
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.clear_cart_confirmation)));
        // The first ok confirms the clear and empties the draft; the second closes the follow-up
        // dialog and leaves the menu on top.
        ok();
        assertEquals(0, CacheUtils.getOrderCache(main).getMenus().size());
        ok();
        assertTrue(screen() instanceof MenuCategoryFragment);
    }

    @Test
    public void cartShowsItsLinesWithTheSubtotalTheServerCharges() {
        openMenu();
        addToCart("Appetizers", "Zucchini");
        addToCart("Appetizers", "Calamari");
        openCart();
        assertTrue(screen() instanceof ShoppingCartFragment);
        assertEquals(2, rows());
        // In this base class shown returns a view's text; quantity 2 counts the two dishes.
        assertEquals("2", shown(R.id.quantity));
        // One zucchini is 8.49, as the edit test shows by doubling it to 16.98, so the calamari
        // must be 10.99 for the subtotal to reach 19.48.
        assertEquals("$19.48", shown(R.id.subtotal));
        assertTrue(screenText(), screenText().contains("Winter Park All Hours"));
        checkOut();
        assertTrue(screen() instanceof PickupInfoFragment);
        // Checkout creates the order on the server, which served records by service name.
        assertTrue(server.served().contains("createOrderService"));
        // The 0.001 tolerance covers double rounding of the server's price.
        assertEquals(19.48, CacheUtils.getOrderDetailCache(main).getOrders().getPricingSummary()
                .getSubTotalWithoutItemDiscount(), 0.001);
    }

    @Test
    public void rowIsEditedDuplicatedAndDeleted() {
        openMenu();
        addToCart("Appetizers", "Zucchini");
        openCart();
        // 4.3: the row opens the dish to change it; Save replaces the line
        tapInRow(0, R.id.view_foreground);
        assertTrue(screen() instanceof MenuItemDetailsFragment);
        // Plus raises the dish to 2, so after Save the subtotal doubles from 8.49 to 16.98.
        tap(R.id.plusIcon);
        tap(R.id.addToChartbutton);
        assertTrue(screen() instanceof ShoppingCartFragment);
        assertEquals("2", shown(R.id.quantity));
        assertEquals("$16.98", shown(R.id.subtotal));
        // 4.4: the swipe actions
        tapInRow(0, R.id.duplicate);
        // Duplicating copies the line with its quantity of 2, so the subtotal doubles again to
        // 33.96.
        assertEquals(2, rows());
        assertEquals("$33.96", shown(R.id.subtotal));
        // Deleting the copy at position 1 brings the subtotal back, and the draft holds a single
        // line again.
        tapInRow(1, R.id.delete);
        assertEquals(1, rows());
        assertEquals("$16.98", shown(R.id.subtotal));
        assertEquals(1, CacheUtils.getOrderCache(main).getMenus().size());
        // 4.6: more dishes from the menu
        tapInRow(0, R.id.add_item_layout);
        assertTrue(screen() instanceof MenuCategoryFragment);
    }

    @Test
    public void pickupRestaurantIsChangedFromTheCart() {
        // a nearby restaurant, open now
        JsonObject open = new JsonObject();
        open.addProperty("id", "R101");
        // Using the device's default zone puts the restaurant's hours and the test clock in the
        // same zone.
        open.addProperty("timeZoneInUTC", TimeZone.getDefault().getID());
        server.store().putRestaurant("R101", open);
        openMenu();
        addToCart("Appetizers", "Zucchini");
        openCart();
        tap(R.id.pick_up_location);
        // The row is picked by its text in the finder's list, which then returns to the cart.
        tapRow(R.id.restaurantsList, "Colonial Drive");
        assertTrue(screen() instanceof ShoppingCartFragment);
        assertEquals("R101", CacheUtils.getOrderCache(main).getRestaurantId());
        assertTrue(screenText(), screenText().contains("Colonial Drive"));
    }

    @Test
    public void lineInstructionsReachTheServer() {
        // Set before openMenu so the dish screen offers the instruction field.
        restaurant("enableItemLevelInstructions", true);
        openMenu();
        tapRow(R.id.menu_list, "Appetizers");
        tapRow(R.id.gridViewMenu, "Zucchini");
        type(R.id.et_special_instructions, "Extra crispy");
        tap(R.id.addToChartbutton);
        openCart();
        assertTrue(screenText(), screenText().contains("Extra crispy"));
        checkOut();
        // The order detail holds the instructions URL-encoded, so they are decoded as UTF-8 before
        // comparing.
        assertEquals("Extra crispy", URLDecoder.decode(CacheUtils.getOrderDetailCache(main).getOrders()
                .getItems().get(0).getItemInstructions(), StandardCharsets.UTF_8));
    }
}
