/*
 * Holds one quiz question: a numeric id and type, a string uid, its text, created and updated
 * fields, a nested Answer and a duration. It can be flattened into an Android Parcel and rebuilt
 * from one. writeToParcel and the Parcel constructor walk the same ten fields in the same order,
 * with a presence byte for each nullable Integer and a nested parcel for the Answer.
 */
package com.pelvatro.quiz.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Question implements Parcelable {

    /**
     * The id and type are boxed Integers so they can be null; the Parcel code handles that case
     * explicitly.
     */
    public Integer questionID;
    public String questionUID;
    public Integer questionType;
    public String questionDescription;
    public String questionCreatedBy;
    public String questionCreatedDate;
    public String questionUpdatedBy;
    public String questionUpdatedDate;
    public Answer answer;
    /**
     * A primitive int, so it defaults to 0 and is always written.
     */
    public int duration;

    public Question() {
    }

    public Answer getAnswer() {
        return answer;
    }

    public int getDuration() {
        return duration;
    }

    public String getQuestionCreatedBy() {
        return questionCreatedBy;
    }

    public String getQuestionCreatedDate() {
        return questionCreatedDate;
    }

    public String getQuestionDescription() {
        return questionDescription;
    }

    public Integer getQuestionID() {
        return questionID;
    }

    public Integer getQuestionType() {
        return questionType;
    }

    public String getQuestionUID() {
        return questionUID;
    }

    public String getQuestionUpdatedBy() {
        return questionUpdatedBy;
    }

    public String getQuestionUpdatedDate() {
        return questionUpdatedDate;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setQuestionCreatedBy(String questionCreatedBy) {
        this.questionCreatedBy = questionCreatedBy;
    }

    public void setQuestionCreatedDate(String questionCreatedDate) {
        this.questionCreatedDate = questionCreatedDate;
    }

    public void setQuestionDescription(String questionDescription) {
        this.questionDescription = questionDescription;
    }

    public void setQuestionID(Integer questionID) {
        this.questionID = questionID;
    }

    public void setQuestionType(Integer questionType) {
        this.questionType = questionType;
    }

    public void setQuestionUID(String questionUID) {
        this.questionUID = questionUID;
    }

    public void setQuestionUpdatedBy(String questionUpdatedBy) {
        this.questionUpdatedBy = questionUpdatedBy;
    }

    public void setQuestionUpdatedDate(String questionUpdatedDate) {
        this.questionUpdatedDate = questionUpdatedDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unboxing a null Integer for writeInt would throw NullPointerException, so each nullable
        // Integer is preceded by a flag byte. A null id writes only 0, while questionID 7 writes 1
        // and then 7.
        if (this.questionID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.questionID);
        }
        dest.writeString(this.questionUID);
        if (this.questionType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.questionType);
        }
        dest.writeString(this.questionDescription);
        dest.writeString(this.questionCreatedBy);
        dest.writeString(this.questionCreatedDate);
        dest.writeString(this.questionUpdatedBy);
        dest.writeString(this.questionUpdatedDate);
        // The Answer is nested with its class name, so a null answer also round-trips. Its fields
        // follow Answer's own write order.
        dest.writeParcelable(this.answer, flags);
        dest.writeInt(this.duration);
    }

    public Question(Parcel in) {
        // Mirrors the flag byte: 0 restores null without reading an int, and any other value reads
        // the int that follows. This keeps the next readString aligned with the uid.
        if (in.readByte() == 0) {
            this.questionID = null;
        } else {
            this.questionID = in.readInt();
        }
        this.questionUID = in.readString();
        if (in.readByte() == 0) {
            this.questionType = null;
        } else {
            this.questionType = in.readInt();
        }
        this.questionDescription = in.readString();
        this.questionCreatedBy = in.readString();
        this.questionCreatedDate = in.readString();
        this.questionUpdatedBy = in.readString();
        this.questionUpdatedDate = in.readString();
        // Answer's class loader lets Parcel locate Answer.CREATOR for the nested object.
        this.answer = in.readParcelable(Answer.class.getClassLoader());
        this.duration = in.readInt();
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
