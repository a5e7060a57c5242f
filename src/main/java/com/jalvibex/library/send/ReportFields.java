package com.jalvibex.library.send;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.data.IssueSeverity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the summary, description, labels and severity of a report behind plain getters and
 * setters. Constructors given fewer arguments fill the rest with empty strings, a one-element
 * label list and the default severity from the environment's settings. Only the four-argument
 * constructor does not touch the environment. No argument is checked for null, and label lists are
 * stored and returned by reference.
 */
public class ReportFields {

    private String mSummary;
    private String mDescription;
    private ArrayList<String> mLabels;
    private IssueSeverity mSeverity;

    public ReportFields()
    {
        this.mSummary = "";
        this.mDescription = "";
        // The default list holds one empty string, so its size is 1 rather than 0. Wrapping it in
        // an ArrayList makes it growable, unlike the fixed-size list that Arrays.asList returns.
        this.mLabels = new ArrayList<>(Arrays.asList(""));

        // Constructors without a severity read the default from JalvibexEnvironment settings, so the
        // environment's settings must be available before construction.
        this.mSeverity = JalvibexEnvironment.getInstance().getSettings().getDefaultSeverity();
    }

    public ReportFields(String mSummary)
    {
        this.mSummary = mSummary;
        this.mDescription = "";
        this.mLabels = new ArrayList<>(Arrays.asList(""));

        this.mSeverity = JalvibexEnvironment.getInstance().getSettings().getDefaultSeverity();
    }

    public ReportFields(String mSummary, String mDescription)
    {
        this.mSummary = mSummary;
        this.mDescription = mDescription;
        this.mLabels = new ArrayList<>(Arrays.asList(""));

        this.mSeverity = JalvibexEnvironment.getInstance().getSettings().getDefaultSeverity();
    }

    public ReportFields(String mSummary, String mDescription, ArrayList<String> mLabels)
    {
        this.mSummary = mSummary;
        this.mDescription = mDescription;
        // The caller's list is stored as given, so later changes to it by the caller show up in
        // this object.
        this.mLabels = mLabels;

        this.mSeverity = JalvibexEnvironment.getInstance().getSettings().getDefaultSeverity();
    }

    public ReportFields(String mSummary, String mDescription, ArrayList<String> mLabels, IssueSeverity severity)
    {
        this.mSummary = mSummary;
        this.mDescription = mDescription;
        this.mLabels = mLabels;

        // The only constructor that does not read JalvibexEnvironment, so it works before the
        // environment's settings exist.
        this.mSeverity = severity;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public ArrayList<String> getLabels()
    {
        // Returns the stored list itself, so changes made through it alter these fields.
        return mLabels;
    }

    public IssueSeverity getSeverity()
    {
        return mSeverity;
    }

    public String getSummary()
    {
        return mSummary;
    }

    public void setDescription(String value)
    {
        mDescription = value;
    }

    public void setLabels(ArrayList<String> value)
    {
        mLabels = value;
    }

    public void setSeverity(IssueSeverity value)
    {
        mSeverity = value;
    }

    public void setSummary(String value)
    {
        mSummary = value;
    }
}
