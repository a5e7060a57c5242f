/*
 * Lets the user pick one or more sub-options, such as sides or toppings, for a menu item and
 * returns them to the fragment that opened this screen. onViewCreated inflates a header with the
 * description and disclaimer, plus a footer with an add-all or remove-all toggle. It then reads
 * the option group and the earlier selection from the arguments and hands both to mappingOptions.
 * mappingOptions builds the adapter and chooses single-select row taps or multi-select check
 * toggles with the footer. Save writes the adapter's selection into a clone of the option group,
 * sends it to the target fragment and pops the screen. A page name built when the tab resumes is
 * reused by the save-click analytics.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.adapters.OptionSelectionAdapter;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuDetailsOptionSelectionFragment extends OGBaseTabFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener , OptionSelectionAdapter.OnCheckedChangedListener {
    private static final String TAG = MenuDetailsOptionSelectionFragment.class.getSimpleName();
    /**
     * The add/remove button lives in the footer view and the description lives in the header view.
     * Both are found only when the inflater is available.
     */
    private TextView addOrRemoveAllButton,menuDescription;

    private ListView menuOptionSelectionListView;

    private String menuCatagoryName;

    private List<MoreOptionsMenu> menuOptionSelectionList = new ArrayList<>();

    private OptionSelectionAdapter mAdapter;

    private TextView legalDisclaimerText;

    View headerView,footerView;

    private MenuDetails menuDetails;

    /**
     * True when the group's first option has type "no". For such groups the add-all and remove-all
     * actions pass the inverted flag to the adapter.
     */
    private boolean isOptionTypeNo;

    /**
     * Filled first with the earlier selection from the arguments, then replaced in mappingOptions
     * by a clone of the full group. That clone is what save fills and returns.
     */
    private OptionsMenuList selectedOptionsData = new OptionsMenuList();

    private OptionsMenuList options;

    private ImageView legalDisclaimerImage;

    private LinearLayout legalDisclaimerContainer;

    private String pageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on create because mappingOptions appends to this list. This keeps a recreated
        // fragment from showing each option twice.
        menuOptionSelectionList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_details_option_selection,
                container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                headerView = inflater.inflate(R.layout.header_menu_detail_item_selection_info,
                        null, false);
                footerView = inflater.inflate(R.layout.footer_menu_detail_item_selection_info,
                        null, false);
                addOrRemoveAllButton = (TextView) footerView.findViewById(R.id.button_add_and_remove_all);
                menuDescription = (TextView) headerView.findViewById(R.id.menu_complex_description);
                legalDisclaimerContainer = (LinearLayout) headerView.findViewById(R.id
                        .legal_disclaimer_container);
                legalDisclaimerImage = (ImageView) headerView.findViewById(R.id
                        .legal_disclaimer_image);
                legalDisclaimerText = (TextView) headerView.findViewById(R.id
                        .legal_disclaimer_text);
            }
        }
        menuOptionSelectionListView = (ListView) view.findViewById(R.id.menu_option_selection_list);
        LinearLayout saveButton = (LinearLayout) view.findViewById(R.id.save_button);
        Bundle bundleArguments = getArguments();
        if (bundleArguments != null) {
            menuCatagoryName = bundleArguments.getString("key.KEY_MENU_CATAGORY_NAME");

            menuDetails = (MenuDetails) bundleArguments
                    .getSerializable("keys.KEY_MENU_OPTION");
            options = (OptionsMenuList) bundleArguments
                    .getSerializable("key.KEY_MENU_OPTION_DATA");
            selectedOptionsData = (OptionsMenuList) bundleArguments
                    .getSerializable("key.KEY_MENU_SELECTED_OPTION_DATA");
            // Only the first option's type is checked, and only when the group has options;
            // otherwise the flag stays false.
            if (options != null && options.getOptions()!=null && !options.getOptions().isEmpty()) {
                isOptionTypeNo = "no"
                        .equalsIgnoreCase(options.getOptions().get(0).getOptionType());
            }
            // Here the earlier selection is passed as the second argument, and mappingOptions
            // overwrites the field with a clone of the group.
            mappingOptions(options, selectedOptionsData);
        }
        saveButton.setOnClickListener(this);
        addOrRemoveAllButton.setOnClickListener(this);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setTrackState();
        hideFooterMenu();
        if (options != null) {
            // A null or empty heading falls back to the group's option name for the title.
            setHeader(CommonUtils.isEmptyTextOrNull(options.getHeading())
                    ? options.getOptionName() : options.getHeading());
        }
    }

    private void setHeader(String headerText) {
        setHeaderContent(true, headerText, true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_and_remove_all:
                // The button's current label decides the action. "Add all" selects everything and
                // switches the label to "Remove all". The other label clears everything and
                // switches back. For "no"-type groups the adapter receives the opposite flag.
                if (addOrRemoveAllButton.getText().toString()
                        .equalsIgnoreCase(getResources().getString(R.string.add_all))) {
                    if (isOptionTypeNo) mAdapter.addOrRemoveButton(false);
                    else mAdapter.addOrRemoveButton(true);
                    setRemoveAllView();
                } else {
                    if (isOptionTypeNo) mAdapter.addOrRemoveButton(true);
                    else mAdapter.addOrRemoveButton(false);
                    setAddAllView();
                }
                break;
            case R.id.save_button:
                // Requires an attached activity and a target fragment, because both the result
                // delivery and the back press need them.
                if (getActivity() != null && isAdded() && getTargetFragment() != null) {
                    List<MoreOptionsMenu> mOptionModifyList = mAdapter.getSelectedOptionList();
                    // The clone keeps the group's other fields, and only its option list is
                    // replaced by the adapter's current selection.
                    selectedOptionsData.setOptions(mOptionModifyList);
                    Intent intent1 = new Intent();
                    intent1.putExtra("keys.KEY_MENU_OPTION_RETURN_DATA", selectedOptionsData);
                    getTargetFragment().onActivityResult(getTargetRequestCode(),
                            Activity.RESULT_OK,
                            intent1);
                    getActivity().onBackPressed();
                    setTrackAction();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        ImageView checkImage = (ImageView) view.findViewById(R.id.check_icon);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.option_selection_layout);
        // mAdapter stays null when the arguments had no earlier selection or when mappingOptions
        // failed, and taps are then ignored.
        if (mAdapter != null) {
            // the list has a header view, so adapter positions are shifted by one
            if (position - 1 != mAdapter.getPosistion()) {
                // Runs only when a different row is tapped. It collapses other expanded rows
                // before marking this one, then scrolls to it.
                mAdapter.hideAllExpandedLayout();
                OptionSelectionAdapter.OptionListViewHolder holder =
                        (OptionSelectionAdapter.OptionListViewHolder) view.getTag();
                mAdapter.setSelectedPosition(position - 1, holder);
                frameLayout.setBackground(getResources().getDrawable(R.drawable.border_red_button));
                checkImage.setVisibility(View.VISIBLE);
                mAdapter.setSubOptionSelectedPosition(position - 1, holder);
                menuOptionSelectionListView.smoothScrollToPosition(position - 1);
            }
        }
    }

    private void mappingOptions(OptionsMenuList optionsMenu, OptionsMenuList selectedOptions) {
        try {
            // The whole setup sits inside one try block. An exception here, such as a null group,
            // is logged and skips the remaining steps, so the adapter, header or footer may never
            // be set.
            boolean isMultiSelect = optionsMenu.isMultiSelect();
            menuOptionSelectionList.addAll(optionsMenu.getOptions());
            try {
                selectedOptionsData = (OptionsMenuList) optionsMenu.clone();
            } catch (CloneNotSupportedException e) {
                LOG.e(TAG, "Error: ", e);
            }
            if(!TextUtils.isEmpty(optionsMenu.getDescription())){
                menuDescription.setVisibility(View.VISIBLE);
                menuDescription.setText(optionsMenu.getDescription());
            }
            // For checkbox-rendered groups that carry an earlier selection, the description shown
            // just above is hidden again.
            if (selectedOptions!=null && (selectedOptionsData != null && "checkbox".equalsIgnoreCase(selectedOptionsData.getRenderingOption()))){
                menuDescription.setVisibility(View.GONE);
            }
            // The adapter is created only when an earlier selection exists. It receives that
            // selection so that those rows start checked.
            if (selectedOptions != null) {
                mAdapter = new OptionSelectionAdapter(getActivity(), menuOptionSelectionList,
                        selectedOptions.getOptions(), isMultiSelect,
                        optionsMenu.getOptionName());
                mAdapter.setOnCheckedChangedListener(this);
                menuOptionSelectionListView.setAdapter(mAdapter);
            }
            // The disclaimer area is shown when either an image URL or disclaimer text exists.
            // Each part is filled only when its own value is present.
            if (!TextUtils.isEmpty(optionsMenu.getImageUrl()) ||
                    !TextUtils.isEmpty(optionsMenu.getLegalDisclaimer())) {
                legalDisclaimerContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(optionsMenu.getImageUrl())) {
                    Picasso.with(getContext()).load(optionsMenu.getImageUrl()).into(
                            legalDisclaimerImage);
                }
                if (!TextUtils.isEmpty(optionsMenu.getLegalDisclaimer())) {
                    legalDisclaimerText.setText(optionsMenu.getLegalDisclaimer());
                }
            } else {
                legalDisclaimerContainer.setVisibility(View.GONE);
            }

            menuOptionSelectionListView.addHeaderView(headerView, null, false);
            if (isMultiSelect && selectedOptions!=null) {
                // Sets the first footer label. For "no"-type groups an empty earlier selection
                // shows "Remove all". For others, "Remove all" shows only when every option is
                // selected, so 4 of 4 gives "Remove all" and 3 of 4 gives "Add all".
                if (isOptionTypeNo) {
                    if (selectedOptions.getOptions().isEmpty())
                        setRemoveAllView();
                    else setAddAllView();
                } else {
                    if (selectedOptions.getOptions() != null && optionsMenu.getOptions().size() ==
                            selectedOptions.getOptions().size())
                        setRemoveAllView();
                    else setAddAllView();
                }
                menuOptionSelectionListView.addFooterView(footerView, null, false);
                // In multi-select mode row taps are not handled here. Checks come back through
                // onCheckedChangedButton instead.
                menuOptionSelectionListView.setOnItemClickListener(null);
            } else {
                // Single-select mode drops the footer and handles row taps in onItemClick.
                menuOptionSelectionListView.removeFooterView(footerView);
                menuOptionSelectionListView.setOnItemClickListener(this);
            }
        } catch (Exception e) {
            LOG.e("Error", "Error: ", e);
        }
    }
    @Override
    public void onCheckedChangedButton(int position, boolean isChecked) {
        if(isChecked){
            setRemoveAllView();
        }else{
            setAddAllView();
        }
    }

    private void setRemoveAllView(){
        addOrRemoveAllButton.setText(getResources().getString(R.string.remove_all));
        // The label and its colour change together, and onClick reads this label to pick the next
        // action.
        addOrRemoveAllButton.setTextColor(getResources().getColor(R.color.redline_error_background));
    }

    private void setAddAllView(){
        addOrRemoveAllButton.setText(getResources().getString(R.string.add_all));
        addOrRemoveAllButton.setTextColor(getResources().getColor(R.color.red_color));
    }

    public void setTrackState() {
        // Rebuilt on every tab resume. Empty parts are skipped, so category "Pasta", item
        // "Lasagna" and heading "side" give "order togo|menu|Pasta|Lasagna|side", and a missing
        // category gives "order togo|menu|Lasagna|side".
        pageName = "order togo" + "|" + "menu";
        String state = getOptionHeading();
        String name = "";
        if (menuDetails != null) {
            name = menuDetails.getName();
        }
        if (!CommonUtils.isEmptyTextOrNull(menuCatagoryName)) {
            pageName += "|" + menuCatagoryName;
        }
        if (!CommonUtils.isEmptyTextOrNull(name)) {
            pageName += "|" + name;
        }
        if (!CommonUtils.isEmptyTextOrNull(state)) {
            pageName += "|" + state;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.orderToGo.item", name); //this is the name for specific ITEM associated
        map.put("talrino.lh.orderToGo.menuType", menuCatagoryName);
        // Reports "yes" or "no" from the capacity-management check for the current activity.
        map.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity())
                ? "yes" : "no");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                pageName, "order togo", map);

    }

    private String getOptionHeading() {
        // The first two headings require the item to have at least one complex option, and
        // otherwise the heading is "side".
        boolean isComplexOption = menuDetails != null && menuDetails.getComplexOptions() != null &&
                !menuDetails.getComplexOptions().isEmpty();
        boolean isMultiSelect = isComplexOption && menuDetails.getComplexOptions().get(0)
                .isMultiSelect();
        boolean isTopping = isComplexOption && options != null
                && "cp270012".equalsIgnoreCase(options.getOptionId());
        // "customize" wins when the item's first complex option is multi-select. Otherwise the
        // fixed option id above yields the toppings heading, and every other case yields "side".
        return isMultiSelect ? "customize" : isTopping ? "add your topings" : "side";
    }

    public void setTrackAction() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // The link name is "save " plus the lowercased heading, or just "save " when there is no
        // heading. It reuses the pageName set by setTrackState.
        hashMap.put("talrino.lh.traffic.linkName", "save " + (options.getHeading() != null
                ? options.getHeading().toLowerCase() : ""));
        hashMap.put("talrino.lh.traffic.pagename", pageName);
        hashMap.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, hashMap);
    }
}
