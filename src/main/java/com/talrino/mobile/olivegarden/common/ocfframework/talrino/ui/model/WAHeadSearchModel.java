package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Waitlist availability of a restaurant: its status and the quote for the party.
 */
public class WAHeadSearchModel implements Serializable {

    private String status;
    private WAHeadQuote mWaHeadQuote;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public WAHeadQuote getmWaHeadQuote() {
        return mWaHeadQuote;
    }

    public void setmWaHeadQuote(WAHeadQuote mWaHeadQuote) {
        this.mWaHeadQuote = mWaHeadQuote;
    }
}
