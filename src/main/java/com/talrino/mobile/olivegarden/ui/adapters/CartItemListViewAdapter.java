/*
 * Shows the cart's menu items as swipeable cards in a RecyclerView. The caller hands over the list
 * with setMenuItemModel, and the RecyclerView then drives getItemCount, onCreateViewHolder and
 * onBindViewHolder. Each bind fills one card with its title, price, chosen options, optional
 * instructions, image, availability banner and TalkBack text, and routes taps to
 * OnItemClickListener using the holder's current adapter position. A preference flag lets the
 * first row play a one-time "peek" shake chain that hints at the swipe actions, and the flag is
 * cleared as soon as the chain starts.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.util.List;

/**
 * Row swiping is handled by mItemManger, which is given each row in onBindViewHolder. The
 * swipe-manager interface methods further down return fixed values.
 */
public class CartItemListViewAdapter extends RecyclerView.Adapter<CartItemListViewAdapter.MyViewHolder> implements SwipeAdapterInterface, SwipeItemMangerInterface {

    SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);
    private List<MenuItemModel> menuItemModelArrayList;
    private OnItemClickListener listener;
    /**
     * First step of the peek chain. setCartPeekAnimation replaces it on every bind with listeners
     * tied to that bind's holder, and onBindViewHolder starts it in the same call, so the chain
     * always runs on the holder being bound.
     */
    Animation animation;
    View view;
    private Context mContext;

    /**
     * The list is not set here, so getItemCount reports 0 until setMenuItemModel is called.
     * showInstructions decides whether special instructions can appear on any row.
     */
    public CartItemListViewAdapter(Context context, OnItemClickListener listener, boolean showInstructions) {

        this.mContext = context;
        this.listener = listener;
        this.isEnableMenuItemInstruction = showInstructions;
    }

    private boolean isEnableMenuItemInstruction;

    /**
     * Entity Set
     */
    public void setMenuItemModel(List<MenuItemModel> menuItemModelArrayList) {
        // Keeps the caller's list reference and does not notify the RecyclerView, so the caller
        // must refresh the adapter after setting or changing the list.
        this.menuItemModelArrayList = menuItemModelArrayList;
    }

    /**
     * Details view layout
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself; the parent is
        // passed only so the row's layout params are resolved.
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.list_item_menu, parent, false);

        return new MyViewHolder(view);
    }

    /**
     * Holders are recycled, so each visible part is either set or explicitly hidden or cleared.
     * Otherwise a row would keep text, options or listeners from the item it showed before.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder menuHolder, final int position) {

        //get hold of entity
        final MenuItemModel menuItemModelEntity = menuItemModelArrayList.get(position);

        // The chain is rebuilt on every bind, but it runs only if the check at the end of this
        // method passes.
        setCartPeekAnimation(menuHolder);

        //Binding view with swipe action
        mItemManger.bindView(menuHolder.itemView, position);
        // A customized name is shown only when it is non-empty. Otherwise it is set to GONE so a
        // recycled row doesn't show an earlier item's name.
        if(!CommonUtils.isEmptyTextOrNull(menuItemModelEntity.getCustomizeName())){
            menuHolder.customItemName.setVisibility(View.VISIBLE);
            menuHolder.customItemName.setText(menuItemModelEntity.getCustomizeName());
        }else {
            menuHolder.customItemName.setVisibility(View.GONE);
        }

        //show instructions, if any
        if(isEnableMenuItemInstruction && !CommonUtils.isEmptyTextOrNull(menuItemModelEntity.getItemInstructions())){
            menuHolder.itemInstructionText.setVisibility(View.VISIBLE);
            // Instructions are stored URL-encoded. For example, "No%20onions+please" decodes to
            // "No onions please". If decoding throws, such as on a malformed % sequence, the raw
            // text is shown after the same label instead.
            try {
                String decodedInstructions = URLDecoder.decode(menuItemModelEntity.getItemInstructions(), "UTF-8");
                menuHolder.itemInstructionText.setText(mContext.getString(R.string.special_instructions_colon) + "\n" + decodedInstructions);
            }catch (Exception ex){
                menuHolder.itemInstructionText.setText(mContext.getString(R.string.special_instructions_colon) + "\n" + menuItemModelEntity.getItemInstructions());
            }
        }else {
            menuHolder.itemInstructionText.setVisibility(View.GONE);
        }

        //add an item layout for the last item
        if(position == menuItemModelArrayList.size()-1){
            // Only the last row carries the "add items" link. For a 3-item cart that is position
            // 2.
            menuHolder.addItemLayout.setVisibility(View.VISIBLE);
            menuHolder.addItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddItemClicked();
                }
            });
        }else {
            // The listener is cleared as well as hidden, because this holder may have been the
            // last row before it was recycled.
            menuHolder.addItemLayout.setOnClickListener(null);
            menuHolder.addItemLayout.setVisibility(View.GONE);
        }

        //Load image
        if (!CommonUtils.isEmptyTextOrNull(menuItemModelEntity.getMobileAppLargeImage())) {
            // Image choice goes large mobile image first, then imageURL, then the bundled
            // placeholder. The placeholder drawable also shows while Picasso loads.
            Picasso.with(mContext).load(menuItemModelEntity.getMobileAppLargeImage())
                    .placeholder(R.drawable.default_images_grid_menu)
                    .into(menuHolder.listImageView);
        } else if (!CommonUtils.isEmptyTextOrNull(menuItemModelEntity.getImageURL())) {
            Picasso.with(mContext).load(menuItemModelEntity.getImageURL())
                    .placeholder(R.drawable.default_images_grid_menu)
                    .into(menuHolder.listImageView);
        } else {
            // The scale type is only set in this branch.
            menuHolder.listImageView.setImageResource(R.drawable.default_images_grid_menu);
            menuHolder.listImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Set title
        String displayName = "";
        // Falls back to the internal name when the display name is null or empty.
        // TextUtils.isEmpty covers both cases.
        if(!TextUtils.isEmpty(menuItemModelEntity.getDisplayName())){
            displayName = menuItemModelEntity.getDisplayName();
        }else {
            displayName = menuItemModelEntity.getName();
        }
        menuHolder.listTitle.setText(displayName);

        // set price
        final String priceDisplay = getPriceDisplay(menuItemModelEntity);
        menuHolder.listPrice.setText(priceDisplay);

        // The spoken label for the add-items link is built from string resources plus the fixed
        // "Add items" text.
        menuHolder.addItemLayout.setContentDescription(mContext.getString(R.string.static_cart_text)+", " +
                "Add items, " +
                mContext.getString(R.string.talk_add_items_link));

            // Old option rows are removed first. Without this, a recycled holder would stack new
            // option rows under the previous item's. The loop adds one child per option and builds
            // a comma-joined name string and a price total. For example, Bacon 1.5 and Cheese 0.75
            // give "Bacon, Cheese" and 2.25. getOptions() must not return null.
            menuHolder.complex_item_container.removeAllViews();
            String menuOptionName = "";
            float menuOptionPrice = 0;
            for (int i = 0; i < menuItemModelEntity.getOptions().size(); i++) {
                menuHolder.showComplexMenuItem(menuItemModelEntity.getOptions().get(i), position);
                if (menuOptionName.isEmpty()) {
                    menuOptionName = menuItemModelEntity.getOptions().get(i).getName();
                } else {
                    menuOptionName += ", " + menuItemModelEntity.getOptions().get(i).getName();
                }
                menuOptionPrice += menuItemModelEntity.getOptions().get(i).getPrice();
            }
        // Unavailable-at-restaurant is checked before unavailable-by-time, so an item with both
        // flags shows the restaurant message. greyOut turns the image grayscale.
        if (menuItemModelEntity.isGreyOut()) {
            menuHolder.greyOut();
            menuHolder.itemError.setVisibility(View.VISIBLE);
            menuHolder.greyoutLayout.setVisibility(View.VISIBLE);
            menuHolder.itemError.setText(R.string.item_not_available_restaurant);
        } else if(menuItemModelEntity.isGreyOutByTime()) {
            menuHolder.greyOut();
            menuHolder.itemError.setVisibility(View.VISIBLE);
            menuHolder.greyoutLayout.setVisibility(View.VISIBLE);
            menuHolder.itemError.setText(R.string.item_not_available_time);
        } else {
            // Available items hide both the banner layout and its error text.
            menuHolder.greyoutLayout.setVisibility(View.GONE);
            menuHolder.itemError.setVisibility(View.GONE);
        }
                // Accessibility text to announce price selection for talkback
                String menuOptionPriceString = menuOptionPrice != 0 ? "+" + (menuOptionPrice) : "";
                // For available items, TalkBack reads order, name, formatted price, option names
                // and option surcharge. The surcharge is the raw float with a "+" (2.25 gives
                // "+2.25") and is empty when the total is 0. Greyed-out items get only the
                // not-available sentence.
                if (!menuItemModelEntity.isGreyOut() && !menuItemModelEntity.isGreyOutByTime()) {
                    menuHolder.cardView.setContentDescription(mContext.getString(R.string.order) +
                            ", " + displayName +
                            ", " + priceDisplay +
                            ", " + menuOptionName +
                            ", " + menuOptionPriceString +
                            String.format(mContext.getString(R.string.talk_ordered_menu_details), displayName + menuOptionName));
                } else {
                    menuHolder.cardView.setContentDescription(String.format(mContext.getString(R.string.item_not_available_accessibility), displayName));
                }

        //swipe to left
        menuHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // Each click reads getAdapterPosition at tap time rather than the bound position. Rows
        // that shifted after binding then report their current index, and while the adapter is
        // being updated that index can be RecyclerView.NO_POSITION (-1).
        menuHolder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, menuHolder.getAdapterPosition());
            }
        });
        // The duplicate callback receives the row's SwipeLayout rather than the tapped view.
        menuHolder.swipeLayout.findViewById(R.id.duplicate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDuplicateClick(menuHolder.swipeLayout, menuHolder.getAdapterPosition());
            }
        });
        // The delete callback receives the tapped delete view.
        menuHolder.swipeLayout.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(v, menuHolder.getAdapterPosition());
            }
        });
        // The peek runs only on row 0 and only while the SHOW_ANIMATION preference is true. The
        // flag is turned off right away, so later binds and later screens skip it. animBox stays
        // visible until the fade-out finishes.
        if (PreferenceManager.SHOW_ANIMATION.getBooleanValue(mContext) && position == 0) {
            menuHolder.animBox.setVisibility(View.VISIBLE);
            menuHolder.swipeLayout.startAnimation(animation);
            PreferenceManager.SHOW_ANIMATION.setBooleanValue(mContext, false);
        }
    }

    /**
     * Returns the item's list price formatted by formatUSAmount, whether or not the item is
     * complex. Option surcharges are not included.
     */
    private String getPriceDisplay(final MenuItemModel menuItemModelEntity) {
        String priceDisplay = CommonUtils.formatUSAmount(menuItemModelEntity.getListPrice());
        if(!menuItemModelEntity.isComplex()) {
            priceDisplay = CommonUtils.formatUSAmount(menuItemModelEntity.getListPrice());
        }
        return priceDisplay;
    }

    /**
     * Builds the peek as a chain of horizontal pixel moves, each started from the previous step's
     * onAnimationEnd. The steps are 0→-30 (100 ms), -30→-20 (50), -20→-30 (50), a 1000 ms hold,
     * -30→15 (100), 15→0 (50), 0→5 (50) and 5→0 (50), which is about 1450 ms in all. fillAfter
     * keeps each end position so the next step starts where the last stopped, without a jump.
     */
    private void setCartPeekAnimation(final MyViewHolder menuHolder) {
        animation = new TranslateAnimation(0, -30, 0,0);
        animation.setDuration(100);
        animation.setFillAfter(true);
        final Animation animation2 = new TranslateAnimation(-30, -20, 0,0);
        animation2.setDuration(50);
        animation2.setFillAfter(true);
        final Animation animation3 = new TranslateAnimation(-20, -30, 0,0);
        animation3.setDuration(50);
        animation3.setFillAfter(true);
        final Animation animation4 = new TranslateAnimation(-30, 15, 0,0);
        animation4.setDuration(100);
        animation4.setFillAfter(true);
        final Animation animation5 = new TranslateAnimation(15, 0, 0,0);
        animation5.setDuration(50);
        animation5.setFillAfter(true);
        final Animation animation6 = new TranslateAnimation(0, 5, 0,0);
        animation6.setDuration(50);
        animation6.setFillAfter(true);
        final Animation animation7 = new TranslateAnimation(5, 0, 0,0);
        animation7.setDuration(50);
        animation7.setFillAfter(true);
        // Fade resources are loaded on every bind, together with the translate steps.
        final Animation fadeinAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        final Animation fadeoutAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Right swipe is turned off when the chain starts and stays off until the fade-out
                // ends.
                menuHolder.swipeLayout.setRightSwipeEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view runs one animation at a time, so each step starts the next from its end
                // callback instead of all being started up front.
                menuHolder.swipeLayout.startAnimation(animation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuHolder.swipeLayout.startAnimation(animation3);
                // The hint text appears and fades in while the row moves back to -30.
                menuHolder.fadingText.setVisibility(View.VISIBLE);
                menuHolder.fadingText.startAnimation(fadeinAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The 1000 ms start offset holds the row at -30 with the hint showing before it
                // swings right to 15.
                animation4.setStartOffset(1000);
                menuHolder.swipeLayout.startAnimation(animation4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuHolder.swipeLayout.startAnimation(animation5);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation5.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuHolder.swipeLayout.startAnimation(animation6);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation6.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The hint fade-out and the final 5→0 step start together.
                menuHolder.fadingText.startAnimation(fadeoutAnim);
                menuHolder.swipeLayout.startAnimation(animation7);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeoutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleanup is tied to the end of the fade-out, not the last translate step, so how
                // long swipe stays disabled depends on the fade_out resource's duration.
                menuHolder.fadingText.setVisibility(View.GONE);
                menuHolder.animBox.setVisibility(View.GONE);
                menuHolder.swipeLayout.setRightSwipeEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The swipe-interface queries below answer with fixed values: null for the mode and the open
     * lists, and false from isOpen for every position. The setter and the open/close methods do
     * nothing.
     */
    @Override public Attributes.Mode getMode() {
        return null;
    }

    @Override public void setMode(Attributes.Mode mode) {

    }

    /**
     * Every row uses the same id for its SwipeLayout, and it matches the view the holder looks up.
     */
    @Override public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeLayout;
    }

    @Override public List<Integer> getOpenItems() {
        return null;
    }

    @Override public List<SwipeLayout> getOpenLayouts() {
        return null;
    }

    @Override public void removeShownLayouts(SwipeLayout layout) {

    }

    @Override
    public boolean isOpen(int position) {
        return false;
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {

    }

    @Override
    public void closeItem(int position) {

    }

    @Override
    public void closeAllItems() {

    }

    @Override
    public void openItem(int position) {

    }

    /**
     * Looks up each row's child views once per inflated layout, so binds do not repeat
     * findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView listImageView;
        private ImageView favoriteIcon;
        private TextView listTitle;
        private TextView customItemName;
        private TextView itemInstructionText;
        private TextView listPrice;
        private TextView displayName;
        private TextView itemError;
        private TextView duplicate;
        private TextView delete;
        private TextView optionName;
        private TextView optionType;
        private TextView addOnItemPrice;
        private LinearLayout imageViewLayout;

        private LinearLayout viewBackground;
        private LinearLayout greyoutLayout;
        private LinearLayout complex_item_container;
        private RelativeLayout viewForeground;
        private RelativeLayout fadingText;
        private RelativeLayout animBox;
        private SwipeLayout swipeLayout;
        private RelativeLayout addItemLayout;
        private CardView cardView;

        MyViewHolder(final View view) {
            super(view);

            //image view
            listImageView = (ImageView) view.findViewById(R.id.list_item_image);

            favoriteIcon = view.findViewById(R.id.fav_logo);

            //TextView
            listTitle = (TextView) view.findViewById(R.id.list_cart_item_title);

            customItemName = (TextView) view.findViewById(R.id.custom_item_name);

            itemInstructionText = (TextView) view.findViewById(R.id.item_instruction_text);

            listPrice = (TextView) view.findViewById(R.id.list_cart_item_price);
            displayName = (TextView) view.findViewById(R.id.displayName);
            itemError = (TextView) view.findViewById(R.id.item_error);

            //Swipeble view
            duplicate = (TextView) view.findViewById(R.id.duplicate);
            delete = (TextView) view.findViewById(R.id.delete);
            optionName = (TextView) view.findViewById(R.id.option_name);
            optionType = (TextView) view.findViewById(R.id.optionType);
            addOnItemPrice = (TextView) view.findViewById(R.id.add_on_item_price);

            viewBackground = (LinearLayout) view.findViewById(R.id.view_background);
            greyoutLayout = (LinearLayout) view.findViewById(R.id.greyout_layout);
            complex_item_container = (LinearLayout) view.findViewById(R.id.complex_item_container);
            viewForeground = (RelativeLayout) view.findViewById(R.id.view_foreground);
            fadingText = (RelativeLayout) view.findViewById(R.id.fading_text);
            animBox = (RelativeLayout) view.findViewById(R.id.animBox);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
            addItemLayout = (RelativeLayout) view.findViewById(R.id.add_item_layout);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }

        /**
         * Inflates one option row and appends it to complex_item_container. Because the root is
         * null, the inflated layout's own layout_* attributes are ignored and addView applies
         * default params. A price shows only when it is above 0, for example "+" followed by
         * formatUSAmount(1.5). The type is shown as a prefix to the name ("Add" and "Bacon" give
         * "Add Bacon") while the separate type view stays hidden.
         */
        private void showComplexMenuItem(MenuOption menuOption, final int position) {
            // show complex items
            LayoutInflater layoutInflaterComplex = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            View complexItem = layoutInflaterComplex.inflate(R.layout
                    .complex_item_layout, null,
                    false);

            complexItem.findViewById(R.id.displayName).setVisibility(View.GONE);

            TextView menuAddOnItemPrice = (TextView) complexItem.findViewById(R.id
                    .add_on_item_price);
            if (menuOption.getPrice() > 0) {
                menuAddOnItemPrice.setVisibility(View.VISIBLE);
                String strPrice = CommonUtils.formatUSAmount(menuOption.getPrice());
                menuAddOnItemPrice.setText("+" + strPrice);
            } else {
                menuAddOnItemPrice.setVisibility(View.GONE);
            }
            TextView menuAddOnItemOptionType = (TextView) complexItem.findViewById(R.id
                    .optionType);
            menuAddOnItemOptionType.setText("");
            menuAddOnItemOptionType.setVisibility(View.GONE);
            String optionTypePrefix = !CommonUtils.isEmptyTextOrNull(menuOption.getOptionType())
                    ? menuOption.getOptionType() + " " : "";
            TextView menuAddOnItemOptionName = (TextView) complexItem.findViewById(R.id
                    .option_name);
            menuAddOnItemOptionName.setText(optionTypePrefix + menuOption
                    .getName());

            complex_item_container.addView(complexItem);
        }

        /**
         * Set colorfilter for grey out image
         */
        private void greyOut() {
            // Saturation 0 drops all colour, so the image renders in grayscale. The filter stays
            // on the ImageView after this call.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            listImageView.setColorFilter(filter);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so the RecyclerView can lay out before setMenuItemModel is
        // called.
        return menuItemModelArrayList != null ? menuItemModelArrayList.size() : 0;
    }

    /**
     * Get the selected menuItem for details
     *
     * @param position position of the menu item
     * @return MenuItem
     */
    public MenuItemModel getSelectedItem(int position) {
        // Returns a new empty MenuItemModel instead of null when no list is set. With a list set,
        // an out-of-range position still throws IndexOutOfBoundsException.
        return menuItemModelArrayList != null ? menuItemModelArrayList.get(position) : new MenuItemModel();
    }

    /**
     * Positions passed here come from getAdapterPosition at click time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);

        void onDuplicateClick(SwipeLayout view, int position);

        /**
         * Fired only from the last row's add-items layout.
         */
        void onAddItemClicked();
    }
}
