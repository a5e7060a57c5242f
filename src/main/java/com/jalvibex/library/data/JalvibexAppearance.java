package com.jalvibex.library.data;

/**
 * Colours the host may set for the report screens; a null value keeps the screen's default.
 */
public class JalvibexAppearance {
    /** ARGB colour of the action-bar texts (e.g. Save). */
    public Integer ReportActionBarTextColor;
    /** ARGB background colour of the report screens. */
    public Integer ReportBackgroundColor;
}
