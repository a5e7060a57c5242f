package com.jalvibex.library;

import android.view.View;

import com.talrino.mobile.olivegarden.R;

/**
 * Resource ids of the reporting library's screens. The screens are built in code by
 * {@link x2_2}, so the view ids are made at run time; the texts are app string resources.
 */
public final class t4_2 {

    private t4_2() {
    }

    // View ids of the screenshot editor (set by x2_2).
    /** Root container; a toolbar goes in at index 0 when there is no action bar. */
    public static final int a = View.generateViewId();
    /** Screen background (takes the appearance's background colour). */
    public static final int d = View.generateViewId();
    /** Container whose touches draw on the screenshot. */
    public static final int x = View.generateViewId();
    /** Screenshot image. */
    public static final int w = View.generateViewId();
    /** Drawing view over the screenshot. */
    public static final int o = View.generateViewId();
    /** Colour radio group and its buttons: blue, red, yellow, green. */
    public static final int f = View.generateViewId();
    public static final int c = View.generateViewId();
    public static final int J = View.generateViewId();
    public static final int d0 = View.generateViewId();
    public static final int u = View.generateViewId();
    /** Clear button. */
    public static final int e = View.generateViewId();
    /** Toolbar / action-bar Cancel and Save buttons. */
    public static final int G = View.generateViewId();
    public static final int H = View.generateViewId();

    // Texts.
    /** Save button. */
    public static final int m0 = R.string.issue_report_save;
    /** Unsaved-changes dialog: title, message, save button, discard button. */
    public static final int A0 = R.string.issue_report_unsaved_title;
    public static final int x0 = R.string.issue_report_unsaved_message;
    public static final int y0 = R.string.issue_report_unsaved_save;
    public static final int z0 = R.string.issue_report_unsaved_discard;
    /** Clear button. */
    public static final int K0 = R.string.issue_report_clear;
    /** Notification: channel name, title, text, Send action. */
    public static final int B0 = R.string.issue_report_channel_name;
    public static final int C0 = R.string.issue_report_notification_title;
    public static final int D0 = R.string.issue_report_notification_text;
    public static final int E0 = R.string.issue_report_send;
    /** Report dialog: title, summary hint, description hint, Send button. */
    public static final int F0 = R.string.issue_report_dialog_title;
    public static final int G0 = R.string.issue_report_summary_hint;
    public static final int H0 = R.string.issue_report_description_hint;
    public static final int I0 = R.string.issue_report_send;
}
