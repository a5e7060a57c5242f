/*
 * Fills one row per order from two sources: the Order gives the date and number, and its
 * OrderDetails give the restaurant, items and total. setOrderList replaces the orders, the details
 * map and the listener together, then redraws. onBindViewHolder gets the details through
 * findDetails, which uses the map entry for the order id when there is one and otherwise the
 * details the order carries. A tap passes the listener the same order and details that the row was
 * drawn from.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the guest's past orders: date placed, order number, restaurant, the items and the total.
 * The details of each order are looked up by its order id; a tap reports the order and its details
 * to the {@link OnItemClickListener}.
 */
public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderViewHolder> {

    /**
     * Short month name, unpadded day and four-digit year, always formatted with Locale.US.
     */
    private static final String DATE_FORMAT = "MMM d, yyyy";

    private final Activity mActivity;
    private final List<Order> mOrders = new ArrayList<>();
    /**
     * Filled only by setOrderList and keyed by order id.
     */
    private final HashMap<String, OrderDetails> mOrderDetails = new HashMap<>();
    /**
     * Null until setOrderList runs; taps do nothing while it is null.
     */
    private OnItemClickListener mListener;

    /**
     * Receives the tapped order.
     */
    public interface OnItemClickListener {
        void onItemClick(Order order, OrderDetails orderDetails);
    }

    public OrderHistoryAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param orders       the orders, in display order
     * @param orderDetails details of each order, keyed by order id
     * @param listener     receives taps
     */
    public void setOrderList(List<Order> orders, HashMap<String, OrderDetails> orderDetails,
                             OnItemClickListener listener) {
        // Both collections are cleared before refilling, so a null argument leaves that one empty
        // rather than keeping the old entries.
        mOrders.clear();
        if (orders != null) {
            mOrders.addAll(orders);
        }
        mOrderDetails.clear();
        if (orderDetails != null) {
            mOrderDetails.putAll(orderDetails);
        }
        mListener = listener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_item, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        final Order order = mOrders.get(position);
        final OrderDetails details = findDetails(order);

        // A timestamp of zero or less shows an empty date. Other values are taken as milliseconds
        // since the epoch, as Date expects.
        long timestamp = order.getSubmittedDateTimeStamp();
        holder.date.setText(timestamp > 0
                ? new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(timestamp)) : "");
        // The order id, or an empty string when it is null, is put into the
        // order_history_order_number format string.
        holder.orderNumber.setText(holder.itemView.getContext()
                .getString(R.string.order_history_order_number, order.getOrderId() == null ? "" : order.getOrderId()));
        if (details != null) {
            holder.restaurant.setText(details.getRestaurantName() == null ? "" : details.getRestaurantName());
            holder.items.setText(describeItems(details.getItems()));
            if (details.getPricingSummary() != null) {
                // Example: a total of 24.50 and a tip of 4.00 show the formatted amount of 28.50.
                double total = details.getPricingSummary().getTotal() + details.getPricingSummary().getTip();
                holder.total.setText(CommonUtils.formatUSAmount(total));
                holder.total.setVisibility(View.VISIBLE);
            } else {
                holder.total.setVisibility(View.GONE);
            }
        } else {
            // Rows are recycled, so every view is reset here; otherwise a previous order's
            // restaurant, items or total would stay on screen.
            holder.restaurant.setText("");
            holder.items.setText("");
            holder.total.setVisibility(View.GONE);
        }
        // mListener is read when the tap happens, but order and details are the values captured at
        // bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(order, details);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    private OrderDetails findDetails(Order order) {
        // The map is used only for a non-null id that is in it. Any other order falls back to its
        // own details, which may be null.
        if (order.getOrderId() != null && mOrderDetails.containsKey(order.getOrderId())) {
            return mOrderDetails.get(order.getOrderId());
        }
        // Orders carry their own details too.
        return order.getOrderDetails();
    }

    /** "2 x Item, 1 x Other". */
    static String describeItems(List<OrderItemModel> items) {
        // A null list gives empty text.
        if (items == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (OrderItemModel item : items) {
            // Null items and items without a name are left out, and the separator is added only
            // between written items.
            if (item == null || TextUtils.isEmpty(item.getName())) {
                continue;
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            // Example: (2, "Soup"), (1, ""), (3, "Bread") skips the nameless item and gives "2 x
            // Soup, 3 x Bread".
            text.append(item.getQuantity()).append(" x ").append(item.getName());
        }
        return text.toString();
    }

    /**
     * Views found once per created holder.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {
        private final TextView date;
        private final TextView orderNumber;
        private final TextView restaurant;
        private final TextView items;
        private final TextView total;

        OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.order_history_date);
            orderNumber = itemView.findViewById(R.id.order_history_order_number);
            restaurant = itemView.findViewById(R.id.order_history_restaurant);
            items = itemView.findViewById(R.id.order_history_items);
            total = itemView.findViewById(R.id.order_history_total);
        }
    }
}
