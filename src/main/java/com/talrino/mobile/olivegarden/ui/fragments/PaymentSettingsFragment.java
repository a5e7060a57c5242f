/*
 * Shows the signed-in user's saved credit cards and gift cards in one list that switches between
 * two tabs. Both lists come from the user-profile JSON kept in preferences; nothing is fetched to
 * fill them. The tab buttons set tabState and call updateList, which takes either the credit-card
 * path or the gift-card path. onTabResumed re-reads profile and site settings, wires the header's
 * Add action and may raise the card acknowledgement dialog, while add, edit, QR preview and
 * password recovery screens are pushed onto the current tab's stack. Removing a gift card calls
 * ProfileService, and its callback rewrites the stored profile and the adapter from the result.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RemoveGiftCardModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.adapters.CreditCardListAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.GiftCardListAdapter;
import com.talrino.mobile.olivegarden.ui.view.CardMandateDialog;
import com.talrino.mobile.olivegarden.ui.view.GiftCardNumberEditTextDialog;
import com.talrino.mobile.olivegarden.utils.BiometricUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment is its own listener for the tab buttons, list item taps, gift card adapter icon
 * events and biometric results, so each of those arrives at a method of this class.
 */
public class PaymentSettingsFragment extends OGBaseTabFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, GiftCardListAdapter.OnGiftCardIconClickedListener,
        BiometricUtils.OnBiometricAuthenticationCallBack {
    private static final String TAG = "PaymentSettingsFragment";
    private LinearLayout creditcardButton, giftcardButton;
    private TextView creditcardText, giftcardText, noDataText;
    private ListView cardListView;
    /**
     * Starts empty and is set by updateCreditCardList from the stored profile. It moves the
     * default card to the top and is passed to the edit screen.
     */
    private String defaultCreditCardToken = "";
    /**
     * Replaced with a fresh list on every credit-card refresh, so it holds only the cards of the
     * latest stored profile.
     */
    private List<CreditCardSubmitModel> creditCardDataList;
    /**
     * Stays null until the gift tab has loaded cards. onTapAddCard and generatePostBodyRemoveGC
     * both read it, and it is written back into the stored profile whenever the gift adapter is
     * rebuilt.
     */
    private List<GiftCardListModel> displayGiftCardList = null;
    private List<GiftCardListModel> originalGiftCardList = null;
    private UserProfileModel userProfileModel;
    private SiteConfigModel siteConfig;
    private CreditCardListAdapter creditCardAdapter;
    private GiftCardListAdapter giftCardAdapter;
    /**
     * Created on the first acknowledgement prompt and kept for reuse, so its card list is the one
     * given at creation.
     */
    private CardMandateDialog cardMandateDialog;
    /**
     * Read once from the "cardMandate" argument and left false when no arguments are given.
     */
    private boolean isCardMandate;
    private LinearLayout cardListLayout;

    /**
     * Request code set on the captcha fragment's target so that screen can report back to this
     * fragment.
     */
    private static final int GC_CAPTCHA = 777;


    /**
     * Null until a tab is shown, and updateList does nothing while it is null. onViewCreated
     * selects the credit-card tab, which sets it.
     */
    private PaymentCardFragmentTabState tabState;
    /**
     * Mirrors the application-wide reveal flag. Once it is true, image taps show numbers without
     * any further check.
     */
    private boolean isShowGiftCardNumber;
    /**
     * Together with isLockOut, set from biometric failures to send the next image tap to the
     * password dialog. Both are cleared on that tap.
     */
    private boolean isCancelByUser;
    private boolean isLockOut;
    /**
     * Set by generatePostBodyRemoveGC. removeGiftCardCallback uses it to find which stored card to
     * drop.
     */
    private GiftCardListModel giftCardListSelected;
    enum PaymentCardFragmentTabState {
        CREDIT_CARD,
        GIFT_CARD
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isCardMandate = bundle.getBoolean("cardMandate", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before setListeners and the first tab selection, because both of those
        // dereference the fields.
        super.onViewCreated(view, savedInstanceState);

        cardListView = (ListView) view.findViewById(R.id.card_list);
        creditcardButton = (LinearLayout) view.findViewById(R.id.creditcard_button);
        giftcardButton = (LinearLayout) view.findViewById(R.id.giftcard_button);
        creditcardText = (TextView) view.findViewById(R.id.creditcard_text);
        giftcardText = (TextView) view.findViewById(R.id.giftcard_text);
        noDataText = (TextView) view.findViewById(R.id.no_data_content);
        cardListLayout = (LinearLayout) view.findViewById(R.id.card_tab_content);

        setListeners();
        // Selecting the credit tab here sets tabState and draws the first list.
        showCreditCardTabContentLayout();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        onTapCreditCardSelection(adapterView, position);
    }

    private void setListeners() {
        creditcardButton.setOnClickListener(this);
        giftcardButton.setOnClickListener(this);
        cardListView.setOnItemClickListener(this);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

       // The profile and site config are re-parsed on every resume, so the fields reflect whatever
       // is stored at that moment.
       userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
       siteConfig = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getContext()), SiteConfigModel.class);

        setHeaderContent(true, getResources().getString(R.string.payment_settings), true, false);
        // One Add button serves both tabs, and onTapAddCard decides from tabState what it opens.
        setTextLayout(true, getString(R.string.add), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTapAddCard();
            }
        });
        // Refreshes only the current tab, then checks whether unaccepted cards need the
        // acknowledgement prompt.
        updateList();
        checkCardAcknowledgementHere();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The PAGESELECTION entry goes to both add screens. On the gift tab the limit dialog appears
     * only when all four conditions hold: the profile flags the limit as exceeded, the site limit
     * is positive, and the displayed count equals that limit. For example, with a limit of 5, five
     * shown cards give the dialog and four open the captcha.
     */
    private void onTapAddCard() {
        final Bundle bundle = new Bundle();
        bundle.putString("PAGESELECTION", "PAYMENT_SETTINGS");
        if (tabState == PaymentCardFragmentTabState.CREDIT_CARD) {
            gotoAddCreditCardFragment(bundle);
        } else if (tabState == PaymentCardFragmentTabState.GIFT_CARD) {
            if (userProfileModel != null
                    && userProfileModel.getUserInfo() != null
                    && userProfileModel.getUserInfo().isGCLimitExceeded() && siteConfig.getNumGiftCardsInProfile() > 0
                    && displayGiftCardList.size() == siteConfig.getNumGiftCardsInProfile()) {
                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.giftcard_max_added));
            } else {
                openGiftCardReCaptcha(bundle);
            }
        }
    }

    private void gotoAddCreditCardFragment(Bundle bundle) {
        AddCreditCardFragment fragment = (AddCreditCardFragment) Fragment.instantiate(getActivity(),
                AddCreditCardFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    private void openGiftCardReCaptcha(Bundle bundle) {
        // Adds PROFILE to the same bundle that carries PAGESELECTION before the captcha screen is
        // created.
        bundle.putBoolean("PROFILE", true);
        final GiftCardReCaptchaFragment giftCardReCaptchaFragment = (GiftCardReCaptchaFragment) Fragment.instantiate(getActivity(),
                GiftCardReCaptchaFragment.class.getName(), bundle);
        giftCardReCaptchaFragment.setTargetFragment(this, GC_CAPTCHA);
        getTabFragmentManager().addFragmentInCurrentTab(giftCardReCaptchaFragment);
    }

    /**
     * Taps on the gift tab are ignored. Only CreditCardSubmitModel items open the edit screen.
     */
    private void onTapCreditCardSelection(AdapterView<?> adapterView, int position) {
        if (tabState == PaymentCardFragmentTabState.CREDIT_CARD
                && adapterView.getAdapter().getItem(position) != null
                && adapterView.getAdapter().getItem(position) instanceof CreditCardSubmitModel) {
            openEditCreditCardFragment((CreditCardSubmitModel) adapterView.getAdapter().getItem(position));
        }
    }

    private void openEditCreditCardFragment(CreditCardSubmitModel selectedCreditCardItem) {
        Bundle bundle = new Bundle();
        // The card travels as a Serializable, and the default token lets the edit screen compare
        // it with this card.
        bundle.putSerializable("SelectedCreditCard", selectedCreditCardItem);
        bundle.putString("DefaultCreditCardPaymentToken", defaultCreditCardToken);
        EditCreditCardFragment fragment = (EditCreditCardFragment) Fragment.instantiate(getActivity(),
                EditCreditCardFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        updateList();
    }

    /**
     * When the network check fails nothing is redrawn, so the list keeps whatever it showed
     * before.
     */
    private void updateList() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            if (tabState == PaymentCardFragmentTabState.CREDIT_CARD) {
                updateCreditCardList();
            } else if (tabState == PaymentCardFragmentTabState.GIFT_CARD) {
                updateGiftCardList();
            }
        }
    }

    /**
     * A blank stored profile leaves the view untouched. A profile with no gift cards shows the
     * empty message instead.
     */
    private void updateGiftCardList() {
        String userProfileResponse = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (!CommonUtils.isEmptyTextOrNull(userProfileResponse)) {
            UserProfileModel model = CommonUtils.convertJsonToClass(userProfileResponse, UserProfileModel.class);
            if (model.getUserInfo() != null && model.getUserInfo().getGiftCards() != null && !model.getUserInfo().getGiftCards().isEmpty()) {
                // Two fresh lists are built, and the display list starts with exactly the same
                // cards as the original.
                originalGiftCardList = new ArrayList<>();
                displayGiftCardList = new ArrayList<>();
                originalGiftCardList.addAll(model.getUserInfo().getGiftCards());
                for(GiftCardListModel giftCard : originalGiftCardList) {
                    displayGiftCardList.add(giftCard);
                }
                updateGiftListAdapter();
            } else {
                displayNoGiftCardText();
            }
        }
    }

    private void displayNoGiftCardText() {
        noDataText.setVisibility(View.VISIBLE);
        cardListLayout.setVisibility(View.GONE);
        noDataText.setText(getActivity().getResources().getString(R.string.display_no_gift_card));
    }

    private void updateGiftListAdapter() {
        // An empty display list switches to the no-gift-card message and does not build an
        // adapter.
        if (displayGiftCardList.size() <= 0) {
            displayNoGiftCardText();
        } else {
            noDataText.setVisibility(View.GONE);
            cardListLayout.setVisibility(View.VISIBLE);
            giftCardAdapter = new GiftCardListAdapter(getActivity(), displayGiftCardList, getContext(), this);
            // The reveal state is re-read from the application instance on each rebuild, so a
            // reveal survives redraws and revisits.
            isShowGiftCardNumber = OliveGardenApplication.getInstance().isShowGiftCardNumber();
            cardListView.setAdapter(giftCardAdapter);
            giftCardAdapter.notifyDataSetChanged();
        }

        // The displayed list is written back into the stored profile JSON, keeping the stored gift
        // cards equal to what is shown.
        String userProfileResponse = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (!CommonUtils.isEmptyTextOrNull(userProfileResponse)) {
            UserProfileModel model = CommonUtils.convertJsonToClass(userProfileResponse, UserProfileModel.class);
            UserInfoModel userInfoModel = model.getUserInfo();
            if (userInfoModel != null) {
                userInfoModel.setGiftCards(displayGiftCardList);
                model.setUserInfo(userInfoModel);
            }
            String userProfileString = CommonUtils.convertClassToJson(model);
            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), userProfileString.toString());
        }
    }

    private void updateCreditCardList() {
        // The list is recreated before reading, so a blank or card-less profile yields an empty
        // list and the no-credit-card message.
        creditCardDataList = new ArrayList<>();
        String userProfileResponse = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (!CommonUtils.isEmptyTextOrNull(userProfileResponse)) {
            UserProfileModel model = CommonUtils.convertJsonToClass(userProfileResponse, UserProfileModel.class);
            if (model != null && model.getUserInfo() != null) {
                // The default token is taken whenever user info exists, even if there are no
                // cards.
                defaultCreditCardToken = model.getUserInfo().getDefaultCreditCardPaymentToken();
                if (model.getUserInfo().getCardsList() != null && !model.getUserInfo().getCardsList().isEmpty()) {
                    creditCardDataList.addAll(model.getUserInfo().getCardsList());
                }
            }
        }
        if (creditCardDataList.size() <= 0) {
            noDataText.setVisibility(View.VISIBLE);
            cardListLayout.setVisibility(View.GONE);
            noDataText.setText(getActivity().getResources().getString(R.string.display_no_credit_card));
        } else {
            noDataText.setVisibility(View.GONE);
            cardListLayout.setVisibility(View.VISIBLE);
            // The adapter gets the reordered copy, not creditCardDataList itself.
            List<CreditCardSubmitModel> data = sortCreditCardbyDefault();
            creditCardAdapter = new CreditCardListAdapter(getActivity(), data, getContext(), false);
            cardListView.setAdapter(creditCardAdapter);
            creditCardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the stored order but inserts a card matching the default token, compared ignoring
     * case, at the front. Tracing [A, B, C] with default B gives [A], then [B, A], then [B, A, C].
     * If several cards match, the last one reached ends up first, and an empty token returns the
     * cards unchanged.
     */
    private List<CreditCardSubmitModel> sortCreditCardbyDefault() {
        List<CreditCardSubmitModel> data = new ArrayList<>();
        if (!CommonUtils.isEmptyTextOrNull(defaultCreditCardToken)) {
            for (int i = 0; i < creditCardDataList.size(); i++) {
                CreditCardSubmitModel creditCard = creditCardDataList.get(i);
                if (creditCard.getPaymentCardToken().equalsIgnoreCase(defaultCreditCardToken)) {
                    data.add(0, creditCard);
                } else {
                    data.add(creditCard);
                }
            }
        } else {
            data.addAll(creditCardDataList);
        }
        return data;
    }

    @Override
    public void onClick(View view) {
        // Only the two tab buttons are handled, and any other view id is ignored.
        switch (view.getId()) {
            case R.id.creditcard_button:
                showCreditCardTabContentLayout();
                break;
            case R.id.giftcard_button:
                showGiftCardTabContentLayout();
                break;
            default:
                break;
        }
    }

    private void showCreditCardTabContentLayout() {
        // Records the page view before the layout changes, using the tab's analytics state name.
        trackPageState("More Options | my account|payment settings|credit cards");
        // Both tabs are reset to the unselected look first, so only the chosen tab ends up
        // highlighted.
        resetAllContentLayout();
        creditcardButton.setBackground(getResources().getDrawable(R.drawable.bg_tip_gradient));
        creditcardText.setTextColor(getResources().getColor(R.color.white));
        giftcardText.setTextColor(getResources().getColor(R.color.black_90));
        // tabState must be set before updateList, which branches on it.
        tabState = PaymentCardFragmentTabState.CREDIT_CARD;
        updateList();
    }

    private void showGiftCardTabContentLayout() {
        trackPageState("More Options | my account|payment settings|gift cards");
        resetAllContentLayout();
        giftcardButton.setBackground(getResources().getDrawable(R.drawable.bg_tip_gradient));
        giftcardText.setTextColor(getResources().getColor(R.color.white));
        creditcardText.setTextColor(getResources().getColor(R.color.black_90));
        // Same order as the credit tab: reset, highlight, set tabState, then refresh.
        tabState = PaymentCardFragmentTabState.GIFT_CARD;
        updateList();
    }

    private void resetAllContentLayout() {
        // The left and right borders restore the unselected look of the pair.
        creditcardButton.setBackground(getResources().getDrawable(R.drawable.border_green_left_radius));
        giftcardButton.setBackground(getResources().getDrawable(R.drawable.border_green_right_radius));
        creditcardText.setTextColor(getResources().getColor(R.color.black_90));
        giftcardText.setTextColor(getResources().getColor(R.color.black_90));
    }

    private void trackPageState(String state) {
        // The second argument is a fixed section name shared by both tabs.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), state, "my account|payment settings");
    }


    /**
     * The prompt appears only when all three hold: the user is logged in, the screen was opened
     * with cardMandate, and unaccepted cards remain.
     */
    private void checkCardAcknowledgementHere() {
        if (isUserLoggedIn()) {
            if (isCardMandate) {
                if (CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
                    showAllCardMandateDialog();
                }
            }
        }
    }

    /**
     * Shared by the accept and decline actions. The guard skips all UI work once the fragment is
     * detached or has no tab manager.
     */
    private RetrofitCallBack cardMandateCallback = new RetrofitCallBack() {
        @Override
        public void onResponse(Call call, Response response) {
            if (getActivity() != null && isAdded() && getTabFragmentManager() != null) {
                if (response.isSuccessful() && response.body() != null) {
                  cardMandateCallbackSuccess(response);
                } else {
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                // Also runs after the success path, which may already have closed the dialog.
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (getActivity() != null && isAdded() && getTabFragmentManager() != null) {
                CommonUtils.showServiceOffDialog(getActivity());
                dismissProgressDialog();
            }
        }
    };

    /**
     * The body is first parsed as plain JSON. If that fails it is decrypted and parsed, and if
     * both fail responseJson stays null and the service-off dialog is shown.
     */
    private void cardMandateCallbackSuccess(Response response) {
        if (response.code() == HttpsURLConnection.HTTP_OK && response.body() != null) {
            JSONObject responseJson = null;
            try {
                responseJson = new JSONObject(response.body().toString());
                dismissProgressDialog();
            } catch (JSONException ex) {
                LOG.e(TAG, "Error: ", ex);
                try {
                    String decryptedResponse = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.decryptMessage(response.body().toString(), getActivity());
                    responseJson = new JSONObject(decryptedResponse);
                } catch (Exception decryptionException) {
                    LOG.e(TAG, "Error: ", decryptionException);
                }
            } catch (Exception exception) {
                LOG.e(TAG, "Error: ", exception);
            }
            if (responseJson == null) {
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }
            try {
                if (responseJson.has("error")) {
                    CommonUtils.showServiceOffDialog(getActivity());
                } else if (responseJson.has("userId")) {
                    PreferenceManager.USER_PROFILE.setStringValue(getActivity(), responseJson.toString());
                    getTabFragmentManager().popFragmentInCurrentTab();
                    if (cardMandateDialog != null) {
                        cardMandateDialog.dismiss();
                    }
                }
            } catch (Exception ex) {
                LOG.e(TAG, "Error: ", ex);
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void showAllCardMandateDialog() {
        // The unaccepted cards are read now but are handed to the dialog only when it is first
        // created.
        List<CreditCardSubmitModel> cardList = CardAcknowledgementUtils.getNotAcceptedCards(getActivity());
        if (cardMandateDialog == null) {
            cardMandateDialog = new CardMandateDialog();
            cardMandateDialog.setNotAcceptedCards(cardList);
            cardMandateDialog.setListener(getActivity(), new CardMandateDialog.OnCardMandateDialogListener() {
                @Override
                public void onAccept() {
                    showLoadingProgressDialog(getActivity());
                    // Accept and decline both show progress and report to cardMandateCallback,
                    // differing only in the helper called.
                    CardAcknowledgementUtils.acceptAllCards(getActivity(), cardMandateCallback);
                }

                @Override
                public void onDecline() {
                    showLoadingProgressDialog(getActivity());
                    CardAcknowledgementUtils.deleteAllCards(getActivity(), cardMandateCallback);
                }
            });
        }
        // The isAdded check stops a second show while the dialog is already on screen.
        if (getFragmentManager() != null && !cardMandateDialog.isAdded()) {
            cardMandateDialog.show(getFragmentManager(), TAG);
        }
    }

    private void showReauthenticateDialog() {
        // A new dialog is built for every prompt, starting with an empty field.
        final GiftCardNumberEditTextDialog giftCardNumberEditTextDialog = new GiftCardNumberEditTextDialog(getActivity());
        giftCardNumberEditTextDialog.setText("");
        giftCardNumberEditTextDialog.createDialog(getString(R.string.gift_card_dialog_title), true, new GiftCardNumberEditTextDialog.onDialogEditTextListener() {
            @Override
            public void onClickOk(String password) {
                try {
                    // The typed text is compared with the stored password, which is decrypted from
                    // the EP preference. A match reveals the numbers and closes the dialog, and a
                    // mismatch shows an error and keeps it open.
                    if (password.equalsIgnoreCase(SimpleCrypto.getInstance().decrypt(getContext(), "ENCRYPTION_KEY_PLACEHOLDER",
                            PreferenceManager.EP.getStringValue(getContext())))) {
                        successShowGiftCardNumber();
                        giftCardNumberEditTextDialog.dismiss();
                    } else {
                        giftCardNumberEditTextDialog.showPasswordError();
                    }
                } catch (GeneralSecurityException e) {
                    giftCardNumberEditTextDialog.dismiss();
                }
            }

            @Override
            public void onClickCancel() {
                giftCardNumberEditTextDialog.dismiss();
            }

            @Override
            public void onClickForgotPassword() {
                // Password recovery is pushed onto the current tab before the dialog is closed.
                getTabFragmentManager().addFragmentInCurrentTab((ForgotPasswordFragment) Fragment.instantiate(getActivity(), ForgotPasswordFragment.class.getName()));
                giftCardNumberEditTextDialog.dismiss();
            }
        }, "OK");
    }


    @Override
    public void onGiftCardImageClicked(String giftCard, int position) {
        // The check path runs only for a non-social login on the gift tab with an existing item
        // and numbers still hidden. Any other case, including a social login, falls to the else
        // branch and reveals at once.
        if (!PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getContext()) && tabState == PaymentCardFragmentTabState.GIFT_CARD
                && giftCardAdapter.getItem(position) != null && !isShowGiftCardNumber) {
            // Below API 23 the check path does nothing, so the numbers stay hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (BiometricUtils.getInstance(getActivity()).isSupportBiometric()) {
                    // The biometric prompt is used only if fingerprint login is enabled and no
                    // earlier cancel or lockout was recorded. Otherwise both flags are cleared and
                    // the password dialog opens.
                    if (PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(getContext()) && !isCancelByUser && !isLockOut) {
                        BiometricUtils.getInstance(getActivity()).showBiometricPrompt(this);
                    } else {
                        isCancelByUser = false;
                        isLockOut = false;
                        showReauthenticateDialog();
                    }
                } else {
                    showReauthenticateDialog();
                }
            }
        } else {
            giftCardAdapter.showGiftCardNumber();
            isShowGiftCardNumber = true;
            OliveGardenApplication.getInstance().setShowGiftCardNumber(isShowGiftCardNumber);
        }
    }

    @Override
    public void onQrCodeClicked(String giftCard) {
        // The full card number is passed under giftCardNumber to the QR preview screen.
        final Bundle bundle = new Bundle();
        bundle.putString("giftCardNumber", giftCard);
        QRCodePreviewFragment qrCodePreviewFragment = (QRCodePreviewFragment) Fragment.instantiate(getActivity(), QRCodePreviewFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(qrCodePreviewFragment);
    }

    @Override
    public void onQRCodeCopy(String qrCode) {
        // Uses the setText method of android.content.ClipboardManager to put plain text on the
        // clipboard.
        ClipboardManager myClipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        myClipboard.setText(qrCode);

        Toast.makeText(getContext(), "Copied to Clipboard", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGiftCardDeleteClicked(final int position) {
        // A yes/no confirmation guards the delete. Only the positive button starts the request.
        final TalrinoDialog dialogs = new TalrinoDialog(getActivity());
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                showLoadingProgressDialog(getActivity());
                // Building the body also records giftCardListSelected, which the callback later
                // depends on.
                RemoveGiftCardModel removeGiftCardModel = generatePostBodyRemoveGC(position);
                try {
                    ProfileService.getInstance().removeGiftCard(getContext(), removeGiftCardModel, removeGiftCardCallback);
                } catch (BaseException e) {
                    LOG.e(TAG, "Error: ", e);
                }
            }
        });
        dialogs.setButtonTextAllCaps(false);
        dialogs.createDialog("", getString(R.string.delete_confirmation_message),
                getString(R.string.yes_button), getString(R.string.no_button));
        dialogs.show();
    }

    /**
     * Works on userProfileModel as loaded on resume, not on the display list.
     */
    private RetrofitCallBack<String> removeGiftCardCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() != null && isAdded()) {
                // Only HTTP 200 removes anything. Every other code just closes the progress
                // dialog.
                if (response.code() == HttpsURLConnection.HTTP_OK) {
                    int position = 0;
                    // Scans the profile's gift cards for the selected number, ignoring case, and
                    // keeps the last matching index. Position starts at 0, which is the index
                    // removed when nothing matches.
                    for (int i = 0; i < userProfileModel.getUserInfo().getGiftCards().size(); i++) {
                        if (userProfileModel.getUserInfo().getGiftCards().get(i).getGiftCardNumber()
                                .equalsIgnoreCase(giftCardListSelected.getGiftCardNumber())) {
                            position = i;
                        }
                    }
                    userProfileModel.getUserInfo().getGiftCards().remove(position);
                    // The edited profile is stored, then parsed back so userProfileModel and the
                    // display list both come from the stored JSON.
                    PreferenceManager.USER_PROFILE.setStringValue(getContext(),
                            CommonUtils.convertClassToJson(userProfileModel));
                    String userProfileJsonObject = PreferenceManager.USER_PROFILE.getStringValue(getContext());
                    userProfileModel = CommonUtils.convertJsonToClass(userProfileJsonObject, UserProfileModel.class);
                    displayGiftCardList = userProfileModel.getUserInfo().getGiftCards();
                    // The existing adapter takes the new list rather than being rebuilt.
                    giftCardAdapter.setGiftCardList(displayGiftCardList);
                    giftCardAdapter.notifyDataSetChanged();
                    trackActionSuccessDeleteGiftCard("More Options | my account|payment settings|gift cards");
                }
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Network failure only closes the progress dialog and leaves the list as it was.
            dismissProgressDialog();
        }
    };

    public static void trackActionSuccessDeleteGiftCard(String pageName) {
        // Sends a link-click action with the page name and a gift-card-removed marker.
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.lh.traffic.linkName", "remove giftcard");
        contextData.put("talrino.lh.traffic.pagename", pageName);
        contextData.put("talrino.lh.traffic.linkClick", "1");
        contextData.put("talrino.lh.payment.giftCardRemoved", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, contextData);
    }

    public RemoveGiftCardModel generatePostBodyRemoveGC(int position) {
        RemoveGiftCardModel removeGiftCardModel = new RemoveGiftCardModel();

        // The user id comes from the loaded profile when there is one, and otherwise from the
        // stored user-id preference.
        String userId = userProfileModel != null ? userProfileModel.getUserId() : PreferenceManager.PREF_USERID.getStringValue(getActivity());

        // extract from displayed list
        giftCardListSelected = displayGiftCardList.get(position);

        removeGiftCardModel.setUserId(userId);
        removeGiftCardModel.setAction("Remove");
        // The request names the card by its info id as well as by part of its number.
        removeGiftCardModel.setGiftCardId(giftCardListSelected.getGiftCardInfoId());

        // digits of the giftCardNumber after the first twelve
        removeGiftCardModel.setGiftCardNumber(giftCardListSelected.getGiftCardNumber().substring(12));
        return removeGiftCardModel;
    }

    private void successShowGiftCardNumber() {
        // The application-wide flag is set so later adapter rebuilds keep the numbers shown.
        giftCardAdapter.showGiftCardNumber();
        isShowGiftCardNumber = true;
        OliveGardenApplication.getInstance().setShowGiftCardNumber(isShowGiftCardNumber);
    }

    @Override
    public void onBiometricAuthenticationSuccess() {
        // Biometric success reveals the numbers the same way a correct password does.
        successShowGiftCardNumber();
    }

    @Override
    public void onBiometricAuthenticationFailure(int errorCode) {
        // Code 13 opens the password dialog and sets isCancelByUser, so the next image tap goes
        // straight to the password dialog. Code 7 only sets isLockOut, no dialog opens now, and
        // any other code is ignored.
        if (errorCode == 13) {
            showReauthenticateDialog();
            isCancelByUser = true;
        } else if (errorCode == 7) {
            isLockOut = true;
        }
    }
}
