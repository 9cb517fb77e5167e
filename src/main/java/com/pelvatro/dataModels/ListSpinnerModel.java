package com.pelvatro.dataModels;

/**
 * A spinner entry: the name shown and the code sent.
 */
public class ListSpinnerModel {
    public String title;
    public String code;

    public ListSpinnerModel(String title, String code) {
        this.title = title;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Views that show an item's toString() display the title, never the code.
        return title;
    }
}
