/*
 * Pairs an opponent User with a Challenge and makes the pair Parcelable by nesting both objects
 * inside its own parcel. Each nested object is written with writeParcelable and read back using
 * the matching class's loader, in the order opponent then challenge.
 */
package com.pelvatro.quiz.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NewChallengeNotification implements Parcelable {

    public User opponent;
    public Challenge challenge;

    public NewChallengeNotification() {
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
        // writeParcelable records each object's class name with its contents, so a null opponent
        // or challenge also round-trips. The Challenge loses its answer lists because Challenge
        // does not write them.
        dest.writeParcelable(this.opponent, flags);
        dest.writeParcelable(this.challenge, flags);
    }

    /**
     * Reads opponent before challenge to match the write order; the class loaders let Parcel find
     * the User and Challenge creators.
     */
    public NewChallengeNotification(Parcel in) {
        this.opponent = in.readParcelable(User.class.getClassLoader());
        this.challenge = in.readParcelable(Challenge.class.getClassLoader());
    }

    public static final Parcelable.Creator<NewChallengeNotification> CREATOR = new Parcelable.Creator<NewChallengeNotification>() {
        @Override
        public NewChallengeNotification createFromParcel(Parcel source) {
            return new NewChallengeNotification(source);
        }

        @Override
        public NewChallengeNotification[] newArray(int size) {
            return new NewChallengeNotification[size];
        }
    };
}
