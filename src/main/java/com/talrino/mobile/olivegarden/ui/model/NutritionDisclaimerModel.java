package com.talrino.mobile.olivegarden.ui.model;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.TextMainContent;
import java.io.Serializable;
import java.util.List;

/**
 * Nutrition disclaimer page (stored in the preferences): its content blocks, the first of
 * which is shown.
 */
public class NutritionDisclaimerModel implements Serializable {
    private List<TextMainContent> mainContent;

    public List<TextMainContent> getMainContent() {
        return mainContent;
    }
}
