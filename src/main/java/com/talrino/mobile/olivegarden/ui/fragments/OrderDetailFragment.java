/*
 * Takes an order and its details from the arguments and fills the number, pickup time, total and
 * item list from the details once, in onCreateView. A tap on the reorder button hands over to
 * selectOrderTabReorder. When only the order is passed, the order's own details are used instead.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.view.OrderMenuListWidget;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.Locale;

/**
 * One past order from the order history: its number, pickup time, items and total. "Reorder"
 * opens the reorder list of the ORDER tab, where the order's items can be added to the cart.
 * Arguments: {@link OrderHistoryFragment#ORDERS} (the {@link Order}) and
 * {@link OrderHistoryFragment#ORDERDETAILS} (its {@link OrderDetails}).
 */
public class OrderDetailFragment extends OGBaseTabFragment implements View.OnClickListener {

    private static final String TAG = OrderDetailFragment.class.getSimpleName();
    /**
     * Month name, two-digit day, year, then "at" and a 12-hour time with an AM or PM marker.
     */
    private static final String PICKUP_TIME_FORMAT = "MMMM dd', ' yyyy 'at' h:mm aa";

    private Order mOrder;
    private OrderDetails mOrderDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        Bundle args = getArguments();
        if (args != null) {
            mOrder = (Order) args.getSerializable(OrderHistoryFragment.ORDERS);
            mOrderDetails = (OrderDetails) args.getSerializable(OrderHistoryFragment.ORDERDETAILS);
        }
        if (mOrderDetails == null && mOrder != null) {
            mOrderDetails = mOrder.getOrderDetails();
        }
        view.findViewById(R.id.order_detail_reorder_button).setOnClickListener(this);
        showOrder(view);
        return view;
    }

    private void showOrder(View view) {
        TextView number = view.findViewById(R.id.order_detail_number);
        TextView pickupTime = view.findViewById(R.id.order_detail_date);
        TextView total = view.findViewById(R.id.order_detail_total);
        OrderMenuListWidget menuList = view.findViewById(R.id.orderMenuListWidget);
        if (mOrderDetails == null) {
            // Without details only the number field changes, to the not-available text; date,
            // total and items keep their layout defaults.
            number.setText(R.string.n_a);
            return;
        }
        number.setText(mOrderDetails.getOrderId());
        // Any failure while formatting the pickup time is logged and leaves the date as laid out,
        // so the rest of the order still shows.
        try {
            if (mOrderDetails.getPickUpInfo() != null) {
                String time = CalenderUtils.getDisplayTimefromTimeStamp(mOrderDetails.getPickUpInfo().getTimestamp(), PICKUP_TIME_FORMAT);
                if (!TextUtils.isEmpty(time)) {
                    // Upper-cases the first character, so the month name begins with a capital
                    // even when the formatter gives it in lower case.
                    pickupTime.setText(Character.toUpperCase(time.charAt(0)) + time.substring(1));
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "Pickup time not shown: ", e);
        }
        if (mOrderDetails.getPricingSummary() != null) {
            // Locale.US keeps a point as the separator and two decimals, e.g. a total of 24.5
            // becomes "24.50" before the dollar formatting.
            total.setText(CommonUtils.getAmountFormatInDollars(
                    String.format(Locale.US, "%.2f", mOrderDetails.getPricingSummary().getTotal())));
        }
        // A missing or empty item list leaves the widget uninitialised.
        if (mOrderDetails.getItems() != null && !mOrderDetails.getItems().isEmpty()) {
            menuList.init(getActivity()).setMenus(mOrderDetails.getItems());
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.order_details_title), true, false);
        setBackButtonListener();
        setCartLayout(false);
        // The analytics state files this screen under My Account order history.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "More Options | My Account : Order History : Order Details",
                "More Options : My Account");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.order_detail_reorder_button) {
            // The order and details loaded here are not passed on; selectOrderTabReorder is called
            // without arguments.
            selectOrderTabReorder();
        }
    }
}
