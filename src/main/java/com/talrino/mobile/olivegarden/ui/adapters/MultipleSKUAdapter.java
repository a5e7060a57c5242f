/*
 * Shows one row per portion option with its name, price and calories, and marks the chosen option.
 * The constructor copies the options, prices and nutrition facts into the adapter's own lists and
 * takes the first earlier choice, if there is one. After that, setSelectedData and
 * setSelectedPosition change the choice and redraw. getView finds each row's price and calories by
 * matching the option id, ignoring case, against Price.getSkuId and NutritionFact.getSku.
 * getSelectedOptionList hands back a copy of the choice.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NutritionFact;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the portions / SKUs of one menu item (e.g. lunch and dinner portion): name, price and
 * calories of each, looked up by the option id among the item's prices and nutrition facts. One
 * row is chosen at a time; it gets the red border and the check mark.
 */
public class MultipleSKUAdapter extends BaseAdapter {

    private final Activity mActivity;
    /**
     * These lists are filled once in the constructor, so later edits to the caller's lists do not
     * reach the rows.
     */
    private final List<ComplexOptionsList> mOptions = new ArrayList<>();
    private final List<Price> mPrices = new ArrayList<>();
    private final List<NutritionFact> mNutritionFacts = new ArrayList<>();
    private final boolean mHasLunchPortion;
    /**
     * Holds at most one option, because setSelectedData clears it before adding.
     */
    private final List<ComplexOptionsList> mSelectedOptions = new ArrayList<>();
    /**
     * -1 until a position is set. setSelectedData leaves it as it was when the option is null or
     * not found among the rows.
     */
    private int mSelectedPosition = -1;

    /**
     * @param activity        the hosting activity
     * @param options         the portions shown
     * @param selectedOptions portions chosen before; may be null
     * @param prices          the item's prices (one per SKU)
     * @param nutritionFacts  the item's nutrition facts (one per SKU); may be null
     * @param hasLunchPortion whether the item has a lunch portion
     */
    public MultipleSKUAdapter(Activity activity, List<ComplexOptionsList> options,
                              List<ComplexOptionsList> selectedOptions, List<Price> prices,
                              List<NutritionFact> nutritionFacts, boolean hasLunchPortion) {
        mActivity = activity;
        if (options != null) {
            mOptions.addAll(options);
        }
        if (prices != null) {
            mPrices.addAll(prices);
        }
        if (nutritionFacts != null) {
            mNutritionFacts.addAll(nutritionFacts);
        }
        mHasLunchPortion = hasLunchPortion;
        // Only the first earlier choice is used; a null or empty list leaves nothing chosen.
        if (selectedOptions != null && !selectedOptions.isEmpty()) {
            setSelectedData(selectedOptions.get(0));
        }
    }

    /** Chooses this portion (one at a time). */
    public void setSelectedData(ComplexOptionsList option) {
        // Clearing first keeps the choice to one option. A null option empties the list but does
        // not reset mSelectedPosition.
        mSelectedOptions.clear();
        if (option != null) {
            mSelectedOptions.add(option);
            // Example: a chosen object that is not in mOptions but has id "B" matches a second row
            // with id "b", so indexOf returns 1 and row 1 becomes the chosen position.
            int index = indexOf(option);
            if (index >= 0) {
                mSelectedPosition = index;
            }
        }
        notifyDataSetChanged();
    }

    /** Marks the row at this position as the chosen one. */
    public void setSelectedPosition(int position) {
        // There is no bounds check; a position outside the rows matches no row by position.
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    /** The chosen portion, as a list of at most one. */
    public List<ComplexOptionsList> getSelectedOptionList() {
        // A copy, so callers cannot change the adapter's choice through it.
        return new ArrayList<>(mSelectedOptions);
    }

    @Override
    public int getCount() {
        return mOptions.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < mOptions.size() ? mOptions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_sku_item, parent, false);
            holder = new ViewHolder();
            holder.layout = convertView.findViewById(R.id.option_selection_layout);
            holder.checkIcon = convertView.findViewById(R.id.check_icon);
            holder.name = convertView.findViewById(R.id.multiple_sku_name);
            holder.price = convertView.findViewById(R.id.multiple_sku_price);
            holder.calories = convertView.findViewById(R.id.multiple_sku_calories);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ComplexOptionsList option = mOptions.get(position);
        holder.name.setText(option.getDisplayName() == null ? "" : option.getDisplayName());

        // The price view is hidden when there is no id, no matching price, or a price of zero or
        // less.
        Double price = findPrice(option.getOptionId());
        if (price != null && price > 0) {
            holder.price.setText(CommonUtils.formatUSAmount(price));
            holder.price.setVisibility(View.VISIBLE);
        } else {
            holder.price.setVisibility(View.GONE);
        }

        String calories = findCalories(option.getOptionId());
        if (TextUtils.isEmpty(calories)) {
            holder.calories.setVisibility(View.GONE);
        } else {
            // The calories text is written as given, with R.string.cal_text added straight after
            // it.
            holder.calories.setText(calories + parent.getContext().getString(R.string.cal_text));
            holder.calories.setVisibility(View.VISIBLE);
        }

        // Either test marks the row: a match by position, or an option whose id equals the chosen
        // one ignoring case.
        boolean selected = position == mSelectedPosition || isSelected(option);
        holder.layout.setBackground(ContextCompat.getDrawable(parent.getContext(),
                selected ? R.drawable.border_red_button : R.drawable.border_grey));
        holder.checkIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // The content description is the shown name. When the item has a lunch portion, the
        // choose-your-portion text follows after a comma.
        convertView.setContentDescription(holder.name.getText()
                + (mHasLunchPortion ? ", " + parent.getContext().getString(R.string.choose_your_portion) : ""));
        return convertView;
    }

    /**
     * Tries equals first. Only when that fails and the option has an id does it return the first
     * row whose id matches ignoring case; otherwise it returns -1.
     */
    private int indexOf(ComplexOptionsList option) {
        int index = mOptions.indexOf(option);
        if (index >= 0 || option.getOptionId() == null) {
            return index;
        }
        for (int i = 0; i < mOptions.size(); i++) {
            if (option.getOptionId().equalsIgnoreCase(mOptions.get(i).getOptionId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by identity or by id ignoring case. A chosen option with a null id matches only
     * itself.
     */
    private boolean isSelected(ComplexOptionsList option) {
        for (ComplexOptionsList selected : mSelectedOptions) {
            if (selected == option || (selected.getOptionId() != null
                    && selected.getOptionId().equalsIgnoreCase(option.getOptionId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first price whose SKU id equals the option id ignoring case. Null entries are
     * skipped, and a null id or no match gives null.
     */
    private Double findPrice(String optionId) {
        if (optionId == null) {
            return null;
        }
        for (Price price : mPrices) {
            if (price != null && optionId.equalsIgnoreCase(price.getSkuId())) {
                return price.getPrice();
            }
        }
        return null;
    }

    /**
     * Same lookup as findPrice, over the nutrition facts, by getSku.
     */
    private String findCalories(String optionId) {
        if (optionId == null) {
            return null;
        }
        for (NutritionFact fact : mNutritionFacts) {
            if (fact != null && optionId.equalsIgnoreCase(fact.getSku())) {
                return fact.getCalories();
            }
        }
        return null;
    }

    /**
     * The views are found once per inflated row and kept in its tag.
     */
    private static class ViewHolder {
        private FrameLayout layout;
        private ImageView checkIcon;
        private TextView name;
        private TextView price;
        private TextView calories;
    }
}
