/*
 * Builds a vertical list of option rows from menu details, where each row pairs a radio button
 * titled with the option name and a formatted price shown only when above zero. Both populate
 * methods fill the row views, the parallel option-id list and the radio button list in the same
 * order, and may check a default option. The shared change handler keeps only one button checked
 * and reports the chosen row's price text to the registered listener. Callers read the selection
 * back as an index or an option id.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ShoppingCartUtils;
import com.talrino.mobile.olivegarden.utils.ui.FontEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SimpleConfigOptionsView extends LinearLayout {

    /**
     * Receives the price text of the newly checked row; the change handler calls it without a null
     * check.
     */
    OnConfigClickedListener onConfigClickedListener;
    /**
     * Option ids, radio buttons and price views are parallel lists indexed by row position.
     */
    private final List<String> complexOptions;
    private final List<RadioButton> radioButtons;
    private final List<TextView> priceViews;
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Rows sit in separate RelativeLayouts rather than a RadioGroup, so exclusivity is
            // kept by hand: when a button turns on, every other checked button is turned off.
            for (RadioButton item: radioButtons) {
                if (b && item.isChecked() ) {
                    if (compoundButton.getId() != item.getId()) {
                        item.setChecked(false);
                    }
                }
            }
            // After the loop only the new button is checked, so the selected index points at its
            // row; the text is passed even when that price view is hidden.
            if (b)
                onConfigClickedListener.configRadioClicked(priceViews.get(getSelectedOptionIndex()).getText().toString());
        }
    };

    {
        complexOptions = new ArrayList<>();
        radioButtons = new ArrayList<>();
        priceViews = new ArrayList<>();
    }

    public SimpleConfigOptionsView(Context context) {
        // Delegates with null attributes so both constructors share the vertical setup.
        this(context, null);
    }

    public SimpleConfigOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSemiComplex(MenuDetails details) {

        List<ComplexOptionsList> complexTypes = details.getComplexOptions();
        // A null or empty list leaves existing rows and ids untouched.
        if (complexTypes == null || complexTypes.isEmpty()) {
            return;
        }
        complexOptions.clear();
        // Ids are stored in list order so getSelectedOptionId can map a checked row index back to
        // its id.
        complexOptions.addAll(complexTypes.stream().map(ComplexOptionsList::getOptionId).collect(Collectors.toList()));

        super.removeAllViews();

        int selectedIndex = -1;
        String defaultSku = details.getDefaultSelectedSku();
        for (int i = 0; i < complexTypes.size(); i++) {
            ComplexOptionsList option = complexTypes.get(i);
            if (option == null) {
                continue;
            }
            double price = ShoppingCartUtils.getPrice(details, option.getOptionId());
            addOptions(option.getDisplayName(), price);

            // Matching ignores case, and a later match overwrites an earlier one; with ids A, b, B
            // and default "b", index 2 is checked.
            if (defaultSku == null || !defaultSku.equalsIgnoreCase(option.getOptionId())) {
                continue;
            }

            selectedIndex = i;
        }

        if (selectedIndex <= -1) {
            return;
        }

        // Checking this button runs the change handler, so the default selection is also reported
        // to the listener.
        RadioButton radioButton = radioButtons.get(selectedIndex);
        if (radioButton == null) {
            return;
        }
        radioButton.setChecked(true);
    }

    public void setMixedSimple(MenuDetails details) {

        List<MoreOptionsMenu> menus;

        List<ComplexOptionsList> complexTypes = details.getComplexOptions();
        if (complexTypes == null || complexTypes.isEmpty()) {
            return;
        }
        // Takes the entries nested under the first sub-option of the first complex option; that
        // first complex option and its first sub-option must exist.
        menus = complexTypes.get(0).getOptions().get(0).getOptions();
        complexOptions.clear();
        complexOptions.addAll(menus.stream().map(MoreOptionsMenu::getOptionId).collect(Collectors.toList()));

        super.removeAllViews();

        int selectedIndex = -1;
        String defaultSku = details.getDefaultSelectedSku();
        for (int i = 0; i < menus.size(); i++) {
            MoreOptionsMenu option = menus.get(i);
            if (option == null) {
                continue;
            }
            double price = ShoppingCartUtils.getPrice(details, option.getOptionId());
            addOptions(option.getName(), price);

            if (defaultSku == null || !defaultSku.equalsIgnoreCase(option.getOptionId())) {
                continue;
            }

            selectedIndex = i;
        }

        if (selectedIndex <= -1) {
            return;
        }

        RadioButton radioButton = radioButtons.get(selectedIndex);
        if (radioButton == null) {
            return;
        }
        radioButton.setChecked(true);
    }

    private void addOptions(String title, double price) {
        // Each row is a RelativeLayout with the price pinned to the end and the title placed
        // before it, so a long title wraps at most two lines instead of overlapping the price.
        RelativeLayout layout = new RelativeLayout(getContext());

        TextView textPrice = new TextView(getContext());
        textPrice.setId(View.generateViewId());
        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textPrice.setText(FormatUtils.formatPrice(price));
        textPrice.setTextColor(Color.parseColor("#b53f29"));
        textPrice.setTextSize(12);
        textPrice.setPadding(0, 0, ScreenUtils.dp(4), 0);
        setCustomFont(textPrice, "montserrat_medium");
        // A price of 0.0 hides the view; it is still added to priceViews to keep indexes aligned.
        textPrice.setVisibility(price > 0 ? VISIBLE : GONE);
        priceViews.add(textPrice);
        layout.addView(textPrice, priceParams);

        RadioButton textTitle = new RadioButton(getContext());
        textTitle.setId(View.generateViewId());
        textTitle.setTextColor(Color.BLACK);
        textTitle.setText(title);
        textTitle.setMaxLines(2);
        textTitle.setGravity(Gravity.START);
        textTitle.setOnCheckedChangeListener(onCheckedChangeListener);
        textTitle.setButtonDrawable(R.drawable.sr_ic_input_radial);
        textTitle.setTextSize(12);
        // The slight negative top padding shifts the title up relative to the price.
        textTitle.setPadding(ScreenUtils.dp(4), ScreenUtils.dp(-1), 0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Uses the id generated above, so the price view must get its id before this rule is
        // built.
        params.addRule(RelativeLayout.START_OF, textPrice.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setCustomFont(textTitle, "montserrat_regular");
        layout.addView(textTitle, params);
        radioButtons.add(textTitle);

        LinearLayout.LayoutParams lp = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds 4dp above and below each row.
        lp.setMargins(0, ScreenUtils.dp(4), 0, ScreenUtils.dp(4));
        super.addView(layout, lp);
    }

    private void setCustomFont(TextView textTitle, String font) {
        // If the font lookup returns null the view keeps its default typeface.
        Typeface typeface = FontEnum.getTypefaceByFileName(getContext(), font);
        if (typeface == null) {
            return;
        }
        textTitle.setTypeface(typeface);
    }

    public int getSelectedOptionIndex() {
        // Returns the first checked row, or -1 when none is checked or no rows exist.
        for (int i = 0; i < radioButtons.size(); i++) {
            RadioButton radioButton = radioButtons.get(i);
            if (radioButton.isChecked()) {
                return i;
            }
        }

        return -1;
    }

    public String getSelectedOptionId() {
        int index = getSelectedOptionIndex();
        // Returns null instead of indexing with -1.
        if (index < 0) {
            return null;
        }

        return complexOptions.get(index);
    }


    @Override
    public void removeAllViews() {
        // Also forgets the tracked radio buttons; the populate methods call the superclass
        // version, which leaves these lists as they are.
        super.removeAllViews();

        radioButtons.clear();
    }

    /**
     * Set this before any row can be checked, including the default chosen during population.
     */
    public void setOnShareClickedListener(OnConfigClickedListener onConfigClickedListener){
        this.onConfigClickedListener = onConfigClickedListener;
    }

    public interface OnConfigClickedListener {
        void configRadioClicked(String option);
    }
}
