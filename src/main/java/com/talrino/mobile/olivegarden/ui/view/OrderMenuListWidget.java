/*
 * Fills a vertical LinearLayout with one inflated row per order item. setMenus clears the old rows
 * and calls bindRow for each non-null item. bindRow fills the row's text views and hides the
 * options, instructions and price views when they have nothing to show. describeOptions builds the
 * option text, and decode undoes the URL encoding of the instructions. init should run before
 * setMenus so rows are inflated with the activity; otherwise the widget's own context is used.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.net.URLDecoder;
import java.util.List;

/**
 * Lists the items of a placed order, one row each: quantity, name (the name given by the guest
 * when there is one), chosen options, special instructions and price. Used as
 * {@code init(activity).setMenus(items)}.
 */
public class OrderMenuListWidget extends LinearLayout {

    /**
     * Stays null until init is called; setMenus then falls back to getContext().
     */
    private Activity mActivity;

    public OrderMenuListWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public OrderMenuListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public OrderMenuListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** Sets the activity the rows are built with, and returns this widget. */
    public OrderMenuListWidget init(Activity activity) {
        mActivity = activity;
        return this;
    }

    /** Replaces the rows with one per item; returns this widget. */
    public OrderMenuListWidget setMenus(List<OrderItemModel> items) {
        // Clears earlier rows first, so calling setMenus again replaces the list rather than
        // appending; a null list leaves the widget empty.
        removeAllViews();
        if (items == null) {
            return this;
        }
        LayoutInflater inflater = LayoutInflater.from(mActivity != null ? mActivity : getContext());
        for (OrderItemModel item : items) {
            if (item == null) {
                continue;
            }
            // Passing this as parent with attachToRoot false gives the row LinearLayout layout
            // params without attaching it, so the single addView below attaches it once.
            View row = inflater.inflate(R.layout.widget_order_menu_item, this, false);
            bindRow(row, item);
            addView(row);
        }
        return this;
    }

    private void bindRow(View row, OrderItemModel item) {
        TextView quantityView = row.findViewById(R.id.order_menu_item_quantity);
        TextView nameView = row.findViewById(R.id.order_menu_item_name);
        TextView optionsView = row.findViewById(R.id.order_menu_item_options);
        TextView instructionsView = row.findViewById(R.id.order_menu_item_instructions);
        TextView priceView = row.findViewById(R.id.order_menu_item_price);

        quantityView.setText(String.valueOf(item.getQuantity()));
        // An empty custom name counts as absent, so the menu name is shown instead.
        nameView.setText(!TextUtils.isEmpty(item.getCustomizeName()) ? item.getCustomizeName() : item.getName());

        String options = describeOptions(item.getOptions());
        optionsView.setText(options);
        // describeOptions returns an empty string for a null list, or when every option is null or
        // has no name, so the view collapses then.
        optionsView.setVisibility(options.isEmpty() ? GONE : VISIBLE);

        String instructions = decode(item.getItemInstructions());
        if (TextUtils.isEmpty(instructions)) {
            instructionsView.setVisibility(GONE);
        } else {
            instructionsView.setText(instructions);
            instructionsView.setVisibility(VISIBLE);
        }

        Number price = item.getPrice();
        // Only a null price hides the view; a price of zero is still formatted and shown.
        if (price != null) {
            priceView.setText(CommonUtils.formatUSAmount(price.doubleValue()));
            priceView.setVisibility(VISIBLE);
        } else {
            priceView.setVisibility(GONE);
        }
    }

    /** One line per option, e.g. "Add Cheese +$1.00". */
    static String describeOptions(List<MenuOption> options) {
        StringBuilder text = new StringBuilder();
        if (options == null) {
            return "";
        }
        for (MenuOption option : options) {
            if (option == null || TextUtils.isEmpty(option.getName())) {
                continue;
            }
            // The newline goes only between entries, so there is no leading or trailing blank
            // line. Example: options "Cheese" at 1.0 and "No Onion" at 0 give "Cheese +" plus the
            // formatted 1.0, a newline, then "No Onion".
            if (text.length() > 0) {
                text.append('\n');
            }
            if (!TextUtils.isEmpty(option.getOptionType())) {
                text.append(option.getOptionType()).append(' ');
            }
            text.append(option.getName());
            // Zero or negative option prices get no price suffix.
            if (option.getPrice() > 0) {
                text.append(" +").append(CommonUtils.formatUSAmount(option.getPrice()));
            }
        }
        return text.toString();
    }

    /** Instructions are stored URL-encoded; a malformed text is shown as it is. */
    private static String decode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // Turns '+' into a space and %XX escapes into UTF-8 characters; a malformed escape
            // such as a lone '%' throws, and the raw text is returned instead.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
