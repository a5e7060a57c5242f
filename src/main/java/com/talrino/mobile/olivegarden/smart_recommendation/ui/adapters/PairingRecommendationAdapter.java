/*
 * Copies the given list once, at construction, into its own list, so later changes to the caller's
 * list do not show here. Each row reuses RecommendationAdapter's view holder and the
 * sr_recommendation_item layout.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal "goes well with" list on a menu item's detail screen: picture, name and price of
 * each suggested item. A tap goes to the {@link OnPairingAndRecommendationListener}.
 */
public class PairingRecommendationAdapter
        extends RecyclerView.Adapter<RecommendationAdapter.RecommendationViewHolder> {

    private final List<PairingRecommendationModel> mItems = new ArrayList<>();
    private OnPairingAndRecommendationListener mListener;

    /**
     * A null list gives an empty adapter whose count is 0.
     */
    public PairingRecommendationAdapter(List<PairingRecommendationModel> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    /**
     * Can be set or replaced after binding, because each click reads mListener at the moment it
     * happens.
     */
    public void setPairingRecommendationListener(OnPairingAndRecommendationListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public RecommendationAdapter.RecommendationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sr_recommendation_item, parent, false);
        return new RecommendationAdapter.RecommendationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendationAdapter.RecommendationViewHolder holder, int position) {
        final PairingRecommendationModel item = mItems.get(position);
        holder.bind(item);
        // Set on every bind, so a recycled row reports the item now at its position and not the
        // one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (mListener != null) {
                    mListener.onPairingAndRecommendationItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
