/*
 * Describes a country by uid, name, abbreviation, calling code, flag, capital and continent, all
 * held as strings. It can be written to and rebuilt from an Android Parcel. The seven-argument
 * constructor and the Parcel constructor are the only ways to build one, and writeToParcel and the
 * Parcel constructor share a single fixed field order.
 */
package com.pelvatro.quiz.models;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("unused")
public class Country implements Parcelable {

    public String uid, name, abbreviation, callingCode, flag, capitalTown, continent;

    /**
     * Arguments map one-to-one onto fields in declaration order. Since all seven are Strings,
     * swapping two at a call site compiles without any error.
     */
    public Country(String uid, String name, String abbreviation, String callingCode, String flag, String capitalTown, String continent) {
        this.uid = uid;
        this.name = name;
        this.abbreviation = abbreviation;
        this.callingCode = callingCode;
        this.flag = flag;
        this.capitalTown = capitalTown;
        this.continent = continent;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getCallingCode() {
        return callingCode;
    }

    public String getCapitalTown() {
        return capitalTown;
    }

    public String getContinent() {
        return continent;
    }

    public String getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all seven strings in constructor order. A new field must be appended here and read at
     * the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.abbreviation);
        dest.writeString(this.callingCode);
        dest.writeString(this.flag);
        dest.writeString(this.capitalTown);
        dest.writeString(this.continent);
    }

    /**
     * Reads uid first and continent last, matching the write order; a mismatch would shift every
     * following string into the wrong field.
     */
    public Country(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.abbreviation = in.readString();
        this.callingCode = in.readString();
        this.flag = in.readString();
        this.capitalTown = in.readString();
        this.continent = in.readString();
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
