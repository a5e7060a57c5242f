package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Mobile-pay switches of the site.
 */
public class MobilePayEnable implements Serializable {
    /** Whether signed-in guests may pay a check by code. */
    private boolean enabledForAuthenticated;
    /** Whether guests flagged for charge-backs are kept from paying by code. */
    private boolean disableMobilePayForChargeBackGuest;

    public boolean isEnabledForAuthenticated() {
        return enabledForAuthenticated;
    }

    public boolean isDisableMobilePayForChargeBackGuest() {
        return disableMobilePayForChargeBackGuest;
    }
}
