/*
 * Holds one saved push for the notifications inbox: its code, texts, image, button, store links,
 * timestamp and a viewed flag. It can be passed between screens as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.pelvatro.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the app_notifications table.
 */
public class Notification implements Parcelable {
    /**
     * Both ints default to 0 on a new object; MyApplication.saveNotification never sets them.
     */
    public int id;
    public String code;
    public String title;
    public String description;
    public String imageurl;
    public String buttontext;
    public String playstoreurl;
    public String appstoreurl;
    public String timestamp;
    /**
     * An int flag set through setViewed.
     */
    public int viewed;

    /**
     * Leaves every String null until the setters run.
     */
    public Notification() {
    }

    /**
     * Reading must follow writeToParcel field for field; a field added to one and not the other
     * would shift every later value.
     */
    public Notification(Parcel in) {
        id = in.readInt();
        code = in.readString();
        title = in.readString();
        description = in.readString();
        imageurl = in.readString();
        buttontext = in.readString();
        playstoreurl = in.readString();
        appstoreurl = in.readString();
        timestamp = in.readString();
        viewed = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getButtontext() {
        return buttontext;
    }

    public void setButtontext(String buttontext) {
        this.buttontext = buttontext;
    }

    public String getPlaystoreurl() {
        return playstoreurl;
    }

    public void setPlaystoreurl(String playstoreurl) {
        this.playstoreurl = playstoreurl;
    }

    public String getAppstoreurl() {
        return appstoreurl;
    }

    public void setAppstoreurl(String appstoreurl) {
        this.appstoreurl = appstoreurl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }


    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null String is written and read back as null.
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageurl);
        dest.writeString(buttontext);
        dest.writeString(playstoreurl);
        dest.writeString(appstoreurl);
        dest.writeString(timestamp);
        dest.writeInt(viewed);
    }

    /**
     * Used by Android to rebuild a Notification from a Parcel, for example when reading it from an
     * Intent extra.
     */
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
