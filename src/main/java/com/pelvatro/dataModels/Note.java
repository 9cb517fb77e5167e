/*
 * Holds one note record as a plain mutable object: a numeric id, a code, a title, the body text, a
 * creation date string, an identifier field, a sync status number, a sync date and a user
 * identifier. Every field is public, so callers can read or assign directly as well as through the
 * accessors.
 */
package com.pelvatro.dataModels;

public class Note {
    public int id;
    public String noteCode;
    public String title;
    public String note;
    public String dateCreated;
    public String _uid;
    public int syncStatus;
    public String syncDate;
    public String userUID;

    /**
     * Leaves every field at its Java default: id and syncStatus are 0, and all strings are null.
     */
    public Note() {
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getNoteCode() {
        return noteCode;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public String getTitle() {
        return title;
    }

    public String get_uid() {
        return _uid;
    }

    public void set_uid(String _uid) {
        this._uid = _uid;
    }

    public void setNoteCode(String noteCode) {
        this.noteCode = noteCode;
    }

    public String getUserUID() {
        return userUID;
    }

    public void setUserUID(String userUID) {
        this.userUID = userUID;
    }

    /**
     * The arguments pass userUID before syncDate, the reverse of the field order, so callers must
     * follow this parameter order rather than the field list.
     */
    public Note(int id, String noteCode, String title, String note,
                String dateCreated, String _uid, int syncStatus,
                String userUID, String syncDate) {
        this.id = id;
        this.noteCode = noteCode;
        this.note = note;
        this.dateCreated = dateCreated;
        this.title = title;
        this._uid = _uid;
        this.syncStatus = syncStatus;
        this.userUID = userUID;
        this.syncDate = syncDate;
    }
}
