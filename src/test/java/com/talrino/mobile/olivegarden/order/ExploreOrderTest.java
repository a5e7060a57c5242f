package com.talrino.mobile.olivegarden.order;

import android.app.Dialog;

import com.talrino.mobile.olivegarden.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Scratch. */
public class ExploreOrderTest extends OrderAppTest {

    void dump(String what) {
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("J4 " + what + ": screen " + screen().getClass().getSimpleName() + " dialog " + (d == null ? null : d.getClass().getSimpleName() + " showing=" + d.isShowing()));
        if (d != null && d.isShowing()) {
            StringBuilder sb = new StringBuilder();
            collectAll(d.getWindow().getDecorView(), sb);
            System.out.println("J4   dialog texts: " + sb);
        }
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) System.out.println("J4   top frag " + f.getClass().getSimpleName());
    }

    static void collectAll(android.view.View v, StringBuilder out) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        if (v instanceof android.widget.TextView) {
            out.append(v.getId() == -1 ? "" : v.getResources().getResourceEntryName(v.getId()) + "=").append(((android.widget.TextView) v).getText()).append(" | ");
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectAll(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    void screenTexts() {
        StringBuilder sb = new StringBuilder();
        collectAll(screen().getView(), sb);
        System.out.println("J4   screen texts: " + sb);
    }

    @Test
    public void explore() {
        openMenu();
        tapRow(R.id.menu_list, "Appetizers");
        tapRow(R.id.gridViewMenu, "Zucchini");
        dump("details");
        screenTexts();
        tap(R.id.addToChartbutton);
        dump("after add");
        System.out.println("J4 cart " + com.talrino.mobile.olivegarden.utils.ui.CacheUtils.getOrderCache(main).getMenus().size());
        System.out.println("J4 pick " + com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager.DATE_PICK.getStringValue(main) + " / " + com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager.TIME_PICK.getStringValue(main) + " tz " + java.util.TimeZone.getDefault().getID() + " now " + new java.util.Date());
        String rj = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager.CURRENT_RESTAURANT.getStringValue(main);
        System.out.println("J4 rest " + rj.substring(0, Math.min(600, rj.length())));
        tap(R.id.header_cart_layout);
        dump("cart");
        screenTexts();
        tap(R.id.checkOutButton);
        dump("after checkout");
        screenTexts();
        if (main.findViewById(R.id.go_to_checkout_button) != null) tap(R.id.go_to_checkout_button);
        dump("after go to checkout");
        tapInDialog(R.id.confirm_button);
        dump("after confirm");
        screenTexts();
        type(R.id.pickup_first_name, "Alex");
        type(R.id.pickup_last_name, "Rivera");
        type(R.id.pickup_email, "alex.rivera@example.com");
        type(R.id.pickup_phone, "4075550123");
        tap(R.id.pickup_continue_button);
        dump("after continue");
        screenTexts();
        tap(R.id.payment_mode_pay_at_restaurant);
        dump("after pay at restaurant");
        screenTexts();
        tap(R.id.txt_pay);
        for (int k = 0; k < 15; k++) { StringBuilder sb = new StringBuilder(); for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("OkHttp") || t.getName().startsWith("HTTP")) sb.append(t.getName()).append(':').append(t.getState()).append(", "); System.out.println("J4 T " + System.currentTimeMillis() % 100000 + " idle=" + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle() + " " + sb); try { Thread.sleep(200); } catch (Exception e) {} }
        dump("after pay");
        screenTexts();
        System.out.println("J4 orders " + server.store().orders());
        android.app.AlertDialog ad = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (ad != null && ad.isShowing()) { ad.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick(); settle(); }
        dump("confirmation");
        screenTexts();
        tap(R.id.order_summary_layout);
        dump("summary");
        screenTexts();
    }
}
