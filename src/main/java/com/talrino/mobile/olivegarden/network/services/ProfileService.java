package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager.SERVICE_CODE;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EClubModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RemoveGiftCardModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Profile of the signed-in user (e-mail, password, name, phone, security question,
 * subscriptions, favourite menu items, saved gift cards) and the e-mail club. Calls on the
 * account go through {@link #sendRequest}; where the caller's model does not name the user, the
 * body wraps it with the stored user id ({@code PreferenceManager.PREF_USERID}). Replies are the
 * raw body: the updated profile ("userId", "userInfo") or "error".
 */
public class ProfileService extends OGBaseService {

    /**
     * Whether a phone number is new to the profile or replaces the stored one.
     */
    public enum ActionType {
        ADD("add"),
        UPDATE("update");

        private final String value;

        ActionType(String value) {
            this.value = value;
        }

        /** Value sent as the "action" parameter. */
        public String getValue() {
            return value;
        }
    }

    private static ProfileService mProfileService;

    private ProfileService() {
    }

    public static ProfileService getInstance() {
        if (mProfileService == null) {
            mProfileService = new ProfileService();
        }
        return mProfileService;
    }

    /**
     * Body naming the signed-in user, to which the caller's values are added.
     */
    private Map<String, Object> userBody(Context aContext) {
        Map<String, Object> lBody = new LinkedHashMap<>();
        lBody.put("userId", PreferenceManager.PREF_USERID.getStringValue(aContext));
        return lBody;
    }

    /**
     * Changes the account e-mail. Body {"userId", "email"}.
     */
    public void changeEmail(Context aContext, String aNewEmail, RetrofitCallBack<String> aCallBack) throws BaseException {
        Map<String, Object> lBody = userBody(aContext);
        lBody.put("email", aNewEmail);
        Call<String> lCall = getServices(aContext).changeEmail(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, lBody), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }

    /**
     * Changes the account password (the current one is checked on the screen first). Body
     * {"userId", "password"}; the reply has "status": "Success".
     */
    public void changePassword(Context aContext, String aNewPassword, RetrofitCallBack<String> aCallBack) throws BaseException {
        Map<String, Object> lBody = userBody(aContext);
        lBody.put("password", aNewPassword);
        Call<String> lCall = getServices(aContext).changePassword(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, lBody), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }

    /**
     * Changes first and last name. Body {"userId", "name": {...}}.
     */
    public void updateBasicInfo(Context aContext, NameModel aName, RetrofitCallBack<String> aCallBack) throws BaseException {
        Map<String, Object> lBody = userBody(aContext);
        lBody.put("name", aName);
        Call<String> lCall = getServices(aContext).updateBasicInfo(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, lBody), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }

    /**
     * Adds or replaces the phone number. Body {"userId", "phone": {...}}, action "add"/"update".
     */
    public void updatePhoneNumber(Context aContext, PhoneModel aPhone, ActionType aActionType,
                                  RetrofitCallBack<String> aCallBack) throws BaseException {
        Map<String, Object> lBody = userBody(aContext);
        lBody.put("phone", aPhone);
        String lAction = aActionType == null ? ActionType.ADD.getValue() : aActionType.getValue();
        Call<String> lCall = getServices(aContext).updatePhoneNumber(conceptCode, languageValue, commonCert,
                lAction, CommonUtils.getRequestBody(aContext, lBody), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }

    /**
     * Saves the security question and answer carried in the profile's user info.
     */
    public void updateSecurityQuestionAnswer(Context aContext, UserProfileModel aProfile,
                                             RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).updateSecurityQuestionAnswer(conceptCode, languageValue,
                commonCert, CommonUtils.getRequestBody(aContext, aProfile), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }

    /**
     * Saves the e-mail subscriptions carried in the profile.
     */
    public void subscribe(Context aContext, UserProfileModel aProfile, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).subscribe(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aProfile), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_SUBSCRIBE, lCall, aCallBack);
    }

    /**
     * Registers an e-mail club member (or updates one) for the brand the caller names.
     */
    public void registerUpdateEClub(Context aContext, EClubModel aModel, String aBrand,
                                    RetrofitCallBack<String> aCallBack) throws BaseException {
        String lConcept = CommonUtils.isEmptyTextOrNull(aBrand) ? conceptCode : aBrand;
        Call<String> lCall = getServices(aContext).registerUpdateEClub(lConcept, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_ECLUB, lCall, aCallBack);
    }

    /**
     * Asks whether an e-mail is already in the e-mail club.
     */
    public void verifyEClub(Context aContext, EmailId aEmailId, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).verifyEClub(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aEmailId), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_ECLUB, lCall, aCallBack);
    }

    /**
     * Asks whether an e-mail belongs to an account. Body {"email"}.
     */
    public void verifyUser(Context aContext, String aEmail, RetrofitCallBack<String> aCallBack) throws BaseException {
        Map<String, Object> lBody = new LinkedHashMap<>();
        lBody.put("email", aEmail);
        Call<String> lCall = getServices(aContext).verifyUser(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, lBody), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_ECLUB, lCall, aCallBack);
    }

    /**
     * Adds a favourite menu item (favoriteMenu.action "add" in the model).
     */
    public void addFavoriteMenu(Context aContext, ProfileForFavMenu aModel, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).addFavoriteMenu(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }

    /**
     * Removes a favourite menu item (favoriteMenu.action "delete" in the model).
     */
    public void deleteFavoriteMenu(Context aContext, ProfileForFavMenu aModel, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).deleteFavoriteMenu(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }

    /**
     * Saves a gift card (number, name, balance, user id) to the profile.
     */
    public void addGiftCard(Context aContext, GiftCardListModel aGiftCard, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).addGiftCard(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aGiftCard), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }

    /**
     * Removes a saved gift card from the profile.
     */
    public void removeGiftCard(Context aContext, RemoveGiftCardModel aModel, RetrofitCallBack<String> aCallBack) throws BaseException {
        Call<String> lCall = getServices(aContext).removeGiftCard(conceptCode, languageValue, commonCert,
                CommonUtils.getRequestBody(aContext, aModel), getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_UPDATE_PROFILE, lCall, aCallBack);
    }
}
