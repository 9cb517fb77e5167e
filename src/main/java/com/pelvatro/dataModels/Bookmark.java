/*
 * Records a saved set of verses from one chapter: its code, title, book names in English and Twi,
 * verse numbers kept as one string, creation date and color. Several fields track syncing. All
 * fields are filled by the full constructor, but only the sync date, sync status, user UID and
 * _uid have setters, so those are the values meant to change after creation.
 */
package com.pelvatro.dataModels;

public class Bookmark {

    public int id;
    public String bookmarkCode;
    public String title;
    public String bookEnglish;
    public String bookTwi;
    public int chapterNumber;
    /**
     * Several verses are stored together in a single String rather than a list.
     */
    public String verseNumbers;
    public String dateCreated;
    public String bookmarkColor;
    public String _uid;
    public int syncStatus;
    public String userUID;
    public String syncDate;

    /**
     * The no-argument form leaves every int at 0 and every String null.
     */
    public Bookmark() {
    }

    // Constructor
    public Bookmark(int id, String bookmarkCode, String title, String bookEnglish, String bookTwi, int chapterNumber, String verseNumbers, String dateCreated, String bookmarkColor, String uid, int syncStatus, String userUID, String syncDate) {
        this.id = id;
        this.bookmarkCode = bookmarkCode;
        this.title = title;
        this.bookEnglish = bookEnglish;
        this.bookTwi = bookTwi;
        this.chapterNumber = chapterNumber;
        this.verseNumbers = verseNumbers;
        this.dateCreated = dateCreated;
        this.bookmarkColor = bookmarkColor;
        // The parameter named uid is stored in the underscore-prefixed field.
        this._uid = uid;
        this.syncStatus = syncStatus;
        this.userUID = userUID;
        this.syncDate = syncDate;
    }

    // Getters
    public int getId() {
        return id;
    }

    public String getBookmarkCode() {
        return bookmarkCode;
    }

    public String getTitle() {
        return title;
    }

    public String getBookEnglish() {
        return bookEnglish;
    }

    public String getBookTwi() {
        return bookTwi;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public String getVerseNumbers() {
        return verseNumbers;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getBookmarkColor() {
        return bookmarkColor;
    }

    public String get_uid() {
        return _uid;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public String getUserUID() {
        return userUID;
    }

    public String getSyncDate() {
        return syncDate;
    }

    /**
     * This setter and the three below it change only the sync-related fields; every other field
     * keeps its constructor value.
     */
    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setUserUID(String userUID) {
        this.userUID = userUID;
    }

    public void set_uid(String _uid) {
        this._uid = _uid;
    }
}
