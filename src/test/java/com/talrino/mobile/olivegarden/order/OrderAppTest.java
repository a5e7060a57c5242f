package com.talrino.mobile.olivegarden.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.account.AccountTest;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationConstants;
import com.talrino.mobile.olivegarden.utils.UpsellManager;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the cart, checkout and order tests: the all-hours restaurant sits in a time zone where
 * it is early afternoon, so that no test meets the turn of the day; the device's geocoder knows
 * Orlando (shared with the account tests); and helpers walk a user from a menu link through the
 * cart to the payment screen.
 */
public abstract class OrderAppTest extends AppTest {

    /** A restaurant of the seeded data that takes to-go orders at every hour, and where it is. */
    protected static final String RESTAURANT = "R103";
    protected static final double LAT = 28.5942;
    protected static final double LNG = -81.3651;
    /** A seeded account with a saved card and a gift card. */
    protected static final String EMAIL = "jordan.tester@example.com";
    protected static final String PASSWORD = "Welcome123";

    @Before
    public void orderSetUp() throws Exception {
        // the app's once-per-process offers start unused, as in a new process
        SmartRecommendationConstants.IsFirstShoppingRecommendationCart = true;
        UpsellManager.setIsAlreadySuggest(false);
        AccountTest.knowOrlando();
        int offset = Math.floorMod(13 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 11, 24) - 11;
        String zone = String.format(Locale.US, "GMT%+03d:00", offset);
        restaurant("timeZoneInUTC", zone);
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
    }

    /** Sets a field of the all-hours restaurant on the server (a text, number, flag or list of texts). */
    protected void restaurant(String field, Object value) {
        JsonObject fields = new JsonObject();
        fields.addProperty("id", RESTAURANT);
        if (value instanceof String[]) {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (String v : (String[]) value) {
                list.add(v);
            }
            fields.add(field, list);
        } else if (value instanceof Boolean) {
            fields.addProperty(field, (Boolean) value);
        } else if (value instanceof Number) {
            fields.addProperty(field, (Number) value);
        } else {
            fields.addProperty(field, String.valueOf(value));
        }
        server.store().putRestaurant(RESTAURANT, fields);
    }

    /** Lets a moment pass, as between two taps of a person (screens ignore taps that come too fast). */
    protected void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Override
    protected void tap(int id) {
        pause();
        super.tap(id);
    }

    /** Taps a check box or switch. */
    protected void check(int id) {
        pause();
        view(id).performClick();
        settle();
    }

    /** Scrolls a recycler view to an item and taps it. */
    protected void tapItem(int recyclerId, int position) {
        RecyclerView list = view(recyclerId);
        list.scrollToPosition(position);
        settle();
        pause();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Taps the row of an adapter view that shows the given text. */
    protected void tapRow(int listId, String text) {
        AdapterView<?> list = view(listId);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).contains(text)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** The dialog on top, or null. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts of the dialog on top ("" when none is showing). */
    protected static String dialogText() {
        Dialog d = dialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** Taps a view of the dialog on top. */
    protected void tapInDialog(int id) {
        pause();
        View v = dialog().findViewById(id);
        if (v == null || !v.performClick()) {
            throw new AssertionError("dialog view did not take the tap");
        }
        settle();
    }

    /** Types into a field of the dialog on top. */
    protected void typeInDialog(int id, String value) {
        ((TextView) dialog().findViewById(id)).setText(value);
        settle();
    }

    /** Taps a button (AlertDialog.BUTTON_...) of the alert on top. */
    protected void tapAlert(int which) {
        pause();
        Dialog d = dialog();
        View button = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((AlertDialog) d).getButton(which);
        button.performClick();
        settle();
    }

    /** Taps the alert's positive button. */
    protected void ok() {
        tapAlert(AlertDialog.BUTTON_POSITIVE);
    }

    /** The texts a person sees in a view tree, joined by " | ". */
    protected static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    /** The text of a view of the screen on top (screens below may use the same ids). */
    protected String shown(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /** The texts of the screen on top. */
    protected String screenText() {
        return texts(screen().getView());
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    // ------------------------------------------------------------------ a user's way through

    /** Starts the app from a menu link near the all-hours restaurant: the menu of that restaurant. */
    protected void openMenu() {
        deviceAt(LAT, LNG);
        launch("https://www.example.com/order-online");
    }

    /** From the menu: opens a category and an item, then taps Add to cart (back on the list). */
    protected void addToCart(String category, String item) {
        tapRow(R.id.menu_list, category);
        tapRow(R.id.gridViewMenu, item);
        tap(R.id.addToChartbutton);
    }

    /** Opens the cart with the header bag. */
    protected void openCart() {
        tap(R.id.header_cart_layout);
    }

    /**
     * From the cart: Check Out, past the suggestions (first checkout) and any offer, then Confirm
     * on the pickup place and time: the pickup information screen.
     */
    protected void checkOut() {
        tap(R.id.checkOutButton);
        if (main.findViewById(R.id.go_to_checkout_button) != null) {
            tap(R.id.go_to_checkout_button);
        }
        if (dialog() != null && dialog().findViewById(R.id.upsell_cancel_button) != null) {
            tapInDialog(R.id.upsell_cancel_button);
        }
        tapInDialog(R.id.confirm_button);
    }

    /** Fills who picks the order up and continues to the payment screen. */
    protected void pickUpAs(String first, String last, String email, String phone) {
        type(R.id.pickup_first_name, first);
        type(R.id.pickup_last_name, last);
        type(R.id.pickup_email, email);
        type(R.id.pickup_phone, phone);
        tap(R.id.pickup_continue_button);
    }

    /** Menu link, one item in the cart, checkout as a guest: the payment screen. */
    protected void toPayment(String category, String item) {
        openMenu();
        addToCart(category, item);
        openCart();
        checkOut();
        pickUpAs("Alex", "Rivera", "alex.rivera@example.com", "4075550123");
    }

    /** Another guest places an order at the all-hours restaurant for a pickup date and time. */
    protected void otherGuestOrders(String date, String time) throws IOException {
        String body = "{\"restaurantId\":\"" + RESTAURANT + "\",\"pickupDate\":\"" + date + "\",\"pickupTime\":\"" + time
                + "\",\"menus\":[{\"id\":\"itm201\",\"catalogRefId\":\"sku2011\",\"quantity\":1,\"options\":[\"sku9301\"]}]"
                + ",\"userInfo\":{\"email\":\"sam.other@example.com\"},\"paymentDetails\":[{\"amount\":\"6\"}]}";
        Request request = new Request.Builder().url(server.endpoint() + "/api/submitOrderService")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String reply = response.body().string();
            if (!reply.contains("\"orders\"")) {
                throw new AssertionError(reply);
            }
        }
    }

    /** Logs in with the seeded account from the header link of a screen (payment, reorder). */
    protected void logInFromHeader() {
        tap(R.id.header_text);
        type(R.id.email_text_field, EMAIL);
        type(R.id.password_text_field, PASSWORD);
        tap(R.id.sign_in_button);
    }

    /** Swipes the payment screen's card carousel to the card that shows the given text and taps it. */
    protected void tapCard(String text) {
        RecyclerView cards = view(R.id.recyclerView);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(i);
            String shown = card == null ? "" : texts(card.itemView);
            seen.append(shown);
            if (shown.contains(text)) {
                pause();
                card.itemView.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no card with " + text + " in " + seen);
    }

    /** On the payment screen: pay at the restaurant, and decline the arrival-detection prompt. */
    protected void payAtRestaurant() {
        tap(R.id.payment_mode_pay_at_restaurant);
        tap(R.id.txt_pay);
        declineArrivalPrompt();
    }

    /** "No thanks" to the confirmation screen's prompt for background location, when it shows. */
    protected void declineArrivalPrompt() {
        if (dialogText().contains(main.getString(R.string.request_locationg_background_permission))) {
            tapAlert(AlertDialog.BUTTON_NEGATIVE);
        }
    }
}
