/*
 * Opens single items through openItem, which taps category and sub-category rows by name and then
 * the item in the grid. It checks the details screen and, after adding, the order caches. A choice
 * is made by tapping an option row in listItemComplex, a row of menu_option_selection_list, then
 * the save button. Price and calories are read back from the details screen. Cart contents come
 * from CacheUtils' order detail cache and order cache, both read through the main activity.
 */
package com.talrino.mobile.olivegarden.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemListingFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ShoppingCartFragment;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Jobs 3.7 to 3.12 and 3.15: an item's details, its size and option choices, quantity and notes, its cart lines, its indicators. */
public class MenuItemDetailsTest extends MenuAppTest {

    /** 3.7: name, price, description, calories with the default choices, and the option rows. */
    @Test
    public void detailsShowPriceCaloriesAndDefaultChoices() {
        // Three names: "Entrees" and "Steaks & Grill" are tapped in menu_list, and "Sirloin" in
        // the grid.
        openItem("Entrees", "Steaks & Grill", "Sirloin");
        assertEquals("Sirloin", text(R.id.header_home_title));
        assertEquals("$15.99", shown(R.id.price_textview));
        assertEquals("Center-cut sirloin grilled to order.", shown(R.id.menu_description_textview));
        assertEquals("780 cal", shown(R.id.calories_textview));
        assertEquals(Arrays.asList("Temperature", "Choice of Side"), rows(R.id.listItemComplex, R.id.option_name));
        // Read in step with the names above: each option's default value, in the same row order.
        assertEquals(Arrays.asList("Medium", "Mashed Potatoes"), rows(R.id.listItemComplex, R.id.option_value));
    }

    /** 3.15: an indicator icon explains itself for three seconds. */
    @Test
    public void indicatorIconExplainsItselfForThreeSeconds() {
        openItem("Appetizers", "Fried Zucchini");
        // press already lets one second pass, so the tip is checked inside its three seconds. The
        // further three seconds below take it past them.
        press(R.id.vegetarian);
        assertEquals(View.VISIBLE, onScreen(R.id.tootipInfoContent).getVisibility());
        assertEquals("Vegetarian: made without meat or fish.", shown(R.id.toolTipText));
        pass(Duration.ofSeconds(3));
        assertEquals(View.GONE, onScreen(R.id.tootipInfoContent).getVisibility());
    }

    /** 3.8: without a chosen size the item is not added; the chosen size sets price and calories. */
    @Test
    public void sizeMustBeChosenAndSetsPriceAndCalories() {
        openItem("Soups & Salads", "Minestrone");
        // No size has been chosen yet, so adding is refused with a dialog.
        press(R.id.addToChartbutton);
        assertTrue(dialogText().contains("Please make a selection first."));
        press(R.id.options_content);
        assertEquals(Arrays.asList("Cup", "Bowl"), rows(R.id.menu_option_selection_list, R.id.multiple_sku_name));
        // The adapter counts a row before "Cup" that has no size name, and rows() leaves that row
        // out. So position 2 is "Bowl", as the option_name_text check confirms.
        tapRow(R.id.menu_option_selection_list, 2);
        press(R.id.save_button);
        assertEquals("Bowl", shown(R.id.option_name_text));
        assertEquals("$6.49", shown(R.id.price_textview));
        assertEquals("220 cal", shown(R.id.calories_textview));
    }

    /** 3.9: a choice in an option group changes the row, the price and the calories. */
    @Test
    public void optionChoiceChangesPriceAndCalories() {
        openItem("Entrees", "Steaks & Grill", "Sirloin");
        // Row 1 of listItemComplex is "Choice of Side".
        tapRow(R.id.listItemComplex, 1);
        tapRow(R.id.menu_option_selection_list, position(R.id.menu_option_selection_list, R.id.menu_name, "Loaded Baked Potato"));
        press(R.id.save_button);
        assertEquals(Arrays.asList("Medium", "Loaded Baked Potato"), rows(R.id.listItemComplex, R.id.option_value));
        // Against the defaults, the loaded potato adds 1.50 (15.99 to 17.49) and 180 calories (780
        // to 960).
        assertEquals("$17.49", shown(R.id.price_textview));
        assertEquals("960 cal", shown(R.id.calories_textview));
    }

    /** 3.10: a choice's own sub-option is customised in place. */
    @Test
    public void nestedChoiceIsCustomised() {
        openItem("Entrees", "Pasta", "Lasagna");
        // Baseline calories before the nested choice.
        assertEquals("1160 cal", shown(R.id.calories_textview));
        tapRow(R.id.listItemComplex, 0);
        int salad = position(R.id.menu_option_selection_list, R.id.menu_name, "House Salad");
        // customize_layout opens the choice's sub-options inside its own row. settle lets that
        // expansion run before the row is read again.
        row(R.id.menu_option_selection_list, salad).findViewById(R.id.customize_layout).performClick();
        settle();
        // nestedRow builds each group's and each choice's view from the adapters and finds "Ranch"
        // by its menu_name text.
        View dressing = nestedRow(row(R.id.menu_option_selection_list, salad), "Ranch");
        dressing.findViewById(R.id.more_option_row).performClick();
        press(R.id.save_button);
        assertTrue(rows(R.id.listItemComplex, R.id.option_value).get(0).contains("Ranch"));
        // The dressing adds 60 calories (1160 to 1220).
        assertEquals("1220 cal", shown(R.id.calories_textview));
    }

    /** 3.11: quantity, label and special instructions go with the cart line. */
    @Test
    public void quantityLabelAndInstructionsGoWithTheLine() {
        openItem("Desserts", "Tiramisu");
        press(R.id.plusIcon);
        press(R.id.plusIcon);
        press(R.id.minusIcon);
        // Starting from 1, two plus taps and one minus tap leave 2.
        assertEquals("2", shown(R.id.orderQtyText));
        // Two units at 8.99 each: 17.98.
        assertEquals("$17.98", shown(R.id.price_textview));
        typeOnScreen(R.id.editTextLabelItem, "Dad");
        typeOnScreen(R.id.et_special_instructions, "Extra cocoa");
        press(R.id.addToChartbutton);
        // First cached line; its price holds the total for both units as a string.
        MenuItemModel line = CacheUtils.getOrderDetailCache(main).getOrders().getItems().get(0);
        assertEquals(2, line.getQuantity());
        assertEquals("17.98", line.getPrice());
        assertEquals("Dad", line.getCustomizeName());
        // Checks only that the typed word is included in the line's instructions.
        assertTrue(line.getItemInstructions().contains("Extra"));
    }

    /** 3.12: a configured item adds one line per unit with its options; add and checkout opens the cart. */
    @Test
    public void addingMakesLinesWithOptionsAndCheckoutOpensTheCart() {
        openItem("Entrees", "Steaks & Grill", "Sirloin");
        tapRow(R.id.listItemComplex, 1);
        tapRow(R.id.menu_option_selection_list, position(R.id.menu_option_selection_list, R.id.menu_name, "Loaded Baked Potato"));
        press(R.id.save_button);
        press(R.id.plusIcon);
        // The plus tap makes 2 units. Adding then returns to the item grid and marks the item as
        // added.
        press(R.id.addToChartbutton);
        assertTrue(screen() instanceof MenuItemListingFragment);
        assertEquals("Added", text(R.id.cartAddedTv));
        List<MenuItemModel> lines = CacheUtils.getOrderDetailCache(main).getOrders().getItems();
        assertEquals(2, lines.size());
        // Per the test's description, each unit is its own line; the second one carries the
        // loaded-potato price of 17.49 for one unit.
        assertEquals(17.49, Double.parseDouble(lines.get(1).getPrice()), 0.001);
        OrderMenuItem sent = CacheUtils.getOrderCache(main).getMenus().get(0);
        // The order cache's first menu entry lists each chosen option as two skus joined by a
        // colon.
        assertEquals(Arrays.asList("sku3211:sku9403", "sku3211:sku9503"), sent.getOptions());

        // The grid is back on screen, so "Grilled Salmon" is tapped in it directly. Its
        // add-and-checkout button then adds it and opens the cart.
        tapRow(R.id.gridViewMenu, position(R.id.gridViewMenu, R.id.menu_grid_item_name, "Grilled Salmon"));
        press(R.id.addCheckoutButton);
        assertTrue(screen() instanceof ShoppingCartFragment);
        // Three lines: two sirloin units plus one salmon.
        assertEquals(3, CacheUtils.getOrderDetailCache(main).getOrders().getItems().size());
    }
}
