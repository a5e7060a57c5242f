/*
 * Groups a source label, separate e-mail and text status flags, and a list of single switches into
 * one serializable value with plain accessors. Both flags start false and the list starts null.
 * None of these is derived from the others, so the flags and the list entries can disagree.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * E-mail or text subscriptions sent when joining the e-mail club.
 */
public class Subscriptions implements Serializable {

    private String source;
    private boolean emailSubscriptionStatus;
    private boolean textSubscriptionStatus;
    private List<Subscription> subscriptions;

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setEmailSubscriptionStatus(boolean emailSubscriptionStatus) {
        this.emailSubscriptionStatus = emailSubscriptionStatus;
    }

    public boolean isEmailSubscriptionStatus() {
        return emailSubscriptionStatus;
    }

    public void setTextSubscriptionStatus(boolean textSubscriptionStatus) {
        this.textSubscriptionStatus = textSubscriptionStatus;
    }

    public boolean isTextSubscriptionStatus() {
        return textSubscriptionStatus;
    }

    /**
     * Keeps the given list reference rather than a copy.
     */
    public void setSubscriptions(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }
}
