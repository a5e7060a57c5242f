/*
 * Lets a signed-in user choose a new security question and answer, then sends them to the profile
 * service. The question choices come from site settings saved in preferences. Each choice is keyed
 * by its challenge question id, and its Spanish text is used when the app language is Spanish.
 * Pressing save checks both fields and may first ask for the password again. It then posts the
 * update, and on success it stores the returned profile, favourite ids and encrypted email and
 * shows a confirmation dialog. The dropdown is built in onTabResumed, and onTabPaused dismisses
 * it, so a pause needs a resume before it.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.QuestionInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SecurityModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.adapters.SecurityQuestionListAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomEditTextDialog;
import com.talrino.mobile.olivegarden.utils.MainContentFragmentUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateSecurityQuestionFragment extends OGBaseTabFragment
        implements SpannableTextUtils.OnSpannableTextClickListener,
        CustomEditTextDialog.OnDialogListener, View.OnClickListener {

    private static final String TAG = "UpdateSecurityQuestionFragment";
    private View rootView;

    private TextView questionTextView;
    private TextView termsConditions;

    private EditText updateSecurityAnswer;

    private TextView questionInlineErrorTextView;

    private TextView saveButton;

    public static final String ANSWER_REPLACEMENT = "replacement";
    private TextView answerErrorMessage;

    private String errorMessage;

    private ListPopupWindow questionList;
    CustomEditTextDialog customDialog;

    /**
     * Set to true when the password dialog is closed or backed out of. Each save reloads it from
     * the stored preference.
     */
    private boolean isReauthenticate = false   ;
    /**
     * Tracks whether the question popup was opened by a tap on the question row. A second tap only
     * clears the flag.
     */
    private boolean isListQuestionOpen = false;

    /**
     * Maps a challenge question id to its display text, in Spanish where available. It stays null
     * when no site settings could be parsed.
     */
    private HashMap<String, String> mappingSecurityQuestion = null;
    private List<String> securityQuestionList = null;
    private SecurityQuestionListAdapter questionAdapter = null;

    /**
     * Reset at the start of each validation. The count picks the analytics message: one error
     * sends errorMessage, two send a generic text.
     */
    private int errorCount = 0;

    private UserProfileModel userProfileModel;

    /**
     * Handles the reply to the update call. A 200 body is parsed as JSON. A body with an "error"
     * key shows the service-off dialog. A body with a "userId" key is taken as the refreshed
     * profile. A non-200 status or a network failure shows the service-off dialog and closes the
     * progress dialog.
     */
    private RetrofitCallBack<String> securityQuestionCallBack =
            new RetrofitCallBack<String>() {
                @Override
                public void onResponse(final Call<String> call, final Response<String> response) {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                        } catch (JSONException e) {
                            LOG.e(TAG, "Error: ", e);
                            // Body is not plain JSON, so it is treated as encrypted
                            try {
                            jsonObject = new JSONObject(CommonUtils.decryptMessage(
                                    response.body(), getActivity()));
                            } catch (Exception exception) {
                                LOG.e(TAG, "Error: ", exception);
                            }
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                        }

                        if (jsonObject == null) {
                            return;
                        }

                        try {
                            if (jsonObject.has("error")) {
                                // Reading the value as an object makes a non-object "error" throw.
                                // The catch below then gives the same service-off result.
                                jsonObject.getJSONObject("error");
                                CommonUtils.showServiceOffDialog(getContext());
                                dismissProgressDialog();
                            } else if (jsonObject.has("userId")) {
                                // The profile JSON is saved first and then read back through Gson,
                                // so userProfileModel reflects the stored copy.
                                PreferenceManager.USER_PROFILE.setStringValue(getActivity(),
                                        jsonObject.toString());
                                userProfileModel = new Gson()
                                        .fromJson(PreferenceManager.USER_PROFILE.getStringValue(
                                                getContext()), UserProfileModel.class);

                                // The shared favourite list is cleared and refilled from
                                // userInfo.favoriteRestaurants. If that array is missing, the
                                // exception reaches the catch after the profile has already been
                                // saved.
                                MainContentFragmentUtils.getFavRestaurantIds().clear();
                                JSONArray favRestaurantIdsArrayJson = jsonObject.
                                        getJSONObject("userInfo").getJSONArray("favoriteRestaurants");
                                for (int index = 0; index < favRestaurantIdsArrayJson.length();
                                     index++) {
                                    String id = favRestaurantIdsArrayJson.
                                            getJSONObject(index).getString("id");
                                    MainContentFragmentUtils.getFavRestaurantIds().add(id);
                                }

                                UserInfoModel userInfoModels = CommonUtils.convertJsonToClass(
                                        jsonObject.get("userInfo").toString(), UserInfoModel.class);
                                if (userInfoModels != null) {
                                    // The email is encrypted before it is stored. When userInfo
                                    // cannot be converted, only an error is logged and the success
                                    // dialog still shows.
                                    PreferenceManager.USER_EMAIL.setStringValue(getContext(),
                                            SimpleCrypto.getInstance().encrypt(getActivity(),
                                                    "ENCRYPTION_KEY_PLACEHOLDER",
                                                    userInfoModels.getEmail()));
                                } else {
                                    LOG.e(TAG, "Error getting user profile");
                                }

                                showSuccesUpdateProfileDialog();
                                dismissProgressDialog();
                            }
                        } catch (Exception exception) {
                            LOG.e(TAG, "Error: ", exception);
                            CommonUtils.showServiceOffDialog(getContext());
                            dismissProgressDialog();
                        }
                    } else {
                        LOG.e(TAG, "Error getting user details");
                        CommonUtils.showServiceOffDialog(getContext());
                        dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(final Call<String> call, final Throwable t) {
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_update_sequrity_question, container, false);

        saveButton = (TextView) rootView.findViewById(R.id.save_button_question_text);

        questionTextView = (TextView) rootView.findViewById(R.id.question_text_field);
        updateSecurityAnswer = (EditText) rootView.findViewById(R.id.question_answer_text_field);

        questionInlineErrorTextView = (TextView) rootView
                .findViewById(R.id.question_inline_error);
        answerErrorMessage = (TextView) rootView
                .findViewById(R.id.question_answer_inline_error);

        termsConditions = (TextView) rootView
                .findViewById(R.id.term_condition_text);

        // The site settings JSON supplies the question list. When it cannot be converted, both the
        // map and the list stay null.
        String siteConfigInfo = PreferenceManager.SITE_SETTINGS.getStringValue(getActivity());
        termsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(siteConfigInfo,
                SiteConfigModel.class);
        if (siteConfigModel != null) {
            mappingSecurityQuestion = new HashMap<String, String>();
            for (int counter = 0; counter < siteConfigModel.getQuestionInfo().size(); counter++) {
                // A null list entry gives an empty question and an empty id.
                String question = siteConfigModel.getQuestionInfo().get(counter) != null ?
                        ((QuestionInfoModel) siteConfigModel.getQuestionInfo().get(counter)).getChallengeQuestion() :
                        "";
                String questionId = siteConfigModel.getQuestionInfo().get(counter) != null ?
                        ((QuestionInfoModel) siteConfigModel.getQuestionInfo().get(counter)).getChallengeQuestionId() :
                        "";
                // The Spanish text replaces the default only when the language is Spanish and
                // every level of the translation chain is non-null. Otherwise the default
                // challenge question is kept.
                if (CommonUtils.getCurrentLanguage(getActivity())
                        == com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.LanguageType.SPANISH &&
                        ((QuestionInfoModel) siteConfigModel.getQuestionInfo().get(counter)).getTranslations() != null &&
                        ((QuestionInfoModel) siteConfigModel.getQuestionInfo().get(counter)).getTranslations().getEs_US() !=
                                null && ((QuestionInfoModel) siteConfigModel.getQuestionInfo().get(counter)).getTranslations().
                        getEs_US().getChallengeQuestion() != null){
                    question = ((QuestionInfoModel) siteConfigModel.getQuestionInfo().get(counter)).
                            getTranslations().getEs_US().getChallengeQuestion();
                }
                // Entries that share an id overwrite one another, so the last one wins.
                mappingSecurityQuestion.put(questionId, question);
            }
            // The list takes the HashMap's values, so the popup order follows the map's iteration
            // order, not the order in site settings.
            securityQuestionList = new ArrayList(
                    mappingSecurityQuestion.values());
        }

        saveButton.setOnClickListener(this);
        // Setting the Done action lets the editor listener below react to the keyboard's Done key.
        updateSecurityAnswer.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setActionListeners();

        setTermConditionNotice();
        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                "more options|settings| update security question",
                "More Options : Settings");
        return rootView;
    }

    private void setActionListeners() {
        // On Done, a non-empty answer only hides the keyboard and an empty one shows the answer
        // error. Returning true consumes Done, and other actions are passed on.
        updateSecurityAnswer.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        String answerValue = v.getText().toString();
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (!TextUtils.isEmpty(answerValue)) {
                                hideSoftKeyboard();
                            } else {
                                showHideAnswerInlineError(View.VISIBLE);
                            }
                            handled = true;
                        }
                        return handled;
                    }
                });

        updateSecurityAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Any change to the answer clears its error, including changes made in code such
                // as clearing the field after a new question is picked.
                showHideAnswerInlineError(View.GONE);
            }
        });
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The dropdown and the prefilled values are rebuilt on each resume, so a new popup window
        // is made every time.
        setDropdownQuestionArgument();
        setHeaderContent(true,
                getResources().getString(R.string.update_security_page_title),
                true, false);

        hideFooterMenu();
    }

    /**
     * The clickable links are made with the red colour and a font loaded from an asset path held
     * in a string resource. The text is set as spannable so the spans stay clickable with
     * LinkMovementMethod.
     */
    private void setTermConditionNotice() {
        Typeface productSansMedium = Typeface.createFromAsset(getActivity().getAssets(),
                getResources().getString(R.string.montserrat_regular));
        termsConditions.setText(SpannableTextUtils.addClickablePart(
                getActivity(),
                termsConditions.getText().toString(),
                this,
                R.color.red_color,
                true,
                productSansMedium, false, false
        ), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void OnSpannableTextClick(String selectedText) {
        Bundle bundle = new Bundle();
        String termsConditionsKey = getResources().
                getString(R.string.term_and_conditions_notice);
        String privacyPolicy = getResources().
                getString(R.string.privacy_policy_label);


        if (selectedText.equalsIgnoreCase(termsConditionsKey)) {
            bundle.putString("SELECTED",
                    "TermsAndConditions");
            getTabFragmentManager().addFragmentInCurrentTab(
                    (WebViewFragment) instantiate(
                            getActivity(), WebViewFragment.class.getName(), bundle));
        } else if (selectedText.equalsIgnoreCase(privacyPolicy)) {
            bundle.putString("SELECTED",
                    "PrivacyPolicy");
            getTabFragmentManager().addFragmentInCurrentTab(
                    (WebViewFragment) instantiate(
                            getActivity(), WebViewFragment.class.getName(), bundle));
        }
    }

    /**
     * Checks both fields, shows or hides each inline error, and sends one analytics event when
     * there are errors. The service is reached only when neither field fails.
     */
    private void validateQuestion() {
        boolean isFinalValid;

        errorCount = 0;
        String securityQuestion = "";
        String securityAnswer = "";

        if (!questionTextView.getText().toString().isEmpty()) {
            // The question is lowercased, but the check below only tests whether it is empty.
            securityQuestion = questionTextView.getText().toString().toLowerCase();
        }

        if (!updateSecurityAnswer.getText().toString().isEmpty()) {
            securityAnswer = updateSecurityAnswer.getText().toString();
        }

        // The question result is overwritten by the answer check next, so the final go-ahead
        // depends on errorCount.
        isFinalValid = validateQuestion(securityQuestion);

        if (!isFinalValid) {
            errorCount++;
            showHideQuestionInlineError(View.VISIBLE);
        } else {
            showHideQuestionInlineError(View.GONE);
        }

        isFinalValid = !securityAnswer.isEmpty();

        if (!isFinalValid) {
            errorCount++;
            showHideAnswerInlineError(View.VISIBLE);
        } else {
            showHideAnswerInlineError(View.GONE);
        }

        if (errorCount != 0) {
            // For example, an empty answer with a question chosen gives errorCount 1, so the
            // answer error text is sent. When both fail, errorMessage holds the answer text, since
            // that error is shown second, but the generic text is sent instead.
            TalrinoAnalyticUtils.setInlineErrorAnalytic(errorCount == 1 ?
                    errorMessage : "form validation error");

            isFinalValid = false;
        }

        if (isFinalValid) {
            validateSecurityQuestion();
        }
    }

    /**
     * VISIBLE shows the message, turns the underline view the error colour and records the message
     * for analytics. Any other value hides the message and turns the underline black.
     */
    private void showHideQuestionInlineError(int type) {
        TextView inlineError = (TextView) rootView.findViewById(R.id.question_line);
        if (type == View.VISIBLE) {
            questionInlineErrorTextView.setVisibility(View.VISIBLE);
            inlineError.setBackgroundColor(getResources().getColor(R.color.error_color));
            errorMessage = questionInlineErrorTextView.getText().toString();
        } else {
            questionInlineErrorTextView.setVisibility(View.GONE);
            inlineError.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Same pattern as the question error. The warning icon also takes the given visibility value
     * directly, so only VISIBLE or GONE should be passed.
     */
    private void showHideAnswerInlineError(int type) {
        ImageView answerWarningIcon = (ImageView) rootView
                .findViewById(R.id.answer_empty_warning);
        TextView answerInlineError = (TextView) rootView.findViewById(R.id.question_answer_line);
        if (type == View.VISIBLE) {
            answerErrorMessage.setVisibility(View.VISIBLE);
            answerInlineError.setBackgroundColor(getResources().getColor(R.color.error_color));
            errorMessage = answerErrorMessage.getText().toString();
        } else {
            answerErrorMessage.setVisibility(View.GONE);
            answerInlineError.setBackgroundColor(Color.BLACK);
        }
        answerWarningIcon.setVisibility(type);
    }

    /**
     * Protected so a subclass can replace the rule. Here any non-empty text is valid.
     */
    protected boolean validateQuestion(final String question) {
        return (!question.isEmpty());
    }

    private void setDropdownQuestionArgument() {
        questionList = new ListPopupWindow(getActivity());
        RelativeLayout selectedQuestion = (RelativeLayout) rootView
                .findViewById(R.id.selected_question_section);
        // The adapter is made once and reused on later resumes. It wraps securityQuestionList,
        // which is null if site settings could not be parsed.
        if (questionAdapter == null) {
            questionAdapter = new SecurityQuestionListAdapter(getActivity(), securityQuestionList);
        }
        questionList.setAdapter(questionAdapter);
        questionList.setAnchorView(selectedQuestion);
        questionList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent,
                                            final View view, final int position,
                                            final long id) {
                        // Picking a question clears the answer, because an earlier answer belongs
                        // to the old question.
                        questionTextView.setText(questionAdapter.getItem(position).toString());
                        updateSecurityAnswer.setText("");
                        questionList.dismiss();
                        showHideQuestionInlineError(View.GONE);
                        isListQuestionOpen = false;
                    }
                });

        selectedQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!isListQuestionOpen) {
                    isListQuestionOpen = true;
                    questionList.show();
                } else {
                    isListQuestionOpen = false;
                }
            }
        });

        // This local profile hides the field of the same name and is read fresh from preferences
        // on each resume.
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_PROFILE.getStringValue(getActivity()),
                UserProfileModel.class);
        UserInfoModel userInfoModels = userProfileModel != null ? userProfileModel.getUserInfo()
                : null;
        SecurityModel securityModel = (userInfoModels != null && userInfoModels.getSecurity() !=
                null) ? userInfoModels.getSecurity()
                : null;

        // Masking applies only when the stored profile has both a non-empty answer and a non-empty
        // question.
        if (securityModel != null && securityModel.getAnswer() != null &&
                !"".equals(securityModel.getAnswer()) && securityModel.getQuestion() != null &&
                !"".equals(securityModel.getQuestion())) {
            // Masking text stands in for the saved answer until the field is touched
            updateSecurityAnswer.setText("repla");
            // The listener stays attached, so every later touch also empties the field. Returning
            // false lets the normal touch handling, such as focus and cursor placement, go on.
            updateSecurityAnswer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    updateSecurityAnswer.setText("");
                    return false;
                }
            });
            String valueOfQuestion = mappingSecurityQuestion
                    .get(securityModel.getQuestion());
            // The stored question text is shown as it is, not the mapped text.
            questionTextView.setText(securityModel.getQuestion());
        }
    }

    /**
     * Builds a profile holding only the user id, the email and the chosen security question and
     * answer, then posts it with the callback above. A BaseException is only logged.
     */
    private void updateSecurityQuestionService() {
        UserProfileModel userProfileModel = new UserProfileModel();
        UserInfoModel userInfoModel = new UserInfoModel();
        userInfoModel.setEmail(CommonUtils.getEmail(getActivity()));
        userInfoModel.setSecurity(getSecurityQuestion(questionTextView,
                updateSecurityAnswer, mappingSecurityQuestion));

        userProfileModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
        userProfileModel.setUserInfo(userInfoModel);
        try {
            ProfileService.getInstance().updateSecurityQuestionAnswer(getContext(), userProfileModel,
                    securityQuestionCallBack);
        } catch (BaseException exception) {
            LOG.e(TAG, "Error: ", exception);
        }
    }

    /**
     * Copies the answer as typed and sets the question to the map value that matches the shown
     * text, ignoring case. With no match, the question stays unset.
     */
    private SecurityModel getSecurityQuestion(final TextView questionTextView,
                                              final EditText answer,
                                              final HashMap mappingSecurityQuestion) {
        String questionValue = String.valueOf(questionTextView.getText()
                .toString().trim());
        SecurityModel saveSecurityModel = new SecurityModel();
        saveSecurityModel.setAnswer(String.valueOf(answer.getText().toString()));

        Iterator iterator = mappingSecurityQuestion.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            String key = (String) pair.getKey();
            String value = (String) pair.getValue();
            if (value.equalsIgnoreCase(questionValue)) {
                saveSecurityModel.setQuestion(value);
                break;
            }
            // Entries checked before a match are removed from the passed map. The caller passes
            // the fragment's own map, so later saves search only the entries that are left.
            iterator.remove();
        }
        return saveSecurityModel;
    }

    /**
     * Decrypts the stored password and hands it to the dialog, which checks what the user types.
     * If decryption or showing the dialog throws, the error is logged, no dialog appears and the
     * save goes no further.
     */
    private void showDialogReaunthentication() {
        String password = "";
        SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
        String encryptLogin = PreferenceManager.EP.getStringValue(getActivity());
        try {
            password = simpleCrypto.decrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER",
                    encryptLogin);
            customDialog = new CustomEditTextDialog();
            customDialog.shouldOutsideTouchDismiss(true);
            customDialog.setContext(getActivity());
            customDialog.setOnDialogListener(this);
            customDialog.show(getFragmentManager(), "");
            // The password is set after show(), while the dialog's fragment transaction is still
            // pending.
            customDialog.setPassword(password);
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ",e);
        }
    }

    @Override
    public void onPositiveButtonClicked() {
        // A failed password check does nothing here, so the dialog stays open. On success the
        // preference is cleared so later saves skip the dialog, and the update then runs as in the
        // direct path.
        if(customDialog != null && customDialog.checkingPassword()) {
            PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), false);
            isReauthenticate = false;
            showLoadingProgressDialog(getActivity());
            updateSecurityQuestionService();
            customDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed(boolean isBackPressed) {
        isReauthenticate = true;
    }

    @Override
    public void onCloseButton() {
        isReauthenticate = true;
    }

    @Override
    public void onForgotPasswordLink() {
        // Lets the user open the forgot-password screen from inside the password dialog, in the
        // current tab.
        getTabFragmentManager().addFragmentInCurrentTab(
                (ForgotPasswordFragment) instantiate(
                        getActivity(), ForgotPasswordFragment.class.getName()));
    }

    /**
     * The stored preference decides whether the password must be entered again before the update
     * is sent.
     */
    private void validateSecurityQuestion() {
        isReauthenticate = PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(
                getActivity());
        if (isReauthenticate) {
            showDialogReaunthentication();
        } else {
            showLoadingProgressDialog(getActivity());
            updateSecurityQuestionService();
        }
    }

    private void showSuccesUpdateProfileDialog(){
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getResources().getString(
                R.string.success_dialog_security_question_message),
                "",
                getResources().getString(R.string.ok_btn),
                "");
        TalrinoAnalyticUtils.setModalAnalytic("NULL",
                getResources().getString(R.string.success_dialog_security_question_message));
        // OK pops this fragment off the current tab when a tab manager exists, then dismisses the
        // dialog.
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getTabFragmentManager() != null) {
                    getTabFragmentManager().popFragmentInCurrentTab();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_button_question_text) {
            // The save action is tracked before validation, so it is recorded even when the form
            // has errors.
            saveAnalyticTrackAction();
            validateQuestion();
        }
    }

    @Override
    public void onTabPaused() {
        super.onTabPaused();
        // The popup made in onTabResumed is dismissed so it does not stay on screen over another
        // tab.
        questionList.dismiss();
    }

    /**
     * Sends the save click with the page name used in onCreateView, the button label, two fixed
     * "1" flags and the stored user id.
     */
    private void saveAnalyticTrackAction(){
        String userProfileID;
        HashMap<String, Object> contextData = new HashMap<>();
        userProfileID = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        contextData.put("talrino.lh.traffic.pagename",
                "more options|settings| update security question");
        contextData.put("talrino.lh.traffic.linkName",
                getResources().getString(R.string.save_button));
        contextData.put("talrino.lh.traffic.linkClick",
                "1");
        contextData.put("talrino.lh.traffic.securityquestionupdated",
                "1");
        contextData.put("talrino.lh.account.atgid",
                userProfileID);
        TalrinoAnalyticUtils.setActionAnalyticWithParam(
                getResources().getString(R.string.save_button), contextData);
    }
}
