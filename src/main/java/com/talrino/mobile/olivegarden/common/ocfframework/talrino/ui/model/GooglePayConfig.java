package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Google Pay settings of the site: the payment gateway and merchant, and the card networks
 * and authentication methods accepted. PaymentsUtil reads the fields by their JSON keys.
 */
public class GooglePayConfig implements Serializable {
    private String gateway;
    private String gatewayMerchantId;
    private String merchantName;
    private List<String> allowedCardNetworks;
    private List<String> allowedAuthMethods;
    private String countryCode;
    private String currencyCode;
}
