package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the drive-time service: one row per origin, one element per destination.
 */
public class DistanceMatrix implements Serializable {
    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }
}
