package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemUnAvailability;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-option groups of one menu option (e.g. the sides and sauces of a chosen entrée), shown
 * when that option is customised: one row per group, with its heading and a nested list of its
 * choices ({@link MoreOptionsMenuAdapter}: switches for multi-select groups, check marks for
 * single-select ones).
 * <p>
 * The selection is held per group, in the same order as the groups, in the list given to the
 * constructor (the caller's own list; missing entries are filled with the defaults: the first
 * available choice of a single-select group, every choice of a multi-select group, none for a
 * "no"-type group). Every change is reported to the listeners of
 * {@link #setOnCheckedMoreOptionChangedListener} with the whole selection and the parent option.
 */
public class MenuOptionsAdapter extends BaseAdapter
        implements MoreOptionsMenuAdapter.OnCheckedMoreOptionChangedListener,
        MoreOptionsMenuAdapter.OnSelectedChangedListener {

    /** Option type whose switches work inverted ("no ice"). */
    private static final String OPTION_TYPE_NO = "no";

    private final Context mContext;
    private final List<OptionsMenuList> mGroups = new ArrayList<>();
    private final int mParentPosition;
    private final MoreOptionsMenu mParentOption;
    private final List<OptionsMenuList> mSelectedGroups;
    private final boolean mSingleSelect;
    private final List<MoreOptionsMenuAdapter> mGroupAdapters = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnCheckedMoreOptionChangedListener mCheckedListener;
    private OnSelectedChangedListener mSelectedListener;
    private OptionSelectionAdapter.OptionListViewHolder mOptionSelectionHolder;

    /**
     * Told when a switch of a multi-select group changed (or all were set at once).
     */
    @FunctionalInterface
    public interface OnCheckedMoreOptionChangedListener {
        void onCheckedMoreOptionChangedButton(int parentPosition, OptionSelectionAdapter.OptionListViewHolder holder,
                                              List<OptionsMenuList> selectedGroups, MoreOptionsMenu parentOption);
    }

    /**
     * Told when a choice of a single-select group was picked.
     */
    @FunctionalInterface
    public interface OnSelectedChangedListener {
        void onSelectedChangedButton(int parentPosition, OptionSelectionAdapter.OptionListViewHolder holder,
                                     List<OptionsMenuList> selectedGroups, MoreOptionsMenu parentOption);
    }

    /**
     * Views of one group row, with the group's nested adapter.
     */
    public static class MenuOptionsAdapterHolder {
        private TextView heading;
        private NestedListView optionList;
        private MoreOptionsMenuAdapter adapter;
        private int groupPosition;

        public int getGroupPosition() {
            return groupPosition;
        }
    }

    /**
     * @param context        context for the rows
     * @param groups         the sub-option groups of the parent option
     * @param parentPosition position of the parent option in its own list
     * @param parentOption   the option being customised
     * @param selectedGroups the current choices per group (filled with defaults where missing)
     * @param firstTime      true when nothing was chosen before (the defaults apply)
     * @param singleSelect   true when there is a single group (its heading is then not repeated)
     * @param level          depth of these groups below the menu item (0 for the first level)
     */
    public MenuOptionsAdapter(Context context, List<OptionsMenuList> groups, int parentPosition,
                              MoreOptionsMenu parentOption, List<OptionsMenuList> selectedGroups,
                              boolean firstTime, boolean singleSelect, int level) {
        mContext = context;
        if (groups != null) {
            mGroups.addAll(groups);
        }
        mParentPosition = parentPosition;
        mParentOption = parentOption;
        mSelectedGroups = selectedGroups != null ? selectedGroups : new ArrayList<OptionsMenuList>();
        mSingleSelect = singleSelect;
        fillDefaultSelection();
        for (int i = 0; i < mGroups.size(); i++) {
            OptionsMenuList group = mGroups.get(i);
            List<MoreOptionsMenu> choices = group.getOptions() != null ? group.getOptions() : new ArrayList<MoreOptionsMenu>();
            MoreOptionsMenuAdapter adapter = new MoreOptionsMenuAdapter(context, choices, i, mSelectedGroups,
                    firstTime, group.isMultiSelect(), false, true, level);
            adapter.setOnCheckedMoreOptionChangedListener(this, this, null, null);
            mGroupAdapters.add(adapter);
        }
    }

    /**
     * Makes sure there is one selection entry per group, each with a list that can be changed.
     */
    private void fillDefaultSelection() {
        MenuItemUnAvailability unavailability = CommonUtils.convertJsonToClass(
                PreferenceManager.MENU_NOT_AVAILABLE.getStringValue(mContext), MenuItemUnAvailability.class);
        for (int i = 0; i < mGroups.size(); i++) {
            if (i < mSelectedGroups.size() && mSelectedGroups.get(i) != null) {
                OptionsMenuList selected = mSelectedGroups.get(i);
                if (selected.getOptions() == null) {
                    selected.setOptions(new ArrayList<MoreOptionsMenu>());
                } else if (!(selected.getOptions() instanceof ArrayList)) {
                    selected.setOptions(new ArrayList<>(selected.getOptions()));
                }
                continue;
            }
            OptionsMenuList group = mGroups.get(i);
            OptionsMenuList selected = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneObject(group, OptionsMenuList.class);
            if (selected == null) {
                selected = new OptionsMenuList();
            }
            selected.setOptions(defaultChoices(group, unavailability));
            if (i < mSelectedGroups.size()) {
                mSelectedGroups.set(i, selected);
            } else {
                mSelectedGroups.add(selected);
            }
        }
    }

    /** The choices a group starts with (see the class description). */
    private static List<MoreOptionsMenu> defaultChoices(OptionsMenuList group, MenuItemUnAvailability unavailability) {
        List<MoreOptionsMenu> defaults = new ArrayList<>();
        List<MoreOptionsMenu> choices = group.getOptions();
        if (choices == null || choices.isEmpty()) {
            return defaults;
        }
        List<String> soldOut = unavailability != null && unavailability.getSkus86ed() != null
                ? unavailability.getSkus86ed() : new ArrayList<String>();
        if (group.isMultiSelect()) {
            if (!OPTION_TYPE_NO.equalsIgnoreCase(choices.get(0).getOptionType())) {
                for (MoreOptionsMenu choice : choices) {
                    if (!isSoldOut(choice, soldOut)) {
                        defaults.add(copy(choice));
                    }
                }
            }
        } else {
            for (MoreOptionsMenu choice : choices) {
                if (!isSoldOut(choice, soldOut)) {
                    defaults.add(copy(choice));
                    break;
                }
            }
        }
        return defaults;
    }

    private static boolean isSoldOut(MoreOptionsMenu choice, List<String> soldOut) {
        if (choice == null || choice.getOptionId() == null) {
            return false;
        }
        for (String sku : soldOut) {
            if (choice.getOptionId().equalsIgnoreCase(sku)) {
                return true;
            }
        }
        return false;
    }

    private static MoreOptionsMenu copy(MoreOptionsMenu choice) {
        MoreOptionsMenu clone = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneObject(choice, MoreOptionsMenu.class);
        return clone != null ? clone : choice;
    }

    /**
     * @param checkedListener   told about switch changes
     * @param selectedListener  told about single choices
     * @param optionSelectionHolder row of the parent option, passed back to the listeners
     */
    public void setOnCheckedMoreOptionChangedListener(OnCheckedMoreOptionChangedListener checkedListener,
                                                      OnSelectedChangedListener selectedListener,
                                                      OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder) {
        mCheckedListener = checkedListener;
        mSelectedListener = selectedListener;
        mOptionSelectionHolder = optionSelectionHolder;
        for (MoreOptionsMenuAdapter adapter : mGroupAdapters) {
            adapter.setOnCheckedMoreOptionChangedListener(this, this, optionSelectionHolder, null);
        }
    }

    /**
     * Switches every choice of the multi-select groups on ({@code true}) or off; the listener is
     * told for each group.
     */
    public void addOrRemoveMoreOptionButton(boolean isSelectAll) {
        for (int i = 0; i < mGroups.size(); i++) {
            if (mGroups.get(i).isMultiSelect()) {
                mGroupAdapters.get(i).addOrRemoveMoreOptionButton(isSelectAll);
            }
        }
        notifyDataSetChanged();
    }

    /** The current choices, one entry per group. */
    public List<OptionsMenuList> getSelectedOptionList() {
        return mSelectedGroups;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuOptionsAdapterHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext != null ? mContext : parent.getContext())
                    .inflate(R.layout.menu_options_list_item, parent, false);
            holder = new MenuOptionsAdapterHolder();
            holder.heading = convertView.findViewById(R.id.menu_options_heading);
            holder.optionList = convertView.findViewById(R.id.menu_options_list);
            convertView.setTag(holder);
        } else {
            holder = (MenuOptionsAdapterHolder) convertView.getTag();
        }
        OptionsMenuList group = mGroups.get(position);
        holder.groupPosition = position;
        String heading = !TextUtils.isEmpty(group.getHeading()) ? group.getHeading() : group.getOptionName();
        if (mSingleSelect || TextUtils.isEmpty(heading)) {
            holder.heading.setVisibility(View.GONE);
        } else {
            holder.heading.setText(heading);
            holder.heading.setVisibility(View.VISIBLE);
        }
        MoreOptionsMenuAdapter adapter = mGroupAdapters.get(position);
        adapter.setOnCheckedMoreOptionChangedListener(this, this, mOptionSelectionHolder, holder);
        if (holder.adapter != adapter) {
            holder.adapter = adapter;
            holder.optionList.setAdapter(adapter);
        }
        return convertView;
    }

    @Override
    public void onCheckedMoreOptionChangedButton(int groupPosition, boolean isSelectAll,
                                                 OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder,
                                                 List<MoreOptionsMenu> selectedChoices,
                                                 MenuOptionsAdapterHolder menuOptionsAdapterHolder) {
        keepSelection(groupPosition, selectedChoices);
        if (mCheckedListener != null) {
            mCheckedListener.onCheckedMoreOptionChangedButton(mParentPosition, mOptionSelectionHolder,
                    mSelectedGroups, mParentOption);
        }
    }

    @Override
    public void onSelectedChangedButton(final int groupPosition,
                                        OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder,
                                        final List<MoreOptionsMenu> selectedChoices) {
        // The nested list reports the tap before it records the new choice, so the selection is
        // passed on once the tap has been handled.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                keepSelection(groupPosition, selectedChoices);
                if (mSelectedListener != null) {
                    mSelectedListener.onSelectedChangedButton(mParentPosition, mOptionSelectionHolder,
                            mSelectedGroups, mParentOption);
                }
            }
        });
    }

    /** Makes the group's selection entry hold the nested list's current choices. */
    private void keepSelection(int groupPosition, List<MoreOptionsMenu> selectedChoices) {
        if (groupPosition < 0 || groupPosition >= mSelectedGroups.size() || selectedChoices == null) {
            return;
        }
        OptionsMenuList selected = mSelectedGroups.get(groupPosition);
        if (selected != null && selected.getOptions() != selectedChoices) {
            selected.setOptions(selectedChoices);
        }
    }
}
