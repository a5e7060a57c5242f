/*
 * Shows one menu item's portion or size choices as a single-select list and returns the chosen one
 * to the fragment that opened this screen. Arguments supply the item, and mappingOptions keeps
 * only the complex options whose id matches a price SKU, then builds the adapter that shows them.
 * A row tap records the selection in the adapter. Save copies that selection into a clone of the
 * item, sends it to the target fragment with RESULT_OK and pops the screen. Page-view and
 * save-click analytics share the page name built in onCreateView.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.adapters.MultipleSKUAdapter;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuDetailsMultipleOptionsFragment extends OGBaseTabFragment
        implements View.OnClickListener , AdapterView.OnItemClickListener{

    private static final String TAG = MenuDetailsMultipleOptionsFragment.class.getSimpleName();

    private ListView menuOptionSelectionListView;

    private String menuCatagoryName, menuSubCatagoryName;

    /**
     * Holds only the complex options that have a matching price SKU. The adapter is built over
     * this list, not over the item's full option list.
     */
    private List<ComplexOptionsList> menuOptionSelectionList = new ArrayList<>();

    private String menuName;

    private MultipleSKUAdapter mAdapter;

    View headerView;

    private MenuDetails menuDetails;

    /**
     * Becomes a clone of the incoming item in mappingOptions and is sent back on save. If cloning
     * fails, it stays this empty instance.
     */
    private MenuDetails selectedOptionsData = new MenuDetails();

    private String pageName, header;

    private boolean moreOptionSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on each create so that a recreated fragment does not add the same options to the
        // list a second time.
        menuOptionSelectionList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_details_option_selection, container, false);
        menuOptionSelectionListView = (ListView) view.findViewById(R.id.menu_option_selection_list);
        LayoutInflater inflater1 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because mappingOptions adds it to the list view as a
        // non-selectable header row.
        headerView = inflater1.inflate(R.layout.header_menu_detail_item_selection_info,
                null, false);

        LinearLayout saveButton = (LinearLayout) view.findViewById(R.id.save_button);
        Bundle bundleArguments = getArguments();

        if (bundleArguments != null) {
            menuCatagoryName = bundleArguments.getString("key.KEY_MENU_CATAGORY_NAME");
            menuName = bundleArguments.getString("key.KEY_MENU_NAME");
            menuSubCatagoryName = bundleArguments.getString("key.KEY_MENU_SUB_CATAGORY_NAME");
            menuDetails = (MenuDetails) bundleArguments
                    .getSerializable("keys.KEY_MENU_OPTION");
            moreOptionSelected = bundleArguments.getBoolean("keys.KEY_MENU_OPTION_SELECTED");
            // Must run before the loop below, because the loop calls mAdapter, which
            // mappingOptions creates.
            mappingOptions(menuDetails);
            // When the caller already has a choice, the option whose id equals the item's catalog
            // ref id, compared case-insensitively, is preselected by its index in the item's
            // complex option list.
            if (moreOptionSelected) {
                for (ComplexOptionsList data : menuDetails.getComplexOptions()) {
                    if (menuDetails.getCatalogRefId().equalsIgnoreCase(data.getOptionId())) {
                        mAdapter.setSelectedData(
                                (ComplexOptionsList) mAdapter.getItem(
                                        menuDetails.getComplexOptions().indexOf(data)));
                    }
                }
            }
        }
        saveButton.setOnClickListener(this);
        menuOptionSelectionListView.setContentDescription(menuDetails.getName()+". "+menuDetails.getCalories());
        menuOptionSelectionListView.setContentDescription(menuName + menuDetails.getCalories()
                + ", Tap here to go to calories");
        header  = "choose your portion";
        // For category "Pasta" and menu "Lasagna" this gives "order togo|menu|Pasta|Lasagna|choose
        // your portion".
        pageName = "order togo" + "|" + "menu" + "|" + menuCatagoryName +
                "|" + menuName + "|" + header;
        trackState(pageName);
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        hideFooterMenu();
        // The title asks for a portion only when the item has a lunch portion. Otherwise it asks
        // for options.
        if (menuDetails.isHasLunchPortion()) {
            header = getActivity().getResources().getString(R.string.choose_your_portion);
        } else header = getActivity().getResources().getString(R.string.choose_your_options);
        setHeader(header);
    }


    private void setHeader(String headerText) {
        setHeaderContent(true, headerText, true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button:
                // Only the options the adapter marks as selected replace the clone's complex
                // option list.
                List<ComplexOptionsList> mOptionModifyList = mAdapter.getSelectedOptionList();
                selectedOptionsData.setComplexOptions(mOptionModifyList);

                Intent intent1 = new Intent();
                intent1.putExtra("keys.KEY_MENU_RETURN_DATA", selectedOptionsData);
                // The result goes to the target fragment before the back press removes this
                // screen, then the save click is tracked.
                getTargetFragment().onActivityResult(getTargetRequestCode(),
                        Activity.RESULT_OK, intent1);
                getActivity().onBackPressed();
                trackAction();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        ImageView checkImage = (ImageView) view.findViewById(R.id.check_icon);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.option_selection_layout);
        // the list has a header view, so adapter positions are shifted by one
        mAdapter.setSelectedPosition(position - 1);
        // Some row layouts may lack this frame, so its red border is set only when it is found.
        if (frameLayout != null) {
            frameLayout.setBackground(getResources().getDrawable(R.drawable.border_red_button));
        }
        checkImage.setVisibility(View.VISIBLE);
        // Same header offset as above: a tap on list position 3 selects adapter item 2.
        mAdapter.setSelectedData((ComplexOptionsList) mAdapter.getItem(position - 1));
    }

    private void mappingOptions(MenuDetails menudetail) {
        try {
            selectedOptionsData = (MenuDetails) menudetail.clone();
        } catch (CloneNotSupportedException e) {
            LOG.e(TAG, "Error: ", e);
        }
        // Compares every option with every price SKU, ignoring case. An option that matches two
        // SKUs is added twice.
        for (int index = 0; index < menudetail.getComplexOptions().size(); index++) {
            for (int index2 = 0; index2 < menudetail.getPrice().size(); index2++) {
                if (menudetail.getComplexOptions().get(index).getOptionId()
                        .equalsIgnoreCase(menudetail.getPrice().get(index2).getSkuId())) {
                    menuOptionSelectionList.add(menudetail.getComplexOptions().get(index));
                }
            }
        }
        mAdapter = new MultipleSKUAdapter(getActivity(), menuOptionSelectionList, null,
                menudetail.getPrice(), menudetail.getNutritionFacts(),
                menudetail.isHasLunchPortion());
        menuOptionSelectionListView.setAdapter(mAdapter);
        menuOptionSelectionListView.setOnItemClickListener(this);
        // Added as non-selectable, so taps on the header never reach onItemClick, and every row
        // position there is one more than its adapter index.
        menuOptionSelectionListView.addHeaderView(headerView, null, false);
    }
    public void trackAction() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Sent with pageName, so it relies on onCreateView having built that name first.
        hashMap.put("talrino.lh.traffic.linkName", "save choose your portion");
        hashMap.put("talrino.lh.traffic.pagename", pageName);
        hashMap.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, hashMap);
    }

    public void trackState(String state) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.orderToGo.item", menuDetails.getName()); //this is the name for specific ITEM associated
        map.put("talrino.lh.orderToGo.menuType", menuCatagoryName);
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), state, "order togo", map);

    }
}
