/*
 * Binds each Nutrition entry to a row showing its name and a text built from its nutrients. The
 * constructor copies the given list, and getItemCount and onBindViewHolder read that copy.
 * describe joins the nutrients with " / ", writing each value through formatNumber followed by its
 * metric when it has one.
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
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrient;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The nutrition table of a menu item: one row per nutrition entry, its name on the left and its
 * amounts on the right ("12 g", or "230 cal / 15 g" for an entry with several measures).
 */
public class NutritionFactAdapter extends RecyclerView.Adapter<NutritionFactAdapter.NutritionViewHolder> {

    private final Activity mActivity;
    /**
     * A copy of the caller's list; a null list leaves it empty.
     */
    private final List<Nutrition> mNutritions = new ArrayList<>();

    public NutritionFactAdapter(Activity activity, List<Nutrition> nutritions) {
        mActivity = activity;
        if (nutritions != null) {
            mNutritions.addAll(nutritions);
        }
    }

    @NonNull
    @Override
    public NutritionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nutrition_fact_item, parent, false);
        return new NutritionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NutritionViewHolder holder, int position) {
        Nutrition nutrition = mNutritions.get(position);
        String name = nutrition.getName() == null ? "" : nutrition.getName();
        String amounts = describe(nutrition.getNutrients());
        holder.name.setText(name);
        holder.value.setText(amounts);
        // The name and amounts are read as one content description, e.g. "Fat 15 g".
        holder.itemView.setContentDescription(name + " " + amounts);
    }

    @Override
    public int getItemCount() {
        return mNutritions.size();
    }

    /** The measures of an entry, e.g. "230 cal / 15 g". */
    static String describe(List<Nutrient> nutrients) {
        // A null list gives an empty string.
        if (nutrients == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // Null nutrients are skipped without leaving a stray separator, because " / " is added
        // only once some text exists.
        for (Nutrient nutrient : nutrients) {
            if (nutrient == null) {
                continue;
            }
            // Example: for 230 with "cal" and 15 with "g", the first pass writes "230 cal" and the
            // second adds " / 15 g".
            if (text.length() > 0) {
                text.append(" / ");
            }
            text.append(formatNumber(nutrient.getValue()));
            // A nutrient with no metric shows only its number.
            if (!TextUtils.isEmpty(nutrient.getMetric())) {
                text.append(' ').append(nutrient.getMetric());
            }
        }
        return text.toString();
    }

    /** 12.0 gives "12", 2.5 gives "2.5". */
    private static String formatNumber(double value) {
        // A value equals its rint only when it has no fractional part, and the long cast then
        // drops the ".0". Other values are rounded to one decimal with US digits, so 2.46 gives
        // "2.5".
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Views found once per created holder.
     */
    static class NutritionViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView value;

        NutritionViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.nutrition_fact_name);
            value = itemView.findViewById(R.id.nutrition_fact_value);
        }
    }
}
