/*
 * A plain holder for the referring user's name, uid, photo, title and assembly.
 */
package com.pelvatro.dataModels;

/**
 * The user whose referral code unlocked the old audio downloads.
 */
public class ReferrerActivatedUserInfo {
    /**
     * Fields are public, so they can be read directly as well as through getters.
     */
    public String name;
    public String userUid;
    public String photo;
    public String title;
    public String assembly;

    /**
     * Every field stays null until its setter is called.
     */
    public ReferrerActivatedUserInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }


    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAssembly() {
        return assembly;
    }

    public void setAssembly(String assembly) {
        this.assembly = assembly;
    }

}
