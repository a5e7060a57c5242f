/*
 * Wraps a single WebAheadInfo for a save request. The getter returns null until the setter has
 * been called.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Request saving a waitlist record.
 */
public class WebAheadInfoRequest implements Serializable {

    private WebAheadInfo webAheadInfo;

    public void setWebAheadInfo(WebAheadInfo webAheadInfo) {
        this.webAheadInfo = webAheadInfo;
    }

    public WebAheadInfo getWebAheadInfo() {
        return webAheadInfo;
    }
}
