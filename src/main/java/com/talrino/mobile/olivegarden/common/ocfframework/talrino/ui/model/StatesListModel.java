package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The states or provinces of a country.
 */
public class StatesListModel implements Serializable {

    private List<StateModel> availableStates;

    public List<StateModel> getAvailableStates() {
        return availableStates;
    }
}
