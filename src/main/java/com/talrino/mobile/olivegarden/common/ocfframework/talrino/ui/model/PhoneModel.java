/*
 * Holds one phone entry of a profile, with a getter and a setter for each of its four string
 * fields.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A phone number of a profile; phoneId names it (e.g. "Primary"), type is e.g. "Mobile".
 */
public class PhoneModel implements Serializable {

    /**
     * A label kept apart from type, so an entry keeps its own label whatever its type is.
     */
    private String phoneId;
    private String phoneNumber;
    private String type;
    /**
     * The extension is kept as its own string, so the number and the extension are set and read
     * separately.
     */
    private String extension;

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
