/*
 * Carries one verse for sharing: its number, its text, an English flag, a bookmark colour int and
 * a bookmark code. All fields are public and settable. clone gives callers an independent copy of
 * the object.
 */
package com.pelvatro.dataModels;

public class ShareModel implements Cloneable {

    public int versenum;
    public String text;
    public boolean isEnglish;
    public int bookMarkColor;
    public String bookmarkCode;

    public ShareModel(boolean isEnglish, int versenum, String text, int bookMarkColor, String bookmarkCode) {
        this.isEnglish = isEnglish;
        this.versenum = versenum;
        this.text = text;
        this.bookMarkColor = bookMarkColor;
        this.bookmarkCode = bookmarkCode;
    }

    @Override
    public Object clone() {
        ShareModel shareModel = null;
        try {
            shareModel = (ShareModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return shareModel;
    }

    public int getBookMarkColor() {
        return bookMarkColor;
    }

    public String getBookmarkCode() {
        return bookmarkCode;
    }

    public String getText() {
        return text;
    }

    public int getVersenum() {
        return versenum;
    }

    public boolean isEnglish() {
        return isEnglish;
    }

    public void setBookMarkColor(int bookMarkColor) {
        this.bookMarkColor = bookMarkColor;
    }

    public void setBookmarkCode(String bookmarkCode) {
        this.bookmarkCode = bookmarkCode;
    }

    public void setEnglish(boolean english) {
        isEnglish = english;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVersenum(int versenum) {
        this.versenum = versenum;
    }
}
