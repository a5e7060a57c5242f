package com.talrino.mobile.olivegarden.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the menu tests: the user's way to the ORDER tab's menu (a restaurant chosen in the
 * finder the tab opens without one), taps on the screen on top of the tab, and what its lists
 * and dialogs show.
 */
public abstract class MenuAppTest extends AppTest {

    /** Starts the app near the all-hours restaurant, opens ORDER and picks it in the finder. */
    protected void openMenu() {
        deviceAt(28.5942, -81.3651);
        launch();
        tapTab(2);
        pickRestaurant(0);
    }

    /** Signs the seeded guest in on the login screen on top and waits until it closes. */
    protected void signIn() {
        typeOnScreen(R.id.email_text_field, "jordan.tester@example.com");
        typeOnScreen(R.id.password_text_field, "Welcome123");
        press(R.id.sign_in_button);
        waitFor(() -> !(screen() instanceof LoginFragment));
        settle();
    }

    /** Picks the restaurant at this row of the finder on screen and waits for its menu. */
    protected void pickRestaurant(int row) {
        waitForRows(R.id.restaurantsList);
        tapRow(R.id.restaurantsList, row);
        waitFor(() -> screen() instanceof MenuCategoryFragment);
        waitForRows(R.id.menu_list);
    }

    /** Opens the menu, then the categories and the item of these names (the last one). */
    protected void openItem(String... names) {
        openMenu();
        for (int i = 0; i < names.length - 1; i++) {
            tapRow(R.id.menu_list, position(R.id.menu_list, R.id.menu_sub_category_name, names[i]));
        }
        tapRow(R.id.gridViewMenu, position(R.id.gridViewMenu, R.id.menu_grid_item_name, names[names.length - 1]));
    }

    /** The position of the row whose text view shows this text. */
    protected int position(int listId, int textId, String text) {
        AdapterView<?> list = onScreen(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView view = row(listId, i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(listId, textId));
    }

    /** The view of a list row: the one on screen, else one made by the list's adapter. */
    protected View row(int listId, int position) {
        AdapterView<?> list = onScreen(listId);
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : ((ListAdapter) list.getAdapter()).getView(position, null, list);
    }

    /**
     * A view of the screen on top of the tab (the screens below it keep their views, with the same
     * ids), else of the activity.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T onScreen(int id) {
        View root = screen() == null ? null : screen().getView();
        View found = root == null ? null : root.findViewById(id);
        return found != null ? (T) found : view(id);
    }

    /** Taps a view of the screen on top and waits for what it starts. */
    protected void press(int id) {
        View v = onScreen(id);
        if (!v.performClick()) {
            throw new AssertionError(main.getResources().getResourceEntryName(id) + " did not take the tap");
        }
        pass(Duration.ofSeconds(1));
    }

    /** The text of a view of the screen on top. */
    protected String shown(int id) {
        return ((TextView) onScreen(id)).getText().toString();
    }

    /** Types into a field of the screen on top. */
    protected void typeOnScreen(int id, String text) {
        ((TextView) onScreen(id)).setText(text);
        settle();
    }

    /**
     * The row of a choice in the customising list under an option row (groups of sub-options,
     * each with its choices).
     */
    protected View nestedRow(View optionRow, String choice) {
        AdapterView<?> groups = optionRow.findViewById(R.id.menu_customize_selection_list);
        for (int g = 0; g < groups.getAdapter().getCount(); g++) {
            View group = ((ListAdapter) groups.getAdapter()).getView(g, null, groups);
            AdapterView<?> choices = group.findViewById(R.id.menu_options_list);
            for (int c = 0; c < choices.getAdapter().getCount(); c++) {
                View row = ((ListAdapter) choices.getAdapter()).getView(c, null, choices);
                if (choice.contentEquals(((TextView) row.findViewById(R.id.menu_name)).getText())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    /** Taps a row of a list and runs what the tap starts, delayed steps included. */
    protected void tapRow(int listId, int position) {
        AdapterView<?> list = onScreen(listId);
        list.performItemClick(row(listId, position), position, list.getAdapter().getItemId(position));
        pass(Duration.ofSeconds(1));
    }

    /** The texts a list shows in the given view of each row (header and footer rows left out). */
    protected List<String> rows(int listId, int textId) {
        AdapterView<?> list = onScreen(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = row(listId, i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Lets time pass on the main thread while requests finish. */
    protected void pass(Duration time) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** Waits until a list of the screen on top has an adapter with more than one row. */
    protected void waitForRows(int listId) {
        waitFor(() -> {
            View root = screen() == null ? null : screen().getView();
            AdapterView<?> list = root == null ? null : root.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
        });
        settle();
    }

    /** Title and message of the dialog on screen ("" when none is showing). */
    protected String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        return shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
    }
}
