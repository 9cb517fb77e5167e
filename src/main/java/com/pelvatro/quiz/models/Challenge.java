/*
 * Holds one head-to-head challenge between a challenger and an opponent: their ids, names, titles,
 * completion flags, questions left, answer lists and score counters, plus two display flags.
 * Getters and setters only read and assign fields. The real rule lives in the Parcel round trip:
 * writeToParcel and the Parcel constructor must visit the same twenty values in the same order and
 * with the same types. The two ChallengeAnswers lists are not part of that sequence, so a
 * Challenge rebuilt from a Parcel has both lists null.
 */
package com.pelvatro.quiz.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Challenge implements Parcelable {

    public String challengeID;
    public String challengeUID;
    /**
     * Each side has a parallel set of fields: uid, complete flag, questions left, name, title,
     * answer list and two counters. When adding a per-player field, add it for both sides and to
     * both Parcel methods.
     */
    public String challengerUid;
    public String opponentUid;
    public boolean challengerComplete;
    public boolean opponentComplete;
    public int challengerQuestionsLeft;
    public int opponentQuestionsLeft;
    /**
     * The date stays a plain String here; nothing in this class parses or checks its format.
     */
    public String challengeDate;
    public String challengerName;
    public String opponentName;
    public String message;
    public String challengerTitle;
    public String opponentTitle;
    /**
     * Neither answer list is written to or read from the Parcel. Code that reads them from a
     * Challenge rebuilt from a Parcel must expect null.
     */
    public List<ChallengeAnswers> opponentAnswers;
    public List<ChallengeAnswers> challengerAnswers;
    public boolean showResult;
    public boolean amITheChallenger;
    /**
     * The correct-answer counters start at 0 explicitly and the answered-question counters get 0
     * as the int default, so all four are 0 on a fresh no-arg instance.
     */
    public int challengerNumberOfCorrectAnswers = 0,
                opponentNumberOfCorrectAnswers = 0,
                challengerNumberOfAnsweredQuestions,
                opponentNumberOfAnsweredQuestions;

    /**
     * Leaves every String and list null and every boolean false, apart from the counter
     * initializers above.
     */
    public Challenge() {
    }

    public String getChallengeDate() {
        return challengeDate;
    }

    public String getChallengeID() {
        return challengeID;
    }

    public String getChallengeUID() {
        return challengeUID;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it show up in this
     * Challenge.
     */
    public List<ChallengeAnswers> getChallengerAnswers() {
        return challengerAnswers;
    }

    public String getChallengerName() {
        return challengerName;
    }

    public int getChallengerNumberOfAnsweredQuestions() {
        return challengerNumberOfAnsweredQuestions;
    }

    public int getChallengerNumberOfCorrectAnswers() {
        return challengerNumberOfCorrectAnswers;
    }

    public int getChallengerQuestionsLeft() {
        return challengerQuestionsLeft;
    }

    public String getChallengerTitle() {
        return challengerTitle;
    }

    public String getChallengerUid() {
        return challengerUid;
    }

    public String getMessage() {
        return message;
    }

    public List<ChallengeAnswers> getOpponentAnswers() {
        return opponentAnswers;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public int getOpponentNumberOfAnsweredQuestions() {
        return opponentNumberOfAnsweredQuestions;
    }

    public int getOpponentNumberOfCorrectAnswers() {
        return opponentNumberOfCorrectAnswers;
    }

    public int getOpponentQuestionsLeft() {
        return opponentQuestionsLeft;
    }

    public String getOpponentTitle() {
        return opponentTitle;
    }

    public String getOpponentUid() {
        return opponentUid;
    }

    public boolean isAmITheChallenger() {
        return amITheChallenger;
    }

    public boolean isChallengerComplete() {
        return challengerComplete;
    }

    public boolean isOpponentComplete() {
        return opponentComplete;
    }

    public boolean isShowResult() {
        return showResult;
    }

    public void setAmITheChallenger(boolean amITheChallenger) {
        this.amITheChallenger = amITheChallenger;
    }

    public void setChallengeDate(String challengeDate) {
        this.challengeDate = challengeDate;
    }

    public void setChallengeID(String challengeID) {
        this.challengeID = challengeID;
    }

    public void setChallengeUID(String challengeUID) {
        this.challengeUID = challengeUID;
    }

    /**
     * Stores the given list reference as-is; later changes the caller makes to that list are
     * visible through this object.
     */
    public void setChallengerAnswers(List<ChallengeAnswers> challengerAnswers) {
        this.challengerAnswers = challengerAnswers;
    }

    public void setChallengerComplete(boolean challengerComplete) {
        this.challengerComplete = challengerComplete;
    }

    public void setChallengerName(String challengerName) {
        this.challengerName = challengerName;
    }

    public void setChallengerNumberOfAnsweredQuestions(int challengerNumberOfAnsweredQuestions) {
        this.challengerNumberOfAnsweredQuestions = challengerNumberOfAnsweredQuestions;
    }

    public void setChallengerNumberOfCorrectAnswers(int challengerNumberOfCorrectAnswers) {
        this.challengerNumberOfCorrectAnswers = challengerNumberOfCorrectAnswers;
    }

    public void setChallengerQuestionsLeft(int challengerQuestionsLeft) {
        this.challengerQuestionsLeft = challengerQuestionsLeft;
    }

    public void setChallengerTitle(String challengerTitle) {
        this.challengerTitle = challengerTitle;
    }

    public void setChallengerUid(String challengerUid) {
        this.challengerUid = challengerUid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOpponentAnswers(List<ChallengeAnswers> opponentAnswers) {
        this.opponentAnswers = opponentAnswers;
    }

    public void setOpponentComplete(boolean opponentComplete) {
        this.opponentComplete = opponentComplete;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public void setOpponentNumberOfAnsweredQuestions(int opponentNumberOfAnsweredQuestions) {
        this.opponentNumberOfAnsweredQuestions = opponentNumberOfAnsweredQuestions;
    }

    public void setOpponentNumberOfCorrectAnswers(int opponentNumberOfCorrectAnswers) {
        this.opponentNumberOfCorrectAnswers = opponentNumberOfCorrectAnswers;
    }

    public void setOpponentQuestionsLeft(int opponentQuestionsLeft) {
        this.opponentQuestionsLeft = opponentQuestionsLeft;
    }

    public void setOpponentTitle(String opponentTitle) {
        this.opponentTitle = opponentTitle;
    }

    public void setOpponentUid(String opponentUid) {
        this.opponentUid = opponentUid;
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twenty values in a fixed order: four id strings, two completion bytes, two
     * questions-left ints, six strings (date, two names, message, two titles), two display-flag
     * bytes and four counter ints. Each boolean is one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.challengeID);
        dest.writeString(this.challengeUID);
        dest.writeString(this.challengerUid);
        dest.writeString(this.opponentUid);
        dest.writeByte((byte) (this.challengerComplete ? 1 : 0));
        dest.writeByte((byte) (this.opponentComplete ? 1 : 0));
        dest.writeInt(this.challengerQuestionsLeft);
        dest.writeInt(this.opponentQuestionsLeft);
        dest.writeString(this.challengeDate);
        dest.writeString(this.challengerName);
        dest.writeString(this.opponentName);
        dest.writeString(this.message);
        dest.writeString(this.challengerTitle);
        dest.writeString(this.opponentTitle);
        dest.writeByte((byte) (this.showResult ? 1 : 0));
        dest.writeByte((byte) (this.amITheChallenger ? 1 : 0));
        dest.writeInt(this.challengerNumberOfCorrectAnswers);
        dest.writeInt(this.opponentNumberOfCorrectAnswers);
        dest.writeInt(this.challengerNumberOfAnsweredQuestions);
        dest.writeInt(this.opponentNumberOfAnsweredQuestions);
    }

    /**
     * Reads back in exactly the write order. Moving or inserting a field on only one side shifts
     * every later read onto the wrong value, and because many neighbours share a type, the mistake
     * would not fail loudly.
     */
    public Challenge(Parcel in) {
        this.challengeID = in.readString();
        this.challengeUID = in.readString();
        this.challengerUid = in.readString();
        this.opponentUid = in.readString();
        // A byte is taken as true when nonzero, so the 1 and 0 written above restore true and
        // false.
        this.challengerComplete = in.readByte() != 0;
        this.opponentComplete = in.readByte() != 0;
        this.challengerQuestionsLeft = in.readInt();
        this.opponentQuestionsLeft = in.readInt();
        this.challengeDate = in.readString();
        this.challengerName = in.readString();
        this.opponentName = in.readString();
        this.message = in.readString();
        this.challengerTitle = in.readString();
        this.opponentTitle = in.readString();
        this.showResult = in.readByte() != 0;
        this.amITheChallenger = in.readByte() != 0;
        this.challengerNumberOfCorrectAnswers = in.readInt();
        this.opponentNumberOfCorrectAnswers = in.readInt();
        this.challengerNumberOfAnsweredQuestions = in.readInt();
        this.opponentNumberOfAnsweredQuestions = in.readInt();
    }

    /**
     * Android rebuilds Challenge objects through this public static CREATOR. createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates a null-filled array of the
     * requested size.
     */
    public static final Parcelable.Creator<Challenge> CREATOR = new Parcelable.Creator<Challenge>() {
        @Override
        public Challenge createFromParcel(Parcel source) {
            return new Challenge(source);
        }

        @Override
        public Challenge[] newArray(int size) {
            return new Challenge[size];
        }
    };
}
