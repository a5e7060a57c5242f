package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body of the waitlist cancel and look-up calls: the guest e-mail and whether entries of
 * every status on the same business day are wanted.
 */
public class CancelWebAHead implements Serializable {
    private String email;
    private boolean includeAllStatusForSameBusinessDay;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIncludeAllStatusForSameBusinessDay(boolean includeAllStatusForSameBusinessDay) {
        this.includeAllStatusForSameBusinessDay = includeAllStatusForSameBusinessDay;
    }
}
