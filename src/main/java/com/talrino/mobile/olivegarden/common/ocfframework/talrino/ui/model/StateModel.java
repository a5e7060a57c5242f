/*
 * Mutable holder of a state's code, name and optional city list, each with a getter and setter.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A state or province: its code and name, with its cities when known.
 */
public class StateModel implements Serializable {

    private String code;
    private String state;
    /**
     * Null when cities are unknown, which differs from an empty list. setCities stores the given
     * list itself, not a copy.
     */
    private List<String> cities;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<String> getCities() {
        return cities;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }
}
