package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * One origin row of a distance-matrix reply: one element per destination.
 */
public class Rows implements Serializable {

    private List<Elements> elements;

    public List<Elements> getElements() {
        return elements;
    }
}
