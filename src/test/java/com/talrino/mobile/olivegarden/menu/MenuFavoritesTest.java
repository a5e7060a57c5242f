package com.talrino.mobile.olivegarden.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.FavoriteMenuFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Jobs 3.13 and 3.22 to 3.25: marking favourite dishes and the "My favorites" screen. */
public class MenuFavoritesTest extends MenuAppTest {

    private static final String EMAIL = "jordan.tester@example.com";

    /** 3.13: a guest's heart asks for a sign-in first, then the dish is the account's favourite. */
    @Test
    public void heartSignsTheGuestInThenKeepsTheDish() {
        openItem("Desserts", "Tiramisu");
        tap(R.id.iv_header_preferred_icon);
        assertTrue(screen() instanceof LoginFragment);
        signIn();
        waitFor(() -> screen() instanceof MenuItemDetailsFragment);
        settle();
        assertTrue(favourites().contains("itm401"));
    }

    /** 3.22: a guest gets the sign-in choice; once signed in, the account's favourites fill the grid. */
    @Test
    public void guestsSignInToSeeTheirFavourites() {
        openMenu();
        tapRow(R.id.menu_list, 0);
        assertTrue(screen() instanceof FavoriteMenuFragment);
        assertEquals(View.VISIBLE, onScreen(R.id.guest_button_content).getVisibility());
        press(R.id.sign_in_button);
        signIn();
        waitFor(() -> screen() instanceof FavoriteMenuFragment);
        settle();
        assertEquals(Arrays.asList("Fettuccine Alfredo"), rows(R.id.gridViewFavorites, R.id.menu_grid_item_name));
    }

    /** 3.23 to 3.25: a tile opens its dish; its heart removes it; the empty screen browses the menu. */
    @Test
    public void favouriteOpensThenIsRemovedThenBrowseOpensTheMenu() {
        signInFromMore();
        tapRow(R.id.menu_list, 0);
        tapRow(R.id.gridViewFavorites, 0);
        assertTrue(screen() instanceof MenuItemDetailsFragment);
        assertEquals("Fettuccine Alfredo", text(R.id.header_home_title));
        main.onBackPressed();
        settle();
        row(R.id.gridViewFavorites, 0).findViewById(R.id.menu_grid_item_favorite).performClick();
        settle();
        assertFalse(favourites().contains("itm311"));
        assertEquals(View.VISIBLE, onScreen(R.id.no_favorite_layout).getVisibility());
        press(R.id.browse_menu_button);
        assertTrue(screen() instanceof MenuCategoryFragment);
    }

    /** 3.23: a favourite the restaurant cannot serve offers Keep or Remove; Remove drops it. */
    @Test
    public void unavailableFavouriteCanBeRemoved() {
        JsonObject soldOut = new JsonObject();
        soldOut.add("unavailableSkus", JsonParser.parseString("[\"sku3111\",\"sku3112\"]"));
        server.store().putRestaurant("R101", soldOut);
        server.store().putRestaurant("R103", soldOut);
        signInFromMore();
        tapRow(R.id.menu_list, 0);
        tapRow(R.id.gridViewFavorites, 0);
        assertTrue(screen() instanceof FavoriteMenuFragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogText(), dialogText().contains("not available"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(favourites().contains("itm311"));
    }

    /** Signs the seeded guest in from the MORE tab, then opens the ORDER tab's menu (picking a restaurant if asked). */
    private void signInFromMore() {
        deviceAt(28.5942, -81.3651);
        launch();
        tapTab(3);
        press(R.id.log_in_button);
        signIn();
        tapTab(2);
        if (screen() instanceof MenuCategoryFragment) {
            waitForRows(R.id.menu_list);
        } else {
            pickRestaurant(0);
        }
    }

    /** The favourite dishes the server holds for the seeded account. */
    private String favourites() {
        return String.valueOf(server.store().profile(EMAIL));
    }
}
