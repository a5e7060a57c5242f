/*
 * Renders one row per entry in mOptionList and keeps mSelectedOptionList as the running record of
 * what the user picked. In multi-select mode each row shows a switch, and toggling it adds or
 * removes the row's option, with "no"-type options working inverted. Each toggle also tells an
 * OnCheckedChangedListener whether the selection is now in its all-or-nothing state. In
 * single-select mode a row can expand a nested MenuOptionsAdapter of sub-option groups, whose
 * callbacks replace the selection with a JSON-copied option carrying the chosen sub-options. One
 * row at a time is tracked as expanded through expandedPosition and the holder's expanded flag,
 * and getView re-applies that state on every bind because row views are recycled.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemUnAvailability;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OptionSelectionAdapter extends BaseAdapter
        implements MenuOptionsAdapter.OnCheckedMoreOptionChangedListener,
                MenuOptionsAdapter.OnSelectedChangedListener {
    /**
     * Row last passed to setSelectedPosition, or -1 until one is; getPosistion reads it back.
     */
    private int selectedPosition = -1;
    private List<MoreOptionsMenu> mOptionList;
    /**
     * When the constructor receives a non-empty selection list, this field points at that same
     * list object, so later adds, removes and clears also change the caller's list.
     */
    private List<MoreOptionsMenu> mSelectedOptionList = new ArrayList<>();

    private boolean mMultiSelect;
    /**
     * Position of the row whose customize panel is open, or -1 when none is; compared with each
     * holder's expanded flag in getView.
     */
    private int expandedPosition = -1;
    private OnCheckedChangedListener onCheckedChangedListener;
    private Context mContext;
    /**
     * Last parent seen by getView; hideAllExpandedLayout walks its children, so it only works
     * after at least one row has been bound.
     */
    private ViewGroup parentView;
    private String mOptionName = "";
    /**
     * Parsed once from the stored JSON in the constructor; mappingDataToView reads it without a
     * null check for alcohol rows, so it must parse whenever such a row is shown.
     */
    private RestaurantDetail restaurantDetail;
    /**
     * Also parsed once at construction and may be null; both mappingDataToView and
     * setSubOptionSelectedPosition check for null before reading its getSkus86ed list.
     */
    private MenuItemUnAvailability menuItemUnAvailability;

    public OptionSelectionAdapter(
            Context pContext,
            List<MoreOptionsMenu> pOptionList,
            List<MoreOptionsMenu> pSelectedOptionList,
            boolean pMultiSelect,
            String pOptionName) {
        mContext = pContext;
        mOptionList = pOptionList;
        mOptionName = pOptionName;
        mMultiSelect = pMultiSelect;
        // A null or empty incoming selection keeps the adapter's own empty list, so
        // mSelectedOptionList is never null.
        if (null != pSelectedOptionList && !pSelectedOptionList.isEmpty()) {
            mSelectedOptionList = pSelectedOptionList;
        }
        // Both preference snapshots are read only here, so later preference changes are not seen
        // until a new adapter is built.
        restaurantDetail =
                CommonUtils.convertJsonToClass(
                        PreferenceManager.CURRENT_RESTAURANT.getStringValue(pContext),
                        RestaurantDetail.class);
        menuItemUnAvailability =
                CommonUtils.convertJsonToClass(
                        PreferenceManager.MENU_NOT_AVAILABLE.getStringValue(mContext),
                        MenuItemUnAvailability.class);
    }

    @Override
    public Object getItem(int position) {
        return mOptionList.get(position);
    }

    /**
     * Uses the position as the id, so ids are not stable if mOptionList changes order or size.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mOptionList.size();
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {

        // Saved on every bind for hideAllExpandedLayout.
        this.parentView = parent;
        final OptionListViewHolder holder;
        // For a new row, inflate the layout and cache its child views in a holder. The holder is
        // also stored as the tag of several child views, so hideAllExpandedLayout can recover it
        // from option_selection_layout.
        if (view == null) {
            view =
                    LayoutInflater.from(mContext)
                            .inflate(R.layout.option_selection_list_item, parent, false);
            holder = new OptionListViewHolder();
            holder.optionRowLayout =
                    view.findViewById(R.id.menu_option_selection_layout);
            holder.optionSelectionLayout =
                    view.findViewById(R.id.option_selection_layout);
            holder.menuImage = view.findViewById(R.id.select_menu_image_preview);
            holder.checkedIcon = view.findViewById(R.id.check_icon);
            holder.categoryName = view.findViewById(R.id.menu_name);
            holder.menuNotAvailableTextView = view.findViewById(R.id.menu_not_available);
            holder.greyoutMenuLayout = view.findViewById(R.id.view_grey_out_menu);
            holder.price = view.findViewById(R.id.menu_price);
            holder.description = view.findViewById(R.id.menu_description);
            holder.calories = view.findViewById(R.id.menu_calories);
            holder.availableTimeInfo = view.findViewById(R.id.available_time);
            holder.switchMenuOption = view.findViewById(R.id.menu_option_switch);
            holder.customizeLayout = view.findViewById(R.id.customize_layout);
            holder.customizeArrow = view.findViewById(R.id.customize_arrow);
            holder.addRemoveButtonLayout = view.findViewById(R.id.add_remove_layout);
            holder.customizeExpandedLayout = view.findViewById(R.id.customize_expand_layout);
            holder.customizeMenuSelectionList =
                    view.findViewById(R.id.menu_customize_selection_list);
            holder.addOrRemoveAllButton =
                    view.findViewById(R.id.more_option_button_add_and_remove_all);
            holder.moreOptionMenu = new ArrayList<>();

            holder.checkedIcon.setTag(holder);
            holder.optionSelectionLayout.setTag(holder);
            holder.customizeExpandedLayout.setTag(holder);
            holder.customizeMenuSelectionList.setTag(holder);
            holder.customizeArrow.setTag(holder);
            view.setTag(holder);
        } else {
            holder = (OptionListViewHolder) view.getTag();
            holder.optionSelectionLayout.getTag();
            holder.customizeExpandedLayout.getTag();
            holder.customizeMenuSelectionList.getTag();
            holder.customizeArrow.getTag();
        }

        // Rebinds the category on every call, because a recycled holder may still carry the option
        // of another position.
        holder.category = (MoreOptionsMenu) getItem(position);
        // Multi-select rows use the switch and never show the check icon.
        if (mMultiSelect) {
            holder.optionSelectionLayout.setBackground(
                    mContext.getResources().getDrawable(R.color.transparent));
            holder.checkedIcon.setVisibility(View.INVISIBLE);
            holder.switchMenuOption.setVisibility(View.VISIBLE);
            // Removes the old listener first, so the setChecked calls in setSelectedCheckedView do
            // not run onCheckedChangeMenuOption and change the selection during binding.
            holder.switchMenuOption.setOnCheckedChangeListener(null);

            // A row counts as "no"-type when its optionType is "no" or its description contains
            // "Confirm" (case-sensitive). For such rows an unchecked switch means the option is
            // selected.
            boolean isOptionTypeNo = "no".equalsIgnoreCase(holder.category.getOptionType());
            if (holder.category.getDescription().contains("Confirm")) {
                isOptionTypeNo = true;
            }

            setSelectedCheckedView(isOptionTypeNo, holder);

            final boolean finalIsOptionTypeNo = isOptionTypeNo;
            holder.switchMenuOption.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            onCheckedChangeMenuOption(
                                    holder, isChecked, finalIsOptionTypeNo, position, holder.category);
                        }
                    });
        } else {
            // Single-select rows use a grey border and may carry nested sub-option groups.
            holder.optionSelectionLayout.setBackground(
                    mContext.getResources().getDrawable(R.drawable.border_grey));
            holder.checkedIcon.setVisibility(View.INVISIBLE);
            holder.switchMenuOption.setVisibility(View.INVISIBLE);
            // A new list on each bind keeps sub-option choices from a previously bound position
            // out of this row.
            holder.selectedOptionMenu = new ArrayList<>();

            // The nested adapter works on the result of cloneObject, and moreOptionMenu comes from
            // it rather than from holder.category.
            MoreOptionsMenu moreOptionsMenu =
                    com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneObject(holder.category, MoreOptionsMenu.class);

            holder.moreOptionMenu = moreOptionsMenu.getMoreOptions();
            boolean isDefaultOption = true;

            // The first selected entry whose optionId matches this row (case-insensitive) marks
            // the row selected with a red border and check icon. It also copies that entry's
            // sub-option groups into selectedOptionMenu and clears isDefaultOption for the nested
            // adapter.
            if (null != mSelectedOptionList && !this.mSelectedOptionList.isEmpty()) {
                for (int i = 0; i < mSelectedOptionList.size(); i++) {

                    if (null != mSelectedOptionList.get(i).getOptionId()
                            && mSelectedOptionList
                            .get(i)
                            .getOptionId()
                            .equalsIgnoreCase(holder.category.getOptionId())) {
                        holder.optionSelectionLayout.setBackground(
                                mContext.getResources()
                                        .getDrawable(R.drawable.border_red_button));
                        holder.checkedIcon.setVisibility(View.VISIBLE);

                        isDefaultOption = false;
                        setSelectedPosition(position, holder);
                        if (!mSelectedOptionList.get(i).getMoreOptions().isEmpty()) {
                            holder.selectedOptionMenu.clear();
                            holder.selectedOptionMenu.addAll(
                                    mSelectedOptionList.get(i).getMoreOptions());
                        }
                        break;
                    }
                }
            }

            if (null != holder.moreOptionMenu && !holder.moreOptionMenu.isEmpty()) {
                // The optionType of the first option in the first group decides whether the
                // add/remove-all button works inverted.
                List<MoreOptionsMenu> optionsList = holder.moreOptionMenu.get(0).getOptions();
                String optionType = "";
                if (null != optionsList && !optionsList.isEmpty()) {
                    optionType = optionsList.get(0).getOptionType();
                }

                final boolean isOptionTypeNo = "no".equalsIgnoreCase(optionType);

                holder.customizeLayout.setVisibility(View.VISIBLE);

                setMoreOptionSelection(
                        position,
                        holder,
                        moreOptionsMenu,
                        holder.selectedOptionMenu,
                        isDefaultOption);

                // A customize tap first makes this row the selection with default sub-options,
                // then toggles the panel: it collapses if this row is the open one, otherwise it
                // closes the others and opens this one.
                holder.customizeLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setSubOptionSelectedPosition(position, holder);

                                if (holder.expanded && (position == expandedPosition)) {
                                    holder.customizeExpandedLayout.setVisibility(View.GONE);
                                    holder.customizeArrow.setImageResource(
                                            R.drawable.ic_arrow_down_dark);
                                    holder.expanded = false;
                                    expandedPosition = -1;
                                } else {
                                    // After the flags are cleared and this row is marked expanded,
                                    // notifyDataSetChanged rebinds every visible row so the check
                                    // at the end of getView sets each panel's visibility.
                                    hideAllExpandedLayout();

                                    holder.customizeExpandedLayout.setVisibility(View.VISIBLE);
                                    holder.customizeArrow.setImageResource(
                                            R.drawable.ic_arrow_up_dark);
                                    holder.expanded = true;
                                    expandedPosition = position;

                                    notifyDataSetChanged();
                                }
                            }
                        });

                // The button's current label decides the direction. For "no"-type groups the flag
                // passed to the nested adapter is inverted, so "Add all" passes false. The label
                // then flips to the opposite action.
                holder.addOrRemoveAllButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (holder.addOrRemoveAllButton
                                        .getText()
                                        .toString()
                                        .equalsIgnoreCase(
                                                mContext.getResources()
                                                        .getString(R.string.add_all))) {
                                    if (isOptionTypeNo) {
                                        holder.mAdapter.addOrRemoveMoreOptionButton(false);
                                    } else {
                                        holder.mAdapter.addOrRemoveMoreOptionButton(true);
                                    }
                                    setRemoveAllView(holder);
                                } else {
                                    if (isOptionTypeNo) {
                                        holder.mAdapter.addOrRemoveMoreOptionButton(true);
                                    } else {
                                        holder.mAdapter.addOrRemoveMoreOptionButton(false);
                                    }
                                    setAddAllView(holder);
                                }
                            }
                        });
            } else {
                // With no sub-option groups there is nothing to customize, so both the header and
                // the panel are hidden.
                holder.customizeLayout.setVisibility(View.GONE);
                holder.customizeExpandedLayout.setVisibility(View.GONE);
            }
        }

        // Re-applied on every bind because holders move between positions. For example, with
        // expandedPosition 2, a recycled holder whose expanded flag is still true but is now bound
        // to position 5 is shown collapsed.
        if (holder.expanded && expandedPosition == position) {
            holder.customizeExpandedLayout.setVisibility(View.VISIBLE);
            holder.customizeArrow.setImageResource(R.drawable.ic_arrow_up_dark);
        } else {
            holder.customizeExpandedLayout.setVisibility(View.GONE);
            holder.customizeArrow.setImageResource(R.drawable.ic_arrow_down_dark);
        }

        mappingDataToView(holder, holder.category, view);
        return view;
    }

    /**
     * Turns a switch change into a selection change. For a normal row, checked adds and unchecked
     * removes; for a "no"-type row this is reversed; a greyed-out row is always removed. It then
     * reports to onCheckedChangedListener, which must already be set.
     */
    private void onCheckedChangeMenuOption(
            OptionListViewHolder holder,
            boolean isChecked,
            boolean isOptionTypeNo,
            int position,
            MoreOptionsMenu category) {
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.setSwitchTrackColor(isChecked, holder.switchMenuOption, mContext);
        holder.switchChecked = isChecked;
        if (!category.isGreyOut()) {
            if (!holder.switchChecked) {
                if (isOptionTypeNo) {
                    addItem(holder, position);
                } else {
                    removeItem(holder);
                }
            } else {
                if (isOptionTypeNo) {
                    removeItem(holder);
                } else {
                    addItem(holder, position);
                }
            }
        } else {
            removeItem(holder);
        }
        // For "no"-type rows the reported flag is true when nothing is selected. For other rows it
        // is true when the selection size equals the option count; for example, 3 options with 3
        // selected reports true.
        if (isOptionTypeNo) {
            if (mSelectedOptionList.isEmpty()) {
                onCheckedChangedListener.onCheckedChangedButton(position, true);
            } else {
                onCheckedChangedListener.onCheckedChangedButton(position, false);
            }
        } else {
            if (mOptionList.size() == mSelectedOptionList.size()) {
                onCheckedChangedListener.onCheckedChangedButton(position, true);
            } else {
                onCheckedChangedListener.onCheckedChangedButton(position, false);
            }
        }

    }
    /**
     * Sets the switch from the selection without firing the listener, which getView has removed. A
     * row not in the selection shows checked only when it is "no"-type. A matching entry sets it
     * from that entry's optionType: "No" means off, anything else means on. Each selected entry
     * must have a non-null optionId.
     */
    private void setSelectedCheckedView(boolean isOptionTypeNo,
                                        OptionListViewHolder holder) {
        setChecked(false, holder.switchMenuOption);
        if (mSelectedOptionList != null) {
            setChecked(isOptionTypeNo, holder.switchMenuOption);
            for (int i = 0; i < mSelectedOptionList.size(); i++) {
                if (mSelectedOptionList
                        .get(i)
                        .getOptionId()
                        .equalsIgnoreCase(holder.category.getOptionId())) {
                    String optionType = mSelectedOptionList.get(i).getOptionType();
                    if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(optionType)
                            && optionType.equalsIgnoreCase("No")) {
                        setChecked(false, holder.switchMenuOption);
                    } else {
                        setChecked(true, holder.switchMenuOption);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets the state and the track color together, so the color always matches what the switch
     * shows.
     */
    private void setChecked(boolean b, SwitchCompat switchMenuOption) {
        switchMenuOption.setChecked(b);
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.setSwitchTrackColor(b, switchMenuOption, mContext);
    }

    /**
     * A row without sub-option groups stores that null or empty list as its moreOptions. A row
     * with groups opens its panel and becomes expandedPosition. In both cases the category object
     * itself is appended to the selection.
     */
    private void addItem(OptionListViewHolder holder, int position) {
        if (holder.moreOptionMenu == null || holder.moreOptionMenu.isEmpty()) {
            holder.category.setMoreOptions(holder.moreOptionMenu);
        } else {
            holder.customizeExpandedLayout.setVisibility(View.VISIBLE);
            holder.customizeArrow.setImageResource(R.drawable.ic_chevron_white_up_svg);
            holder.expanded = true;
            expandedPosition = position;
        }

        mSelectedOptionList.add(holder.category);
    }

    /**
     * Matches on selectedId, case-insensitive, and removes only the first match; a row that is not
     * in the list leaves it unchanged.
     */
    private void removeItem(OptionListViewHolder holder) {
        for (int i = 0; i < mSelectedOptionList.size(); i++) {
            if (mSelectedOptionList
                    .get(i)
                    .getSelectedId()
                    .equalsIgnoreCase(holder.category.getSelectedId())) {
                mSelectedOptionList.remove(i);
                break;
            }
        }
    }

    /**
     * Builds a new nested adapter for the row's groups, single-select when there is exactly one
     * group, and sets the add/remove-all label from the previously selected sub-options.
     */
    private void setMoreOptionSelection(
            int position,
            OptionListViewHolder holder,
            MoreOptionsMenu data,
            List<OptionsMenuList> selectedOptionMenu,
            boolean defaultOption) {
        boolean singleSelect = holder.moreOptionMenu.size() == 1;
        holder.mAdapter =
                new MenuOptionsAdapter(
                        mContext,
                        holder.moreOptionMenu,
                        position,
                        data,
                        selectedOptionMenu,
                        defaultOption,
                        singleSelect, 0);
        // Each pass overwrites the visibility, so the last group decides whether the
        // add/remove-all button shows.
        for (OptionsMenuList optionsMenuList : holder.moreOptionMenu) {
            if (optionsMenuList.isMultiSelect() && optionsMenuList.getOptions().size() > 1) {
                holder.addRemoveButtonLayout.setVisibility(View.VISIBLE);
            } else {
                holder.addRemoveButtonLayout.setVisibility(View.GONE);
            }
        }

        // Selected groups are matched to the row's groups by index, so selectedOptionMenu must not
        // be longer than moreOptionMenu. For a normal group with 4 options, 4 selected shows
        // "Remove all" and 3 shows "Add all". For a "no"-type group, an empty selection shows
        // "Remove all".
        if (!selectedOptionMenu.isEmpty()) {
            for (int i = 0; i < selectedOptionMenu.size(); i++) {
                if (holder.moreOptionMenu.get(i).isMultiSelect()) {
                    if (!holder.moreOptionMenu.get(i).getOptions().isEmpty()) {
                        if ("no".equalsIgnoreCase(
                                holder.moreOptionMenu.get(i).getOptions().get(0).getOptionType())) {
                            if (selectedOptionMenu.get(i).getOptions().isEmpty()) {
                                setRemoveAllView(holder);
                            } else {
                                setAddAllView(holder);
                            }
                        } else {
                            if (selectedOptionMenu.get(i).getOptions().size()
                                    == holder.moreOptionMenu.get(i).getOptions().size()) {
                                setRemoveAllView(holder);
                            } else {
                                setAddAllView(holder);
                            }
                        }
                    } else {
                        setRemoveAllView(holder);
                    }
                }
            }
        }
        // This adapter receives both the single- and multi-select callbacks, along with the holder
        // they came from.
        holder.mAdapter.setOnCheckedMoreOptionChangedListener(this, this, holder);
        holder.customizeMenuSelectionList.setAdapter(holder.mAdapter);
    }

    /**
     * Fills the row's text, price, availability and accessibility labels. It runs last in getView,
     * after the switch listener is attached.
     */
    private void mappingDataToView(
            OptionListViewHolder holder, MoreOptionsMenu data, View view) {
        double price = data.getPrice();
        String sign = "+";

        holder.menuNotAvailableTextView.setVisibility(View.GONE);
        holder.greyoutMenuLayout.setVisibility(View.GONE);

        // Reset on every bind because holders are reused; the greyed-out paths below enable it
        // again.
        holder.optionSelectionLayout.setClickable(false);
        holder.optionSelectionLayout.setEnabled(false);

        String name = data.getDescription();
        if (name.equalsIgnoreCase("No Ice")) {
            holder.categoryName.setText("Ice");
        } else {
            holder.categoryName.setText(name);
        }

        // A negative price is shown with a minus sign and its absolute value, so -1.5 becomes
        // "-$1.50" and 2 becomes "+$2.00". Locale.US keeps the dot as the decimal separator, and a
        // zero price is hidden.
        if (data.getPrice() < 0) {
            sign = "-";
            price = Math.abs(data.getPrice());
        }
        holder.price.setText(String.format("%s%s", sign, String.format(Locale.US, "$%.2f", price)));
        if (data.getPrice() != 0) {
            holder.price.setVisibility(View.VISIBLE);
        } else {
            holder.price.setVisibility(View.GONE);
        }

        // For the option set named "Temperatures", the title shows getName and the description
        // shows the text after " - ". For example, "Rare - Cool center" gives "Cool center". Any
        // other shape has the name and separator removed instead.
        if (!data.getDescription().isEmpty() && mOptionName != null && mOptionName.equalsIgnoreCase("Temperatures")) {
            holder.description.setVisibility(View.VISIBLE);
            String[] arrayString = data.getDescription().split(" - ");
            holder.categoryName.setText(data.getName());
            if (arrayString.length == 2) {
                holder.description.setText(arrayString[1]);
            } else {
                holder.description.setText(
                        data.getDescription().replace(data.getName(), "").replace(" - ", ""));
            }
        }
        holder.menuImage.setVisibility(View.GONE);
        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(data.getCalories())) {
            String calories =
                    String.format(
                            "%s%s",
                            data.getCalories(),
                            mContext.getResources().getString(R.string.cal_text));
            holder.calories.setText(calories);
            holder.calories.setVisibility(View.GONE);
        } else {
            holder.calories.setText("");
            holder.calories.setVisibility(View.GONE);
        }

        // An alcohol option is greyed out with its own message when the current restaurant does
        // not allow alcohol for to-go.
        if (data.isAlcohol() && !restaurantDetail.isAlcoholAllowedForToGo()) {
            holder.menuNotAvailableTextView.setVisibility(View.VISIBLE);
            holder.menuNotAvailableTextView.setText(
                    mContext.getString(R.string.alcohol_not_available));
            holder.greyoutMenuLayout.setVisibility(View.VISIBLE);
            holder.optionSelectionLayout.setClickable(true);
            holder.optionSelectionLayout.setEnabled(true);
        } else {
            // Each getSkus86ed entry that matches this option's id marks it out of stock, disables
            // the row and sets greyOut on the option itself. Because the switch listener is
            // already attached, turning the switch off here runs onCheckedChangeMenuOption, which
            // removes the row since greyOut is now set.
            if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull(menuItemUnAvailability)) {
                List<String> not86EdMenus = menuItemUnAvailability.getSkus86ed();
                for (int i = 0; i < not86EdMenus.size(); i++) {
                    if (not86EdMenus.get(i).equalsIgnoreCase(data.getOptionId())) {
                        holder.menuNotAvailableTextView.setVisibility(View.VISIBLE);
                        holder.menuNotAvailableTextView.setText(
                                mContext.getString(R.string.out_of_stock_txt));
                        disableRowOptionSelection(holder);
                        data.setGreyOut(true);
                        setChecked(false, holder.switchMenuOption);
                    }
                }
            } else {
                holder.menuNotAvailableTextView.setVisibility(View.GONE);
                holder.greyoutMenuLayout.setVisibility(View.GONE);
                holder.optionRowLayout.setClickable(false);
            }
        }

        // Dots are removed from the name in the spoken row label.
        view.setContentDescription(data.getName().replace(".", "") + " selected");
        holder.customizeLayout.setContentDescription(String.format(mContext.getString(R.string.talk_customize_dropdown_menu), data.getName(), data.getName()));
    }

    /**
     * Returns the live list, not a copy, so the caller sees later changes.
     */
    public List<MoreOptionsMenu> getSelectedOptionList() {
        return mSelectedOptionList;
    }

    /**
     * true replaces the selection with every option and false empties it; the rows are then
     * rebound.
     */
    public void addOrRemoveButton(boolean addAll) {
        if (addAll) {
            mSelectedOptionList.clear();
            mSelectedOptionList.addAll(mOptionList);
        } else {
            mSelectedOptionList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Single-choice replacement: the selection becomes exactly this one option.
     */
    public void setSelectedData(MoreOptionsMenu data) {
        mSelectedOptionList.clear();
        mSelectedOptionList.add(data);
        notifyDataSetChanged();
    }

    /**
     * Single-select callback: an empty sub-option list keeps the option's own sub-options (see
     * getCloneOfMoreOptionObject).
     */
    @Override
    public void onSelectedChangedButton(
            int pos, OptionListViewHolder holder, List<OptionsMenuList> list, MoreOptionsMenu data) {
        setSelectedPosition(pos, holder);
        setSelectedData(getCloneOfMoreOptionObject(data, list, false));
    }

    /**
     * Multi-select callback: the list always replaces the sub-options, even when empty, so
     * clearing every choice is kept.
     */
    @Override
    public void onCheckedMoreOptionChangedButton(
            int pos, OptionListViewHolder holder, List<OptionsMenuList> list, MoreOptionsMenu data) {
        setSelectedPosition(pos, holder);
        setSelectedData(getCloneOfMoreOptionObject(data, list, true));
    }

    public int getPosistion() {
        return selectedPosition;
    }

    /**
     * Shows the grey overlay and turns off the row's switch, customize header and add/remove-all
     * button.
     */
    private void disableRowOptionSelection(
            OptionListViewHolder holder) {
        holder.greyoutMenuLayout.setVisibility(View.VISIBLE);
        holder.optionSelectionLayout.setClickable(true);
        holder.optionSelectionLayout.setEnabled(true);
        holder.switchMenuOption.setClickable(false);
        holder.optionRowLayout.setClickable(false);
        holder.optionRowLayout.setEnabled(false);
        holder.customizeLayout.setClickable(false);
        holder.customizeLayout.setEnabled(false);
        holder.addOrRemoveAllButton.setClickable(false);
        holder.addOrRemoveAllButton.setEnabled(false);
    }

    /**
     * Records the selected row. When the holder has sub-option groups, it also opens that row's
     * panel and makes it expandedPosition. A null holder only records the position.
     */
    public void setSelectedPosition(int pos, OptionListViewHolder holder) {
        selectedPosition = pos;
        if (null != holder && null != holder.moreOptionMenu && !holder.moreOptionMenu.isEmpty()) {
            holder.customizeExpandedLayout.setVisibility(View.VISIBLE);
            holder.customizeArrow.setImageResource(R.drawable.chevron_up_icon);
            holder.expanded = true;
            expandedPosition = pos;
        }
    }

    /**
     * Only attached child views are visited; rows off screen are handled by the check in getView
     * once expandedPosition is -1. Panel visibility is left for that rebind to set.
     */
    public void hideAllExpandedLayout() {
        for (int index = 0; index < parentView.getChildCount(); index++) {
            View view = parentView.getChildAt(index);
            FrameLayout optionSelectionLayout =
                    view.findViewById(R.id.option_selection_layout);
            if (optionSelectionLayout != null) {
                OptionListViewHolder holder = (OptionListViewHolder) optionSelectionLayout.getTag();
                holder.customizeArrow.setImageResource(R.drawable.icon_chevron_black_right);
                holder.expanded = false;
            }
        }
        expandedPosition = -1;
    }

    /**
     * Selects the row at position with its current or default sub-options, using a copy made by
     * JSON round trip from mOptionList. Sub-options the holder already has replace the groups
     * wholesale. Otherwise each group is filled with defaults before the copy becomes the
     * selection.
     */
    public void setSubOptionSelectedPosition(int position, OptionListViewHolder holder) {
        String categoryJsonString =
                com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertClassToJson(mOptionList.get(position));
        MoreOptionsMenu data =
                com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass(
                        mContext, categoryJsonString, MoreOptionsMenu.class);

        if (null != mOptionList) {
            if (!mOptionList.isEmpty()
                    && mOptionList.size() > position
                    && mOptionList.get(position).getMoreOptions() != null
                    && mOptionList.get(position).getMoreOptions().size() > 0) {
                List<OptionsMenuList> moreOptionsList =
                        mOptionList.get(position).getMoreOptions();
                for (int i = 0; i < data.getMoreOptions().size(); i++) {
                    List<MoreOptionsMenu> optionList = new ArrayList<>();
                    if (!holder.selectedOptionMenu.isEmpty()) {
                        data.setMoreOptions(holder.selectedOptionMenu);
                    } else {
                        // Multi-select or empty groups default to all their options, or none for
                        // "no"-type groups. A single-select group defaults to its first option,
                        // and only when unavailability data is loaded and that option is not in
                        // getSkus86ed.
                        List<MoreOptionsMenu> optionsList = moreOptionsList.get(i).getOptions();
                        if ((moreOptionsList.get(i).isMultiSelect())
                                || (null == optionsList || optionsList.isEmpty())) {
                            String optionType = "";
                            if (null != optionsList && !optionsList.isEmpty()) {
                                optionType = optionsList.get(0).getOptionType();
                            }

                            if (!"no".equalsIgnoreCase(optionType)) {
                                optionList.addAll(
                                        mOptionList
                                                .get(position)
                                                .getMoreOptions()
                                                .get(i)
                                                .getOptions());
                            }
                        } else {
                            if (null != optionsList && !optionsList.isEmpty()) {
                                if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull(menuItemUnAvailability)
                                        && !menuItemUnAvailability
                                        .getSkus86ed()
                                        .contains(optionsList.get(0).getOptionId())) {
                                    optionList.add(optionsList.get(0));
                                }
                            }
                        }
                        holder.selectedOptionMenu.clear();
                        data.getMoreOptions().get(i).setOptions(optionList);
                    }
                }
            }
            // The copy is used only when the row already has a nested adapter; otherwise the
            // list's own option object becomes the selection.
            if (holder.mAdapter != null) {
                setSelectedData(data);
            } else {
                setSelectedData(mOptionList.get(position));
            }
        }
    }

    /**
     * Must be set before any switch is toggled, since onCheckedChangeMenuOption calls it without a
     * null check.
     */
    public void setOnCheckedChangedListener(
            OnCheckedChangedListener pOnCheckedChangedListener) {
        onCheckedChangedListener = pOnCheckedChangedListener;
    }

    private void setRemoveAllView(OptionListViewHolder holder) {
        holder.addOrRemoveAllButton.setText(mContext.getResources().getString(R.string.remove_all));
        holder.addOrRemoveAllButton.setTextColor(
                mContext.getResources().getColor(R.color.redline_error_background));
    }

    private void setAddAllView(OptionListViewHolder holder) {
        holder.addOrRemoveAllButton.setText(mContext.getResources().getString(R.string.add_all));
        holder.addOrRemoveAllButton.setTextColor(
                mContext.getResources().getColor(R.color.red_text));
    }

    /**
     * Builds a separate option by serializing to JSON and parsing back. Its sub-options are
     * replaced by optionList when that list is non-empty or when called for multi-select. A
     * single-select call with an empty list keeps the original sub-options. A failed parse returns
     * null.
     */
    private MoreOptionsMenu getCloneOfMoreOptionObject(
            MoreOptionsMenu data, List<OptionsMenuList> optionList, boolean isMultiSelect) {
        String categoryJsonString =
                com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertClassToJson(data);
        MoreOptionsMenu selectedData =
                com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass(
                        mContext, categoryJsonString, MoreOptionsMenu.class);
        if (null != selectedData && null != selectedData.getMoreOptions()) {
            if (optionList.size() != 0 || isMultiSelect) {
                selectedData.setMoreOptions(optionList);
            }
        }
        return selectedData;
    }

    /**
     * Receives the toggled row's position and whether the selection is in its boundary state:
     * empty for "no"-type rows, every option selected for others.
     */
    @FunctionalInterface
    public interface OnCheckedChangedListener {
        void onCheckedChangedButton(int pos, boolean checked);
    }

    /**
     * Caches one row's views plus per-row state. expanded and switchChecked survive recycling,
     * which is why getView also compares against expandedPosition.
     */
    public static class OptionListViewHolder {
        private MoreOptionsMenu category;
        private FrameLayout optionSelectionLayout;
        private ImageView checkedIcon;
        private TextView categoryName;
        private TextView price;
        private TextView description;
        private TextView calories;
        private ImageView menuImage;
        private SwitchCompat switchMenuOption;
        private FrameLayout customizeLayout;
        private ImageView customizeArrow;
        private LinearLayout customizeExpandedLayout;
        private LinearLayout optionRowLayout;
        private LinearLayout addRemoveButtonLayout;
        private TextView addOrRemoveAllButton;
        private NestedListView customizeMenuSelectionList;
        private TextView availableTimeInfo;
        private View greyoutMenuLayout;
        private TextView menuNotAvailableTextView;
        private boolean switchChecked;
        private boolean expanded = false;
        /**
         * Sub-option groups from the copied category, followed by the groups previously chosen for
         * this row; the latter is rebuilt on each single-select bind.
         */
        private List<OptionsMenuList> moreOptionMenu;
        private List<OptionsMenuList> selectedOptionMenu;
        private MenuOptionsAdapter mAdapter;
    }
}
