package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Asks the payment service for a security token for one transaction type.
 */
public class GetSecurityTokenModel implements Serializable {
    private String transactionType;
    private String correlationID;

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }
}
