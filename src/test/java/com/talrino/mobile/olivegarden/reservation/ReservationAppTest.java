package com.talrino.mobile.olivegarden.reservation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.restaurants.RestaurantAppTest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Base of the reservation tests. Helpers drive the reservation form as a person does: the party wheel, the date
 * picker, the time chips, the guest fields and the dialogs that follow.
 */
public abstract class ReservationAppTest extends RestaurantAppTest {

    static final String ZONE = "America/New_York";
    /** Starts the app near the first restaurant and opens its form from the finder's details. */
    protected void openFormFromDetails() {
        deviceAt(28.553, -81.3641);
        launch();
        tapTab(1);
        tapRow(0);
        tap(R.id.reservation_button);
    }

    /** On the form, taps Change location and picks a restaurant of the nearby list by its name. */
    protected void changeRestaurantTo(String name) {
        tap(R.id.reservation_change_location_and_direction_layout);
        ListView list = view(R.id.restaurants_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.restaurantBranchName)).getText().toString())) {
                list.performItemClick(row, i, 0);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + name + " in the nearby list");
    }

    /** The date picker opened from the form's date; the form must be on top. */
    protected DatePickerDialog openDatePicker() {
        tap(R.id.date_reservation);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DatePickerDialog) {
                return (DatePickerDialog) f;
            }
        }
        throw new AssertionError("no date picker");
    }

    /** The restaurant's day a number of days from today, as a calendar at midnight. */
    protected static Calendar day(int daysAhead) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(ZONE));
        day.add(Calendar.DATE, daysAhead);
        return day;
    }

    /** Picks the first day the picker allows from a week ahead on; returns it. */
    protected Calendar pickDateAWeekAhead() {
        DatePickerDialog picker = openDatePicker();
        Calendar day = day(7);
        while (picker.isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))) {
            day.add(Calendar.DATE, 1);
        }
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        settle();
        return day;
    }

    /** The time chips as shown, the selected one marked with a star. */
    protected List<String> slots() {
        LinearLayout chips = view(R.id.time_slots);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            shown.add(chip.getTag() + (chip.isSelected() ? "*" : ""));
        }
        return shown;
    }

    protected void tapSlot(String time) {
        LinearLayout chips = view(R.id.time_slots);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (time.equals(chips.getChildAt(i).getTag())) {
                chips.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no time " + time + " in " + slots());
    }

    /** Sets the party size on the party wheel and taps Done. */
    protected void chooseGuests(int guests) {
        tap(R.id.nmbr_guest_txt);
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.spinner_guest_picker)).setValue(guests - 1);
        wheel.findViewById(R.id.spinner_guest_done).performClick();
        settle();
    }

    /** The wheel of times of the time picker on top. */
    protected static NumberPicker timePicker() {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static NumberPicker find(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Turns the time picker on top to a time ("12:00 PM") and taps OK. */
    protected void chooseTime(String time) {
        NumberPicker wheel = timePicker();
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(time));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    protected void fillGuest(String first, String last, String phone, String email) {
        type(R.id.first_name_reservation_field, first);
        type(R.id.last_name_reservation_field, last);
        type(R.id.phone_number_reservation_field, phone);
        type(R.id.email_reservation_field, email);
    }

    /** A text of the dialog on top. */
    protected static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Taps a view of the dialog on top and waits. */
    protected void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** The reservation the backend holds under a confirmation number. */
    protected JsonObject held(String confirmationNumber) {
        for (JsonObject reservation : server.store().reservations()) {
            if (confirmationNumber.equals(reservation.get("confirmationNumber").getAsString())) {
                return reservation;
            }
        }
        throw new AssertionError("no reservation " + confirmationNumber);
    }

    /** Books a table on the backend directly, as another device would; returns its number. */
    protected String book(String storeId, Calendar day, String time, int guests, String email) throws Exception {
        String body = String.format("{dateReserved:'%1$tm/%1$td/%1$tY', timeReserved:'%2$s', numberOfGuest:%3$d,"
                + " guestInfo:{firstName:'Jordan', lastName:'Tester', email:'%4$s', phone:'4075550199'}}", day, time, guests, email);
        HttpURLConnection c = (HttpURLConnection) new URL(server.endpoint() + "/createReservation?storeId=" + storeId).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("confirmation").get("confirmationNumber").getAsString();
    }
}
