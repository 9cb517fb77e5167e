/*
 * Holds a church's uid and name. It can be passed between screens as a Parcelable, as
 * ChurchPickerActivity does when returning a pick to RegistrationActivity.
 */
package com.pelvatro.quiz.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Church implements Parcelable {
    public String uid, name;

    public Church(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    /**
     * Reads uid, then name, matching the order in writeToParcel.
     */
    public Church(Parcel in) {
        uid = in.readString();
        name = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
    }

    /**
     * Used by getParcelableExtra("church") to rebuild the picked church.
     */
    public static final Parcelable.Creator<Church> CREATOR = new Parcelable.Creator<Church>() {
        @Override
        public Church createFromParcel(Parcel source) {
            return new Church(source);
        }

        @Override
        public Church[] newArray(int size) {
            return new Church[size];
        }
    };
}
