/*
 * Shows past order items in a RecyclerView, each row holding the item's name, an image and a
 * one-line summary of its first option. setData swaps in the list, together with a count of
 * trailing entries that are not shown. getItemCount returns the list size minus that count, so
 * setData must run before the view asks for items. Each bind picks the large app image, then the
 * image URL, then a bundled placeholder, and wires the add-to-cart icon and the row to the
 * listener passed to the constructor.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MenuItemRecyclerViewAdapter extends RecyclerView.Adapter<MenuItemRecyclerViewAdapter.MyViewHolder> {
    /**
     * Shared across holders and overwritten on each bind, so it holds only the options of the row
     * bound last.
     */
    List<MenuOption> menuOptionList;
    /**
     * Number of entries at the end of orderItemModels that are left out; if it exceeds the list
     * size, getItemCount goes negative.
     */
    int count;
    /**
     * Margin for the default image: scaled by screen density for the top, used as given for the
     * bottom.
     */
    private final static int MARGIN = 5;
    private Context mContext;
    private List<OrderItemModel> orderItemModels;
    private OnItemClickListener listener;

    public MenuItemRecyclerViewAdapter(Context context, OnItemClickListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView listTitle, displayName, listPrice, pickup_time, addAllToCart, optionName, optionType, addOnItemPrice;
        private ImageView listImageView, addToCartImageView, listExpanded;
        LinearLayout reorderItemLayout;
        private LinearLayout orderMenuItemContainer, itemContainer, complexItemContainer, optionsContainer;

        MyViewHolder(View itemView) {
            super(itemView);
            listTitle = itemView.findViewById(R.id.list_cart_item_title);
            listImageView = itemView.findViewById(R.id.list_item_image);
            addToCartImageView = itemView.findViewById(R.id.add_to_cart);
            listPrice = itemView.findViewById(R.id.list_cart_item_price);
            displayName = itemView.findViewById(R.id.displayName);
            pickup_time = itemView.findViewById(R.id.pickup_time);
            addAllToCart = itemView.findViewById(R.id.add_all_to_cart);
            optionName = itemView.findViewById(R.id.option_name);
            optionType = itemView.findViewById(R.id.optionType);
            addOnItemPrice = itemView.findViewById(R.id.add_on_item_price);
            orderMenuItemContainer = itemView.findViewById(R.id.order_menu_item_container);
            reorderItemLayout = itemView.findViewById(R.id.reorder_item_layout);
            listExpanded = itemView.findViewById(R.id.list_expanded);
            itemContainer = itemView.findViewById(R.id.itemContainer);
            optionsContainer = itemView.findViewById(R.id.root_layout);
            // The image view starts hidden; binding sets its picture and margins but never its
            // visibility.
            listImageView.setVisibility(View.GONE);
        }

        private void loadImage(ViewGroup.MarginLayoutParams params, String smallImage) {
            // Picasso loads the image in the background and shows the placeholder until it
            // arrives; margins are cleared, and the image is center-cropped to fill its space.
            Picasso.with(mContext).load(smallImage).
                    placeholder(R.drawable.default_images_grid_menu).into(listImageView);
            params.setMargins(0, 0, 0, 0);
            listImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        public void bindViews(List<OrderItemModel> orderItemModels, final int position) {
            listTitle.setText(orderItemModels.get(position).getName());
            menuOptionList = orderItemModels.get(position).getOptions();
            String optionTypeStr;
            String name;
            final int dataSize = menuOptionList.size();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listImageView.getLayoutParams();
            float d = mContext.getResources().getDisplayMetrics().density;
            // At density 2.0, a MARGIN of 5 gives a 10-pixel top margin.
            int marginTop = (int) (MARGIN * d);
            // The large image is chosen whenever it is non-null, even when empty; the image URL is
            // used only when it has text.
            if (orderItemModels.get(position).getMobileAppLargeImage() != null) {
                loadImage(params, orderItemModels.get(position).getMobileAppLargeImage());
            } else if (!CommonUtils.isEmptyTextOrNull(orderItemModels.get(position).getImageURL())) {
                loadImage(params, orderItemModels.get(position).getImageURL());
            } else {
                listImageView.setImageResource(R.drawable.default_images_grid_menu);
                params.setMargins(0, marginTop, 0, MARGIN);
                listImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            if (dataSize > 0) {
                displayName.setVisibility(View.GONE);
                optionName.setVisibility(View.VISIBLE);
                // Only the first option is summarised. A null or empty type leaves a leading
                // space, so "" and "Ice" give " Ice", and more than one option adds "...".
                optionTypeStr = CommonUtils.isEmptyTextOrNull(menuOptionList.get(0).getOptionType()) ? "" : menuOptionList.get(0).getOptionType();
                if (dataSize == 1) {
                    name = optionTypeStr + " " + menuOptionList.get(0).getName();
                    optionName.setText(name);
                } else {
                    name = optionTypeStr + " " + menuOptionList.get(0).getName() + "...";
                    optionName.setText(name);
                }
                optionType.setVisibility(View.GONE);
                addOnItemPrice.setVisibility(View.GONE);
            } else {
                // With no options, the whole options area is hidden.
                optionsContainer.setVisibility(View.GONE);
            }
            addToCartImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind time, and this size check ignores a click
                    // once the list has become shorter than it.
                    if (position >= orderItemModels.size()) {
                        return;
                    }
                    listener.onAddToCartClick(view, position, orderItemModels.get(position));
                }
            });
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position >= orderItemModels.size()) {
                        return;
                    }
                    listener.onItemClick(view, position, orderItemModels.get(position));
                }
            });
        }
    }

    /**
     * Keeps the list by reference and redraws every row; count hides that many entries from the
     * end.
     */
    public void setData(List<OrderItemModel> orderItemModels, int count) {
        this.orderItemModels = orderItemModels;
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reorder_menu_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bindViews(orderItemModels, position);
    }

    @Override
    public int getItemCount() {
        // Throws until setData has run, because orderItemModels starts null.
        return (orderItemModels.size() - count);
    }

    /**
     * Each callback gets the clicked view, the bound position and the item at that position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, OrderItemModel orderItemModel);

        void onAddToCartClick(View view, int position, OrderItemModel orderItemModel);
    }
}
