/*
 * Backs a list of "more options" rows for a menu item, using either toggle switches (multi-select)
 * or a single check mark (single-select), and keeps a shared selection list that row events edit.
 * getView binds each row from its option and the current selection. Switch toggles and row clicks
 * add, remove or replace entries in that list, then report it through two listener interfaces.
 * Single-select rows with sub-options get a nested MenuOptionsAdapter one level deeper. Items
 * whose option id appears in the stored unavailable-SKU list are greyed out and disabled.
 * setOnCheckedMoreOptionChangedListener must be called before users interact with rows.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemUnAvailability;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter state is split between fields shared by all rows (selection list, last selected holder,
 * menu level) and per-row view holders. Handlers created in getView capture a holder and read
 * these fields when they fire.
 */
class MoreOptionsMenuAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The options shown as rows; getCount and getItem read straight from it.
     */
    private List<MoreOptionsMenu> mMoreOptionList;
    /**
     * Working selection that toggles and clicks edit in place. Listeners receive this same list
     * object, not a snapshot.
     */
    private List<MoreOptionsMenu> mSelectedMoreOptionList;
    private boolean isNeedShowMenuImage = false;
    private boolean mMultiSelect, isCheckBox = false;
    private boolean firstTime = true;
    /**
     * Depth of these rows, one more than the menu level passed in. It picks the background style
     * and is handed to nested adapters.
     */
    private final int optionMenuLevel;
    /**
     * Row holding the visible check mark in single-select mode, so a new click can hide the old
     * mark without rebinding.
     */
    private MoreOptionsMenuAdapter.MoreOptionListViewHolder mSelectedHolder;
    private int mParentPosition;
    private OnCheckedMoreOptionChangedListener onCheckedMoreOptionChangedListener;
    private OnSelectedChangedListener onSelectedChangedListener;
    private OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder;
    private MenuOptionsAdapter.MenuOptionsAdapterHolder menuOptionsAdapterHolder;
    private MenuItemUnAvailability menuItemUnAvailability;
    /**
     * Rewritten for every row bound, so it only reflects the row most recently passed to getView.
     * The switch handler therefore re-reads the option type from its own holder.
     */
    private boolean isOptionTypeNo;
    /**
     * Parent of the most recently bound row, kept so addOrRemoveButton can reach the visible row
     * views.
     */
    private ViewGroup viewGroup;

    /**
     * The selection comes from the entry at the parent position in selectedOptions. If
     * selectedOptions is empty, the option list itself is used as the selection list.
     * Unavailability data is parsed once here from the stored JSON preference.
     */
    public MoreOptionsMenuAdapter(Context context, List<MoreOptionsMenu> moreOptions, int position,
                                  List<OptionsMenuList> selectedOptions,
                                  boolean firstTime, boolean mMultiSelect, boolean showMenuImage, boolean showCheckBox,
                                  int menuLevel) {
        this.mContext = context;
        this.mMoreOptionList = moreOptions;
        this.mParentPosition = position;
        if (!selectedOptions.isEmpty()) {
            mSelectedMoreOptionList = selectedOptions.get(position).getOptions();
        } else {
            mSelectedMoreOptionList = moreOptions;
        }
        this.firstTime = firstTime;
        this.mMultiSelect = mMultiSelect;
        // Example: a caller at level 3 gives rows of level 4, which isNeedToGrayBackground treats
        // as grey.
        this.optionMenuLevel = menuLevel + 1;
        this.isNeedShowMenuImage = showMenuImage;
        this.isCheckBox = showCheckBox;
        String menuNotAvailable = PreferenceManager.MENU_NOT_AVAILABLE.getStringValue(mContext);
        menuItemUnAvailability =
                CommonUtils.convertJsonToClass(menuNotAvailable, MenuItemUnAvailability.class);
    }

    @Override
    public int getCount() {
        return mMoreOptionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMoreOptionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row by reusing the holder stored in the view tag. It then branches on
     * mMultiSelect: the switch layout tracks the selection list, while the single-select layout
     * uses a check mark and may host a nested list. Text, price and availability are applied last
     * for both.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        MoreOptionListViewHolder viewHolder = null;
        // Remembered for addOrRemoveButton, which walks this parent's children.
        viewGroup = parentView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.more_option_selection_list_item, parentView, false);
            viewHolder = new MoreOptionsMenuAdapter.MoreOptionListViewHolder();
            viewHolder.optionSelectionLayout = convertView.findViewById(R.id.more_option_selection_layout);
            viewHolder.moreOptionRow = convertView.findViewById(R.id.more_option_row);
            viewHolder.greyOutView = convertView.findViewById(R.id.view_grey_out_row);
            viewHolder.menuNotAvailableTxt = convertView.findViewById(R.id.menu_not_available_text);
            viewHolder.itemNotAvailableTxt = convertView.findViewById(R.id.out_of_stock_txt);
            viewHolder.menuImage = convertView.findViewById(R.id.menu_image_preview);
            viewHolder.optionMenuName = convertView.findViewById(R.id.menu_name);
            viewHolder.prices = convertView.findViewById(R.id.price);
            viewHolder.calories = convertView.findViewById(R.id.menu_calories);
            viewHolder.caloriesMultipleSlct = convertView.findViewById(R.id.menu_calories_multiple_slct);
            viewHolder.switchMenuOption = convertView.findViewById(R.id.menu_option_switch);
            viewHolder.checkedIcon = convertView.findViewById(R.id.check_icon);
            viewHolder.mMoreListLayout = convertView.findViewById(R.id.menu_list_next_level_layout);
            viewHolder.mMoreList = convertView.findViewById(R.id.menu_list_next_level);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MoreOptionListViewHolder) convertView.getTag();
        }
        viewHolder.moreOptionMenu = (MoreOptionsMenu) getItem(position);
        if (viewHolder.moreOptionMenu != null) {
            isOptionTypeNo = "no".equalsIgnoreCase(viewHolder.moreOptionMenu.getOptionType());
        }
        setMenuLv3PlusView(viewHolder);

        if (mMultiSelect) {
            viewHolder.checkedIcon.setVisibility(View.INVISIBLE);
            viewHolder.switchMenuOption.setVisibility(View.VISIBLE);
            // The old listener is detached first, so the programmatic resets below don't add or
            // remove items for a reused view.
            viewHolder.switchMenuOption.setOnCheckedChangeListener(null);
            setChecked(false, viewHolder.switchMenuOption);

            if (isNeedShowMenuImage || !isCheckBox) {
                viewHolder.menuImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.menuImage.setVisibility(View.GONE);
            }

            if (mSelectedMoreOptionList != null) {
                // Default state: a "no" type option shows on while it is absent from the
                // selection. A match in the selection flips that, so "no" entries that are
                // selected show off and all others show on.
                setChecked(isOptionTypeNo, viewHolder.switchMenuOption);
                for (int i = 0; i < mSelectedMoreOptionList.size(); i++) {
                    if (mSelectedMoreOptionList.get(i).getOptionId().equalsIgnoreCase(viewHolder.moreOptionMenu.getOptionId())) {
                        if (isOptionTypeNo) {
                            setChecked(false, viewHolder.switchMenuOption);
                        } else {
                            setChecked(true, viewHolder.switchMenuOption);
                        }
                        break;
                    }
                }

            }

            // Final copy so the anonymous listener captures this row's holder rather than a reused
            // variable.
            MoreOptionListViewHolder holder = viewHolder;
            viewHolder.switchMenuOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    com.talrino.mobile.olivegarden.utils.ui.CommonUtils.setSwitchTrackColor(isChecked, holder.switchMenuOption,
                            mContext);
                    holder.switchChecked = isChecked;
                    if (!holder.moreOptionMenu.isGreyOut()) {
                        if (!holder.switchChecked) {
                            if ("no".equalsIgnoreCase(holder.moreOptionMenu.getOptionType())) {
                                addItem(holder);
                            } else {
                                removeItem(holder);
                            }
                        } else {
                            if ("no".equalsIgnoreCase(holder.moreOptionMenu.getOptionType())) {
                                removeItem(holder);
                            } else {
                                addItem(holder);
                            }
                        }
                    } else {
                        // We should not add the switch selection to details if item is greyed out.
                        removeItem(holder);
                    }
                    // For "no" options, "all selected" means none are in the selection list. For
                    // other options it means the selection size equals the option count, e.g. 3 of
                    // 3 gives true and 2 of 3 gives false.
                    if ("no".equalsIgnoreCase(holder.moreOptionMenu.getOptionType())) {
                        if (mSelectedMoreOptionList.isEmpty()) {
                            onCheckedMoreOptionChangedListener.onCheckedMoreOptionChangedButton(mParentPosition,
                                    true, optionSelectionHolder, mSelectedMoreOptionList, menuOptionsAdapterHolder);
                        } else {
                            onCheckedMoreOptionChangedListener.onCheckedMoreOptionChangedButton(mParentPosition,
                                    false, optionSelectionHolder, mSelectedMoreOptionList, menuOptionsAdapterHolder);
                        }
                    } else {
                        if (mMoreOptionList.size() == mSelectedMoreOptionList.size()) {
                            onCheckedMoreOptionChangedListener.onCheckedMoreOptionChangedButton(mParentPosition,
                                    true, optionSelectionHolder, mSelectedMoreOptionList, menuOptionsAdapterHolder);
                        } else {
                            onCheckedMoreOptionChangedListener.onCheckedMoreOptionChangedButton(mParentPosition,
                                    false, optionSelectionHolder, mSelectedMoreOptionList, menuOptionsAdapterHolder);
                        }
                    }
                }
            });

        } else {
            viewHolder.menuImage.setVisibility(View.GONE);
            viewHolder.checkedIcon.setVisibility(View.INVISIBLE);
            viewHolder.switchMenuOption.setVisibility(View.INVISIBLE);

            // Single-select path: the selection is first pruned of unavailable SKUs, so a stored
            // choice that has since sold out no longer counts as selected.
            if (mSelectedMoreOptionList != null && !mSelectedMoreOptionList.isEmpty()) {
                if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull(menuItemUnAvailability)) {
                    List<String> sold86ItemIds = menuItemUnAvailability.getSkus86ed();
                    for (int i = 0; i < sold86ItemIds.size(); i++) {
                        String skuId = sold86ItemIds.get(i);
                        // Ids are compared case-insensitively. Entries or ids that are null are
                        // skipped rather than removed.
                        mSelectedMoreOptionList.removeIf(menuId -> menuId != null && menuId.getOptionId() != null && menuId.getOptionId().equalsIgnoreCase(skuId));
                    }
                }

                // The first selection entry whose option id matches this row gets the check mark.
                // The row is also marked expanded, so its nested list, if any, is shown.
                for (int i = 0; i < mSelectedMoreOptionList.size(); i++) {
                    if (mSelectedMoreOptionList.get(i).getOptionId().equalsIgnoreCase(viewHolder.moreOptionMenu.getOptionId())) {

                        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull(menuItemUnAvailability)
                                && !menuItemUnAvailability.getSkus86ed().contains(viewHolder.moreOptionMenu.getOptionId())) {
                            viewHolder.checkedIcon.setVisibility(View.VISIBLE);
                            mSelectedHolder = viewHolder;
                            viewHolder.expanded = true;
                            break;
                        }
                    }
                }
            }
            MoreOptionsMenuAdapter.MoreOptionListViewHolder holder = viewHolder;

            viewHolder.moreOptionRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectedChangedListener.onSelectedChangedButton(mParentPosition,
                            optionSelectionHolder, mSelectedMoreOptionList);
                    if (holder.moreOptionMenu.getMoreOptions() == null) {
                        if (mSelectedHolder != null) {
                            mSelectedHolder.checkedIcon.setVisibility(View.INVISIBLE);
                        }
                        holder.checkedIcon.setVisibility(View.VISIBLE);
                        mSelectedHolder = holder;
                        setNonMultiSelectOption(holder.moreOptionMenu);
                    } else {
                        setSelectedData(holder.moreOptionMenu);
                    }
                }
            });

            // The nested adapter is built once per holder and kept across rebinds. Only rows whose
            // option has a non-empty sub-option list get one.
            if (viewHolder.menuOptionsAdapter == null) {

                if (viewHolder.moreOptionMenu.getMoreOptions() != null && !viewHolder.moreOptionMenu.getMoreOptions().isEmpty()) {
                    viewHolder.mMoreListLayout.setVisibility(viewHolder.expanded ? View.VISIBLE : View.GONE);
                    // Single-select keeps at most one selection entry, so its sub-option choices
                    // are taken from the first entry.
                    List<OptionsMenuList> selectedMoreOptions = getValidSelectedOptions(mSelectedMoreOptionList);
                    List<OptionsMenuList> moreOptionMenu = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getValidMoreOptions(
                            viewHolder.moreOptionMenu.getMoreOptions());
                    viewHolder.menuOptionsAdapter = new MenuOptionsAdapter(mContext, moreOptionMenu,
                            position, viewHolder.moreOptionMenu, selectedMoreOptions,
                            true, false, optionMenuLevel);
                    viewHolder.mMoreList.setAdapter(viewHolder.menuOptionsAdapter);
                }
            }
        }

        mappingDataToView(viewHolder, viewHolder.moreOptionMenu, convertView, position);

        return convertView;
    }

    /**
     * Sets every visible row's switch directly: isSelectAll true turns them off, false turns them
     * on. Each change fires that row's switch listener. Every child of the remembered parent must
     * be a LinearLayout containing the switch.
     */
    public void addOrRemoveButton(boolean isSelectAll, boolean firstTime) {
        SwitchCompat switchCompat;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) viewGroup.getChildAt(i);
            switchCompat = linearLayout.findViewById(R.id.menu_option_switch);
            switchCompat.setChecked(isSelectAll ? false : true);
        }
    }

    /**
     * Only applies the grey background and regular font. Rows of levels that don't qualify keep
     * their layout defaults.
     */
    private void setMenuLv3PlusView(MoreOptionListViewHolder holder) {
        if (isNeedToGrayBackground(optionMenuLevel)) {
            holder.optionSelectionLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_gray_no_radius_transparent));
            holder.optionMenuName.setCustomFont(mContext, "lato_regular.ttf");
        }
    }

    /**
     * Integer division pairs the levels: 0 and 1 give 0 (grey), 2 and 3 give 1 (not grey), 4 and 5
     * give 2 (grey). So grey and plain alternate every two levels.
     */
    private boolean isNeedToGrayBackground(int optionMenuLevel) {
        return (optionMenuLevel / 2) % 2 == 0;
    }

    /**
     * Single-select replacement: the selection becomes exactly one copy of the chosen option.
     */
    private void setNonMultiSelectOption(MoreOptionsMenu moreOptionsMenu) {
        MoreOptionsMenu menu = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneObject(moreOptionsMenu,
                MoreOptionsMenu.class);
        mSelectedMoreOptionList.clear();
        mSelectedMoreOptionList.add(menu);
    }

    /**
     * Returns an empty list when nothing is selected, so the nested adapter always gets a non-null
     * selection.
     */
    private List<OptionsMenuList> getValidSelectedOptions(List<MoreOptionsMenu> moreOptions) {
        if (moreOptions != null && !moreOptions.isEmpty()) {
            return moreOptions.get(0).getMoreOptions();
        }
        return (List<OptionsMenuList>) new ArrayList<OptionsMenuList>();
    }

    /**
     * The track colour has to be updated with the checked state, because the colour isn't tied to
     * the switch automatically.
     */
    private void setChecked(boolean isChecked, SwitchCompat switchMenuOption) {
        switchMenuOption.setChecked(isChecked);
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.setSwitchTrackColor(isChecked, switchMenuOption, mContext);
    }

    /**
     * Stores a copy, so later changes to the selected entry don't reach the displayed option.
     */
    private void addItem(MoreOptionsMenuAdapter.MoreOptionListViewHolder holder) {
        MoreOptionsMenu menu = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneObject(holder.moreOptionMenu,
                MoreOptionsMenu.class);
        this.mSelectedMoreOptionList.add(menu);
    }

    /**
     * Matches on the selected id, ignoring case, and removes only the first match.
     */
    private void removeItem(MoreOptionsMenuAdapter.MoreOptionListViewHolder holder) {
        for (int i = 0; i < mSelectedMoreOptionList.size(); i++) {
            if (mSelectedMoreOptionList.get(i).getSelectedId().equalsIgnoreCase(holder.moreOptionMenu.getSelectedId())) {
                mSelectedMoreOptionList.remove(i);
                break;
            }
        }
    }

    /**
     * Fills a row's name, calorie and price text and its talkback description. It then greys out
     * and disables the row if its option id is in the unavailable-SKU list.
     */
    private void mappingDataToView(MoreOptionsMenuAdapter.MoreOptionListViewHolder holder,
                                   MoreOptionsMenu moreOptionsMenu, View menuOptionView, int menuPosition) {
        String id = moreOptionsMenu.getDescription();
        // Calorie text is written in both modes, in parentheses for single-select, but both
        // calorie views are left hidden here.
        if (!mMultiSelect && !com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
            String calValue = " (" + moreOptionsMenu.getCalories() + mContext.getResources().getString(R.string.cal_text) + ")";
            holder.calories.setVisibility(View.GONE);
            holder.caloriesMultipleSlct.setVisibility(View.GONE);
            holder.calories.setText(calValue);
        } else if (mMultiSelect && !com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
            String calValue = moreOptionsMenu.getCalories() + mContext.getResources().getString(R.string.cal_text);
            holder.caloriesMultipleSlct.setVisibility(View.GONE);
            holder.calories.setVisibility(View.GONE);
            holder.caloriesMultipleSlct.setText(calValue);
        }

        // Price shows only when it is above zero, written as "+ $" followed by the price's string
        // form. A zero price leaves the price view as the layout sets it.
        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(String.valueOf(moreOptionsMenu.getPrice())) &&
                moreOptionsMenu.getPrice() > 0) {
            String priceValue = "+ $" + moreOptionsMenu.getPrice();
            holder.prices.setVisibility(View.VISIBLE);
            holder.prices.setText(priceValue);
        }

        // An option described as "No Ice" is labelled "Ice". This pairs with the inverted switch
        // for "no" type options, so "on" reads as having ice.
        if (id.equalsIgnoreCase("No Ice")) {
            holder.optionMenuName.setText("Ice");
        } else {
            holder.optionMenuName.setText(id);
        }

        // talk back
        menuOptionView.setContentDescription(moreOptionsMenu.getName() + ", " +
                String.format(mContext.getString(R.string.talk_menu_navigating), moreOptionsMenu.getName()));
        holder.menuImage.setVisibility(View.GONE);

        // The switch listener is already attached in multi-select mode, so unchecking a switch
        // here fires it. Because the greyed-out flag is set first, that listener removes the
        // option from the selection and reports the change.
        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull(menuItemUnAvailability)) {
            List<String> sold86ItemIds = menuItemUnAvailability.getSkus86ed();
            for (int i = 0; i < sold86ItemIds.size(); i++) {
                String skuId = sold86ItemIds.get(i);
                if (skuId.equalsIgnoreCase(moreOptionsMenu.getOptionId())) {
                    holder.moreOptionMenu.setGreyOut(true);
                    holder.greyOutView.setVisibility(View.VISIBLE);
                    if (!mMultiSelect) {
                        holder.itemNotAvailableTxt.setVisibility(View.VISIBLE);
                    } else {
                        holder.menuNotAvailableTxt.setVisibility(View.VISIBLE);
                    }
                    setChecked(false, holder.switchMenuOption);
                    holder.moreOptionRow.setClickable(false);
                    holder.moreOptionRow.setEnabled(false);
                }
            }
        }
    }

    /**
     * Replaces the selection with copies of the given options and rebinds every row.
     */
    public void addAllSelectedData(List<MoreOptionsMenu> selectedOption) {
        mSelectedMoreOptionList.clear();
        List<MoreOptionsMenu> tempList = (List<MoreOptionsMenu>) com.talrino.mobile.olivegarden
                .utils.ui.CommonUtils.cloneArray(selectedOption, MoreOptionsMenu.class);
        mSelectedMoreOptionList.addAll(tempList);
        notifyDataSetChanged();
    }

    /**
     * Stores a copy of the chosen option as the only selection, with its sub-option groups trimmed
     * by normalizeOptionsforLevel3Plus. The refresh then shows the check mark and nested list for
     * this row.
     */
    public void setSelectedData(MoreOptionsMenu menuOption) {
        mSelectedMoreOptionList.clear();
        MoreOptionsMenu moreOptionsMenu = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneObject(menuOption, MoreOptionsMenu.class);
        moreOptionsMenu.setMoreOptions(normalizeOptionsforLevel3Plus(com.talrino.mobile.olivegarden.utils.ui.CommonUtils
                .getValidMoreOptions(moreOptionsMenu.getMoreOptions())));
        mSelectedMoreOptionList.add(moreOptionsMenu);
        notifyDataSetChanged();
    }

    /**
     * Edits the groups in place and returns the same list. Each single-select group keeps only a
     * copy of its first option, as a default choice. Each multi-select group is emptied. Every
     * single-select group needs at least one option.
     */
    private List<OptionsMenuList> normalizeOptionsforLevel3Plus(List<OptionsMenuList> options) {

        for (OptionsMenuList menuList : options) {
            if (!menuList.isMultiSelect()) {
                MoreOptionsMenu optionsMenu = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneObject(menuList.getOptions().get(0), MoreOptionsMenu.class);
                menuList.getOptions().clear();
                menuList.getOptions().add(optionsMenu);
            } else {
                menuList.setOptions(new ArrayList<>());
            }
        }

        return options;
    }

    /**
     * Select-all fills the selection with copies of every option; otherwise the selection is
     * cleared. The listener is told before the rows are rebound.
     */
    void addOrRemoveMoreOptionButton(boolean isSelectAll) {
        if (isSelectAll) {
            mSelectedMoreOptionList.clear();
            addAllSelectedData(mMoreOptionList);
        } else {
            mSelectedMoreOptionList.clear();
        }
        onCheckedMoreOptionChangedListener.onCheckedMoreOptionChangedButton(mParentPosition,
                isSelectAll, optionSelectionHolder, mSelectedMoreOptionList, menuOptionsAdapterHolder);
        this.firstTime = false;
        notifyDataSetChanged();
    }

    /**
     * Stores the callbacks and the parent holders passed back with them. Neither listener is
     * null-checked where it is called.
     */
    public void setOnCheckedMoreOptionChangedListener(OnCheckedMoreOptionChangedListener onCheckedMoreOptionChangedListener,
                                                      OnSelectedChangedListener onSelectedChangedListener,
                                                      OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder,
                                                      MenuOptionsAdapter.MenuOptionsAdapterHolder menuOptionsAdapterHolder) {
        this.onCheckedMoreOptionChangedListener = onCheckedMoreOptionChangedListener;
        this.onSelectedChangedListener = onSelectedChangedListener;
        this.optionSelectionHolder = optionSelectionHolder;
        this.menuOptionsAdapterHolder = menuOptionsAdapterHolder;
    }

    /**
     * Per-row cache of child views and row state, kept in the row view's tag across recycling.
     */
    private static class MoreOptionListViewHolder {
        private LinearLayout optionSelectionLayout;
        private CustomTextView optionMenuName, prices, calories, caloriesMultipleSlct, menuNotAvailableTxt, itemNotAvailableTxt;
        private ImageView menuImage, checkedIcon;
        private SwitchCompat switchMenuOption;
        /**
         * Last state the switch listener saw, stored before the add/remove decision.
         */
        private boolean switchChecked;
        private MoreOptionsMenu moreOptionMenu;
        private LinearLayout moreOptionRow, mMoreListLayout;
        private NestedListView mMoreList;
        private View greyOutView;
        /**
         * Nested adapter created once for rows with sub-options. It stays with the holder even
         * when the view is reused.
         */
        MenuOptionsAdapter menuOptionsAdapter;
        /**
         * Set when this row matches the single-select choice. It sets nested list visibility only
         * when the nested adapter is first created.
         */
        private boolean expanded = false;
    }

    @FunctionalInterface
    public interface OnCheckedMoreOptionChangedListener {
        /**
         * Passes the parent position, whether the group counts as fully selected, the current
         * selection list and the parent holders, so the caller can update its own row.
         */
        void onCheckedMoreOptionChangedButton(int
                                                      parentPosition, boolean isSelectAll,
                                              OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder,
                                              List<MoreOptionsMenu> mSelectedMoreOptionList,
                                              MenuOptionsAdapter.MenuOptionsAdapterHolder menuOptionsAdapterHolder
        );
    }

    @FunctionalInterface
    public interface OnSelectedChangedListener {
        /**
         * Fired on every single-select row click, before the selection is changed.
         */
        void onSelectedChangedButton(int
                                             parentPosition,
                                     OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder,
                                     List<MoreOptionsMenu> mSelectedMoreOptionList
        );
    }
}
