/*
 * Groups an opponent User, a Challenge, a message, a title and a challenger picture string. It has
 * getters only, so values arrive through the public fields, and it is not Parcelable.
 */
package com.pelvatro.quiz.models;

public class ChallengesNotificationModel {

    public User opponent;
    public Challenge challenger;
    public String message;
    public String title;
    public String challenger_picture;

    public ChallengesNotificationModel() {
    }

    public Challenge getChallenger() {
        return challenger;
    }

    public String getChallenger_picture() {
        return challenger_picture;
    }

    public String getMessage() {
        return message;
    }

    public User getOpponent() {
        return opponent;
    }

    public String getTitle() {
        return title;
    }
}
