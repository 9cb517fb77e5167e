/*
 * Holds a quiz player's profile and country details as sixteen String fields. It can be passed
 * between screens as a Parcelable. The Parcel constructor and writeToParcel handle the fields in
 * one fixed order. RegistrationActivity reads it to prefill the form and to supply the mobile
 * number, calling code and country when the Intent has none.
 */
package com.pelvatro.quiz.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A quiz player, as stored under "user_data_key" and as the server lists opponents.
 */
public class User implements Parcelable {
    /**
     * Every field is a String, including online; churchCode is read back through getChurch.
     */
    public String uid, name, email, mobile, title, country, assembly, gender, picture, playerid, countryName, countryUid, countryFlag, countryCallingCode, churchCode, online;

    /**
     * All sixteen fields stay null until set.
     */
    public User() {
    }

    /**
     * Reads the sixteen strings in the order writeToParcel writes them. A field added or moved in
     * only one of the two methods would shift every value after it.
     */
    public User(Parcel in) {
        uid = in.readString();
        name = in.readString();
        email = in.readString();
        mobile = in.readString();
        title = in.readString();
        // country and countryUid are separate fields, and RegistrationActivity sends getCountry as
        // the "country" value.
        country = in.readString();
        assembly = in.readString();
        gender = in.readString();
        picture = in.readString();
        playerid = in.readString();
        countryName = in.readString();
        countryUid = in.readString();
        countryFlag = in.readString();
        countryCallingCode = in.readString();
        churchCode = in.readString();
        online = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAssembly() {
        return assembly;
    }

    public void setAssembly(String assembly) {
        this.assembly = assembly;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }


    public void setPlayerid(String playerid) {
        this.playerid = playerid;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }


    public void setCountryUid(String countryUid) {
        this.countryUid = countryUid;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public void setCountryFlag(String countryFlag) {
        this.countryFlag = countryFlag;
    }

    public String getCountryCallingCode() {
        return countryCallingCode;
    }

    public void setCountryCallingCode(String countryCallingCode) {
        this.countryCallingCode = countryCallingCode;
    }

    /**
     * Paired with getChurch, not a getter of the same name.
     */
    public void setChurchCode(String churchCode) {
        this.churchCode = churchCode;
    }

    /**
     * Returned as the String it was set to.
     */
    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    /**
     * The church is stored as its code.
     */
    public String getChurch() {
        // RegistrationActivity copies this into its churchCode and shows it before a church is
        // picked.
        return churchCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor: uid first, online last.
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(title);
        dest.writeString(country);
        dest.writeString(assembly);
        dest.writeString(gender);
        dest.writeString(picture);
        dest.writeString(playerid);
        dest.writeString(countryName);
        dest.writeString(countryUid);
        dest.writeString(countryFlag);
        dest.writeString(countryCallingCode);
        dest.writeString(churchCode);
        dest.writeString(online);
    }

    /**
     * Used by getParcelableExtra, for example for "user_rocv_data" in RegistrationActivity.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
