package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A complimentary condiment that can be added to an order.
 */
public class CondimentInfo implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
