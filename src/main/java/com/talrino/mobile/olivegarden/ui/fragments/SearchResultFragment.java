/*
 * Searches the locally stored menu items for a text key and lists the matches, with a no-result
 * view when nothing matches. onCreate reads the starting key from the fragment arguments, and
 * onCreateView runs the first search and runs it again whenever the keyboard's search action
 * fires. searchMenuFromKey gets the matches from getMenusFromDB, fills the list or shows the
 * no-result view, and stores the match count. onTabResumed later reads that count to choose its
 * accessibility announcement and analytics state. Tapping a result opens its details in the
 * current tab, and the close button goes back.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.adapters.MenuSearchSuggestionAdapter;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment searches the menu items stored in the local database and
 * shows the matches in a list
 *
 */
public class SearchResultFragment extends OGBaseTabFragment implements View.OnClickListener {
    /**
     * Field names of MenuItem used in the database queries; the keywords and id fields also drive
     * sorting and de-duplication.
     */
    static final String NAME_KEY = "name";
    static final String KEYWORDS_KEY = "keywordsString";
    static final String LONG_DESC_KEY = "longDescriptionText";
    static final String ID_KEY = "id";
    private ImageView closeButton;
    private String searchValue;
    private AutoCompleteTextView searchField;
    /**
     * Overwritten by every search, with 0 meaning no matches; onTabResumed and
     * setTrackStateAnalytic read it afterwards.
     */
    private int numberOfSearchResult;
    private ListView menuList;
    private TextView noResultLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Only this starting key is kept in searchValue; later keyboard searches do not update it,
        // so analytics always report this keyword.
        searchValue = bundle.getString("keys.KEY_SEARCH_SUGGESTION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_menu, container, false);
        searchField = view.findViewById(R.id.autoCompleteTextView);
        closeButton = view.findViewById(R.id.close_button);
        menuList =  view.findViewById(R.id.menu_list);
        noResultLayout = view.findViewById(R.id.no_result_view);
        closeButton.setContentDescription("close icon, " + getResources().getString(R.string.talk_close_icon));

        searchField.setText(searchValue);
        // The fragment view is not attached yet while onCreateView runs, which is why
        // searchMenuFromKey checks getView() for null before announcing.
        searchMenuFromKey(searchValue);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action triggers a query; returning false for other actions
                    // leaves them to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH){
                        searchMenuFromKey(v.getText().toString());
                        return true;
                    }
                    return false;
                }
            });
        return view;
    }

    private void setTrackStateAnalytic() {
        HashMap<String, Object> analyticParams = new HashMap<>();
        analyticParams.put("talrino.lh.orderToGo.menuSearchKeyword",searchValue);
        // The no-results state carries only the keyword, while the results state also sends the
        // count and the capacity-management flag as "yes" or "no".
        if (numberOfSearchResult == 0) {
            analyticParams.put("talrino.lh.orderToGo.menuSearchNoResults", "1");
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order togo|menu search - no results", "order togo", analyticParams);
        } else {
            analyticParams.put("talrino.lh.orderToGo.menuSearch", "1");
            analyticParams.put("talrino.lh.orderToGo.NumberofmenuSearch",numberOfSearchResult);
            analyticParams.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity())?"yes":"no");
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order togo|menu search results", "order togo",analyticParams);
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        // Uses the count left by the most recent search, so a result found by a keyboard search
        // also changes this announcement.
        if(numberOfSearchResult != 0) {
            getView().announceForAccessibility(String.format(getResources().getString((R.string.talk_scroll_menu)),searchField.getText()));
        }else{
            getView().announceForAccessibility(getResources().getString(R.string.no_result_match_your_search));
        }
        hideFooterMenu();
        // The close listener is attached here on each resume rather than in onCreateView, so the
        // button only responds once the tab has resumed.
        closeButton.setOnClickListener(this);
        setTrackStateAnalytic();
    }

    /**
     * search menu item from the text of user input
     * @param key text entered by the user
     */
    private void searchMenuFromKey(String key) {
        List<MenuItem> searchMenuItemList = getMenusFromDB(key);

        if (!searchMenuItemList.isEmpty()) {
            noResultLayout.setVisibility(View.GONE);
            List<MenuItem> menuItemList = new ArrayList<>();
            // Copies the matches into a new list and counts them, so numberOfSearchResult always
            // equals the number of rows given to the adapter.
            int i = 0;
            for (MenuItem menuItem: searchMenuItemList) {
                menuItemList.add(menuItem);
                i++;
            }
            numberOfSearchResult = i;
          MenuSearchSuggestionAdapter suggestionAdapter = new MenuSearchSuggestionAdapter(getActivity(), menuItemList, true, key);
          // The click listener is replaced on every search; each tap reads the item back from the
          // adapter at the tapped position.
          menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              MenuItem menuItem = (MenuItem) parent.getItemAtPosition(position);
              Bundle bundle = new Bundle();
              // The details screen gets the current restaurant id from preferences and the tapped
              // item's id; 1603 is the request code paired with this fragment as target.
              bundle.putString("keys.KEY_RESTAURANT_ID", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()));
              bundle.putString("keys.KEY_MENU_ID", menuItem.getId());
              MenuItemDetailsFragment mMenuDetailsFragment =
                  (MenuItemDetailsFragment) Fragment.instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
              mMenuDetailsFragment.setTargetFragment(SearchResultFragment.this, 1603);
              getTabFragmentManager().addFragmentInCurrentTab(mMenuDetailsFragment);
            }
          });
          menuList.setAdapter(suggestionAdapter);
            menuList.setVisibility(View.VISIBLE);
            if (getView() != null) {
                getView().announceForAccessibility(String.format(getResources().getString((R.string.talk_scroll_menu)), searchField.getText()));
            }
        } else {
            // Resetting the count makes the next resume announce no results and track the
            // no-results state.
            numberOfSearchResult = 0;
            noResultLayout.setVisibility(View.VISIBLE);
            noResultLayout.announceForAccessibility(getResources().getString(R.string.no_result_match_your_search));
            menuList.setVisibility(View.GONE);
        }
    }

    /**
     * Runs two case-insensitive substring queries. Keyword matches come first, sorted by keywords.
     * Name or long-description matches follow, sorted by name and then by description, and are
     * added only if their id is not already listed. For example, with key "pasta", if item A
     * matches by keywords and item B only by name, the result is [A, B]. An item matching both
     * ways appears once, in its keyword position.
     */
    private List<MenuItem> getMenusFromDB(String key) {
        RealmResults<MenuItem> results =  realm.where(MenuItem.class)
                .contains(KEYWORDS_KEY, key, Case.INSENSITIVE)
                .distinct(ID_KEY)
                .sort(KEYWORDS_KEY, Sort.ASCENDING);

        RealmResults<MenuItem> resultsByNameAndLongDescription = realm.where(MenuItem.class)
                .contains(NAME_KEY, key, Case.INSENSITIVE)
                .or()
                .contains(LONG_DESC_KEY, key, Case.INSENSITIVE)
                .distinct(ID_KEY)
                .sort(new String[]{NAME_KEY, LONG_DESC_KEY}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING});

        // Copies both result sets into plain lists, so the merge below works on ordinary Java
        // lists.
        List<MenuItem> result = new ArrayList<>(results);
        List<MenuItem> resultsByNameAndLongDescriptionList = new ArrayList<>(resultsByNameAndLongDescription);
        for (MenuItem item : resultsByNameAndLongDescriptionList) {
            if (!isMenuIdExisted(item.getId(), result)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Linear scan comparing ids while ignoring case; called once per name or description match, so
     * the merge costs about n times m comparisons.
     */
    private boolean isMenuIdExisted(String id, List<MenuItem> results) {
        for (MenuItem item : results) {
            if (id.equalsIgnoreCase(item.getId())) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, and it behaves like the system
        // back key.
        if (v.getId() == R.id.close_button) {
            getActivity().onBackPressed();
        }
    }
}
