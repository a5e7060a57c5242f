package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A security challenge question offered by the site settings, with its translations.
 */
public class QuestionInfoModel implements Serializable {

    private String challengeQuestionId;
    private String challengeQuestion;
    private Translations translations;

    public String getChallengeQuestionId() {
        return challengeQuestionId;
    }

    public String getChallengeQuestion() {
        return challengeQuestion;
    }

    public Translations getTranslations() {
        return translations;
    }

    /**
     * The question in other locales, each as a question of its own.
     */
    public static class Translations implements Serializable {

        private QuestionInfoModel es_US;

        public QuestionInfoModel getEs_US() {
            return es_US;
        }
    }
}
