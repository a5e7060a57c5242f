/*
 * Exposes its list of sections through a getter only. No method here assigns the list, so a new
 * instance returns null.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Text page with named sections (mainContent).
 */
public class TextBaseModel implements Serializable {

    private List<TextMainContent> mainContent;

    public List<TextMainContent> getMainContent() {
        return mainContent;
    }
}
