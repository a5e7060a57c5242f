package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Request for a session of the card-account service.
 */
public class SessionTokenReq implements Serializable {
}
