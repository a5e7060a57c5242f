/*
 * Shows a rating dialog with four face buttons, an optional comment field and a submit button, and
 * sends the chosen rating and comment for the order given through setOrderId. Taps arrive in
 * onClick: a face tap goes to onClickEmoticon, which stores a rating code and updates the faces. A
 * face tap also records whether great or excellent was picked. Submit runs a profanity check and
 * then onClickSubmitButton, which calls OrderService with feedbackCallback. A 200 reply closes the
 * dialog and passes the stored flag to the listener, so setOnDialogListener must be called before
 * a submission can succeed.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.ProfanityValidator;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "FeedbackFragment";
    /**
     * Always one of the codes below: reset to NO_RATING in onCreateView, changed only by
     * onClickEmoticon, and a submit is refused while it still holds NO_RATING.
     */
    private String rating;
    private OnSuccessFeedbackCallback mSuccessFeedbackCallback;
    private EditText commentInput;
    private TextView moreDetails, badText, averageText, greatText, excellentText, submitButton;
    private ImageView badButton, averageButton, greatButton, excellentButton;
    /**
     * Codes sent to the service and to analytics: "0" means nothing picked yet, and "1" to "4"
     * rise from bad to excellent.
     */
    private String NO_RATING = "0", RATING_BAD = "1", RATING_AVERAGE = "2", RATING_GREAT = "3", RATING_EXCELLENT = "4";
    private OrderService orderService;
    private String orderId;
    private int SUCCESS_CODE = 200;
    /**
     * Rewritten on every face tap: true after great or excellent, false after bad or average, so
     * only the last tap counts when it is handed to the listener.
     */
    private boolean isShowRatingAppDialog = false;

    /**
     * Implemented by the host to learn that feedback was accepted; the argument is true when the
     * user's final pick was great or excellent.
     */
    public interface OnSuccessFeedbackCallback {
        void onSuccessFeedback(boolean showRatingAppDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        badButton = (ImageView) view.findViewById(R.id.bad_button);
        averageButton = (ImageView) view.findViewById(R.id.average_button);
        greatButton = (ImageView) view.findViewById(R.id.great_button);
        excellentButton = (ImageView) view.findViewById(R.id.excellent_button);
        moreDetails = (TextView) view.findViewById(R.id.add_more_details);
        submitButton = (TextView) view.findViewById(R.id.feedback_submit_button);
        ImageView closeButton = (ImageView) view.findViewById(R.id.feedback_close_button);
        badText = (TextView) view.findViewById(R.id.bad_text);
        averageText = (TextView) view.findViewById(R.id.average_text);
        greatText = (TextView) view.findViewById(R.id.great_text);
        excellentText = (TextView) view.findViewById(R.id.excellent_text);
        commentInput = (EditText) view.findViewById(R.id.feedback_comment_input);
        badButton.setOnClickListener(this);
        averageButton.setOnClickListener(this);
        greatButton.setOnClickListener(this);
        excellentButton.setOnClickListener(this);
        moreDetails.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Each new view starts with no selection, so submit does nothing until a face is tapped.
        rating = NO_RATING;
        // Rejects emoji input and caps the comment at 1000 characters.
        commentInput.setFilters(new InputFilter[]{
                CommonUtils.EMOJI_FILTER,
                new InputFilter.LengthFilter(1000)});
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "rate your visit", "home");
        // All four faces start fully opaque with none selected, and the half-transparent submit
        // button shows it cannot send yet; onClickEmoticon later dims the faces not picked.
        badButton.setAlpha(1f);
        averageButton.setAlpha(1f);
        greatButton.setAlpha(1f);
        excellentButton.setAlpha(1f);
        submitButton.setAlpha(0.5f);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog; otherwise the window is
        // stretched to full width and sized to its content height.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // A plain commit schedules the add rather than running it now, so the dialog's views do
        // not exist yet when this returns.
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bad_button:
                // Example: tapping excellent and then bad leaves the flag false and the rating
                // "1".
                isShowRatingAppDialog = false;
                onClickEmoticon(badButton);
                break;
            case R.id.average_button:
                isShowRatingAppDialog = false;
                onClickEmoticon(averageButton);
                break;
            case R.id.great_button:
                isShowRatingAppDialog = true;
                onClickEmoticon(greatButton);
                break;
            case R.id.excellent_button:
                isShowRatingAppDialog = true;
                onClickEmoticon(excellentButton);
                break;
            case R.id.add_more_details:
                showCommentInput();
                break;
            case R.id.feedback_submit_button:
                // Made unclickable first so repeat taps cannot start a second request while the
                // check and the call run.
                submitButton.setClickable(false);
                // Lowercased only for the profanity check; the text actually sent is read again
                // and trimmed in onClickSubmitButton, keeping its case.
                String comment = commentInput.getText().toString().toLowerCase();
                if (ProfanityValidator.isProfanityValid(getContext(), comment)) {
                    onClickSubmitButton();
                } else {
                    submitButton.setClickable(true);
                }
                // Runs whatever the check decided, so the submit event is recorded even when the
                // comment is rejected.
                analyticFeedback();
                break;
            case R.id.feedback_close_button:
                closeDialog();
                break;
        }
    }

    /**
     * Compares the tapped view by reference against each face in turn, so exactly one block takes
     * its selected branch: it sets rating, shows that face's label and keeps it opaque, while the
     * other three hide their labels and drop to half alpha. Example: tapping the great face sets
     * rating to "3", shows only greatText and leaves the other three faces at 0.5.
     */
    private void onClickEmoticon(ImageView view) {
        if (view == badButton) {
            rating = RATING_BAD;
            badText.setVisibility(View.VISIBLE);
            badButton.setAlpha(1f);
        } else {
            badText.setVisibility(View.INVISIBLE);
            badButton.setAlpha(0.5f);
        }

        if (view == averageButton) {
            rating = RATING_AVERAGE;
            averageText.setVisibility(View.VISIBLE);
            averageButton.setAlpha(1f);
        } else {
            averageText.setVisibility(View.INVISIBLE);
            averageButton.setAlpha(0.5f);
        }

        if (view == greatButton) {
            rating = RATING_GREAT;
            greatText.setVisibility(View.VISIBLE);
            greatButton.setAlpha(1f);
        } else {
            greatText.setVisibility(View.INVISIBLE);
            greatButton.setAlpha(0.5f);
        }

        if (view == excellentButton) {
            rating = RATING_EXCELLENT;
            excellentText.setVisibility(View.VISIBLE);
            excellentButton.setAlpha(1f);
        } else {
            excellentText.setVisibility(View.INVISIBLE);
            excellentButton.setAlpha(0.5f);
        }
        // Any pick makes the submit button fully opaque.
        submitButton.setAlpha(1f);
    }

    /**
     * One-way: once the field is shown and the link hidden, nothing here reverses it.
     */
    public void showCommentInput() {
        commentInput.setVisibility(View.VISIBLE);
        moreDetails.setVisibility(View.GONE);
    }

    private void closeDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    private void onClickSubmitButton() {
        // With no face picked no request is made and the button is simply made clickable again.
        if (!rating.equalsIgnoreCase(NO_RATING)) {
            String comment = String.valueOf(commentInput.getText()).trim();
            if (!CommonUtils.isNetworkAvailable(getActivity())) {
                CommonUtils.showNoNetworkConnectivityAlert(getActivity());
                submitButton.setClickable(true);
            } else {
                // If getting the service or starting the call throws BaseException, the error is
                // logged and the button is made clickable so the user can retry.
                try {
                    orderService = OrderService.getInstance();
                    orderService.submitFeedback(getContext(), orderId, rating,
                            comment, feedbackCallback);
                } catch (BaseException e) {
                    LOG.e(TAG, "Error: ", e);
                    submitButton.setClickable(true);
                }
            }

        } else {
            submitButton.setClickable(true);
        }
    }

    /**
     * On a 200 the dialog is closed before the listener is told, passing the flag captured at tap
     * time. On another code the button is re-enabled only if an error body is present. A transport
     * failure logs, shows the service-off dialog and re-enables the button.
     */
    private RetrofitCallBack<String> feedbackCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call call, Response response) {

            if (response.code() == SUCCESS_CODE) {
                closeDialog();
                mSuccessFeedbackCallback.onSuccessFeedback(isShowRatingAppDialog);
            } else if (response.errorBody() != null) {
                CommonUtils.showServiceOffDialog(getActivity());
                submitButton.setClickable(true);
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            LOG.e(TAG, "Error: ", t);
            CommonUtils.showServiceOffDialog(getActivity());
            submitButton.setClickable(true);
        }
    };

    public void setOnDialogListener(OnSuccessFeedbackCallback onSuccessFeedbackCallback) {
        mSuccessFeedbackCallback = onSuccessFeedbackCallback;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Reports the submit tap with the current rating code as the experience level, e.g. "4" after
     * excellent, or "0" if submit was tapped before any face.
     */
    public void analyticFeedback() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.lh.traffic.linkName", "Submit");
        params.put("talrino.lh.traffic.pagename", "rate your visit");
        params.put("talrino.lh.traffic.rateexperience", "1"); // has called feedback

        // Level experience
        params.put("talrino.lh.traffic.experiencelevel", rating);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|login landing page", params);
    }

}
