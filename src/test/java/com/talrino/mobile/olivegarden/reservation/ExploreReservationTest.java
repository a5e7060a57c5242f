package com.talrino.mobile.olivegarden.reservation;

import android.view.View;
import android.widget.LinearLayout;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.restaurants.RestaurantAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExploreReservationTest extends RestaurantAppTest {
    @Test
    public void explore() throws Exception {
        deviceAt(28.553, -81.3641);
        launch();
        tapTab(1);
        System.out.println("ROWS " + finderRows());
        tapRow(0);
        System.out.println("SCREEN " + screen());
        tap(R.id.reservation_button);
        System.out.println("SCREEN " + screen());
        dump();
        tap(R.id.nmbr_guest_txt);
        android.app.Dialog g = ShadowDialog.getLatestDialog();
        System.out.println("GUESTDLG " + g);
        ((android.widget.NumberPicker) g.findViewById(R.id.spinner_guest_picker)).setValue(3);
        g.findViewById(R.id.spinner_guest_done).performClick();
        settle();
        java.util.Calendar day = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("America/New_York"));
        day.add(java.util.Calendar.DATE, 7);
        tap(R.id.date_reservation);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.wdullaer.materialdatetimepicker.date.DatePickerDialog) picker = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) f;
        }
        System.out.println("PICKER " + picker + " outOfRange 12/25 " + picker.isOutOfRange(2026, 11, 25) + " 12/26 " + picker.isOutOfRange(2026, 11, 26));
        picker.onDayOfMonthSelected(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        settle();
        dump();
        LinearLayout slots = view(R.id.time_slots);
        slots.getChildAt(slots.getChildCount() - 1).performClick();
        settle();
        type(R.id.first_name_reservation_field, "Ana");
        type(R.id.last_name_reservation_field, "Lee");
        type(R.id.phone_number_reservation_field, "4075550123");
        type(R.id.email_reservation_field, "ana.lee@example.com");
        System.out.println("PHONE " + text(R.id.phone_number_reservation_field));
        tap(R.id.confirm_reservation_button);
        System.out.println("ERR " + text(R.id.first_name_inline_error) + view(R.id.first_name_inline_error).getVisibility()+ text(R.id.phone_number_inline_error)+ view(R.id.phone_number_inline_error).getVisibility());
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("CONF " + d + " msg " + dialogMessage());
        if (d != null) System.out.println("CONFNUM " + ((android.widget.TextView) d.findViewById(R.id.reservation_confirmation_number)).getText() + " / " + ((android.widget.TextView) d.findViewById(R.id.reservation_confirmation_date)).getText()+ " / " + ((android.widget.TextView) d.findViewById(R.id.reservation_confirmation_time)).getText()+ " / " + ((android.widget.TextView) d.findViewById(R.id.reservation_confirmation_guests)).getText());
        System.out.println("RES " + server.store().reservations());
        System.out.println("REQ " + server.served());
    }

    void dump() {
        System.out.println("DATE " + text(R.id.date_reservation) + " TIME " + text(R.id.time_reservation_txt) + " GUESTS " + text(R.id.nmbr_guest_txt));
        System.out.println("NAME " + text(R.id.reservation_location_details_name) + " ADDR " + text(R.id.reservation_location_detail) + " DRIVE " + text(R.id.reservation_max_drive_time));
        System.out.println("NOTABLES " + view(R.id.no_tables_hours_available).getVisibility() + " nonear " + view(R.id.no_nearest_hours_available).getVisibility() + " slotsvis " + view(R.id.timeslot_layout).getVisibility());
        LinearLayout slots = view(R.id.time_slots);
        for (int i = 0; i < slots.getChildCount(); i++) {
            View ch = slots.getChildAt(i);
            System.out.println("SLOT " + ch.getTag() + " sel " + ch.isSelected());
        }
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog() + " msg " + dialogMessage());
    }
}
