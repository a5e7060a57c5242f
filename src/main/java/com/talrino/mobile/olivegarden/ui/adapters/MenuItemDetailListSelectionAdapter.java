/*
 * Feeds a ListView with one row per option group of a menu item, showing the group's heading, the
 * text of the choices picked for it, a calorie figure and a greyed-out state for unavailable ids.
 * getView matches each row to the selection list by case-insensitive option id and builds the
 * choice text from the selected sub-options, with setSubOptionData adding their nested groups. It
 * computes calories by normalizing a cloned selection, totalling it with defaultCalories and
 * subtracting picked "no" options with subtractMultipleOptionMenuCalories. Each row's total is
 * stored by position in caloriePerItems for getCaloriePerItems callers. The unavailable id list is
 * read from preferences once, in the constructor.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemUnAvailability;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import static com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneArray;
import static com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertClassToJson;
import static com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass;
import static com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull;
import static com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull;

public class MenuItemDetailListSelectionAdapter extends BaseAdapter {

    /**
     * Compared ignoring case with an option's type to mark a "no" choice, which gets a text prefix
     * and takes part in the calorie add-and-subtract steps.
     */
    private static final String NO = "no";

    /**
     * mOptions holds the rows in display order, and mSelectedOption holds the current picks,
     * matched to rows by option id; both must be non-null, since getCount and getView call methods
     * on them directly.
     */
    private List<OptionsMenuList> mOptions, mSelectedOption;
    private Context mContext;
    /**
     * Holds one calorie value per row position, sized to mOptions once at construction; getView
     * overwrites an entry when it renders that row, so rows never shown stay 0, and options added
     * later would fall outside the list.
     */
    private List<Integer> caloriePerItems;
    private MenuDetails menuName;
    /**
     * Parsed once from preferences; when the conversion gives null, no row is greyed out.
     */
    private MenuItemUnAvailability menuItemUnAvailability;

    public List<Integer> getCaloriePerItems() {
        return caloriePerItems;
    }

    public MenuItemDetailListSelectionAdapter(Context context,
                                              List<OptionsMenuList> options, List<OptionsMenuList> selectedOption,
                                              MenuDetails name) {
        this.mOptions = options;
        this.mContext = context;
        this.mSelectedOption = selectedOption;
        this.menuName = name;
        // Must run after mOptions is assigned, because its size fixes the list length.
        initCalorieItems();
        menuItemUnAvailability = CommonUtils.convertJsonToClass(PreferenceManager.MENU_NOT_AVAILABLE.getStringValue(mContext), MenuItemUnAvailability.class);
    }

    private void initCalorieItems() {
        caloriePerItems = new ArrayList<>();
        for (int i = 0; i < mOptions.size(); i++) {
            caloriePerItems.add(0);
        }
    }

    @Override
    public int getCount() {
        return mOptions.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mOptions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OptionsMenuList menuOptions = (OptionsMenuList) getItem(position);
        MenuItemSelectionHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MenuItemSelectionHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_selection_list_item, parent, false);
            viewHolder.menuSelectionTitle = (TextView) convertView.findViewById(R.id.option_name);
            viewHolder.greyOutView = convertView.findViewById(R.id.grey_out_view);
            viewHolder.menuNotAvailabletxt = (CustomTextView) convertView.findViewById(R.id.menu_not_available);
            viewHolder.menuSelectionName = (TextView) convertView.findViewById(R.id.option_value);
            viewHolder.menuImage = (ImageView) convertView.findViewById(R.id.menu_image_preview_selection);
            viewHolder.menuCalories = (TextView) convertView.findViewById(R.id.option_cal_info);
            viewHolder.optionLayout = (LinearLayout) convertView.findViewById(R.id.layout_option);
            // The holder is kept on the row, so recycled views skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuItemSelectionHolder) convertView.getTag();
        }
        // A JSON round trip gives a separate copy, so setOptions on menuOptions1 below leaves the
        // row's own data unchanged.
        String str = convertClassToJson(menuOptions);
        OptionsMenuList menuOptions1 = convertJsonToClass(mContext, str, OptionsMenuList.class);
        final int[] localNestedCalorie = {0};
        // Multi-select rows start from the default total of their options; single-select rows
        // start at 0 and get a value only if a selection matches below.
        if (menuOptions1.isMultiSelect()) {
            localNestedCalorie[0] = defaultCalories(menuOptions);
        }
        String optionsStr = "";
        if (!mSelectedOption.isEmpty()) {
            for (OptionsMenuList selectedOptionList : mSelectedOption) {
                // A row with no matching selection keeps an empty choice text.
                if (selectedOptionList.getOptionId().equalsIgnoreCase(menuOptions.getOptionId())) {
                    if ((selectedOptionList.getOptions() == null || selectedOptionList.getOptions().isEmpty()) || (menuOptions.getOptions() == null || menuOptions.getOptions().isEmpty())) {
                    } else {
                        List<MoreOptionsMenu> cloneMoreOptionsMenu = new ArrayList<>();
                        for (MoreOptionsMenu cloneSelectedMoreOptions : selectedOptionList.getOptions()) {
                            for (MoreOptionsMenu moreOptionsMenu : menuOptions.getOptions()) {
                                // The text is rebuilt for every matching sub-option pair, but each
                                // time from the whole selected list, so every pass gives the same
                                // text.
                                if (cloneSelectedMoreOptions.getOptionId().equalsIgnoreCase(moreOptionsMenu.getOptionId())) {
                                    if (!selectedOptionList.isMultiSelect()) {
                                        cloneMoreOptionsMenu.add(moreOptionsMenu);
                                        menuOptions1.setOptions(cloneMoreOptionsMenu);
                                    }
                                    if (selectedOptionList.getOptions().size() != 0 || !selectedOptionList.getOptions().isEmpty()) {
                                        String description = "";
                                        for (int index = 0; index < selectedOptionList.getOptions().size(); index++) {
                                            String optionType = selectedOptionList.getOptions().get(index).getOptionType();
                                            String option = "";
                                            // Only a type equal to "no" in any case is put in
                                            // front, keeping its own casing; for example, type
                                            // "no" and description "Ice" give "no Ice".
                                            if (!isEmptyTextOrNull(optionType)) {
                                                if (NO.equalsIgnoreCase(optionType)) {
                                                    option = optionType + " ";
                                                }
                                            }
                                            // A description that already contains "No"
                                            // (case-sensitive) is used as it stands, without the
                                            // prefix.
                                            description = description + (selectedOptionList.getOptions().get(index).getDescription().contains("No") ? selectedOptionList.getOptions().get(index).getDescription() : option + selectedOptionList.getOptions().get(index).getDescription());
                                            if (!selectedOptionList.getOptions().get(index).getMoreOptions().isEmpty()) {
                                                description = setSubOptionData(description, selectedOptionList.getOptions().get(index).getMoreOptions());
                                            }
                                            // A newline goes between entries but not after the
                                            // last, so the choices "A" and "B" read "A\nB".
                                            if (selectedOptionList.getOptions().size() != (index + 1))
                                                description = description + "\n";

                                            if (index == 0 && !isEmptyTextOrNull(selectedOptionList.getOptions().get(index).getMobileAppSmallImage())) {
                                                selectedOptionList.getOptions().get(index).getMobileAppSmallImage();
                                            } else if (index == 0 && !isEmptyTextOrNull(selectedOptionList.getOptions().get(index).getSkuThumbNailImageUrl())) {
                                                selectedOptionList.getOptions().get(index).getSkuThumbNailImageUrl();
                                            }
                                        }
                                        optionsStr = description;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!mSelectedOption.isEmpty()) {
            // Works on a clone because normalizeSelectedOptions replaces options on the entry it
            // gets, while the subtraction step needs the original entry with only the user's
            // picks.
            List<OptionsMenuList> cloneSelectedOption = cloneArray(mSelectedOption, OptionsMenuList.class);
            OptionsMenuList selectedOptionMenuList = getSelectedOptionById(cloneSelectedOption, menuOptions);
            if (selectedOptionMenuList != null) {
                normalizeSelectedOptions(selectedOptionMenuList, menuOptions);
                // Example: a multi-select group with "no" options worth 50 and 30 is normalized to
                // both, totals 80, and with the 50 one picked, the subtraction leaves 30.
                localNestedCalorie[0] = defaultCalories(selectedOptionMenuList);
                OptionsMenuList newOptionList = getSelectedOptionById(mSelectedOption, menuOptions);
                localNestedCalorie[0] = subtractMultipleOptionMenuCalories(newOptionList, localNestedCalorie[0]);
            }
        }

        // Stored before display, so getCaloriePerItems reflects the latest render of this
        // position.
        caloriePerItems.set(position, localNestedCalorie[0]);
        if (localNestedCalorie[0] != 0) {
            viewHolder.menuCalories.setVisibility(View.VISIBLE);
            viewHolder.menuCalories.setText(localNestedCalorie[0] + mContext.getResources().getString(R.string.cal_text));
        } else {
            viewHolder.menuCalories.setVisibility(View.GONE);
        }

        viewHolder.menuImage.setVisibility(View.GONE);
        // A non-null heading takes priority over the option name as the row title.
        if (menuOptions.getHeading() != null) {
            viewHolder.menuSelectionTitle.setText(menuOptions.getHeading());
        } else {
            viewHolder.menuSelectionTitle.setText(menuOptions.getOptionName());
        }
        // Only this exact doubled text is rewritten.
        optionsStr = optionsStr.replace("No No Ice", "No Ice");
        viewHolder.menuSelectionName.setText(optionsStr);
        String contentDesc;
        // The spoken description joins the title, choice text and calorie text, then adds a
        // formatted prompt naming the group title and the item's name.
        contentDesc = viewHolder.menuSelectionTitle.getText(
        ) + ", " + viewHolder.menuSelectionName.getText()
                + ", " + viewHolder.menuCalories.getText();
        viewHolder.optionLayout.setContentDescription(contentDesc + ", " + String.format(mContext.getString(R.string.talk_select_choice), viewHolder.menuSelectionTitle.getText(), menuName.getName()));
        // Reset first, because a recycled row may still show a previous row's greyed-out state.
        viewHolder.greyOutView.setVisibility(View.GONE);
        viewHolder.menuNotAvailabletxt.setVisibility(View.GONE);
        viewHolder.menuSelectionName.setVisibility(View.VISIBLE);
        if (!isNull(menuItemUnAvailability)) {
            List<String> unAvailabilityList = menuItemUnAvailability.getSkus86ed();
            // Every id in the list is checked, and a match (ignoring case) greys the row, shows
            // the not-available text and disables the option layout.
            for (int i = 0; i < unAvailabilityList.size(); i++) {
                if (unAvailabilityList.get(i).equalsIgnoreCase(menuOptions.getOptionId())) {
                    viewHolder.greyOutView.setVisibility(View.VISIBLE);
                    viewHolder.menuNotAvailabletxt.setVisibility(View.VISIBLE);
                    viewHolder.menuSelectionName.setVisibility(View.GONE);
                    viewHolder.optionLayout.setClickable(false);
                    viewHolder.optionLayout.setEnabled(false);
                }
            }
        }
        return convertView;
    }

    /**
     * Method is used to normalize selected menu items
     *
     * @return the normalized selected option list
     */
    private OptionsMenuList normalizeSelectedOptions(
            OptionsMenuList selectedOptionList,
            OptionsMenuList menuOptionList) {
        // Makes the selected entry follow the menu's structure before calories are totalled,
        // changing it in place. For a multi-select group, it takes the menu's full option list, so
        // defaultCalories sees every "no" option and not just the picked ones. For single-select,
        // it finds the first selected item in the menu and recurses into each nested group,
        // pairing groups by id. A nested group with no selected counterpart arrives as null and is
        // left alone.
        if (selectedOptionList != null) {
            if (menuOptionList.isMultiSelect()) {
                selectedOptionList.setOptions(menuOptionList.getOptions());
            } else {
                if (selectedOptionList.getOptions() == null || selectedOptionList.getOptions().isEmpty()) {
                    return selectedOptionList;
                }
                List<MoreOptionsMenu> options = selectedOptionList.getOptions();
                // Only the first selected item is followed, since a single-select group holds one
                // choice.
                MoreOptionsMenu selectedItem = options.get(0);
                MoreOptionsMenu menuItem = getSelectedOptionById(
                        menuOptionList.getOptions(), selectedItem);
                if (menuItem != null && menuItem.getMoreOptions() != null) {
                    for (int i = 0; i < menuItem.getMoreOptions().size(); i++) {
                        OptionsMenuList currentOptionList = menuItem
                                .getMoreOptions().get(i);
                        OptionsMenuList currentSelectedOptionList = getSelectedOptionById(
                                selectedItem.getMoreOptions(),
                                currentOptionList);
                        normalizeSelectedOptions(
                                currentSelectedOptionList,
                                currentOptionList);
                    }
                }
            }
        }
        return selectedOptionList;
    }

    /**
     * Method is used to get OptionsMenuList from List of OptionsMenuList by
     * comparing the OptionId of objects
     */

    private OptionsMenuList getSelectedOptionById(List<OptionsMenuList> optionsMenu, OptionsMenuList selectedOptionList) {
        // Scans the whole list without stopping, so with duplicate ids the last match wins;
        // returns null for a null list or no match, and every element's id must be non-null.
        OptionsMenuList moreOptionsMenu = null;
        if (optionsMenu != null) {
            for (int i = 0; i < optionsMenu.size(); i++) {
                OptionsMenuList tempMoreOptionsMenu = optionsMenu.get(i);
                if (tempMoreOptionsMenu.getOptionId().equalsIgnoreCase(
                        selectedOptionList.getOptionId())) {
                    moreOptionsMenu = tempMoreOptionsMenu;
                }
            }
        }
        return moreOptionsMenu;
    }

    /**
     * Method is used to get MoreOptionsMenu from list of MoreOptionsMenu by
     * comparing the OptionId of objects
     */
    private MoreOptionsMenu getSelectedOptionById(List<MoreOptionsMenu> optionsMenu, MoreOptionsMenu selectedOptionList) {
        // Follows the same rule as the overload: the last match ignoring case wins, and the result
        // is null when the list is null, empty or has no match.
        MoreOptionsMenu moreOptionsMenu = null;
        if (optionsMenu != null && !optionsMenu.isEmpty()) {
            for (MoreOptionsMenu tempMoreOptionsMenu : optionsMenu) {
                if (tempMoreOptionsMenu.getOptionId().equalsIgnoreCase(
                        selectedOptionList.getOptionId())) {
                    moreOptionsMenu = tempMoreOptionsMenu;
                }
            }
        }
        return moreOptionsMenu;
    }

    /**
     * to compute default calories
     *
     * @param optionsMenuList
     * @return calories value
     */
    private int defaultCalories(OptionsMenuList optionsMenuList) {
        // Recurses through nested groups. In a single-select group, each option with calorie text
        // resets the total to its own value before its nested groups are added; for example, one
        // option worth "400" with a nested group worth 120 gives 520. In a multi-select group,
        // "no" options add their own calories, and other options add their nested groups. Calorie
        // text must parse as an int, or parseInt throws.
        int calories = 0;
        if (optionsMenuList != null && optionsMenuList.getOptions() != null
                && !optionsMenuList.getOptions().isEmpty()) {
            for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
                String optionType = moreOptionsMenu.getOptionType();
                boolean isOptionNo = NO.equalsIgnoreCase(optionType);
                if (!optionsMenuList.isMultiSelect() && !isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
                    calories = Integer.parseInt(moreOptionsMenu.getCalories());
                }
                // a "no" option of a multi-select list adds its own calories
                if (optionsMenuList.isMultiSelect() && isOptionNo && !isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
                    calories += Integer.parseInt(moreOptionsMenu.getCalories());
                } else if (moreOptionsMenu.getMoreOptions() != null && !moreOptionsMenu.getMoreOptions().isEmpty()) {
                    for (OptionsMenuList moreOptionsMenuListSize : moreOptionsMenu.getMoreOptions()) {
                        // Nested groups with no options are skipped, so they add nothing.
                        if (moreOptionsMenuListSize.getOptions() != null && !moreOptionsMenuListSize.getOptions().isEmpty()) {
                            calories += defaultCalories(moreOptionsMenuListSize);
                        }
                    }
                }
            }
        }
        return calories;
    }

    private int subtractMultipleOptionMenuCalories(OptionsMenuList optionsMenuList, int calories) {
        // Applies defaultCalories' rules to the actual selection. Each picked "no" option of a
        // multi-select group takes its calories off the running value, and other options pass the
        // value down into their nested groups. Null or empty input returns the value unchanged.
        if (optionsMenuList != null && optionsMenuList.getOptions() != null && !optionsMenuList.getOptions().isEmpty()) {
            for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
                String optionType = moreOptionsMenu.getOptionType();
                boolean isOptionNo = NO.equalsIgnoreCase(optionType);
                if (optionsMenuList.isMultiSelect() && isOptionNo) {
                    if (moreOptionsMenu.getCalories() != null) {
                        calories = calories - Integer.parseInt(moreOptionsMenu.getCalories());
                    }
                } else if (moreOptionsMenu.getMoreOptions() != null && !moreOptionsMenu.getMoreOptions().isEmpty()) {
                    for (int i = 0; i < moreOptionsMenu.getMoreOptions().size(); i++) {
                        OptionsMenuList moremoreOption = moreOptionsMenu.getMoreOptions().get(i);
                        calories = subtractMultipleOptionMenuCalories(moremoreOption, calories);
                    }
                }
            }
        }
        return calories;
    }

    private int getNestedCalories(OptionsMenuList optionsMenuList) {
        // Sums the calorie text of every option in the group, skipping empty values without going
        // into nested groups; the group's option list must be non-null.
        int calories = 0;
        for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
            if (!isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
                if (!isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
                    calories += Integer.parseInt(moreOptionsMenu.getCalories());
                }
            }
        }
        return calories;
    }

    private String setSubOptionData(String description, List<OptionsMenuList> moreOptionsMenuLists) {
        // Trims trailing whitespace and adds a newline, so the string is never empty when its last
        // character is read below.
        description = description.trim() + "\n";
        for (OptionsMenuList moreOptionsMenuList : moreOptionsMenuLists) {
            for (MoreOptionsMenu moreOptionsMenu : moreOptionsMenuList.getOptions()) {
                String optionType = moreOptionsMenu.getOptionType();
                String optionValue = "";
                // Unlike the top level, any non-empty type is put in front here, not only "no";
                // for example, type "Add" and name "Cheese" give "Add Cheese".
                if (!isEmptyTextOrNull(optionType)) {
                    optionValue = optionType + " ";
                }
                // A description containing "No" replaces the type-and-name text entirely;
                // otherwise the name, not the description, is shown.
                optionValue = (moreOptionsMenu.getDescription().contains("No") ? moreOptionsMenu.getDescription() : optionValue + moreOptionsMenu.getName()) + "\n";

                description = description + optionValue;

                // Nested choices follow their parent line, depth first.
                if (moreOptionsMenu.getMoreOptions() != null && !moreOptionsMenu.getMoreOptions().isEmpty()) {
                    description = setSubOptionData(description, moreOptionsMenu.getMoreOptions());
                }
            }

        }
        // Drops one trailing newline; for example, "Pasta\nAdd Cheese\n" becomes "Pasta\nAdd
        // Cheese", and the caller adds its own separator.
        String lastChar = String.valueOf(description.charAt(description.length() - 1));
        if ("\n".equalsIgnoreCase(lastChar)) {
            description = description.substring(0, description.length() - 1);
        }
        return description;
    }

    /**
     * Per-row view cache attached with setTag; getView hides menuImage on every bind.
     */
    private class MenuItemSelectionHolder {
        private TextView menuSelectionTitle, menuSelectionName, menuCalories;
        private ImageView menuImage;
        private ImageView menuImageListSelection;
        private CustomTextView menuNotAvailabletxt;
        private View greyOutView;
        private LinearLayout optionLayout;
    }
}
