/*
 * Checks the menu's recommendation features through the app's own screens: ribbons on a category
 * grid, pairings and best sellers that open a dish, nutrition facts and the nutrition PDF, and the
 * radio list of a dish's sizes. Most tests drive the UI with the navigation steps of MenuAppTest
 * and then read views back. The list checks go through card(), which makes and binds a fresh view
 * holder for each position, so a row counts even if it is not laid out on screen. The size test
 * instead fetches a dish from MenuService and feeds the reply straight into a standalone
 * SimpleConfigOptionsView.
 */
package com.talrino.mobile.olivegarden.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.view.SimpleConfigOptionsView;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.NutritionInfoFragment;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/** Jobs 3.6, 3.14, 3.16, 3.17, 3.26 and 3.28: recommended dishes on the menu screens, nutrition facts and PDF, the size radio list. */
public class MenuRecommendationsTest extends MenuAppTest {

    /** 3.6: the grid ribbons the category's recommended dishes, not one the restaurant cannot serve. */
    @Test
    public void listingRibbonsRecommendedDishes() {
        // A restaurant is picked before the category is opened, so the ribbons reflect that
        // restaurant's menu.
        openMenu();
        press(R.id.menu_category_location_layout);
        pickRestaurant(1);
        tapRow(R.id.menu_list, 1);
        List<String> ribboned = new ArrayList<>();
        // Only the first three tiles are read, so the category must have at least three dishes or
        // row() cannot return a tile.
        for (int i = 0; i < 3; i++) {
            View tile = row(R.id.gridViewMenu, i);
            if (tile.findViewById(R.id.menu_grid_item_ribbon).getVisibility() == View.VISIBLE) {
                ribboned.add(((TextView) tile.findViewById(R.id.menu_grid_item_name)).getText().toString());
            }
        }
        // The expected list keeps grid order, so a ribbon that moves to another tile fails the
        // test even when the set of ribboned names is the same.
        assertEquals(Arrays.asList("Fried Zucchini", "Calamari"), ribboned);
    }

    /** 3.14: a dish's details pair it with dishes of other courses; a pairing opens its dish. */
    @Test
    public void detailsPairDishesOfOtherCourses() {
        openItem("Entrees", "Steaks & Grill", "Sirloin");
        // names() binds every card the adapter reports, so the count of 3 covers all pairings and
        // not just the visible ones.
        List<String> pairings = names(R.id.rv_pairing_recommendation);
        assertEquals(3, pairings.size());
        assertFalse(pairings.contains("Grilled Salmon"));
        // The click reaches whatever listener bindViewHolder set on the freshly made card;
        // settle() lets the navigation finish before the screen is checked.
        card(R.id.rv_pairing_recommendation, 0).performClick();
        settle();
        assertTrue(screen() instanceof MenuItemDetailsFragment);
        // The opened dish's title must equal the name on the first card, which ties the click to
        // the pairing it came from.
        assertEquals(pairings.get(0), text(R.id.header_home_title));
    }

    /** 3.26: the Recommendations tab shows a grid of best sellers; a tile opens its dish. */
    @Test
    public void recommendationsTabOpensADish() {
        openMenu();
        press(R.id.recommendation_button);
        List<String> shown = names(R.id.recommendation_menu_rv);
        assertEquals(4, shown.size());
        assertEquals("Fettuccine Alfredo", shown.get(0));
        card(R.id.recommendation_menu_rv, 0).performClick();
        settle();
        assertTrue(screen() instanceof MenuItemDetailsFragment);
        assertEquals("Fettuccine Alfredo", text(R.id.header_home_title));
    }

    /** 3.16: the details list the chosen size's nutrition facts, expand them, and link to the full page. */
    @Test
    public void nutritionFactsExpandAndLinkToTheFullPage() {
        openItem("Entrees", "Steaks & Grill", "Sirloin");
        RecyclerView facts = onScreen(R.id.nutritional_item_layout);
        // The facts list holds one card per fact; texts() flattens card 0, so "Calories" may sit
        // in any of its child views.
        assertTrue(texts(card(facts, 0)).contains("Calories"));
        // Pressing the section header is what reveals the facts content that the next assertion
        // expects to be visible.
        press(R.id.nutrition_info_content);
        assertEquals(View.VISIBLE, onScreen(R.id.nutritional_facts_content).getVisibility());
        press(R.id.more_nutritional_details);
        assertTrue(screen() instanceof NutritionInfoFragment);
    }

    /** 3.17: a downloaded nutrition PDF opens in a viewer the user picks. */
    @Test
    public void downloadedNutritionPdfOpensInAViewer() throws Exception {
        // displaypdf is expected to look for the file under this path in external storage, so it
        // must exist beforehand.
        File pdf = new File(Environment.getExternalStorageDirectory(), "OliveGarden/olive_garden_nutrition.pdf");
        // Files.write does not create directories, so the parent folders are made first or the
        // write throws.
        pdf.getParentFile().mkdirs();
        // Only a PDF header is written, because the test checks the intent that opens the file and
        // never renders it.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        launch();
        CommonUtils.displaypdf(main);
        // Robolectric records started activities instead of launching them, so the chooser intent
        // can be read back here.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the real viewing intent under EXTRA_INTENT; its type and data are what
        // a picked viewer receives.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(pdf), view.getData());
    }

    /** 3.28: the radio list of a dish's sizes starts on its default size; a tap moves the choice and tells its price. */
    @Test
    public void sizeRadioListTellsTheChosenPrice() throws Exception {
        // The reply goes into a list because the anonymous callback can only reach effectively
        // final locals; an empty list means no answer yet.
        List<MenuDetails> reply = new ArrayList<>();
        MenuService.getInstance().getMenuItemDetailById(RuntimeEnvironment.getApplication(), "R103", "itm321",
                new RetrofitCallBack<MenuDetails>() {
                    @Override
                    public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
                        reply.add(response.body());
                    }

                    @Override
                    public void onFailure(Call<MenuDetails> call, Throwable t) {
                        // A failed request throws at once, so the test stops there rather than
                        // waiting for a reply that never comes.
                        throw new AssertionError(t);
                    }
                });
        // waitFor polls until the callback has stored the body, because the service answers
        // asynchronously.
        waitFor(() -> !reply.isEmpty());
        List<String> told = new ArrayList<>();
        SimpleConfigOptionsView sizes = new SimpleConfigOptionsView(RuntimeEnvironment.getApplication());
        // Every price the view announces is appended, so the list records both the initial
        // selection and each tap in order.
        sizes.setOnShareClickedListener(told::add);
        sizes.setSemiComplex(reply.get(0));
        // Binding the dish preselects its default size before any tap.
        assertEquals("sku3211", sizes.getSelectedOptionId());
        ((ViewGroup) sizes.getChildAt(1)).getChildAt(1).performClick();
        // Child 1 of the view's second child is the second size option; tapping it moves the
        // selection from sku3211 to sku3212.
        assertEquals("sku3212", sizes.getSelectedOptionId());
        // Two prices show that the listener fired once on binding ($15.99 for the default size)
        // and once on the tap ($19.99), not only on the tap.
        assertEquals(Arrays.asList("$15.99", "$19.99"), told);
    }

    /** The names shown by the cards of a recommendation list. */
    private List<String> names(int listId) {
        RecyclerView list = onScreen(listId);
        List<String> names = new ArrayList<>();
        // The loop runs to the adapter's item count, not the child count, so off-screen cards are
        // included; each is bound anew by card().
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) card(list, i).findViewById(R.id.recommendation_item_name)).getText().toString());
        }
        return names;
    }

    private View card(int listId, int position) {
        // Looks up the list on the current screen, then delegates to the adapter-driven overload.
        return card(onScreen(listId), position);
    }

    /** A card of a list as its adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    private View card(RecyclerView list, int position) {
        // The cast to a ViewHolder-typed adapter lets createViewHolder and bindViewHolder accept a
        // plain holder, which is why unchecked warnings are suppressed.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The holder is made for the item's own view type, so lists mixing card layouts still get
        // the right layout for each position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // The returned view belongs to no RecyclerView child; it exists only for this lookup and
        // is never reused by the list.
        return holder.itemView;
    }

    /** All texts of a view and its children, joined. */
    private String texts(View view) {
        // A TextView ends the recursion and gives its text with no separator added.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each child's text is followed by a space, so a group holding "Calories" and
                // "250" yields "Calories 250 "; a leaf that is neither TextView nor ViewGroup adds
                // only the space.
                all.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return all.toString();
    }
}
