/*
 * Holds one address as seven strings, each read and written by a plain getter and setter with no
 * checks. Each field carries @a_2 and a @c_2 string equal to its own name.
 */
package com.talrino.mobile.mapp.bridge.model;

import ve.a_2;
import ve.c_2;

public class ShippingAddressOverride {

  /**
   * Any string is accepted; nothing enforces a two-letter code.
   */
  @a_2
  @c_2("countryCodeAlpha2")
  private String countryCodeAlpha2;
  @a_2
  @c_2("extendedAddress")
  private String extendedAddress;
  @a_2
  @c_2("locality")
  private String locality;
  /**
   * postalCode is text, so codes with leading zeros or letters keep their exact form.
   */
  @a_2
  @c_2("postalCode")
  private String postalCode;
  @a_2
  @c_2("recipientName")
  private String recipientName;
  @a_2
  @c_2("region")
  private String region;
  @a_2
  @c_2("streetAddress")
  private String streetAddress;

  /**
   * Getters return null for fields that were never set.
   */
  public String getCountryCodeAlpha2() {
    return countryCodeAlpha2;
  }

  public String getExtendedAddress() {
    return extendedAddress;
  }

  public String getLocality() {
    return locality;
  }

  public String getPostalCode() {
    return postalCode;
  }

  public String getRecipientName() {
    return recipientName;
  }

  public String getRegion() {
    return region;
  }

  public String getStreetAddress() {
    return streetAddress;
  }

  public void setCountryCodeAlpha2(String countryCodeAlpha2) {
    this.countryCodeAlpha2 = countryCodeAlpha2;
  }

  public void setExtendedAddress(String extendedAddress) {
    this.extendedAddress = extendedAddress;
  }

  public void setLocality(String locality) {
    this.locality = locality;
  }

  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  public void setRecipientName(String recipientName) {
    this.recipientName = recipientName;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  /**
   * Stores the given value as is; passing null clears the field.
   */
  public void setStreetAddress(String streetAddress) {
    this.streetAddress = streetAddress;
  }

}
