package com.talrino.mobile.olivegarden.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SearchResultFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 3.20 and 3.21: the menu's search box, its live suggestions and its results page. */
public class MenuSearchTest extends MenuAppTest {

    /** 3.20: two letters suggest nothing, three list the matching dishes; a suggestion opens its dish. */
    @Test
    public void suggestionsOpenTheDish() {
        openMenu();
        typeOnScreen(R.id.autoCompleteTextView, "sa");
        assertFalse(onScreen(R.id.search_suggestion).isShown());
        typeOnScreen(R.id.autoCompleteTextView, "salm");
        assertEquals(Arrays.asList("Grilled Salmon"), rows(R.id.search_suggestion, R.id.search_suggestion_name));
        tapRow(R.id.search_suggestion, 0);
        assertTrue(screen() instanceof MenuItemDetailsFragment);
        assertEquals("Grilled Salmon", text(R.id.header_home_title));
    }

    /** 3.21: the search key lists matches by keyword or description; no match says so; a result opens its dish. */
    @Test
    public void searchKeyShowsResultsOrNone() {
        openMenu();
        search("past");
        assertTrue(screen() instanceof SearchResultFragment);
        List<String> found = rows(R.id.menu_list, R.id.search_suggestion_name);
        Collections.sort(found);
        assertEquals(Arrays.asList("Fettuccine Alfredo", "Lasagna", "Minestrone"), found);
        search("pizza");
        assertEquals(View.VISIBLE, onScreen(R.id.no_result_view).getVisibility());
        search("lasagna");
        tapRow(R.id.menu_list, 0);
        assertTrue(screen() instanceof MenuItemDetailsFragment);
        assertEquals("Lasagna", text(R.id.header_home_title));
    }

    /** Types into the search box of the screen on top and presses the keyboard's search key. */
    private void search(String text) {
        typeOnScreen(R.id.autoCompleteTextView, text);
        ((TextView) onScreen(R.id.autoCompleteTextView)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }
}
