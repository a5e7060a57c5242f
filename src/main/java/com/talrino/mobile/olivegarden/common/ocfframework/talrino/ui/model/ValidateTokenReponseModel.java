package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Reply of a token validation: status "success" when valid.
 */
public class ValidateTokenReponseModel implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }
}
