/*
 * Has the same fields and the same Parcel layout as NewChallengeNotification: an opponent User and
 * a Challenge, nested in that order.
 */
package com.pelvatro.quiz.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Notification implements Parcelable {

    public User opponent;
    public Challenge challenge;

    public Notification() {
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public User getOpponent() {
        return opponent;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public void setOpponent(User opponent) {
        this.opponent = opponent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object is written with its class name, so null values round-trip, and the
        // order must stay opponent then challenge.
        dest.writeParcelable(this.opponent, flags);
        dest.writeParcelable(this.challenge, flags);
    }

    /**
     * Reads in write order; the class loaders let Parcel locate User and Challenge creators. The
     * rebuilt challenge has null answer lists.
     */
    public Notification(Parcel in) {
        this.opponent = in.readParcelable(User.class.getClassLoader());
        this.challenge = in.readParcelable(Challenge.class.getClassLoader());
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
