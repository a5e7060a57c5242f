/*
 * Mutable pair of strings, each with a getter and setter. Both are null until set, and no check is
 * made on either.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Security question and answer of a profile.
 */
public class SecurityModel implements Serializable {

    private String question;
    /**
     * Held as given in a plain String field.
     */
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
