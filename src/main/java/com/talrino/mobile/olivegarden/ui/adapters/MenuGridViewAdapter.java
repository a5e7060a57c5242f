package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnYouMightLikeRibbonClickListener;
import com.talrino.mobile.olivegarden.ui.fragments.FavoriteMenuFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemListingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of menu item tiles, in two uses:
 * <ul>
 * <li>favourites ({@code isFavoriteList} true): the tiles are the guest's favourites
 * ({@link UserInfoFavoriteMenu}); every tile has a heart that removes it;</li>
 * <li>a menu category: the tiles are {@link MenuItem}s; an item that is among the guest's
 * favourites shows a heart that removes the favourite, an item not available now is greyed, and
 * recommended items ({@link #setYouMightLikeMenuIds}) carry a "you might like" ribbon.</li>
 * </ul>
 * {@link #getItem(int)} returns the tile's object, which the screens open on tap.
 */
public class MenuGridViewAdapter extends BaseAdapter {

    private static final float GREY_OUT_ALPHA = 0.5f;

    private final Activity mActivity;
    private final List<MenuItem> mMenuItems = new ArrayList<>();
    private final List<UserInfoFavoriteMenu> mFavorites = new ArrayList<>();
    private final boolean mIsFavoriteList;
    private final List<String> mYouMightLikeMenuIds = new ArrayList<>();

    private FavoriteMenuFragment mFavoriteFragment;
    private MenuItemListingFragment mMenuFragment;
    private OnYouMightLikeRibbonClickListener mRibbonClickListener;

    /**
     * @param activity       the hosting activity
     * @param menuItems      the category's items (unused for the favourites grid)
     * @param favorites      the guest's favourites; may be null
     * @param isFavoriteList true for the favourites grid
     */
    public MenuGridViewAdapter(Activity activity, List<MenuItem> menuItems, List<UserInfoFavoriteMenu> favorites,
                               boolean isFavoriteList) {
        mActivity = activity;
        if (menuItems != null) {
            mMenuItems.addAll(menuItems);
        }
        if (favorites != null) {
            mFavorites.addAll(favorites);
        }
        mIsFavoriteList = isFavoriteList;
    }

    /** The favourites screen that removes favourites. */
    public void setFavoritFragment(FavoriteMenuFragment fragment) {
        mFavoriteFragment = fragment;
    }

    /** The category screen that removes favourites. */
    public void setMenuFragment(MenuItemListingFragment fragment) {
        mMenuFragment = fragment;
    }

    /** Ids of the items that carry the "you might like" ribbon. */
    public void setYouMightLikeMenuIds(List<String> menuIds) {
        mYouMightLikeMenuIds.clear();
        if (menuIds != null) {
            mYouMightLikeMenuIds.addAll(menuIds);
        }
        notifyDataSetChanged();
    }

    public void setOnYouMightLikeRibbonClickListener(OnYouMightLikeRibbonClickListener listener) {
        mRibbonClickListener = listener;
    }

    /**
     * After a favourite was removed on the server: the favourites grid drops the tile at this
     * position; a category grid drops the heart of the item at this position.
     */
    public void removeFavMenu(int position) {
        if (mIsFavoriteList) {
            if (position >= 0 && position < mFavorites.size()) {
                mFavorites.remove(position);
            }
        } else if (position >= 0 && position < mMenuItems.size()) {
            UserInfoFavoriteMenu favorite = findFavorite(mMenuItems.get(position).getId());
            if (favorite != null) {
                mFavorites.remove(favorite);
            }
        }
    }

    @Override
    public int getCount() {
        return mIsFavoriteList ? mFavorites.size() : mMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mIsFavoriteList ? mFavorites.get(position) : mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_grid_item, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.menu_grid_item_image);
            holder.name = convertView.findViewById(R.id.menu_grid_item_name);
            holder.favorite = convertView.findViewById(R.id.menu_grid_item_favorite);
            holder.greyOut = convertView.findViewById(R.id.menu_grid_item_grey_out);
            holder.ribbon = convertView.findViewById(R.id.menu_grid_item_ribbon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setImageResource(R.drawable.default_images_grid_menu);
        if (mIsFavoriteList) {
            bindFavorite(holder, position);
        } else {
            bindMenuItem(holder, position);
        }
        convertView.setContentDescription(holder.name.getText());
        return convertView;
    }

    private void bindFavorite(ViewHolder holder, final int position) {
        final UserInfoFavoriteMenu favorite = mFavorites.get(position);
        holder.name.setText(favorite.getDisplayName() == null ? "" : favorite.getDisplayName());
        holder.greyOut.setVisibility(View.GONE);
        holder.ribbon.setVisibility(View.GONE);
        holder.favorite.setVisibility(View.VISIBLE);
        holder.favorite.setImageResource(R.drawable.icon_heart);
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFavoriteFragment != null) {
                    mFavoriteFragment.unFavoriteMenu(position, favorite);
                }
            }
        });
    }

    private void bindMenuItem(ViewHolder holder, final int position) {
        final MenuItem menuItem = mMenuItems.get(position);
        holder.name.setText(menuItem.getName() == null ? "" : menuItem.getName());
        boolean greyOut = menuItem.isGreyOut();
        holder.greyOut.setVisibility(greyOut ? View.VISIBLE : View.GONE);
        holder.image.setAlpha(greyOut ? GREY_OUT_ALPHA : 1f);

        final UserInfoFavoriteMenu favorite = findFavorite(menuItem.getId());
        if (favorite != null) {
            holder.favorite.setVisibility(View.VISIBLE);
            holder.favorite.setImageResource(R.drawable.icon_heart);
            holder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenuFragment != null) {
                        mMenuFragment.unFavoriteMenu(position, favorite);
                    }
                }
            });
        } else {
            holder.favorite.setVisibility(View.GONE);
            holder.favorite.setOnClickListener(null);
        }

        final String menuId = menuItem.getId();
        if (menuId != null && mYouMightLikeMenuIds.contains(menuId)) {
            holder.ribbon.setVisibility(View.VISIBLE);
            holder.ribbon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRibbonClickListener != null) {
                        mRibbonClickListener.onYouMightLikeRibbonClick(v, menuId);
                    }
                }
            });
        } else {
            holder.ribbon.setVisibility(View.GONE);
            holder.ribbon.setOnClickListener(null);
        }
    }

    /** The favourite entry of a menu item, matched on the menu id; null when it is none. */
    private UserInfoFavoriteMenu findFavorite(String menuId) {
        if (TextUtils.isEmpty(menuId)) {
            return null;
        }
        for (UserInfoFavoriteMenu favorite : mFavorites) {
            if (favorite != null && menuId.equalsIgnoreCase(favorite.getMenuId())) {
                return favorite;
            }
        }
        return null;
    }

    private static class ViewHolder {
        private ImageView image;
        private TextView name;
        private ImageView favorite;
        private View greyOut;
        private View ribbon;
    }
}
