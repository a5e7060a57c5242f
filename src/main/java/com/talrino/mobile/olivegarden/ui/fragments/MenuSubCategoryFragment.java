/*
 * Shows the children of the subcategory currently stored in the application and opens the next
 * screen when one is picked. onCreate reads the restaurant id from the arguments. If the
 * application holds a pending deep link, it also captures the target child id and a
 * colon-separated category path, then clears the application's deep-link state. Each time the tab
 * resumes, the fragment backs out if the restaurant has changed; otherwise it sets the header and
 * cart, follows a pending deep link once and sends analytics. loadSubCategoryMenu stores the
 * chosen subcategory in the application and pushes a nested MenuSubCategoryFragment, a single
 * item's details or an item listing into the current tab.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.adapters.MenuSubCategoryAdapter;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The class {@link MenuSubCategoryFragment} use to show the list of MenuSubCategory.
 */
public class MenuSubCategoryFragment extends OGBaseTabFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "MenuSubCategoryFragment";

    /**
     * Compared against the current restaurant in onTabResumed and copied into every bundle passed
     * to the next screen.
     */
    private String mRestaurantId;

    /**
     * Taken from application state in onCreate, so it is whatever loadSubCategoryMenu stored
     * before pushing this fragment.
     */
    private SubCategory subCategory;

    /**
     * Stays null when subCategory is null; row clicks and deep-link following then do nothing.
     */
    private List<SubCategory> mMenuSubCategoryList;

    private MenuSubCategoryAdapter mMenuAdapter;

    private ListView menuListView;

    // Deep link Specific
    private boolean isFromDeepLink;

    /**
     * Holds a colon-separated path. For "a:b:c", auxList.get(1) is "b" and becomes the next
     * level's target id, while "b:c" is passed down as that level's path.
     */
    private String mCategoryIdDeepLink = "";

    /**
     * Id of the child to open automatically while following a deep link.
     */
    private String subCategoryId;

    private String PAGE_MENU;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle intent = getArguments();
        if (intent != null) {
            this.mRestaurantId = intent.getString("keys.KEY_RESTAURANT_ID");
            // Deep-link fields are read only while the application flag is set.
            if (OliveGardenApplication.getInstance().isDeepLink()) {
                subCategoryId = intent.getString("keys.KEY_MENU_SUB_CATEGORY");
                this.isFromDeepLink = OliveGardenApplication.getInstance().isDeepLink();

                this.mCategoryIdDeepLink = OliveGardenApplication.getInstance().getCategoryIdFromDeepLink();
                // The flag and the stored path are reset at once, so a later fragment reprocesses
                // them only if loadSubCategoryMenu sets them again.
                OliveGardenApplication.getInstance().setDeeplink(false);
                OliveGardenApplication.getInstance().setCategoryIdFromDeepLink("");
            }
        }
        // Reads the subcategory that the previous level's loadSubCategoryMenu stored.
        subCategory = OliveGardenApplication.getInstance().getMenuSubcategory();
        if (subCategory != null) {
            mMenuSubCategoryList = subCategory.getMenucategories();
        }
    }

    /**
     * menuType is "catering" when the name equals it ignoring case, otherwise "togo". For a name
     * of "Catering", the page becomes "order togo|menu|Catering".
     */
    private void setTrackStateAnalytic() {
        if (subCategory != null) {
            String menuType = "togo";
            if (this.subCategory.getName() != null && subCategory.getName().equalsIgnoreCase("catering")) {
                menuType = "catering";
            }
            PAGE_MENU = "order togo" + "|" + "menu" + "|" + this.subCategory.getName();
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("talrino.lh.orderToGo.menuType", menuType);
            contextData.put("talrino.lh.orderToGo.menuTypeSubcategory", this.subCategory.getName());
            contextData.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes"
                    : "no");
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), PAGE_MENU, "order togo", contextData);
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if (getActivity() == null || !isAdded())
            return;
        // If the restaurant changed since this screen was opened, the fragment pops itself instead
        // of refreshing.
        if (CommonUtils.isRestaurantChanged(getContext(), mRestaurantId)) {
            getActivity().onBackPressed();
        } else {
            try {
                if (subCategory != null)
                    setHeaderContent(true, subCategory.getName(), true, false);
                setCartLayout(true);
            } catch (IllegalStateException e) {
                LOG.e(TAG, "Error: ", e);
            }
            if (isFromDeepLink) {
                goToSubCategoryMenuFromDeepLink();
            }
            setTrackStateAnalytic();
        }
    }

    /**
     * Scans the children linearly, skipping null ids, and stops at the first id that matches
     * subCategoryId ignoring case. With no match nothing is pushed and isFromDeepLink stays true,
     * so the scan repeats on the next resume.
     */
    private void goToSubCategoryMenuFromDeepLink() {
        boolean isEqual = false;
        int i = 0;
        if (mMenuSubCategoryList != null) {
            final Bundle intent = new Bundle();
            List<String> auxList = new ArrayList<>();

            // An empty path leaves auxList empty, so no next-level target id is added.
            if (!TextUtils.isEmpty(mCategoryIdDeepLink)) {
                auxList = Arrays.asList(mCategoryIdDeepLink.split(":"));
            }
            intent.putString("keys.KEY_RESTAURANT_ID", this.mRestaurantId);

            while (!isEqual && i < mMenuSubCategoryList.size()) {
                if (mMenuSubCategoryList.get(i).getId() != null) {
                    if (mMenuSubCategoryList.get(i).getId()
                            .equalsIgnoreCase(subCategoryId)) {
                        isEqual = true;
                        if (!auxList.isEmpty() && auxList.size() > 1) {
                            intent.putString("keys.KEY_MENU_SUB_CATEGORY", auxList.get(1));
                        }
                        // Re-arms the application flag so the pushed fragment's onCreate sees the
                        // deep link. The local flag is cleared so that returning here does not
                        // navigate again.
                        OliveGardenApplication.getInstance().setDeeplink(isFromDeepLink);
                        isFromDeepLink = false;
                        loadSubCategoryMenu((SubCategory) mMenuSubCategoryList.get(i), intent);
                    }
                }
                i++;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View vRoot = inflater.inflate(R.layout.fragment_menu_list_subcategory, container, false);

        menuListView = (ListView) vRoot.findViewById(R.id.menu_list);
        // The adapter receives the same list that onItemClick indexes by position, which may be
        // null.
        mMenuAdapter = new MenuSubCategoryAdapter(getContext(), mMenuSubCategoryList);
        menuListView.setAdapter(mMenuAdapter);
        menuListView.setOnItemClickListener(this);
        return vRoot;
    }

    /**
     * This method used to
     * load the subcategory menu
     * Item listing.
     *
     * @param selSubCategory
     * @param intent
     */
    public void loadSubCategoryMenu(SubCategory selSubCategory, Bundle intent) {
        try {
            OliveGardenApplication.getInstance().setMenuSubcategory(selSubCategory);
            if (selSubCategory.getMenucategories() != null && selSubCategory.getMenucategories().size() > 0) {
                String categoryIdForDeepLink = "";
                if (!TextUtils.isEmpty(this.mCategoryIdDeepLink))
                    categoryIdForDeepLink = this.mCategoryIdDeepLink.substring(this.mCategoryIdDeepLink.indexOf(":") + 1);
                // Stored even when empty, which clears any earlier path before the next level
                // reads it.
                OliveGardenApplication.getInstance().setCategoryIdFromDeepLink(categoryIdForDeepLink);
                MenuSubCategoryFragment nextFragment = (MenuSubCategoryFragment) instantiate(getActivity(),
                        MenuSubCategoryFragment.class.getName(), intent);
                getTabFragmentManager().addFragmentInCurrentTab(nextFragment);
            } else {
                if (selSubCategory.getMenu().size() == 1) {
                    goToMenuDetails((MenuItem) selSubCategory.getMenu().get(0), selSubCategory.getName());
                } else {
                    MenuItemListingFragment nextFragment = (MenuItemListingFragment) instantiate(getActivity(),
                            MenuItemListingFragment.class.getName(), intent);
                    getTabFragmentManager().addFragmentInCurrentTab(nextFragment);
                }
            }
        } catch (IllegalStateException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * A null or greyed-out item shows the apology alert instead of navigating. Otherwise the
     * details screen is flagged as a single menu, gets the subcategory name as its category name
     * and an empty sub-category name, and has this fragment as its target.
     */
    private void goToMenuDetails(MenuItem mItem, String subCategoryName) {
        if (mItem == null || mItem.isGreyOut()) {
            showAlert(getResources().getString(R.string.our_apologies), "", null);
        } else {
            final Bundle intent = new Bundle();
            intent.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
            intent.putString("keys.KEY_MENU_ID", mItem.getId());
            intent.putString("key.KEY_MENU_SUB_CATAGORY_NAME", "");
            intent.putString("key.KEY_MENU_CATAGORY_NAME", subCategoryName);
            intent.putBoolean("key.SINGLE_MENU", true);
            MenuItemDetailsFragment nextFragment = (MenuItemDetailsFragment) instantiate(getActivity(),
                    MenuItemDetailsFragment.class.getName(), intent);
            nextFragment.setTargetFragment(this, 1603);
            getTabFragmentManager().addFragmentInCurrentTab(nextFragment);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A non-null list implies subCategory was non-null in onCreate, so its name is available
        // here.
        if (mMenuSubCategoryList != null) {
            final Bundle bndlurl = new Bundle();
            final SubCategory menuCategory = mMenuSubCategoryList
                    .get(position);
            // The bundle carries the clicked child's id, the restaurant and this level's name, and
            // the work is then handed to loadSubCategoryMenu.
            bndlurl.putString("keys.KEY_MENU_SUB_CATEGORY", menuCategory.getId());
            bndlurl.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
            bndlurl.putString("key.KEY_MENU_SUB_CATAGORY_NAME", subCategory.getName());
            loadSubCategoryMenu(mMenuSubCategoryList.get(position), bndlurl);
        }
    }
}
