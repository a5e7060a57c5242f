package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Skus that a restaurant cannot serve right now ("86ed").
 */
public class MenuItemUnAvailability implements Serializable {
    private List<String> skus86ed;

    public List<String> getSkus86ed() {
        return skus86ed;
    }
}
