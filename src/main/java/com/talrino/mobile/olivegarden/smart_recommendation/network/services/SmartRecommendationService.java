/*
 * Fetches menu recommendations for several app screens from one endpoint. Each public method only
 * picks a box name and recommendation type, then hands the caller's payload to
 * getRecommendationMenu. That method overwrites the payload's name, type, pickup date and pickup
 * time, serializes it to JSON, and enqueues the Retrofit call. The call carries the inherited
 * concept code, language, certificate and saved cookie. The callback gets the RecommendationMenu
 * straight from RetrofitNetworkClient.enqueue; these calls do not pass through sendRequest.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.services.OGBaseService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SmartRecommendationService extends OGBaseService {

    /**
     * Box names written into the payload's name, each paired with the type constant in the same
     * position below; for example LH_MENULIST goes with menuList.
     */
    private static final String MBOX_PARAM_HOME_PAGE = "LH_homepage";
    private static final String MENU_DETAIL_NAME = "LH_PRODUCTDETAILS";
    private static final String MENU_LIST_NAME = "LH_MENULIST";
    private static final String MENU_GRID_NAME = "LH_MENUREC";
    private static final String SHOPPING_CART_NAME = "LH_SHOPPINGCART";

    /**
     * Recommendation types paired with the names above; the home page box has no type of its own.
     */
    private static final String MENU_DETAIL_REC_TYPE = "productDetail";
    private static final String MENU_LIST_REC_TYPE = "menuList";
    private static final String MENU_GRID_REC_TYPE = "menuGrid";
    private static final String SHOPPING_CART_REC_TYPE = "shoppingcart";

    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static SmartRecommendationService mMenuService = null;

    private SmartRecommendationService() {
        // do nothing
    }

    /**
     * Returns the same object on every call after the first; the private constructor keeps other
     * classes from making their own.
     */
    public static SmartRecommendationService getInstance() {
        if (mMenuService == null) {
            mMenuService = new SmartRecommendationService();
        }

        return mMenuService;
    }

    public void getTodayBestSeller(
            Context context,
            RecommendationMenuPayload recommendationMenuPayload,
            RetrofitCallBack<RecommendationMenu> callback) throws BaseException {

        // Passing null as the type clears any recType left on a payload object reused from another
        // screen's request.
        getRecommendationMenu(
                context,
                recommendationMenuPayload,
                callback,
                MBOX_PARAM_HOME_PAGE,
                null
        );
    }

    public void getGreatPairingWithYourMeal(
            Context context,
            RecommendationMenuPayload recommendationMenuPayload,
            RetrofitCallBack<RecommendationMenu> callback) throws BaseException {

        getRecommendationMenu(
                context,
                recommendationMenuPayload,
                callback,
                MENU_DETAIL_NAME,
                MENU_DETAIL_REC_TYPE
        );
    }

    public void getYouMightLike(
            Context context,
            RecommendationMenuPayload recommendationMenuPayload,
            RetrofitCallBack<RecommendationMenu> callback) throws BaseException {

        getRecommendationMenu(
                context,
                recommendationMenuPayload,
                callback,
                MENU_LIST_NAME,
                MENU_LIST_REC_TYPE
        );
    }

    public void getRecommendationMenuListItem(
            Context context,
            RecommendationMenuPayload recommendationMenuPayload,
            RetrofitCallBack<RecommendationMenu> callback) throws BaseException {

        getRecommendationMenu(
                context,
                recommendationMenuPayload,
                callback,
                MENU_GRID_NAME,
                MENU_GRID_REC_TYPE
        );
    }

    public void getRecommendationShoppingCartItem(
            Context context,
            RecommendationMenuPayload recommendationMenuPayload,
            RetrofitCallBack<RecommendationMenu> callback) throws BaseException {

        getRecommendationMenu(
                context,
                recommendationMenuPayload,
                callback,
                SHOPPING_CART_NAME,
                SHOPPING_CART_REC_TYPE
        );
    }

    private void getRecommendationMenu(
            Context context,
            RecommendationMenuPayload recommendationMenuPayload,
            RetrofitCallBack<RecommendationMenu> callback,
            String paramName,
            String recType) throws BaseException {

        // These setters change the caller's object, so a payload reused for another screen carries
        // the latest name, type and pickup values until the next call overwrites them.
        recommendationMenuPayload.setName(paramName);
        recommendationMenuPayload.setRecType(recType);

        // Pickup date and time come from stored preferences at call time rather than from the
        // caller, so any values already on the payload are replaced with whatever was last saved.
        recommendationMenuPayload.setPickupDate(PreferenceManager.DATE_PICK.getStringValue(context));
        recommendationMenuPayload.setPickupTime(PreferenceManager.TIME_PICK.getStringValue(context));

        // Serialization runs after every field is set, so the JSON carries the overwritten values
        // above.
        RequestBody requestBody = getRequestBody(recommendationMenuPayload);

        // The empty string fills one argument of the service method that this request leaves
        // blank; enqueue runs the call asynchronously, and this method returns before any response
        // arrives.
        RetrofitNetworkClient.enqueue(getServices(context).getRecommendationMenu(conceptCode,
                languageValue,
                commonCert,
                requestBody,
                "",
                getSavedCookie(context)
        ), callback);
    }

    /**
     * Converts any object to JSON with CommonUtils and wraps it as a JSON body; the charset in the
     * media type makes OkHttp encode the string as UTF-8.
     */
    private RequestBody getRequestBody(Object object) {
        String jsonRequest = CommonUtils.convertClassToJson(object);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest);
    }
}
