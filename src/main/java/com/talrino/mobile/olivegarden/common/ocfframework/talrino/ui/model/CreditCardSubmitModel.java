/*
 * Most members are setters only, so the object is mainly built and sent. Only the token, type,
 * name, alias, expiry, billing address, CVV, temporary and accepted can be read back. Amounts are
 * strings while tax is a Float, so callers format amounts before setting them but pass tax as a
 * number. The boxed Booleans have three states. getTemporary and isAccepted return null when
 * unset, and unboxing that null in a condition throws NullPointerException.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A credit card: as saved in a profile (read back from the profile service), as kept for
 * this session only (temporary), and as the card part of a payment, where the amounts are
 * formatted decimal strings. Boxed flags are left out of the request when null.
 */
public class CreditCardSubmitModel implements Serializable {
    /**
     * Read and written, so the same object carries the token back from the profile and forward
     * into a payment.
     */
    private String paymentCardToken;
    /**
     * cardType has a getter and creditCardType only a setter. The two are separate fields, and
     * setting one does not change the other.
     */
    private String cardType;
    private String creditCardType;
    private String nameOnCard;
    private String nickName;
    /** Last digits shown for the card. */
    private String cardAlias;
    private String expirationMonth;
    private String expirationYear;
    private BillingAddress billingAddress;
    /**
     * Not transient, so Java serialisation of this object includes it.
     */
    private String paymentCVV;
    /**
     * Decimal text such as "25.00". No parsing happens here, so a malformed string is passed on as
     * is.
     */
    private String amount;
    private String authAmount;
    private String tipAmount;
    /**
     * Boxed, so it can stay null, and unlike the amounts it is a number.
     */
    private Float tax;
    /** True for a card kept for this session only, not saved in the profile. */
    private Boolean temporary;
    private Boolean isUsed;
    private Boolean isDefaultList;
    /** Whether the guest accepted the saved-card terms for this card. */
    private Boolean accepted;
    private String acceptClientType;
    private String acceptConceptCode;
    /**
     * Primitive, so unlike the boxed flags it always has a value and is false unless set.
     */
    private boolean saveCardToProfile;
    /**
     * The same pair of fields exists on GiftCardSubmitModel.
     */
    private String correlationId;
    private String customerLocalDate;

    public String getPaymentCardToken() {
        return paymentCardToken;
    }

    public void setPaymentCardToken(String paymentCardToken) {
        this.paymentCardToken = paymentCardToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getPaymentCVV() {
        return paymentCVV;
    }

    public void setPaymentCVV(String paymentCVV) {
        this.paymentCVV = paymentCVV;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setTax(Float tax) {
        this.tax = tax;
    }

    public Boolean getTemporary() {
        return temporary;
    }

    public void setTemporary(Boolean temporary) {
        this.temporary = temporary;
    }

    public void setIsUsed(Boolean isUsed) {
        this.isUsed = isUsed;
    }

    public void setIsDefaultList(Boolean isDefaultList) {
        this.isDefaultList = isDefaultList;
    }

    /**
     * Returns Boolean, so the result is null, not false, when no answer was stored.
     */
    public Boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    public void setAcceptClientType(String acceptClientType) {
        this.acceptClientType = acceptClientType;
    }

    public void setAcceptConceptCode(String acceptConceptCode) {
        this.acceptConceptCode = acceptConceptCode;
    }

    public void setSaveCardToProfile(boolean saveCardToProfile) {
        this.saveCardToProfile = saveCardToProfile;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setCustomerLocalDate(String customerLocalDate) {
        this.customerLocalDate = customerLocalDate;
    }
}
