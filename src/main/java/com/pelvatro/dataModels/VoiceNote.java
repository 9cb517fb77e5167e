/*
 * Holds one voice note record as a plain mutable object: a numeric id, a code, a title, the name
 * of its audio file, a duration kept as a string, a creation date, an identifier field, a sync
 * status number, a sync date and a user identifier. Fields are public, and setters exist only for
 * the user identifier, file name and identifier field.
 */
package com.pelvatro.dataModels;

public class VoiceNote {
    public int voiceId;
    public String voiceCode;
    public String voiceTitle;
    public String voiceFileName;
    public String duration;
    public String dateCreated;
    public String _uid;
    public int syncStatus;
    public String syncDate;
    public String userUID;

    /**
     * Leaves voiceId and syncStatus at 0 and every string field null.
     */
    public VoiceNote() {
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDuration() {
        return duration;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public String getUserUID() {
        return userUID;
    }

    public String getVoiceCode() {
        return voiceCode;
    }

    public String getVoiceFileName() {
        return voiceFileName;
    }

    public int getVoiceId() {
        return voiceId;
    }

    public String getVoiceTitle() {
        return voiceTitle;
    }

    public String get_uid() {
        return _uid;
    }

    public void setUserUID(String userUID) {
        this.userUID = userUID;
    }

    public void setVoiceFileName(String voiceFileName) {
        this.voiceFileName = voiceFileName;
    }

    public void set_uid(String _uid) {
        this._uid = _uid;
    }

    /**
     * As with the field list, the order runs from id to identifier and sync status, but userUID
     * comes before syncDate, the reverse of the field declarations, so positional callers must
     * match this order.
     */
    public VoiceNote(int voiceId, String voiceCode, String voiceTitle,
                     String voiceFileName, String duration,
                     String dateCreated, String _uid, int syncStatus,
                     String userUID, String syncDate) {
        this.voiceId = voiceId;
        this.voiceCode = voiceCode;
        this.voiceTitle = voiceTitle;
        this.voiceFileName = voiceFileName;
        this.duration = duration;
        this.dateCreated = dateCreated;
        this._uid = _uid;
        this.syncStatus = syncStatus;
        this.userUID = userUID;
        this.syncDate = syncDate;
    }
}
