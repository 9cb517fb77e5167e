/*
 * Holds one answer option's text and a flag for whether it is the correct one. It can be flattened
 * into an Android Parcel and rebuilt from one, which lets it travel nested inside a Question.
 */
package com.pelvatro.quiz.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Answer  implements Parcelable{

    public String answerDescription;
    public boolean isAnswer;

    /**
     * Leaves the text null and the flag false until the setters or public fields fill them.
     */
    public Answer() {
    }

    public String getAnswerDescription() {
        return answerDescription;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setAnswerDescription(String answerDescription) {
        this.answerDescription = answerDescription;
    }

    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the text first and then the flag as one byte, 1 for true and 0 for false. The Parcel
     * constructor must read them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.answerDescription);
        dest.writeByte((byte) (this.isAnswer ? 1 : 0));
    }

    public Answer(Parcel in) {
        this.answerDescription = in.readString();
        // Any nonzero byte reads back as true, so the 1 written above restores true and 0 restores
        // false.
        this.isAnswer = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel source) {
            return new Answer(source);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
