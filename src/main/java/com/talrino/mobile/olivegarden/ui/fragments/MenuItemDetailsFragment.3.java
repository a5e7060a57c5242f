package com.talrino.mobile.olivegarden.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener,
                                                         AdapterView.OnItemClickListener, OnPairingAndRecommendationListener

{
    private static final String TAG = "MenuItemDetailsFragment";
        private MenuDetails mMenuDetails;
        /**
         * Set only when the recommendation reply has at least one entity, so an empty or failed
         * reply keeps the earlier list.
         */
        List<RecommendationMenu.Entity> result_recommendation_list;
        private UserProfileModel userProfileModel;
        private boolean isFavorite = false;
        private int favMenuCount = 0;

    /**
     * Handles the reply to a favorite-menu update. Every failure path inverts isFavorite and shows
     * the service-off dialog.
     */
    RetrofitCallBack<String> favoriteMenuCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {

                JSONObject object = null;
                try {
                    object = new JSONObject(response.body());
                }catch(JSONException e){
                    LOG.e(TAG, "Error: ", e);
                    // The body may be encrypted; try again after decrypting it
                    try {
                        object = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e2){
                        LOG.e(TAG, "Error: ", e2);
                    }
                } catch (Exception e) {
                    isFavorite = !isFavorite;
                    LOG.e(TAG,"Error: ",e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }

                // Null here means neither the plain body nor its decrypted form parsed as JSON.
                // This return skips checkCardAcknowledgement.
                if(object == null){
                        isFavorite = !isFavorite;
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                }

                try {
                    // A successful HTTP status carrying an "error" key still counts as a failed
                    // update.
                    if (object.has("error")) {

                        isFavorite = !isFavorite ? true:false;
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());

                    } else if (object.has("userId")) {
                        // The profile is stored before it is checked, so it is saved even when the
                        // checks below fail.
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), object.toString());
                        userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(object.toString(), UserProfileModel.class);

                        if( userProfileModel == null || userProfileModel.getUserInfo() == null) {
                            isFavorite = !isFavorite ? true:false;
                            CommonUtils.showServiceOffDialog(getContext());
                        }else if ( userProfileModel.getUserInfo().getFavoriteMenus() == null || userProfileModel.getUserInfo().getFavoriteMenus().size() == favMenuCount) {
                            // An unchanged favorites count means the update did not go through
                            isFavorite = !isFavorite ? true:false;
                            CommonUtils.showServiceOffDialog(getContext());
                        } else {
                            setFavoriteIcon(true,isFavorite,true);
                            analyticFavoriteMenu();
                            PreferenceManager.FAVORITE_MENU_ID.setStringValue(getActivity(),mMenuDetails.getId());
                            getUserData();
                            // Resets the baseline, so the next reply is compared against the
                            // current list size rather than the old count.
                            favMenuCount = getFavoriteMenuList().size();
                        }
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    isFavorite = !isFavorite;
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                }

            } else {
                isFavorite = !isFavorite;
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }

            // Runs after every outcome except the unparseable-body return above.
            checkCardAcknowledgement();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            isFavorite = !isFavorite;
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            checkCardAcknowledgement();
        }
    };

    private final List<PairingRecommendationModel> greatPairingToYourMeals = new ArrayList<>();
    private final RetrofitCallBack<RecommendationMenu> greatPairingToYourMealCallBack = new RetrofitCallBack<RecommendationMenu>() {
        @Override
        public void onResponse(Call<RecommendationMenu> call, Response<RecommendationMenu> response) {
            // The dialog is closed first, whichever branch follows.
            dismissProgressDialog();
            if (response.isSuccessful()) {
                RecommendationMenu menu = response.body();
                if (menu != null) {
                    RecommendationMenu.Response successResponse = menu.getSuccessResponse();
                    if (successResponse != null) {
                        RecommendationMenu.Content content = successResponse.getContent();
                        // Content without entities is treated the same as missing content. When
                        // content is present, its result list is assumed to be non-null.
                        if(content!= null && content.getRecEntitiesResults().size() > 0) {
                            result_recommendation_list = content.getRecEntitiesResults();
                            onGreatPairingToYourMeal(content.getRecEntitiesResults());
                            return;
                        }else{
                            // Missing or empty content clears the pairings without the service-off
                            // dialog. The dialog appears only for an HTTP error, a missing body or
                            // a missing success response.
                            onGreatPairingToYourMeal(null);
                        }
                        return;
                    }
                }
            }
            onGreatPairingToYourMeal(null);
            CommonUtils.showServiceOffDialog(getContext());
        }

        @Override
        public void onFailure(Call<RecommendationMenu> call, Throwable t) {
            dismissProgressDialog();
            onGreatPairingToYourMeal(null);
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

}
