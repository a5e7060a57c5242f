package com.talrino.mobile.olivegarden.waitlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.host.AppTest;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Base of the waitlist tests. The device stands near the seeded restaurant whose waitlist is open
 * at any hour (its reservations are off, so its details offer Join); the geocoder answers
 * locally; helpers walk the screens a guest uses.
 */
public abstract class WaitlistTest extends AppTest {

    /** Seeded restaurant whose waitlist is open at any hour. */
    static final String ALL_HOURS = "Winter Park All Hours";
    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;

    @Before
    public void placeDevice() throws Exception {
        deviceAt(28.5942, -81.3651);
        place("Orlando", 28.5383, -81.3792).setLocality("Orlando");
        JsonObject noReservations = new JsonObject();
        noReservations.addProperty("reservationEnabled", false);
        server.store().putRestaurant("R103", noReservations);
    }

    /** A view of the screen on top (the waitlist screens share a layout, so ids repeat below). */
    @Override
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View root = screen().getView();
        View v = root == null ? null : root.findViewById(id);
        return v != null ? (T) v : super.view(id);
    }

    /** Taps a view a person can see, and waits for what it starts. */
    protected void press(int id) {
        if (!view(id).isShown()) {
            throw new AssertionError(main.getResources().getResourceEntryName(id) + " is not shown");
        }
        view(id).performClick();
        settle();
    }

    protected boolean shown(int id) {
        return view(id).isShown();
    }

    /** Opens the details of the all-hours restaurant from the FIND tab's list. */
    protected void openAllHoursFromFinder() {
        tapTab(1);
        settle();
        ListView list = view(R.id.restaurantsList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof SearchResultRestaurant && ALL_HOURS.equals(((SearchResultRestaurant) row).getName())) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row for " + ALL_HOURS);
    }

    /** Taps the party size in the guest row (sizes start at 1). */
    protected void partyOf(int size) {
        RecyclerView sizes = view(R.id.waitlist_recycler_view_guest);
        sizes.measure(0, 0);
        sizes.layout(0, 0, 2000, 200);
        sizes.findViewHolderForAdapterPosition(size - 1).itemView.performClick();
        settle();
    }

    /** Fills the guest form as a person types. */
    protected void guest(String firstName, String lastName, String phone, String email) {
        type(R.id.waitlist_create_acc_first_name, firstName);
        type(R.id.waitlist_create_acc_last_name, lastName);
        type(R.id.waitlist_create_acc_mobile_phone, phone);
        type(R.id.waitlist_create_acc_email, email);
    }

    /** From the FIND tab's list to the confirmation: joins the all-hours restaurant as a guest. */
    protected void join(String firstName, String phone, int partySize) {
        openAllHoursFromFinder();
        press(R.id.join_wait_list_button);
        partyOf(partySize);
        press(R.id.waitlist_single_button);
        guest(firstName, "Guest", phone, firstName.toLowerCase(Locale.US) + "@example.com");
        press(R.id.waitlist_single_button);
    }

    /** Another party joins the all-hours restaurant straight at the server. */
    protected void otherPartyJoins(String phone, int partySize) throws Exception {
        String body = "{\"restaurantNumber\":\"1103\",\"guestInfo\":{\"firstName\":\"Other\",\"lastName\":\"Party\","
                + "\"phone\":\"" + phone + "\",\"numberOfGuest\":" + partySize + "}}";
        new OkHttpClient().newCall(new Request.Builder().url(server.endpoint() + "/createWebAHead")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();
    }

    /** The visits the server holds. */
    protected List<JsonObject> visits() {
        return server.store().waitlistVisits();
    }

    /** The message of the dialog on top, or null when none shows. */
    protected String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the dialog on top. */
    protected void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }
}
