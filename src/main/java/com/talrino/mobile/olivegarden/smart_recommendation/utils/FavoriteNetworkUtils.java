package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoForFavMenu;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Network helpers for adding and deleting favorite menus.
 */
public final class FavoriteNetworkUtils {

    //region members
    private static final String TAG = "FavoriteNetworkUtils";

    /**
     * Action values sent in the favorite menu payload. The boolean passed to Callback is true for
     * add and false for delete.
     */
    private static final String ORDER_ACTION_TYPE_ADD = "add";
    private static final String ORDER_ACTION_TYPE_DELETE = "delete";

    //result callback for favorite menu calls
    public interface Callback {
        /**
         * Invoked upon failure
         */
        void onFavoriteFailed(String menuId, boolean bool, Throwable throwable);
        /**
         * Invoked upon success
         */
        void onFavoriteSuccess(String menuId, boolean bool, String profile);
    }

    //Private constructor to restrict default no args constructor from being used
    private FavoriteNetworkUtils() {
    }

    /**
     * Network call for adding a favourite menu
     */
    public static void addFavorite(Context context, String menuId, RetrofitCallBack<String> callback) throws BaseException {
        // An add sends no gift list id.
        favorite(context, true, menuId, null, callback);
    }

    public static void deleteFavorite(Context context, String menuId, String giftListId, RetrofitCallBack<String> callback) throws BaseException {
        favorite(context, false, menuId, giftListId, callback);
    }

    /**
     * Builds one request for both add and delete. Only the action differs, plus the gift list id
     * for delete.
     */
    private static void favorite(final Context context, final boolean isAdd, String menuId, String giftListId, final RetrofitCallBack<String> callback) throws BaseException {

        // Request object for sending favorite menu add and delete request
        final ProfileForFavMenu profileForFavMenuRequest = new ProfileForFavMenu();
        profileForFavMenuRequest.setUserId(PreferenceManager.PREF_USERID.getStringValue(context));

        //information about user for adding a favorite menu
        UserInfoForFavMenu userInfo = new UserInfoForFavMenu();
        userInfo.setEmail(CommonUtils.getEmail(context));
        //Concept code and locale are hardcoded
        userInfo.setConceptCode("OG");
        userInfo.setLocale("en_US");

        //Name model with valid first and last name
        NameModel nameModel = new NameModel();
        String firstName = CommonUtils.getUserFirstName(context);
        String lastName = CommonUtils.getUserLastName(context);
        nameModel.setFirstName(firstName);
        nameModel.setLastname(lastName);

        //favorite menu object
        UserInfoFavoriteMenu menuObject = new UserInfoFavoriteMenu();
        // menuObject is attached before its id and action are set. Because it is the same object,
        // the later setters still reach the request.
        userInfo.setName(nameModel);
        userInfo.setFavoriteMenu(menuObject);
        profileForFavMenuRequest.setUserInfo(userInfo);
        menuObject.setId(menuId);

        if (isAdd) {
            menuObject.setAction(ORDER_ACTION_TYPE_ADD);
            ProfileService.getInstance().addFavoriteMenu(context, profileForFavMenuRequest, callback);
        } else {
            menuObject.setGiftListId(giftListId);
            menuObject.setAction(ORDER_ACTION_TYPE_DELETE);
            ProfileService.getInstance().deleteFavoriteMenu(context, profileForFavMenuRequest, callback);
        }


    }

    /**
     * A BaseException is only logged, and the callback is never invoked in that case.
     */
    public static void addFavorite(Context context, String menuId, Callback callback) {
        try {
            addFavorite(context, menuId, getFavoriteRetrofitCallBack(menuId, true, context, callback));
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    public static void deleteFavorite(Context context, String menuId, String giftListId, Callback callback) {
        try {
            deleteFavorite(context, menuId, giftListId, getFavoriteRetrofitCallBack(menuId, false, context, callback));
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Wrapper method which makes favorite call to menu
     *
     * @param customBaseFragment base fragment
     * @param clickedModel  clicked model to know the menu is favorite or not
     * @param callback      callback for response
     */
    public static void addFavorite(OGBaseTabFragment customBaseFragment, String clickedModel, Callback callback) {
        addFavorite(customBaseFragment.getContext(), clickedModel, callback);
    }

    /**
     * Wrapper method which makes un favorite call to backend to remove the menu from favorite menu list
     *
     * @param customBaseFragment from where the call was made
     * @param clickedModel       what is being removed from favorite menu list
     * @param callback           response delegate callback
     */
    public static void deleteFavorite(OGBaseTabFragment customBaseFragment, final String clickedModel, final Callback callback) {
        try {
            // The request uses the favorite entry's id and gift list id, while the callback
            // reports clickedModel. If no entry matches, nothing is sent and the callback never
            // fires.
            UserInfoFavoriteMenu userInfoFavoriteMenu = getUserInfoFavoriteMenu(customBaseFragment, clickedModel);
            if (userInfoFavoriteMenu != null) {
                deleteFavorite(customBaseFragment.getContext(),
                        userInfoFavoriteMenu.getId(),
                        userInfoFavoriteMenu.getGiftListId(),
                        getFavoriteRetrofitCallBack(clickedModel, false, customBaseFragment.getContext(), callback));
            }
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Searches if the menu id is already set as favorite
     * <p>
     * Note: We get the full menu list with which we can search if the current selected model is already
     * set as favorite. If it finds it in the list, the respective favorite id, which we get from backend
     * can be used for un favorite of the item
     *
     * @param customBaseFragment from where the wrapper method was originally called
     * @param clickedId          menu id to search
     * @return {@link UserInfoFavoriteMenu} if available, otherwise null
     */
    private static UserInfoFavoriteMenu getUserInfoFavoriteMenu(OGBaseTabFragment customBaseFragment, String clickedId) {
        // The first entry whose menu id equals clickedId wins. clickedId must not be null.
        List<UserInfoFavoriteMenu> userInfoFavoriteList = customBaseFragment.getFavoriteMenuList();
        if (userInfoFavoriteList != null) {
            for (int i = 0; i < userInfoFavoriteList.size(); i++) {
                if (clickedId.equals(userInfoFavoriteList.get(i).getMenuId())) {
                    return userInfoFavoriteList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Common retrofit call back wrapper method for both add and delete favorite calls
     *
     * @param clickedModel clicked model in the particular menu
     * @param isToBeFav    is the clicked model to be favorite
     * @param context      api context
     * @param callback     call back for the response
     * @return RetrofitCallBack call back
     */
    private static RetrofitCallBack<String> getFavoriteRetrofitCallBack(final String clickedModel, final boolean isToBeFav, final Context context, final Callback callback) {

        // Only the application context is kept for use when the response arrives.
        final Context applicationContext = context.getApplicationContext();

        return new RetrofitCallBack<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onFavoriteFailed(clickedModel, isToBeFav, throwable);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    JSONObject responseJSON = null;
                    try {
                        // The body is parsed as plain JSON first. If that fails, it is decrypted
                        // with CommonUtils.decryptMessage and parsed again.
                        responseJSON = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            responseJSON = new JSONObject(CommonUtils.decryptMessage(response.body(), applicationContext));
                        } catch (Exception e1) {
                            LOG.e(TAG, "Error: ", e1);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        callback.onFavoriteFailed(clickedModel, isToBeFav, e);
                    }
                    // The stored string is the re-serialized JSON, so after the decrypt fallback
                    // it holds the decrypted content, not the raw body. It is saved to
                    // USER_PROFILE before the success callback.
                    if (responseJSON != null) {
                        String encryptedString = responseJSON.toString();
                        PreferenceManager.USER_PROFILE.setStringValue(applicationContext, encryptedString);
                        callback.onFavoriteSuccess(clickedModel, isToBeFav, encryptedString);
                    } else {
                        callback.onFavoriteFailed(clickedModel, isToBeFav, new NullPointerException("Response json object null"));
                    }
                } else {
                    // A non-2xx response reports a generic exception and does not read the body.
                    callback.onFavoriteFailed(clickedModel, isToBeFav, new Exception("Response failed"));
                }
            }
        };
    }

}
