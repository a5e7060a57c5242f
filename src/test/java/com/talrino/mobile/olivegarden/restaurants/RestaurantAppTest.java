package com.talrino.mobile.olivegarden.restaurants;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.host.AppTest;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the restaurant and app-link tests. The device's geocoder knows the places a test names
 * ({@link #place}).
 */
public abstract class RestaurantAppTest extends AppTest {

    /** Lets the geocoder find a place (a city, a zip) at a point. */
    protected static void place(String name, double latitude, double longitude, String zip) {
        Address address = place(name, latitude, longitude);
        address.setPostalCode(zip);
        address.setCountryCode("US");
        address.setLocality(name);
    }

    /** Adds a restaurant to the backend: a copy of a seeded one with the given JSON fields. */
    protected void restaurant(String likeId, String fields) {
        server.store().putRestaurant(likeId, JsonParser.parseString(fields).getAsJsonObject());
    }

    /** Types a place into the finder's search box and presses the keyboard's search key. */
    protected void search(String text) {
        type(R.id.autoCompleteTextView, text);
        ((TextView) view(R.id.autoCompleteTextView)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** The message of the dialog on top, or null. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The title of the alert on top, or null. */
    protected static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Taps the OK (or Cancel) button of the dialog on top, an alert or the app's own dialog. */
    protected void tapDialog(boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof AlertDialog
                ? ((AlertDialog) dialog).getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                : dialog.findViewById(ok ? R.id.custom_dialog_positive_button : R.id.custom_dialog_negative_button);
        button.performClick();
        settle();
    }

    /** Taps the app's tab bar (screens may hold tab bars of their own). */
    @Override
    protected void tapTab(int position) {
        main.getmTabLayout().getTabAt(position).select();
        settle();
    }

    /** Logs an account in from the MORE tab, as a user does. */
    protected void logIn(String email, String password) {
        tapTab(3);
        tap(R.id.log_in_button);
        type(R.id.email_text_field, email);
        type(R.id.password_text_field, password);
        tap(R.id.sign_in_button);
    }

    /** The restaurant the backend holds as the account's preferred one. */
    protected String preferredOnServer(String email) {
        return server.store().profile(email).getAsJsonObject("userInfo").getAsJsonArray("preferredRestaurant")
                .get(0).getAsJsonObject().getAsJsonObject("preferredRestaurant").get("restaurantIdentifier").getAsString();
    }

    /** Gives the device a browser for web links. */
    protected void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
    }

    /** The finder's rows as "name | wait status | drive time", then " | preferred" if so marked. */
    protected List<String> finderRows() {
        ListView list = view(R.id.restaurantsList);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) < 0) {
                continue;
            }
            View row = adapter.getView(i, null, list);
            rows.add(rowText(row, R.id.restaurantBranchName) + " | " + rowText(row, R.id.restaurant_wait_status)
                    + " | " + rowText(row, R.id.drive_time_textview)
                    + (row.findViewById(R.id.restaurant_preferred).getVisibility() == View.VISIBLE ? " | preferred" : ""));
        }
        return rows;
    }

    private static String rowText(View row, int id) {
        TextView text = row.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** Taps the finder's row at a position. */
    protected void tapRow(int position) {
        ListView list = view(R.id.restaurantsList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        settle();
    }
}
