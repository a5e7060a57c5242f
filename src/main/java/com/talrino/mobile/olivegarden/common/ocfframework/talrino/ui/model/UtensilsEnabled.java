package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A utensil the site offers with to-go orders, by code (e.g. "BC").
 */
public class UtensilsEnabled implements Serializable {

    private String utensilCode;

    public String getUtensilCode() {
        return utensilCode;
    }
}
