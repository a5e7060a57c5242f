/*
 * Places a pay-at-restaurant order through the shared order flow and checks what follows: the
 * confirmation and summary screens, the pickup alarm, order history with reorder, and a pickup
 * status lookup. Each test starts with toPayment and payAtRestaurant and reads the placed order
 * back as the fake server's first stored order. Screen text, started intents and alarm times are
 * then compared against that order's own id and pickup time, so the checks do not depend on fixed
 * values the server might change.
 */
package com.talrino.mobile.olivegarden.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderStatusSummaryPojo;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OrderHistoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OrderSummaryFragment;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Response;

/** Jobs 4.35–4.45 and 4.48: after the order is placed. */
public class AfterOrderTest extends OrderAppTest {

    @Test
    public void confirmationAndSummaryShowThePlacedOrder() {
        toPayment("Appetizers", "Zucchini");
        payAtRestaurant();
        JsonObject order = server.store().orders().get(0);
        String confirmation = screenText();
        assertTrue(confirmation, confirmation.contains("Winter Park All Hours") && confirmation.contains("Fried Zucchini")
                && confirmation.contains("$9.04"));
        // 4.35: the draft is reset for the next order
        assertEquals(0, CacheUtils.getOrderCache(main).getMenus().size());

        // 4.37: share, directions, summary, home
        tap(R.id.header_share_layout);
        // Sharing starts a chooser, so the shared text sits inside the wrapped intent under
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertTrue(String.valueOf(share), share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                .getStringExtra(Intent.EXTRA_TEXT).contains(order.get("orderId").getAsString()));
        tap(R.id.direction_layout);
        Intent maps = shadowOf(main).getNextStartedActivity();
        // Directions hand off to another app; only its data URI is checked, for the expected
        // latitude.
        assertTrue(String.valueOf(maps), maps.getDataString().contains("28.5942"));
        tap(R.id.order_summary_layout);
        assertTrue(screen() instanceof OrderSummaryFragment);
        String summary = screenText();
        assertTrue(summary, summary.contains(order.get("orderId").getAsString()) && summary.contains("$9.04")
                && summary.contains(main.getString(R.string.pay_at_restaurant)));
        // Back returns from the summary to the confirmation screen, where the confirm button leads
        // home.
        main.onBackPressed();
        settle();
        tap(R.id.confirm_button);
        assertTrue(screen() instanceof HomeScreenFragment);
    }

    @Test
    public void arrivalDetectionIsSetForTheOrder() {
        // Background location is granted before the order is placed, so arrival watching may be
        // set when the order is confirmed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        toPayment("Appetizers", "Zucchini");
        payAtRestaurant();
        assertEquals("", dialogText());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The pickup time comes from the order the server stored; a pickup at 1,800,000 ms would
        // put the alarm at 1,200,000 ms.
        long pickup = server.store().orders().get(0).get("pickupMillis").getAsLong();
        // the alarm that starts watching for the car rings 10 minutes before pickup
        assertEquals(pickup - 10 * 60_000L, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void historyLeadsToReorderOfAPastOrder() {
        toPayment("Appetizers", "Zucchini");
        // Logging in before paying puts the order on the account, so it appears in order history.
        logInFromHeader();
        payAtRestaurant();
        tap(R.id.confirm_button);
        tapTab(3);
        tap(R.id.my_account_content);
        tap(R.id.ordersMyAccount);
        assertTrue(screen() instanceof OrderHistoryFragment);
        assertTrue(screenText(), screenText().contains("Fried Zucchini"));
        // The header switches history to the reorder list, which here holds the one placed order.
        tap(R.id.header_text);
        RecyclerView orders = view(R.id.reorder_menu_list);
        assertEquals(1, orders.getAdapter().getItemCount());
        // Holders are looked up only after the list has been laid out, since
        // findViewHolderForAdapterPosition gives null for rows that are not laid out yet.
        pause();
        orders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reorder_add_all).performClick();
        settle();
        // Add all copies the past order's single dish back into the empty draft, with its sku.
        assertEquals(1, CacheUtils.getOrderCache(main).getMenus().size());
        assertEquals("sku1011", CacheUtils.getOrderCache(main).getMenus().get(0).getCatalogRefId());
        // 4.43: a past dish opens with its choices filled in
        RecyclerView items = orders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reorder_items);
        pause();
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemContainer).performClick();
        settle();
        assertTrue(screen() instanceof MenuItemDetailsFragment);
    }

    @Test
    public void pickupStatusOfAnOrderIsAnswered() throws Exception {
        toPayment("Appetizers", "Zucchini");
        payAtRestaurant();
        String orderId = server.store().orders().get(0).get("orderId").getAsString();
        AtomicReference<OrderStatusSummaryPojo> status = new AtomicReference<>();
        // The service is called directly with the server's order id. The callback only stores the
        // body, so a failure leaves status null and the assertions below throw.
        OrderService.getInstance().getOderPickUpStatus(main, orderId, "alex.rivera@example.com", "", "",
                new RetrofitCallBack<OrderStatusSummaryPojo>() {
                    @Override
                    public void onResponse(Call<OrderStatusSummaryPojo> call, Response<OrderStatusSummaryPojo> response) {
                        status.set(response.body());
                    }

                    @Override
                    public void onFailure(Call<OrderStatusSummaryPojo> call, Throwable t) {
                    }
                });
        // settle lets the Retrofit callback run before status is read.
        settle();
        assertEquals(orderId, status.get().getOrderId());
        // A just-placed order reports Received.
        assertEquals("Received", status.get().getStatus());
    }
}
