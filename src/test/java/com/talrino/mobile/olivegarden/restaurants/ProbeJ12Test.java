package com.talrino.mobile.olivegarden.restaurants;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

public class ProbeJ12Test extends RestaurantAppTest {
    @Test
    public void probe() throws Exception {
        ShadowLog.stream = System.out;
        place("Atlanta", 33.749, -84.388, "30303");
        deviceAt(28.55, -81.36);
        launch();
        tapTab(1);
        System.out.println("PROBE rows " + finderRows());
        type(R.id.autoCompleteTextView, "Atlanta");
        ((AutoCompleteTextView) view(R.id.autoCompleteTextView)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        System.out.println("PROBE rows " + finderRows());
        type(R.id.autoCompleteTextView, "Nowhere");
        ((AutoCompleteTextView) view(R.id.autoCompleteTextView)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        System.out.println("PROBE dialog " + ShadowDialog.getLatestDialog());
        tap(R.id.finder_restaurant_current_location);
        System.out.println("PROBE rows " + finderRows());
        tapRow(1);
        System.out.println("PROBE screen " + screen());
        System.out.println("PROBE name " + text(R.id.location_details_name) + " / " + text(R.id.location_detail) + " / " + text(R.id.loc_details_restaurant_phone)
            + " / drive " + text(R.id.max_drive_time) + " / wl " + text(R.id.waiting_list_info) + " / btn " + text(R.id.join_wait_list_button) + view(R.id.join_wait_list_button).getVisibility() + " / res " + text(R.id.reservation_button) + " vis " + view(R.id.reservation_button).getVisibility());
        tap(R.id.order_togo_button);
        System.out.println("PROBE screen " + screen() + " cur " + PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(main));
    }
}
