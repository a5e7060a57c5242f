package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Applies (isApply "true") or removes (isApply "false") a coupon on a mobile-pay check.
 */
public class MobilePayCouponReq implements Serializable {
    private String couponCode;
    private String isApply;

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setIsApply(String isApply) {
        this.isApply = isApply;
    }
}
