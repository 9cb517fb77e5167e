/*
 * Holds one quiz question with its answer, book, reference, type, possible answers, question
 * number and two flags for this player's and the opponent's answer. All fields are public, so they
 * can be read and written directly as well as through the accessors, which only read or assign.
 */
package com.pelvatro.dataModels;

import org.json.JSONArray;

/**
 * Until set, strings and possibleAnswers are null, type and questionNumber are 0, and both flags
 * are false.
 */
public class CorrectAnswer {
    public String question;
    public String answer;
    public String book;
    public String ref;
    public int type;
    /**
     * The array is stored by reference, so later changes to it show through getPossibleAnswers.
     */
    public JSONArray possibleAnswers;
    public boolean myAnswer;
    public boolean opponentAnswer;
    public int questionNumber;

    public String getQuestion() {
        return question;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public boolean isOpponentAnswer() {
        return opponentAnswer;
    }

    public void setOpponentAnswer(boolean opponentAnswer) {
        this.opponentAnswer = opponentAnswer;
    }

    public boolean isMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(boolean myAnswer) {
        this.myAnswer = myAnswer;
    }

    public JSONArray getPossibleAnswers() {
        return possibleAnswers;
    }

    public void setPossibleAnswers(JSONArray possibleAnswers) {
        this.possibleAnswers = possibleAnswers;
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

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public int getType() {
        return type;
    }

    /**
     * Unlike the other setters it returns the same instance, so calls such as new
     * CorrectAnswer().setType(2) can be chained.
     */
    public CorrectAnswer setType(int type) {
        this.type = type;
        return this;
    }
}
