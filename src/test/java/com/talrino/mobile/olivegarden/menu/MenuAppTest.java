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
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the menu tests: the user's way to the ORDER tab's menu (a restaurant chosen in the
 * finder the tab opens without one), taps on list rows and what rows and dialogs show.
 */
public abstract class MenuAppTest extends AppTest {

    /** Starts the app near the all-hours restaurant, opens ORDER and picks it in the finder. */
    protected void openMenu() {
        deviceAt(28.5942, -81.3651);
        launch();
        tapTab(2);
        pickRestaurant(0);
    }

    /** Picks the restaurant at this row of the finder on screen and waits for its menu. */
    protected void pickRestaurant(int row) {
        waitForRows(R.id.restaurantsList);
        tapRow(R.id.restaurantsList, row);
        waitFor(() -> screen() instanceof MenuCategoryFragment);
        waitForRows(R.id.menu_list);
    }

    /** Opens the menu, then the category row and the item at these positions. */
    protected void openItem(int category, int item) {
        openMenu();
        tapRow(R.id.menu_list, category);
        tapRow(R.id.gridViewMenu, item);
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

    /** Taps a row of a list and runs what the tap starts, delayed steps included. */
    protected void tapRow(int listId, int position) {
        AdapterView<?> list = onScreen(listId);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, adapter.getItemId(position));
        pass(Duration.ofSeconds(1));
    }

    /** The texts a list shows in the given view of each row. */
    protected List<String> rows(int listId, int textId) {
        AdapterView<?> list = onScreen(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = ((ListAdapter) list.getAdapter()).getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Lets time pass on the main thread while requests finish. */
    protected void pass(Duration time) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** Waits until the list has an adapter with more than one row. */
    protected void waitForRows(int listId) {
        waitFor(() -> {
            View root = screen() == null ? null : screen().getView();
            AdapterView<?> list = root == null ? null : root.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
        });
        settle();
    }

    /** Title and message of the dialog on screen. */
    protected String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        return shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
    }
}
