package com.talrino.mobile.olivegarden.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.TabFragmentManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CardUserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditDebitCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Transaction;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentSettingsFragment;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The saved-card acknowledgement. When the site settings require it
 * ({@code enableSavedCardMandate}), each card saved in the profile must be accepted by the user
 * before it can pay; a card never accepted is either accepted or removed.
 */
public final class CardAcknowledgementUtils {

    private static final String TAG = "CardAcknowledgementUtils";

    private static final String ACTION_UPDATE = "update";
    private static final String ACTION_DELETE = "delete";
    private static final String ACCEPT_CLIENT_TYPE = "app-profile-cardmandate";

    private CardAcknowledgementUtils() {
    }

    /**
     * True when the site settings require saved cards to be accepted.
     */
    public static boolean isCardAcknowledgementMandate(Context context) {
        SiteConfigModel siteConfig = context != null ? CommonUtils.getSiteConfig(context) : null;
        return siteConfig != null && siteConfig.isEnableSavedCardMandate();
    }

    /**
     * True when acceptance is required and the signed-in user has a saved card not yet accepted.
     */
    public static boolean hasNotAcceptedCard(Context context) {
        return isCardAcknowledgementMandate(context) && !getNotAcceptedCards(context).isEmpty();
    }

    /**
     * The signed-in user's saved cards not yet accepted; empty for a guest.
     */
    public static List<CreditCardSubmitModel> getNotAcceptedCards(Context context) {
        List<CreditCardSubmitModel> cards = new ArrayList<>();
        UserProfileModel profile = getProfile(context);
        if (profile == null || profile.getUserInfo() == null || profile.getUserInfo().getCardsList() == null) {
            return cards;
        }
        for (CreditCardSubmitModel card : profile.getUserInfo().getCardsList()) {
            if (card != null && !Boolean.TRUE.equals(card.isAccepted())) {
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * Accepts every card not yet accepted, one request per card in turn. The callback gets the
     * reply of the last request (the updated profile), or the first failure.
     */
    public static void acceptAllCards(Activity activity, RetrofitCallBack callBack) {
        sendForEachCard(activity, ACTION_UPDATE, callBack);
    }

    /**
     * Removes every card not yet accepted, one request per card in turn. The callback gets the
     * reply of the last request (the updated profile), or the first failure.
     */
    public static void deleteAllCards(Activity activity, RetrofitCallBack callBack) {
        sendForEachCard(activity, ACTION_DELETE, callBack);
    }

    /**
     * Asks the user to review the saved cards; "review" opens the payment settings screen.
     */
    public static void showPaymentSettingsDialog(Activity activity, final TabFragmentManager tabFragmentManager,
                                                 final PaymentSettingsFragment fragment) {
        if (activity == null || activity.isFinishing() || tabFragmentManager == null || fragment == null) {
            return;
        }
        final TalrinoDialog dialog = new TalrinoDialog(activity);
        dialog.createDialog(activity.getString(R.string.card_mandate_dialog_title),
                activity.getString(R.string.card_mandate_dialog_message),
                activity.getString(R.string.card_mandate_dialog_review),
                activity.getString(R.string.card_mandate_dialog_later));
        dialog.setCancelAble(false);
        dialog.setOnPositiveButtonClickListener(v -> {
            dialog.dismiss();
            tabFragmentManager.addFragmentInCurrentTab(fragment);
        });
        dialog.setOnNegativeButtonClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Sends the action for the first card still waiting, and on success goes on with the next.
     */
    private static void sendForEachCard(final Activity activity, final String action, final RetrofitCallBack callBack) {
        final List<CreditCardSubmitModel> cards = getNotAcceptedCards(activity);
        final UserProfileModel profile = getProfile(activity);
        if (activity == null || cards.isEmpty() || profile == null) {
            if (callBack != null) {
                callBack.onFailure(activity != null ? activity.getString(R.string.card_mandate_no_card) : "No card");
            }
            return;
        }
        sendCard(activity, action, profile, cards, 0, callBack);
    }

    @SuppressWarnings("unchecked")
    private static void sendCard(final Activity activity, final String action, final UserProfileModel profile,
                                 final List<CreditCardSubmitModel> cards, final int index, final RetrofitCallBack callBack) {
        CreditDebitCardDetails details = new CreditDebitCardDetails();
        details.setUserId(PreferenceManager.PREF_USERID.getStringValue(activity));
        CardUserInfo userInfo = new CardUserInfo();
        String email = profile.getUserInfo() != null ? profile.getUserInfo().getEmail() : null;
        userInfo.setEmail(email != null ? email : "");
        details.setUserInfo(userInfo);
        details.setTransaction(buildTransaction(action, cards.get(index), profile));
        try {
            AccountService.getInstance().updateCardDetails(activity, details, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    boolean last = index == cards.size() - 1;
                    if (last || !response.isSuccessful() || response.body() == null || hasError(response.body())) {
                        if (callBack != null) {
                            callBack.onResponse(call, response);
                        }
                    } else {
                        sendCard(activity, action, profile, cards, index + 1, callBack);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LOG.e(TAG, "Card " + action + " failed", t);
                    if (callBack != null) {
                        callBack.onFailure(call, t);
                    }
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Card " + action + " cannot be sent", e);
            if (callBack != null) {
                callBack.onFailure(null, e);
            }
        }
    }

    /**
     * The request for one card, made from its stored values; a default card stays the default.
     */
    private static Transaction buildTransaction(String action, CreditCardSubmitModel card, UserProfileModel profile) {
        Transaction transaction = new Transaction();
        transaction.setAction(action);
        String defaultToken = profile.getUserInfo() != null
                ? profile.getUserInfo().getDefaultCreditCardPaymentToken() : null;
        transaction.setDefault(defaultToken != null && defaultToken.equals(card.getPaymentCardToken()));
        transaction.setCardType(card.getCardType());
        transaction.setNameOnCard(card.getNameOnCard());
        transaction.setExpirationMonth(card.getExpirationMonth());
        transaction.setExpirationYear(card.getExpirationYear());
        transaction.setCardToken(card.getPaymentCardToken());
        transaction.setBillingAddress(card.getBillingAddress());
        if (ACTION_UPDATE.equals(action)) {
            transaction.setAccepted(String.valueOf(true));
            transaction.setAcceptClientType(ACCEPT_CLIENT_TYPE);
        }
        return transaction;
    }

    /**
     * True for a reply that carries an "error" object instead of the profile.
     */
    private static boolean hasError(String body) {
        return !TextUtils.isEmpty(body) && body.trim().startsWith("{") && body.contains("\"error\"");
    }

    private static UserProfileModel getProfile(Context context) {
        if (context == null || !PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(context)) {
            return null;
        }
        String json = PreferenceManager.USER_PROFILE.getStringValue(context);
        return TextUtils.isEmpty(json) ? null : CommonUtils.convertJsonToClass(json, UserProfileModel.class);
    }
}
