package com.pelvatro.quiz.models;

/**
 * One tab of TabSelectComponent: its uid and the title shown.
 */
public class TabSelectModel {
    public String uid, title;

    /**
     * Both values are kept as given; null is not checked.
     */
    public TabSelectModel(String uid, String title) {
        this.uid = uid;
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }
}
