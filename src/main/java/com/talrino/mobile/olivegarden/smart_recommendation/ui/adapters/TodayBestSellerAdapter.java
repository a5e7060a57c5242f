/*
 * Fills one page per best-seller item with its picture, name, price, favourite heart and location
 * hint, and routes taps to the listener. The heart, the details button and the picture each pass
 * the page's item, while the close button passes nothing. The items can be replaced as a whole
 * with updateItems, or found and changed one at a time by id, which a linear search maps to a
 * position. The adapter never flips a favourite on its own: after onClickFavorite, the caller has
 * to call updateFavorite to change the mark and redraw the heart.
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
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnTodayBestSellerListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.TodayBestSellerMenuItem;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of "today's best sellers" (one item per page of a ViewPager2): picture, name, price, a
 * favourite heart, a details button and a close button, all reported to the
 * {@link OnTodayBestSellerListener}. When location services are off, each page also asks the
 * guest to turn them on (details then lead there first).
 */
public class TodayBestSellerAdapter extends RecyclerView.Adapter<TodayBestSellerAdapter.BestSellerViewHolder> {

    /**
     * Holds the same item objects the caller passed, not copies, so updateFavorite also changes
     * the caller's objects.
     */
    private final List<TodayBestSellerMenuItem> mItems = new ArrayList<>();
    private final OnTodayBestSellerListener mListener;
    /** Whether location services are on. */
    private final boolean mIsLocationOn;

    public TodayBestSellerAdapter(OnTodayBestSellerListener listener, boolean isLocationOn) {
        mListener = listener;
        mIsLocationOn = isLocationOn;
    }

    /** Replaces the items; null leaves none. */
    public void updateItems(List<TodayBestSellerMenuItem> items) {
        // Clear and refill, then a full redraw. A null or empty list leaves no pages.
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        // Redraws every page, because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    /** The item with this id; null when there is none. */
    public TodayBestSellerMenuItem getTodayBestSellerMenuItem(String id) {
        // Negative when no item has the id, in which case null is returned rather than an error.
        int index = indexOf(id);
        return index < 0 ? null : mItems.get(index);
    }

    /** Sets the favourite mark of the item with this id and redraws it. */
    public void updateFavorite(String id, boolean isFavorite) {
        // An unknown or null id changes nothing. A found item is changed in place, and only its
        // page is rebound.
        int index = indexOf(id);
        if (index >= 0) {
            mItems.get(index).setFavorite(isFavorite);
            notifyItemChanged(index);
        }
    }

    /**
     * Returns the position of the first item with an equal id, so with duplicate ids only the
     * first one is found. Calling equals on the argument means items with a null id never match
     * and do not throw.
     */
    private int indexOf(String id) {
        if (id == null) {
            return -1;
        }
        for (int i = 0; i < mItems.size(); i++) {
            if (id.equals(mItems.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public BestSellerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sr_today_best_seller_item, parent, false);
        return new BestSellerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BestSellerViewHolder holder, int position) {
        final TodayBestSellerMenuItem item = mItems.get(position);
        Context context = holder.itemView.getContext();
        holder.name.setText(item.getName() == null ? "" : item.getName());
        String priceText = FormatUtils.getPriceFromList(item.getPriceList(), context);
        holder.price.setText(priceText);
        holder.price.setVisibility(TextUtils.isEmpty(priceText) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Picasso.with(holder.itemView.getContext()).load(item.getImageUrl())
                    .placeholder(R.drawable.default_images_menu_detail).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.default_images_menu_detail);
        }
        // The icon and the selected state both follow isFavorite. For example, true gives the
        // filled heart and a selected view, and false gives the outline heart.
        holder.favorite.setImageResource(item.isFavorite() ? R.drawable.icon_heart : R.drawable.icon_heart_outline);
        holder.favorite.setSelected(item.isFavorite());
        // The hint shows only while location services are off.
        holder.locationHint.setVisibility(mIsLocationOn ? View.GONE : View.VISIBLE);

        // Reports the tap only. The heart stays as it is until updateFavorite rebinds this page.
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickFavorite(item);
                }
            }
        });
        // One handler shared by the details button and the picture, so both open the same details.
        View.OnClickListener detailClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickDetail(item);
                }
            }
        };
        holder.details.setOnClickListener(detailClick);
        holder.image.setOnClickListener(detailClick);
        // Close carries no item, because it concerns the whole list rather than one page.
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickClose();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The adapter reads these views directly when binding and keeps no per-item state in the
     * holder.
     */
    static class BestSellerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;
        private final TextView price;
        private final ImageView favorite;
        private final View details;
        private final View close;
        private final View locationHint;

        BestSellerViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.today_best_seller_image);
            name = itemView.findViewById(R.id.today_best_seller_name);
            price = itemView.findViewById(R.id.today_best_seller_price);
            favorite = itemView.findViewById(R.id.today_best_seller_favorite);
            details = itemView.findViewById(R.id.today_best_seller_details);
            close = itemView.findViewById(R.id.today_best_seller_close);
            locationHint = itemView.findViewById(R.id.today_best_seller_location_hint);
        }
    }
}
