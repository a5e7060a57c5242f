package com.jalvibex.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalvibex.library.data.CompositeVideoInfo;
import com.jalvibex.library.data.IssueReportingRequest;
import com.jalvibex.library.send.ReportFields;
import com.jalvibex.library.util.gui.ViewUtils;

/**
 * Library actions started from its own screens and notification.
 */
public final class JalvibexInternal {

    private static final String TAG = "JalvibexInternal";
    /** Trigger name of reports filed from the report dialog. */
    static final String TRIGGER_REPORT_DIALOG = "reportDialog";

    private JalvibexInternal() {
    }

    /**
     * Shows the report dialog over the current activity: summary and description, then Send
     * files a bug report (kept in the library's storage until it is sent) or Cancel drops it.
     * Nothing is shown when the library is not launched or no activity is on screen.
     */
    public static void showReportDialog() {
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (!Jalvibex.get().isLaunched() || !ViewUtils.canBeUsed(activity)) {
            Logger.warning(TAG, "report dialog not shown: no usable activity or library not launched");
            return;
        }
        final EditText summary = new EditText(activity);
        summary.setHint(t4_2.G0);
        summary.setSingleLine(true);
        final EditText description = new EditText(activity);
        description.setHint(t4_2.H0);
        description.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        description.setMinLines(3);

        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, 0);
        form.addView(summary);
        form.addView(description);

        new AlertDialog.Builder(activity)
                .setTitle(t4_2.F0)
                .setView(form)
                .setPositiveButton(t4_2.I0, (dialog, which) -> fileBugReport(
                        new ReportFields(summary.getText().toString(), description.getText().toString())))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Makes the report's request and opens it (data folder made) on the library's executor. */
    private static void fileBugReport(ReportFields fields) {
        JalvibexSettings settings = Jalvibex.get().getConfig();
        final IssueReportingRequest request = IssueReportingRequest.createFromBugReport(
                fields.getSummary(), fields.getDescription(), fields.getSeverity(), fields.getLabels(),
                TRIGGER_REPORT_DIALOG, !settings.isVideoDisabled(), null);
        request.setGenerationVideoInfo(new CompositeVideoInfo());
        request.open(() -> Logger.log(TAG, "report " + request.UUID + " kept in " + request.getDataFolderPath()));
    }
}
