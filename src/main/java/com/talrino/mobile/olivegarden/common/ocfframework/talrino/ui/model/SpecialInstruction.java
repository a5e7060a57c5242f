package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Special instructions of an order: free text and the extras asked for (bread, condiments,
 * cups, bowls, ice, plates), each as display text.
 */
public class SpecialInstruction implements Serializable {

    private String instructionText;
    private String bread;
    private String condiments;
    private String cups;
    private String bowls;
    private String ice;
    private String plates;

    public String getInstructionText() {
        return instructionText;
    }

    public void setInstructionText(String instructionText) {
        this.instructionText = instructionText;
    }

    public String getBread() {
        return bread;
    }

    public String getCondiments() {
        return condiments;
    }

    public String getCups() {
        return cups;
    }

    public String getBowls() {
        return bowls;
    }

    public String getIce() {
        return ice;
    }

    public String getPlates() {
        return plates;
    }
}
