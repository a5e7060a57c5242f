/*
 * Shows one menu item as an upsell prompt (name, image, decoded description, first price and
 * calories) and reports the user's yes or no through an OnUpsellClickListener. Callers must pass
 * the item through setMenu and the listener through setListener before showing the dialog.
 * onViewCreated then binds the views and fills them, or cancels and dismisses when no item was
 * set. The back key is consumed and outside touches are ignored, so the user closes the dialog
 * through its two buttons. Private helpers walk the item's complex options to build copies of the
 * default choices in selectedComplexOption and add up calories in mCalories, starting from the SKU
 * base kept in mStartCalories.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrient;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NutritionFact;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listens to its own two buttons through onClick, so no per-button listener objects are needed.
 */
public class UpsellMenuDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Applies to context, which is stored by setListener and is used only as the Picasso context;
     * the other helpers use getContext() instead.
     */
    @Nullable

    private Context context;
    /**
     * onClick calls this without a null check, so setListener must run before the buttons can be
     * tapped.
     */
    private OnUpsellClickListener upsellClickListener;
    /**
     * Must be set before onViewCreated; the complex-option helpers also overwrite its catalog ref
     * id, which changes the SKU that later calorie lookups match.
     */
    private MenuDetails menuDetails;
    @Nullable
    private ImageView         upselMenuImage;
    private CustomTextView upselMenuDescription;
    private CustomTextView upselMenuPrice;
    private CustomTextView upselMenuCalorie;
    private CustomTextView upselMenuNameAndPrice;
    private LinearLayout upselNoButton;
    private LinearLayout upselYesButton;
    private CustomTextView upselYesTextView;
    /**
     * Kept from onCreateView so the inflated root stays reachable after creation.
     */
    private View rootView;

    /**
     * Running calorie total for the current SKU plus its chosen options;
     * resetCaloriesFromSelectedSku rewinds it to mStartCalories and the option helpers add to it.
     */
    private int mCalories = 0;

    /**
     * Base calories of the SKU named by the catalog ref id, or 0 when its nutrition fact has no
     * calorie text.
     */
    private int mStartCalories = 0;

    /**
     * Complex availableOptions for selected menu
     */
    private List<OptionsMenuList> availableOptions = new ArrayList<>();
    /**
     * Menu availableOptions for selected menu
     */
    private List<MenuOption> menuOptionList = new ArrayList<>();


    /**
     * First replaced by the OrderUtils result, then cleared and refilled by setDefaultConfigOption
     * with JSON copies that hold only the default choices.
     */
    private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();

    /**
     * Menu configure availableOptions for single complex options.
     **/
    private List<OptionsMenuList> options = new ArrayList<>();

    /**
     * Compared with each complex list's portion size in setDefaultComplexForSizePortion; the first
     * list whose size equals this value is chosen.
     */
    private int portionType=3;


    /**
     * For init MenuDetails data
     *
     * @param menuDetails MenuDetails data
     */
    public void setMenu(MenuDetails menuDetails) {
        this.menuDetails = menuDetails;
    }

    /**
     * To set click listener for cancel and confirm action
     *
     * @param context  Context
     * @param listener Listener instance
     */
    public void setListener(Context context, OnUpsellClickListener listener) {
        // Stored separately from getContext() and used only for the Picasso image request.
        this.context = context;
        this.upsellClickListener = listener;
    }

    /**
     * Inflates the upsell dialog layout.
     *
     * @param inflater           For inflating view
     * @param windowDecorElement for attaching UI
     * @param b                  instance
     * @return View for Upsell layout
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup windowDecorElement,
                             @Nullable Bundle b) {
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // window itself.
        rootView = inflater.inflate(R.layout.upsell_menu_dialog_layout, windowDecorElement, false);
        return rootView;
    }

    /**
     * Sets the dialog window to full width and wrapped height.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog and its window exist by then; without it the window
        // keeps the narrower default dialog width.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Called immediately after the view is created.
     *
     * @param view               The View returned by it is attached
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before setMenuToView, which writes into the view fields assigned
        // there.
        initViews(view);
        setOnClickListener();
        if (menuDetails != null) {
            setMenuToView();
        } else {
            // Telling the listener before dismissing means the caller is not left waiting for an
            // answer that will never come.
            if (upsellClickListener != null) {
                upsellClickListener.onCancel();
            }
            dismiss();
        }
        // Together with the back-key listener, this leaves the two buttons as the way out.
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Initialise the views
     *
     * @param view for inflating layout
     */
    private void initViews(View view) {
        upselMenuNameAndPrice = view.findViewById(R.id.upsell_menu_name_and_price);

        upselMenuImage = view.findViewById(R.id.upsell_menu_image);

        upselMenuDescription = view.findViewById(R.id.upsell_menu_description);

        upselMenuPrice = view.findViewById(R.id.upsell_menu_price);

        upselMenuCalorie = view.findViewById(R.id.upsell_menu_calorie);

        upselNoButton = view.findViewById(R.id.upsell_cancel_button);

        upselYesButton = view.findViewById(R.id.upsell_confirm_button);

        upselYesTextView = view.findViewById(R.id.text_upsell_confirm_button);

        // Returning true for KEYCODE_BACK consumes both the down and up events, so the back key
        // never cancels the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false; // pass on to be processed as normal
            }
        });
    }

    /**
     * To set the click listener for yes and no
     */
    private void setOnClickListener() {
        upselNoButton.setOnClickListener(this);
        upselYesButton.setOnClickListener(this);
    }

    /**
     * Method instance sets the value to particular fields of
     * menuDetails object
     */
    private void setMenuToView() {
        String menuNameAndPrice = menuDetails.getName();
        // Prefers the small mobile image; when its text is null or empty the general image URL is
        // used instead.
        String imageURL = !CommonUtils.isEmptyTextOrNull(menuDetails.getMobileAppSmallImage())
                ? menuDetails.getMobileAppSmallImage() : menuDetails.getImageURL();
        String menuDescription = getMenuDescription(menuDetails.getDescription());
        String menuPrice = getMenuPrice(menuDetails.getPrice());
        upselMenuNameAndPrice.setText(menuNameAndPrice);
        // The placeholder drawable is shown while the image loads.
        Picasso.with(context).
                load(imageURL).
                placeholder(R.drawable.default_images_menu_detail).
                into(upselMenuImage);
        upselMenuDescription.setText(menuDescription);
        upselMenuPrice.setText(menuPrice);
        // Fills the calorie line and chooses the confirm button text from whether the item is
        // complex.
        getCalculatedCalories();
    }

    /**
     * Method instance method sets the value to
     * menuDescription field of menuDetail object
     *
     * @param menuDescription description of item to be sent to upsell
     * @return menu description which is in string format
     */
    private String getMenuDescription(String menuDescription) {
        // Null or empty input returns this empty string.
        String description = "";
        if (!CommonUtils.isEmptyTextOrNull(menuDescription)) {
            try {
                // URL-decodes first, then renders the HTML as plain text; e.g.
                // "%3Cb%3EFresh%3C%2Fb%3E" becomes "<b>Fresh</b>" and then "Fresh". URLDecoder
                // also turns each '+' into a space.
                description = String.valueOf(android.text.Html.fromHtml(URLDecoder.decode(menuDescription, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                Log.e("ERROR", "a unsupported encoding exception was thrown", e);
                // UTF-8 is a charset every Java platform must support, so this branch renders the
                // raw text without URL decoding.
                description = String.valueOf(android.text.Html.fromHtml(menuDescription)); // it should not come here
            }
        }
        return description;
    }

    /**
     * This set the menu price
     *
     * @param price price value for the item
     * @return price formatted in double
     */
    private String getMenuPrice(final List<Price> price) {
        final boolean hasPrice = price != null && !price.isEmpty();
        // Only the first price is shown; e.g. 12.5 becomes "$12.50". String.format uses the
        // default locale, so the decimal separator follows it.
        return hasPrice ? String.format("$%.2f", price.get(0).getPrice()) : "";
    }

    /**
     * Callback is called when a view has been clicked
     *
     * @param view the view that was clicked
     */
    @Override
    public void onClick(View view) {
        // Any other view id falls through to default and does nothing.
        switch (view.getId()) {
            case R.id.upsell_cancel_button:
                // The listener is told before dismiss so it reacts while the fragment is still
                // attached.
                upsellClickListener.onCancel();
                dismiss();
                break;
            case R.id.upsell_confirm_button:
                upsellClickListener.onConfirm();
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the menu calories and sets the confirm button text
     */
    public void getCalculatedCalories() {

        // Complex items hide the calorie line and label the confirm button "Yes"; simple items
        // show "Add to Cart" and their calories.
        if (menuDetails.isComplex()) {
            upselMenuCalorie.setVisibility(View.GONE);
          upselYesTextView.setText("Yes");

        } else{
            upselYesTextView.setText("Add to Cart");
            upselMenuCalorie.setVisibility(View.VISIBLE);
            // Writes the item's calorie value followed by the cal_text string resource.
            upselMenuCalorie.setText(String.format("%s%s", menuDetails.getCalories(), getResources().getString(R.string.cal_text)));

        }

    }

    /**
     * Returns the calories of the selected sku
     *
     * @return returns calories in a string
     */
    private String getCaloriesFromSku() {
        // Returns the calorie text of the first nutrition fact whose SKU equals the catalog ref
        // id, ignoring case, or null when none matches.
        for (NutritionFact objNutritionFact : menuDetails.getNutritionFacts()) {
            if (objNutritionFact.getSku().equalsIgnoreCase(menuDetails.getCatalogRefId())) {
                return objNutritionFact.getCalories();
            }
        }
        return null;
    }

    /**
     * Responsible for calculating total calories for no options default toggle state
     *
     * @param complexOptionsList {@link ComplexOptionsList} complex options list
     */
    private void calculateTotalCaloriesFromNoOptionsDefaultToggleState(ComplexOptionsList complexOptionsList) {
        // Adds the calories of every "no"-type choice in multi-select groups; e.g. two such
        // choices with "20" and "30" add 50 to mCalories. Integer.parseInt throws
        // NumberFormatException on non-numeric calorie text.
        if (complexOptionsList.getOptions() != null && !complexOptionsList.getOptions().isEmpty()) {
            for (OptionsMenuList optionsMenuList : complexOptionsList.getOptions()) {
                if (optionsMenuList.getOptions() != null && !optionsMenuList.getOptions().isEmpty()) {
                    if (optionsMenuList.isMultiSelect()) {
                        for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
                            if (moreOptionsMenu.getOptionType() != null && moreOptionsMenu.getOptionType().equalsIgnoreCase("no") && !CommonUtils.isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
                                mCalories += Integer.parseInt(moreOptionsMenu.getCalories());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Display the upsell dialog
     *
     * @param manager FragmentManager.
     * @param tag     The tag for the fragment
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state; any IllegalStateException from the transaction, such as the fragment already
        // being added, is logged and the dialog just does not appear.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }

    /**
     * Method to calculate calories for the complex
     */

    private void getCalories() {
        // Made visible first so that a later branch can hide it again for the dynamic case.
        upselMenuCalorie.setVisibility(View.VISIBLE);
        String caloriesStr;
        Integer calories = null;
        // Only the first fact matching the catalog ref id is used; the break below stops the
        // search.
        if (menuDetails.getNutritionFacts() != null) {
            for (NutritionFact objNutritionFact : menuDetails.getNutritionFacts()) {
                if (objNutritionFact.getSku().equalsIgnoreCase(menuDetails.getCatalogRefId())) {
                    caloriesStr = objNutritionFact.getCalories();
                    // Dynamic nutrition shows the running mCalories; the line is hidden only when
                    // the fact has no calorie text and the total is still 0, though the text is
                    // still set.
                    if (objNutritionFact.getNutritionDynamic()) {
                        if (CommonUtils.isEmptyTextOrNull(caloriesStr) && mCalories == 0) {
                            upselMenuCalorie.setVisibility(View.GONE);
                        }
                        upselMenuCalorie.setText(String.format("%s%s", mCalories, getResources().getString(R.string.cal_text)));
                    } else {
                        // For non-dynamic facts an FDA message wins when nutrient collections
                        // exist; otherwise calories come from the nutrition list.
                        if ((objNutritionFact.getNutriCollections() != null
                                && !objNutritionFact.getNutriCollections().isEmpty())
                                && !CommonUtils.isEmptyTextOrNull(objNutritionFact.getNutritionalFDAMessage())) {
                            upselMenuCalorie.setText(objNutritionFact.getNutritionalFDAMessage());
                        } else if (objNutritionFact.getNutritions() != null
                                && !objNutritionFact.getNutritions().isEmpty()) {
                            // With several nutrition entries, every nutrient whose metric is "cal"
                            // is summed; e.g. 300 and 150 give 450. The (int) cast truncates, so
                            // 120.7 counts as 120.
                            if (objNutritionFact.getNutritions().size() > 1) {
                                for (Nutrition nutrition : objNutritionFact.getNutritions()) {
                                    List<Nutrient> nutrients = nutrition.getNutrients();
                                    for (Nutrient nutrient : nutrients) {
                                        if (nutrient.getMetric().equalsIgnoreCase("cal")) {
                                            calories = (calories == null
                                                    ? 0 : calories) + (int) nutrient.getValue();
                                        }
                                    }
                                }
                            } else if (!CommonUtils.isEmptyTextOrNull(caloriesStr)) {
                                // With one nutrition entry, the fact's own calorie text is parsed
                                // instead.
                                calories = Integer.parseInt(caloriesStr);
                            }
                            // A null total means no calorie source was found, so the text already
                            // on the label is left as it is.
                            if (calories != null) {
                                upselMenuCalorie.setText(String.format("%s%s", calories, getResources().getString(R.string.cal_text)));
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * With more than one complex list, picks one by lunch portion or by default SKU. With exactly
     * one, gathers all its option groups into options and the groups that have choices into
     * availableOptions.
     */
    private void setMenuComplexCalories(MenuDetails menuDetails) {
        if (menuDetails.getComplexOptions() != null && !menuDetails.getComplexOptions().isEmpty()) {
            if (menuDetails.getComplexOptions().size() > 1) {
                if (menuDetails.isHasLunchPortion()) {
                    setDefaultComplexForSizePortion(menuDetails);
                } else {
                    setDefaultComplex(menuDetails);
                }
            } else {
                for (ComplexOptionsList optionsList : menuDetails.getComplexOptions()) {
                    ////For Size/portion option
                    if (optionsList.getOptions() != null && !optionsList.getOptions().isEmpty()) {
                        options.addAll(optionsList.getOptions());
                    }
                    for (OptionsMenuList optionsMenuList : optionsList.getOptions()) {
                        List<MoreOptionsMenu> optionsMenus = optionsMenuList.getOptions();
                        if (optionsMenus != null && !optionsMenus.isEmpty()) {
                            availableOptions.add(optionsMenuList);
                        }
                    }
                }

                selectedComplexOption = OrderUtils.getSelectedOptions(getContext()
                        , menuOptionList, availableOptions);
                mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
                // setDefaultConfigOption clears selectedComplexOption and resets mCalories to the
                // SKU base, so the final state comes from the default config options.
                setDefaultConfigOption(availableOptions);
            }
        }
    }

    /**
     * Chooses the first complex list whose portion size equals portionType, makes its option id
     * the catalog ref id, and replaces options with that list's groups. Nothing changes when no
     * list matches.
     */
    private void setDefaultComplexForSizePortion(MenuDetails menuDetails) {
        if (menuDetails.getComplexOptions() != null && !menuDetails.getComplexOptions().isEmpty()) {
            for (ComplexOptionsList optionsList : menuDetails.getComplexOptions()) {
                if (optionsList.getPortionSize() == portionType) {
                    availableOptions.addAll(optionsList.getOptions());
                    // Must come before the calorie steps, since getCaloriesFromSku looks up
                    // calories by this id.
                    menuDetails.setCatalogRefId(optionsList.getOptionId());
                    selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
                    mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
                    setDefaultConfigOption(availableOptions);
                    options.clear();
                    options.addAll(optionsList.getOptions());
                    break;
                }
            }
        }
    }

    /**
     * Needs a default selected SKU; picks the complex list whose option id equals it, ignoring
     * case, and takes that list's groups as the available options.
     */
    private void setDefaultComplex(MenuDetails menuDetails) {
        if (menuDetails.getDefaultSelectedSku() != null
                && menuDetails.getComplexOptions() != null
                && !menuDetails.getComplexOptions().isEmpty()) {
            for (ComplexOptionsList optionsList : menuDetails.getComplexOptions()) {
                if (optionsList.getOptionId().equalsIgnoreCase(menuDetails.getDefaultSelectedSku())) {
                    availableOptions.addAll(optionsList.getOptions());
                    menuDetails.setCatalogRefId(optionsList.getOptionId());
                    // Resets the base calories to the newly chosen SKU before option calories are
                    // added on top.
                    resetCaloriesFromSelectedSku();
                    selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
                    mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
                    setDefaultConfigOption(availableOptions);
                    break;
                }
            }
        }
    }

    /**
     * For each group, picks at most one default choice: the one whose id matches the group's
     * default config option, or the single choice of a mandatory single-select group that has no
     * nested options. Each pick is added as a copy, its calories are added and the label is
     * refreshed; e.g. base 500 plus a default choice of "40" gives 540.
     */
    private void setDefaultConfigOption(List<OptionsMenuList> options) {
        selectedComplexOption.clear();
        resetCaloriesFromSelectedSku();
        for (OptionsMenuList optionList : options) {
            // The JSON round trip gives a separate copy of the group, so replacing its choices
            // leaves the source group's choices as they are.
            String classJSON = CommonUtils.convertClassToJson(optionList);
            OptionsMenuList newObj = CommonUtils.convertJsonToClass(getContext(), classJSON, OptionsMenuList.class);
            List<MoreOptionsMenu> listMoreOptionsMenu = new ArrayList<>();
            for (MoreOptionsMenu moreOptionsMenu : optionList.getOptions()) {
                if (optionList.getOptions() != null && !optionList.getOptions().isEmpty()) {
                    if ((optionList.getDefaultSelectedConfigOption() != null
                            && optionList.getDefaultSelectedConfigOption().equalsIgnoreCase(moreOptionsMenu.getOptionId()))
                            || (optionList.getOptions().size() == 1 && !optionList.isMultiSelect()
                            && optionList.isMandatory() && (optionList.getOptions().get(0).getMoreOptions() == null
                            || optionList.getOptions().get(0).getMoreOptions().size() == 0))) {
                        String moreOptionsMenuJSON = CommonUtils.convertClassToJson(moreOptionsMenu);
                        // The choice is copied as well, so the pruning done by
                        // setDefaultConfigMoreOption only changes the copy.
                        MoreOptionsMenu moreOptionsMenuObj = CommonUtils.convertJsonToClass(getContext(), moreOptionsMenuJSON, MoreOptionsMenu.class);
                        setDefaultConfigMoreOption(moreOptionsMenuObj);
                        listMoreOptionsMenu.add(moreOptionsMenuObj);
                        newObj.setOptions(listMoreOptionsMenu);
                        selectedComplexOption.add(newObj);
                        mCalories += CommonUtils.getCaloriesFromString(moreOptionsMenuObj.getCalories());
                        getCalories();
                        // The break keeps one default choice per group.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Walks the nested groups recursively and hands each leaf choice, with its original position
     * among its siblings, to setConfigOptionCalories. The iterator is passed along so leaves can
     * be removed while the loop is running.
     */
    private void setDefaultConfigMoreOption(MoreOptionsMenu moreOption) {
        for (OptionsMenuList optionList : moreOption.getMoreOptions()) {
            int pos = 0;
            for (Iterator<MoreOptionsMenu> iterator = optionList.getOptions().iterator(); iterator.hasNext(); ) {
                MoreOptionsMenu options = iterator.next();
                if (options.getMoreOptions() != null && !options.getMoreOptions().isEmpty()) {
                    setDefaultConfigMoreOption(options);
                } else {
                    setConfigOptionCalories(optionList, options, pos, iterator);
                }
                // pos counts every visited choice, including removed ones, so it stays the
                // choice's original index.
                pos++;
            }
        }
    }

    /**
     * In multi-select groups, "no"-type leaves add their calories and are removed, and the other
     * leaves are kept. In single-select groups, the leaf at index 0 adds its calories and stays,
     * and later leaves are removed; e.g. [A 100, B 150, C 200] adds 100 and leaves [A].
     */
    private void setConfigOptionCalories(OptionsMenuList optionList, MoreOptionsMenu menuOption,
                                         int pos, Iterator<MoreOptionsMenu> iterator) {
        if (optionList.isMultiSelect()) {
            if ("no".equalsIgnoreCase(menuOption.getOptionType())) {
                if (!CommonUtils.isEmptyTextOrNull(menuOption.getCalories())) {
                    mCalories += Integer.parseInt(menuOption.getCalories());
                }
                iterator.remove();
            }
        } else {
            if (pos == 0) {
                if (!CommonUtils.isEmptyTextOrNull(menuOption.getCalories())) {
                    mCalories += Integer.parseInt(menuOption.getCalories());
                }
            } else if (pos > 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Sets both the base and the running total from the current SKU's calorie text; e.g. "520"
     * sets both to 520, and missing or empty text sets both to 0.
     */
    private void resetCaloriesFromSelectedSku() {
        String adjustSizePortionCalories = getCaloriesFromSku();
        if (!CommonUtils.isEmptyTextOrNull(adjustSizePortionCalories)) {
            mStartCalories = Integer.parseInt(adjustSizePortionCalories);
            mCalories = mStartCalories;
        } else {
            mStartCalories = 0;
            mCalories = 0;
        }
    }

    /**
     * Interface which provides call back functions for Upsell click state
     */
    public interface OnUpsellClickListener {
        void onCancel();

        void onConfirm();
    }
}
