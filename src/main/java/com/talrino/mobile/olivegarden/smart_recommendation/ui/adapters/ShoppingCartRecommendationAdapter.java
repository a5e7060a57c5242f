/*
 * Shows recommended menu items as pages, one card per item, and turns each card's add and close
 * taps into calls on a popup listener. The adapter keeps its own list of items, filled by
 * updateItems. Each bind hands the item and the listener to the view holder. The holder fills the
 * card's header, name, price and image, then sets click handlers that look up the listener only at
 * the moment of the click.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnShoppingCartRecommendationPopupListener;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ShoppingCartUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns a private copy of the items, so later changes to the caller's list do not reach the pages
 * until updateItems is called again.
 */
public final class ShoppingCartRecommendationAdapter
        extends RecyclerView.Adapter<ShoppingCartRecommendationAdapter.CartRecommendationViewHolder> {

    /**
     * Filled only by updateItems, and getItemCount reports its size, so the pager shows nothing
     * until updateItems gets a non-null list.
     */
    private final List<MenuDetails> menuDetails = new ArrayList<>();

    private final OnShoppingCartRecommendationPopupListener
            onShoppingCartRecommendationPopupListener;

    public ShoppingCartRecommendationAdapter(
            final OnShoppingCartRecommendationPopupListener
                    onShoppingCartRecommendationPopupListener) {
        this.onShoppingCartRecommendationPopupListener =
                onShoppingCartRecommendationPopupListener;
    }

    @NonNull @Override
    public CartRecommendationViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                           final int viewType) {
        return new CartRecommendationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sr_shopping_cart_recommendation_item, parent, false));
    }

    /**
     * The listener is passed again on every bind because holders are reused across positions; the
     * click handlers read the field when tapped, so it is in place before any click.
     */
    @Override
    public void onBindViewHolder(@NonNull final CartRecommendationViewHolder holder,
                                 final int position) {
        holder.bind(menuDetails.get(position));
        holder.setOnShoppingCartRecommendationPopupListener(
                onShoppingCartRecommendationPopupListener);
    }

    @Override
    public int getItemCount() {
        return menuDetails.size();
    }

    /**
     * Replaces the contents rather than appending. A null list empties the copy and returns before
     * notifyDataSetChanged, so no change notice is sent in that case.
     */
    public void updateItems(final List<MenuDetails> menuDetails) {
        this.menuDetails.clear();
        if (menuDetails == null) {
            return;
        }
        this.menuDetails.addAll(menuDetails);
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one card, found once in the constructor so that bind does not have to
     * look them up again.
     */
    public static final class CartRecommendationViewHolder
            extends RecyclerView.ViewHolder {

        private final Context context;

        private final TextView headerTextView;
        private final ImageView productImageView;
        private final TextView nameTextView;
        private final TextView priceTextView;
        private final TextView caloriesTextView;

        private final TextView addButton;

        private final ImageView closeButton;

        /**
         * Not final because the adapter sets it after construction, on each bind; while it is
         * null, taps do nothing.
         */
        private OnShoppingCartRecommendationPopupListener
                onShoppingCartRecommendationPopupListener;

        public CartRecommendationViewHolder(@NonNull final View itemView) {
            super(itemView);

            context = itemView.getContext();

            productImageView = itemView.findViewById(R.id.product_view);
            nameTextView = itemView.findViewById(R.id.name_view);
            priceTextView = itemView.findViewById(R.id.price_view);
            caloriesTextView = itemView.findViewById(R.id.calories_view);
            addButton = itemView.findViewById(R.id.add_button);
            closeButton = itemView.findViewById(R.id.close_button);
            headerTextView = itemView.findViewById(R.id.header_text_view);
        }

        /**
         * Each call sets every view and replaces both click handlers, so a recycled holder keeps
         * nothing from the item it showed before. The handlers capture this menuItem, so a tap
         * reports the item bound last.
         */
        public void bind(final MenuDetails menuItem) {

            headerTextView.setText(RecommendationsSiteConfig.getAddExtrasInfo(context));
            nameTextView.setText(menuItem.getName());
            priceTextView.setText(getPrice(menuItem.getPrice()));
            // The calories text is filled in, but the next line hides the view, so it never shows
            // on the card.
            FormatUtils.setCaloriesText(caloriesTextView, menuItem);
            caloriesTextView.setVisibility(View.GONE);

            final String imageUrl = menuItem.getMobileAppSmallImage();
            // With no small image URL, the drawable is set directly, which clears any image left
            // by an earlier item; otherwise Picasso shows the same drawable as a placeholder until
            // the load finishes.
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(productImageView.getContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.default_images_menu_detail)
                        .into(productImageView);
            }
            else {
                productImageView.setImageResource(R.drawable.default_images_menu_detail);
            }

            // Add button
            addButton.setText(context.getResources().getString(
                    (ShoppingCartUtils.isSimple(menuItem) ? R.string.sr_add : R.string.sr_add_customize)));
            // The label is chosen just above it: sr_add when ShoppingCartUtils.isSimple is true
            // for the item, sr_add_customize otherwise; it is then shown in upper case.
            addButton.setAllCaps(true);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dispatchOnShoppingCartRecommendationPopupAddToCartClick(menuItem);
                }
            });

            // Closing is the same for every card, so no item is passed to the listener.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dispatchOnShoppingCartRecommendationPopupClose();
                }
            });

        }

        public void setOnShoppingCartRecommendationPopupListener(
                final OnShoppingCartRecommendationPopupListener
                        onShoppingCartRecommendationPopupListener) {
            this.onShoppingCartRecommendationPopupListener =
                    onShoppingCartRecommendationPopupListener;
        }

        /**
         * The null checks in both dispatch methods let taps be ignored safely while no listener is
         * set.
         */
        private void dispatchOnShoppingCartRecommendationPopupClose() {
            if (onShoppingCartRecommendationPopupListener != null) {
                onShoppingCartRecommendationPopupListener
                        .onShoppingCartRecommendationPopupClose();
            }
        }

        private void dispatchOnShoppingCartRecommendationPopupAddToCartClick(
                final MenuDetails menuItem) {
            if (onShoppingCartRecommendationPopupListener != null) {
                onShoppingCartRecommendationPopupListener
                        .onShoppingCartRecommendationPopupAddToCartClick(menuItem);
            }
        }

        /**
         * Returns null for a null or empty list. For several prices it gives the starting_at
         * string plus the lowest price: prices 12.99 and 9.99 give starting_at, a space, then
         * formatPrice(9.99).
         */
        private String getPrice(final List<Price> priceList) {
            String priceText = null;
            if (priceList != null && !priceList.isEmpty()) {
                if (priceList.size() > 1) {
                    final double minPrice = priceList.stream()
                            .map(Price::getPrice)
                            .min(Double::compareTo)
                            .orElse(null);
                    final String startingAtMinPrice = context.getResources()
                            .getString(R.string.starting_at);
                    priceText = startingAtMinPrice + " " + FormatUtils.formatPrice(minPrice);
                }
                else if (priceList.size() == 1
                        && priceList.get(0).getPrice() > 0
                        && priceList.get(0).getPrice() > 0.0001) {
                    // A single price is shown only when it is above 0.0001. Because of the 0.0001
                    // test, a price of 0.00005 falls through to the empty string.
                    priceText = FormatUtils.formatPrice(priceList.get(0).getPrice());
                }
                else {
                    priceText = "";
                }
            }
            return priceText;
        }

    }

}
