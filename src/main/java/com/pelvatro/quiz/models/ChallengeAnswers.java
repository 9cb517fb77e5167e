/*
 * Pairs a question UID with whether that question was answered correctly; both values are fixed at
 * construction and it is not Parcelable.
 */
package com.pelvatro.quiz.models;

public class ChallengeAnswers {

    public String questionUID;
    public boolean isCorrect;

    public ChallengeAnswers(String questionUID, boolean isCorrect) {
        this.questionUID = questionUID;
        this.isCorrect = isCorrect;
    }

    public String getQuestionUID() {
        return questionUID;
    }

    public boolean isCorrect() {
        return isCorrect;
    }
}
