package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import retrofit2.Call;

/**
 * Menu of a restaurant: sub-categories of a category, details (options, prices) of one item and
 * the items the restaurant has run out of. Public data, enqueued without a session check.
 */
public class MenuService extends OGBaseService {

    private static MenuService mMenuService;

    private MenuService() {
    }

    public static MenuService getInstance() {
        if (mMenuService == null) {
            mMenuService = new MenuService();
        }
        return mMenuService;
    }

    /**
     * Details of one menu item at a restaurant, parsed into {@link MenuDetails}.
     */
    public void getMenuItemDetailById(Context aContext, String aRestaurantId, String aMenuId,
                                      RetrofitCallBack<MenuDetails> aCallBack) throws BaseException {
        Call<MenuDetails> lCall = getServices(aContext).getMenuItemDetailById(conceptCode, languageValue,
                aRestaurantId, aMenuId, commonCert, getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Sub-categories (with their items) of a menu category at a restaurant, in the given menu
     * language.
     */
    public void getMenuSubCategories(Context aContext, String aRestaurantId, String aCategoryId,
                                     RetrofitCallBack<CategoryDetails> aCallBack, String aLanguage) throws BaseException {
        Call<CategoryDetails> lCall = getServices(aContext).getMenuSubCategories(conceptCode, languageValue,
                aRestaurantId, aCategoryId, aLanguage, commonCert, getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }

    /**
     * Items a restaurant cannot serve now. aUrl is the full address ending in
     * "restaurantId="; the restaurant id is appended to it.
     */
    public void getMenuUnavailable(Context aContext, String aRestaurantId, String aUrl,
                                   RetrofitCallBack<String> aCallBack) throws BaseException {
        String lUrl = aUrl + (aRestaurantId == null ? "" : aRestaurantId);
        Call<String> lCall = getServices(aContext).getMenuUnavailable(lUrl);
        RetrofitNetworkClient.enqueue(lCall, aCallBack);
    }
}
