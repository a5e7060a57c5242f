/*
 * Shows recommended menu items in a RecyclerView, one row per model given to the constructor, each
 * with picture, name and price. The list is copied once and never changes afterwards. Binding
 * fills a holder from its model and attaches a click handler that forwards that same model to the
 * listener. The listener can be set at any time, because the handler reads it only when a tap
 * happens.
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
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of recommended menu items on the menu screen's recommendation tab: picture, name and
 * price of each. A tap goes to the {@link OnRecommendationListener}.
 */
public class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.RecommendationViewHolder> {

    /**
     * The adapter's own copy of the items, so later changes to the caller's list are not shown. No
     * method replaces it, so its size stays fixed for the adapter's lifetime.
     */
    private final List<PairingRecommendationModel> mItems = new ArrayList<>();
    private OnRecommendationListener mListener;

    /**
     * A null list gives an empty grid rather than an error.
     */
    public RecommendationAdapter(List<PairingRecommendationModel> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    /**
     * The listener may be set before or after rows are bound, since it is read at tap time. While
     * it is null, taps do nothing.
     */
    public void setOnRecommendationListener(OnRecommendationListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public RecommendationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sr_recommendation_item, parent, false);
        return new RecommendationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendationViewHolder holder, int position) {
        // Captured as final so the click handler reports the model bound here, not whatever the
        // position holds later.
        final PairingRecommendationModel item = mItems.get(position);
        holder.bind(item);
        // A new handler on every bind replaces the one a recycled holder kept from its previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRecommendationItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Holder of one recommended item (picture, name, price); also used by the pairing list.
     */
    static class RecommendationViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;
        private final TextView price;

        RecommendationViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.recommendation_item_image);
            name = itemView.findViewById(R.id.recommendation_item_name);
            price = itemView.findViewById(R.id.recommendation_item_price);
        }

        void bind(PairingRecommendationModel item) {
            Context context = itemView.getContext();
            name.setText(item.getName() == null ? "" : item.getName());
            String priceText = FormatUtils.getPriceFromList(item.getPriceList(), context);
            price.setText(priceText);
            // An empty price text hides the price view altogether instead of leaving a blank line.
            price.setVisibility(TextUtils.isEmpty(priceText) ? View.GONE : View.VISIBLE);
            // The placeholder shows while Picasso loads the picture. Without a URL the default
            // picture is set directly, replacing the picture a recycled row last showed.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                Picasso.with(image.getContext()).load(item.getImageUrl())
                        .placeholder(R.drawable.default_images_grid_menu).into(image);
            } else {
                image.setImageResource(R.drawable.default_images_grid_menu);
            }
            // Spoken label made of the name, a space and the price. For example, the name "Soup"
            // with an empty price gives "Soup " with a trailing space.
            itemView.setContentDescription(name.getText() + " " + priceText);
        }
    }
}
