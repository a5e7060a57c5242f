/*
 * Holds the wallet payment of a to-go order: text values for amounts, ids, date, currency, SDK
 * version, status and type, plus two objects taken from a GooglePayResponse, its Info and its
 * PaymentMethodData. The setters store the given references rather than copies, so later changes
 * to those response objects show up here. Default serialization of this class works only because
 * both response types are Serializable too.
 */
package com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder;

import com.talrino.mobile.olivegarden.smartpay.googlepay.model.GooglePayResponse;
import java.io.Serializable;

/**
 * Wallet (Google Pay) payment of a to-go order.
 */
public class TalrinoDigitalWallet implements Serializable {

    /**
     * Amounts are kept as text and are never parsed, checked or rounded here; the caller decides
     * the format, and an unset amount is null.
     */
    private String amount;
    private String authAmount;
    private String tipAmountCheckLevel;
    /**
     * Unlike TalrinoDigitalWalletMobilePay, which keeps only the BillingAddress, this keeps the
     * whole Info, so card network and last digits travel with the address.
     */
    private GooglePayResponse.Info billingInfo;
    private GooglePayResponse.PaymentMethodData transcationInfo;
    private String correlationId;
    private String customerLocalDate;
    private String currencyCode;
    private String sdkVersion;
    private String status;
    private String transType;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public String getAuthAmount() {
        return authAmount;
    }

    public void setTipAmountCheckLevel(String tipAmountCheckLevel) {
        this.tipAmountCheckLevel = tipAmountCheckLevel;
    }

    public String getTipAmountCheckLevel() {
        return tipAmountCheckLevel;
    }

    /**
     * Stores the reference it is given, so an Info that is later changed elsewhere changes here
     * too, and null simply clears the field.
     */
    public void setBillingInfo(GooglePayResponse.Info billingInfo) {
        this.billingInfo = billingInfo;
    }

    public GooglePayResponse.Info getBillingInfo() {
        return billingInfo;
    }

    /**
     * The PaymentMethodData keeps its own info as well, so the card data can be reachable both
     * here and through billingInfo.
     */
    public void setTranscationInfo(GooglePayResponse.PaymentMethodData transcationInfo) {
        this.transcationInfo = transcationInfo;
    }

    public GooglePayResponse.PaymentMethodData getTranscationInfo() {
        return transcationInfo;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCustomerLocalDate(String customerLocalDate) {
        this.customerLocalDate = customerLocalDate;
    }

    public String getCustomerLocalDate() {
        return customerLocalDate;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getTransType() {
        return transType;
    }
}
