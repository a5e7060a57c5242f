/*
 * Drives the ORDER tab through MenuAppTest's helpers and checks both what the menu lists show and
 * which requests reach the backend. Each test starts from openMenu. Rows are tapped with tapRow,
 * which clicks the item and lets a second pass on the main looper. Caching is judged by counting
 * "getMenuSubCategories" entries in server.served() before and after moving around.
 */
package com.talrino.mobile.olivegarden.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemListingFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuSubCategoryFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 3.1 to 3.5: the ORDER tab's categories, sub-categories and item grids. */
public class MenuBrowseTest extends MenuAppTest {

    /** 3.1 and 3.3: categories after the favourites row, kept, and fetched again for another restaurant. */
    @Test
    public void categoriesAreCachedAndFetchedAgainForAnotherRestaurant() {
        openMenu();
        // Only the first four rows are compared. Row 0 is the favourites entry, so the categories
        // start at row 1.
        assertEquals(Arrays.asList("My favorites", "Appetizers", "Soups & Salads", "Entrees"),
                rows(R.id.menu_list, R.id.menu_sub_category_name).subList(0, 4));
        assertEquals("Winter Park All Hours", shown(R.id.location_info));
        // Snapshot of how many sub-category requests the backend has served so far.
        int fetched = Collections.frequency(server.served(), "getMenuSubCategories");
        tapTab(0);
        tapTab(2);
        assertTrue(screen() instanceof MenuCategoryFragment);
        // An equal count proves that leaving for tab 0 and coming back reused the categories
        // instead of fetching them again.
        assertEquals(fetched, Collections.frequency(server.served(), "getMenuSubCategories"));

        // The location row opens the finder again. pickRestaurant(1) takes its second row and
        // waits until the menu list has more than one row.
        press(R.id.menu_category_location_layout);
        pickRestaurant(1);
        assertEquals("Colonial Drive", shown(R.id.location_info));
        // Strictly greater: choosing another restaurant must trigger a fresh fetch.
        assertTrue(Collections.frequency(server.served(), "getMenuSubCategories") > fetched);
    }

    /** 3.2 and 3.4: a category with children opens them; a child opens its item grid. */
    @Test
    public void categoryOpensSubCategoriesThenTheirItems() {
        openMenu();
        // Row 3 is "Entrees" in the order checked above (0 favourites, 1 Appetizers, 2 Soups &
        // Salads, 3 Entrees).
        tapRow(R.id.menu_list, 3);
        assertTrue(screen() instanceof MenuSubCategoryFragment);
        assertEquals(Arrays.asList("Pasta", "Steaks & Grill"), rows(R.id.menu_list, R.id.menu_sub_category_name));
        // Row 1 is "Steaks & Grill" in the sub-category list just checked.
        tapRow(R.id.menu_list, 1);
        assertTrue(screen() instanceof MenuItemListingFragment);
        assertEquals(Arrays.asList("Sirloin", "Grilled Salmon"), rows(R.id.gridViewMenu, R.id.menu_grid_item_name));
    }

    /** 3.5: a grid item opens its details; an item the restaurant cannot serve gets an apology. */
    @Test
    public void gridOpensItemsAndApologisesForUnavailableOnes() {
        openMenu();
        press(R.id.menu_category_location_layout);
        pickRestaurant(1);
        // At this restaurant, row 1 opens an item grid directly, without a sub-category step.
        tapRow(R.id.menu_list, 1);
        assertEquals(Arrays.asList("Fried Zucchini", "Stuffed Mushrooms", "Calamari"),
                rows(R.id.gridViewMenu, R.id.menu_grid_item_name));
        // Tapping row 1 ("Stuffed Mushrooms") leaves the grid on screen. The dialog text is passed
        // as the assertion message, so a failure prints what was shown.
        tapRow(R.id.gridViewMenu, 1);
        assertTrue(screen() instanceof MenuItemListingFragment);
        assertTrue(dialogText(), dialogText().contains("apologies"));
        // Row 2 ("Calamari") can be served, so it opens its details.
        tapRow(R.id.gridViewMenu, 2);
        assertTrue(screen() instanceof MenuItemDetailsFragment);
        assertEquals("$10.99", shown(R.id.price_textview));
    }
}
