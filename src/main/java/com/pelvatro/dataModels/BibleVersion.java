/*
 * Describes one Bible version: its display text, table name, and flags for disabled state, audio,
 * download and whether it ships with the app. It implements Parcelable so it can be passed between
 * Android components. writeToParcel and the Parcel constructor form a pair, and the order of
 * fields in the one must match the order in the other. The preferred-English flag is not written
 * to the parcel.
 */
package com.pelvatro.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class BibleVersion implements Parcelable {
    public String title;
    public String tablename;
    public String description;
    public boolean disabled;
    public boolean audioavailable;
    public String audioAvailableMessage;
    public boolean bookdownloaded;
    public boolean isinbuiltbook;
    /**
     * Because writeToParcel leaves this field out, a copy rebuilt from a Parcel always has it
     * false.
     */
    public boolean isPreferedEnglishVersion=false;

    public BibleVersion() {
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

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isAudioavailable() {
        return audioavailable;
    }

    public void setAudioavailable(boolean audioavailable) {
        this.audioavailable = audioavailable;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getAudioAvailableMessage() {
        return audioAvailableMessage;
    }

    public void setAudioAvailableMessage(String audioAvailableMessage) {
        this.audioAvailableMessage = audioAvailableMessage;
    }

    public boolean isBookdownloaded() {
        return bookdownloaded;
    }

    public void setBookdownloaded(boolean bookdownloaded) {
        this.bookdownloaded = bookdownloaded;
    }

    public boolean isIsinbuiltbook() {
        return isinbuiltbook;
    }

    public void setIsinbuiltbook(boolean isinbuiltbook) {
        this.isinbuiltbook = isinbuiltbook;
    }

    public boolean isPreferedEnglishVersion() {
        return isPreferedEnglishVersion;
    }

    public void setPreferedEnglishVersion(boolean preferedEnglishVersion) {
        isPreferedEnglishVersion = preferedEnglishVersion;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(tablename);
        dest.writeString(description);
        dest.writeByte((byte) (disabled ? 1 : 0)); // Convert boolean to byte
        dest.writeByte((byte) (audioavailable ? 1 : 0));
        dest.writeString(audioAvailableMessage);
        dest.writeByte((byte) (bookdownloaded ? 1 : 0));
        dest.writeByte((byte) (isinbuiltbook ? 1 : 0));
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel, and newArray
     * gives it typed arrays to fill.
     */
    public static final Creator<BibleVersion> CREATOR = new Creator<BibleVersion>() {
        @Override
        public BibleVersion createFromParcel(Parcel in) {
            return new BibleVersion(in);
        }

        @Override
        public BibleVersion[] newArray(int size) {
            return new BibleVersion[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a field added in only one of the
     * two methods shifts every later read.
     */
    public BibleVersion(Parcel in) {
        title = in.readString();
        tablename = in.readString();
        description = in.readString();
        // Any nonzero byte becomes true, although writeToParcel only writes 0 or 1.
        disabled = in.readByte() != 0; // Convert byte to boolean
        audioavailable = in.readByte() != 0; // Convert byte to boolean
        audioAvailableMessage = in.readString();
        bookdownloaded = in.readByte() != 0;
        isinbuiltbook = in.readByte() != 0;
    }
}
