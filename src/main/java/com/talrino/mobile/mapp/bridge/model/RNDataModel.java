/*
 * Holds string and Boolean values, a list of LineItem objects and a nested
 * ShippingAddressOverride, exposed only through plain getters and setters. Each field carries @a_2
 * and a @c_2 string that matches the field's own name exactly. No accessor validates, converts or
 * copies anything: setters store the given value or reference, and getters return it unchanged, or
 * null until it is set.
 */
package com.talrino.mobile.mapp.bridge.model;

import java.util.List;

import ve.a_2;
import ve.c_2;

public class RNDataModel {

  @a_2
  @c_2("amount")
  private String amount;
  @a_2
  @c_2("authorization")
  private String authorization;
  @a_2
  @c_2("billingAgreementDescription")
  private String billingAgreementDescription;
  @a_2
  @c_2("currencyCode")
  private String currencyCode;
  @a_2
  @c_2("displayName")
  private String displayName;
  @a_2
  @c_2("flow")
  private String flow;
  @a_2
  @c_2("intent")
  private String intent;
  /**
   * The Boolean flags are boxed, so null records that a value was never set, as distinct from true
   * or false.
   */
  @a_2
  @c_2("isShippingAddressEditable")
  private Boolean isShippingAddressEditable;
  @a_2
  @c_2("isShippingAddressRequired")
  private Boolean isShippingAddressRequired;
  @a_2
  @c_2("landingPageType")
  private String landingPageType;
  /**
   * Starts out null rather than empty, so callers must check for null before iterating.
   */
  @a_2
  @c_2("lineItems")
  private List<LineItem> lineItems = null;
  @a_2
  @c_2("localeCode")
  private String localeCode;
  @a_2
  @c_2("merchantAccountID")
  private String merchantAccountID;
  @a_2
  @c_2("offerCredit")
  private Boolean offerCredit;
  @a_2
  @c_2("offerPayLater")
  private Boolean offerPayLater;
  @a_2
  @c_2("requestBillingAgreement")
  private Boolean requestBillingAgreement;
  @a_2
  @c_2("riskCorrelationId")
  private String riskCorrelationId;
  /**
   * A nested object that stays null unless a ShippingAddressOverride is set.
   */
  @a_2
  @c_2("shippingAddressOverride")
  private ShippingAddressOverride shippingAddressOverride;
  @a_2
  @c_2("userAction")
  private String userAction;

  public String getAmount() {
    return amount;
  }

  public String getAuthorization() {
    return authorization;
  }

  public String getBillingAgreementDescription() {
    return billingAgreementDescription;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getFlow() {
    return flow;
  }

  public String getIntent() {
    return intent;
  }

  /**
   * Returns null, not false, when the flag was never set; unboxing that into a boolean throws
   * NullPointerException.
   */
  public Boolean getIsShippingAddressEditable() {
    return isShippingAddressEditable;
  }

  public Boolean getIsShippingAddressRequired() {
    return isShippingAddressRequired;
  }

  public String getLandingPageType() {
    return landingPageType;
  }

  /**
   * Returns the stored list itself, so changes made through it show in this object.
   */
  public List<LineItem> getLineItems() {
    return lineItems;
  }

  public String getLocaleCode() {
    return localeCode;
  }

  public String getMerchantAccountID() {
    return merchantAccountID;
  }

  public Boolean getOfferCredit() {
    return offerCredit;
  }

  public Boolean getOfferPayLater() {
    return offerPayLater;
  }

  public Boolean getRequestBillingAgreement() {
    return requestBillingAgreement;
  }

  public String getRiskCorrelationId() {
    return riskCorrelationId;
  }

  public ShippingAddressOverride getShippingAddressOverride() {
    return shippingAddressOverride;
  }

  public String getUserAction() {
    return userAction;
  }

  /**
   * Stores the string as given, with no format or range check.
   */
  public void setAmount(String amount) {
    this.amount = amount;
  }

  public void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  public void setBillingAgreementDescription(String billingAgreementDescription) {
    this.billingAgreementDescription = billingAgreementDescription;
  }

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setFlow(String flow) {
    this.flow = flow;
  }

  public void setIntent(String intent) {
    this.intent = intent;
  }

  public void setIsShippingAddressEditable(Boolean isShippingAddressEditable) {
    this.isShippingAddressEditable = isShippingAddressEditable;
  }

  public void setIsShippingAddressRequired(Boolean isShippingAddressRequired) {
    this.isShippingAddressRequired = isShippingAddressRequired;
  }

  public void setLandingPageType(String landingPageType) {
    this.landingPageType = landingPageType;
  }

  /**
   * Keeps the caller's list reference, so later changes to that list show here too.
   */
  public void setLineItems(List<LineItem> lineItems) {
    this.lineItems = lineItems;
  }

  public void setLocaleCode(String localeCode) {
    this.localeCode = localeCode;
  }

  public void setMerchantAccountID(String merchantAccountID) {
    this.merchantAccountID = merchantAccountID;
  }

  public void setOfferCredit(Boolean offerCredit) {
    this.offerCredit = offerCredit;
  }

  public void setOfferPayLater(Boolean offerPayLater) {
    this.offerPayLater = offerPayLater;
  }

  public void setRequestBillingAgreement(Boolean requestBillingAgreement) {
    this.requestBillingAgreement = requestBillingAgreement;
  }

  public void setRiskCorrelationId(String riskCorrelationId) {
    this.riskCorrelationId = riskCorrelationId;
  }

  /**
   * Stores a reference to the given address object, not a copy.
   */
  public void setShippingAddressOverride(ShippingAddressOverride shippingAddressOverride) {
    this.shippingAddressOverride = shippingAddressOverride;
  }

  public void setUserAction(String userAction) {
    this.userAction = userAction;
  }
}
