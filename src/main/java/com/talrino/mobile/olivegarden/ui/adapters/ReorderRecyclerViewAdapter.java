/*
 * Shows past orders as cards that can be reordered. setData keeps only the orders whose details
 * detailsOf can find. onBindViewHolder then builds a fresh MenuItemRecyclerViewAdapter per card
 * and tells it how many trailing items to hide. Fold state lives in mExpandedOrders, keyed by
 * order id (or by position when the id is null), so it survives rebinding; the arrow toggles it
 * and rebinds only that card. Most actions reach the listener with the card's adapter position,
 * read at click time.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The "quick reorder" list: one card per past order (date placed, "add all to cart", and its
 * items through {@link MenuItemRecyclerViewAdapter}). A card shows its first
 * {@link #COLLAPSED_ITEM_COUNT} items until it is unfolded with its arrow. Taps on an item, its
 * cart button, "add all" and the arrow go to the {@link OnItemClickListener}.
 */
public class ReorderRecyclerViewAdapter extends RecyclerView.Adapter<ReorderRecyclerViewAdapter.OrderViewHolder> {

    /** Items shown on a folded card. */
    static final int COLLAPSED_ITEM_COUNT = 2;
    /**
     * Full month name, day without padding and four-digit year, formatted with Locale.US.
     */
    private static final String DATE_FORMAT = "MMMM d, yyyy";

    private final Activity mActivity;
    private final OnItemClickListener mListener;
    /** Past orders that have details, in the order given. */
    private final List<Order> mOrders = new ArrayList<>();
    /**
     * Details keyed by order id. detailsOf reads this map both in setData and on every bind, so
     * the entries used to filter the orders must still be here when cards are drawn.
     */
    private final HashMap<String, OrderDetails> mOrderDetails = new HashMap<>();
    /** Order ids of the unfolded cards. */
    private final Set<String> mExpandedOrders = new HashSet<>();

    /**
     * Receives the actions of the list.
     */
    public interface OnItemClickListener {
        /** "Add all to cart" of an order. */
        void onAddAllToCartClick(View view, int position, OrderDetails orderDetails);

        /** An item of an order was tapped (to open it). */
        void onItemClick(View view, int position, OrderDetails orderDetails, OrderItemModel orderItem);

        /** The cart button of one item. */
        void onAddToCartClick(View view, int position, OrderItemModel orderItem);

        /** A card was folded or unfolded. */
        void onExpandedClick(View view, int position);
    }

    public ReorderRecyclerViewAdapter(Activity activity, OnItemClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * @param orderDetails details of the orders, keyed by order id
     * @param orders       the past orders; those without details are left out
     */
    public void setData(HashMap<String, OrderDetails> orderDetails, List<Order> orders) {
        // Details are replaced before the orders are filtered, because the filter looks them up.
        // Null arguments simply leave the list empty.
        mOrderDetails.clear();
        if (orderDetails != null) {
            mOrderDetails.putAll(orderDetails);
        }
        mOrders.clear();
        if (orders != null) {
            for (Order order : orders) {
                // Dropping orders without details here is what lets onBindViewHolder call
                // details.getItems() without a null check.
                if (order != null && detailsOf(order) != null) {
                    mOrders.add(order);
                }
            }
        }
        notifyDataSetChanged();
    }

    private OrderDetails detailsOf(Order order) {
        // Tries the order's own id first, then the id carried in its embedded details; a match on
        // either is enough.
        OrderDetails details = order.getOrderId() == null ? null : mOrderDetails.get(order.getOrderId());
        if (details == null && order.getOrderDetails() != null
                && mOrderDetails.containsKey(order.getOrderDetails().getOrderId())) {
            details = mOrderDetails.get(order.getOrderDetails().getOrderId());
        }
        return details;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reorder_list_item, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final OrderViewHolder holder, int position) {
        final Order order = mOrders.get(position);
        // Never null here, because setData kept only orders for which this lookup succeeded.
        final OrderDetails details = detailsOf(order);
        final List<OrderItemModel> items = details.getItems() != null
                ? details.getItems() : new ArrayList<OrderItemModel>();
        // Cards without an order id are keyed by position, so their fold state follows the
        // position, not the order, if the list changes.
        final String key = order.getOrderId() == null ? String.valueOf(position) : order.getOrderId();
        final boolean expanded = mExpandedOrders.contains(key);

        long timestamp = order.getSubmittedDateTimeStamp();
        // A timestamp of zero or less shows no date. A positive value is read as milliseconds
        // since the epoch.
        holder.date.setText(timestamp > 0 ? new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(timestamp)) : "");

        // Items the inner adapter leaves out. A folded card with 5 items hides 5 - 2 = 3; a folded
        // card with 1 item hides max(0, -1) = 0; an unfolded card hides none.
        int hidden = expanded ? 0 : Math.max(0, items.size() - COLLAPSED_ITEM_COUNT);
        // A new inner adapter on each bind ties item taps to this card's details. It replaces the
        // adapter a recycled holder carried before.
        holder.itemsAdapter = new MenuItemRecyclerViewAdapter(holder.itemView.getContext(),
                new MenuItemRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int itemPosition, OrderItemModel orderItemModel) {
                        if (mListener != null) {
                            // Reports the card's position at tap time; the tapped item itself
                            // arrives as orderItemModel.
                            mListener.onItemClick(view, holder.getAdapterPosition(), details, orderItemModel);
                        }
                    }

                    @Override
                    public void onAddToCartClick(View view, int itemPosition, OrderItemModel orderItemModel) {
                        if (mListener != null) {
                            // Unlike the other callbacks, this one passes the item's position
                            // within the card rather than the card's position.
                            mListener.onAddToCartClick(view, itemPosition, orderItemModel);
                        }
                    }
                });
        holder.itemsAdapter.setData(items, hidden);
        holder.items.setAdapter(holder.itemsAdapter);

        // The arrow appears only when folding would hide something, that is, with more than
        // COLLAPSED_ITEM_COUNT items. A rotation of 180 degrees marks an unfolded card.
        holder.expand.setVisibility(items.size() > COLLAPSED_ITEM_COUNT ? View.VISIBLE : View.GONE);
        holder.expand.setRotation(expanded ? 180f : 0f);
        holder.expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by key rather than by position, so the rebind that notifyItemChanged
                // triggers reads the new state in onBindViewHolder.
                if (mExpandedOrders.contains(key)) {
                    mExpandedOrders.remove(key);
                } else {
                    mExpandedOrders.add(key);
                }
                int adapterPosition = holder.getAdapterPosition();
                // If the holder is detached or being removed, the toggle is kept but nothing is
                // redrawn, and the listener receives NO_POSITION.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(adapterPosition);
                }
                if (mListener != null) {
                    mListener.onExpandedClick(v, adapterPosition);
                }
            }
        });
        holder.addAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the order's whole details, captured when the card was bound.
                    mListener.onAddAllToCartClick(v, holder.getAdapterPosition(), details);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder {
        private final TextView date;
        private final TextView addAll;
        private final ImageView expand;
        private final RecyclerView items;
        private MenuItemRecyclerViewAdapter itemsAdapter;

        OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.reorder_order_date);
            addAll = itemView.findViewById(R.id.reorder_add_all);
            expand = itemView.findViewById(R.id.reorder_expand);
            items = itemView.findViewById(R.id.reorder_items);
            // Each card's item list gets its own vertical layout manager once, when the holder is
            // created. Nested scrolling is off so that the outer list handles scrolling.
            items.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            items.setNestedScrollingEnabled(false);
        }
    }
}
