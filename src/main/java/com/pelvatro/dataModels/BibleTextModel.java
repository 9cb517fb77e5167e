/*
 * Holds one verse together with its location, audio links, bookmark data and cross references.
 * Everything except the cross-reference list is set only through the constructor, though all
 * fields are public and can also be written directly.
 */
package com.pelvatro.dataModels;

import java.util.List;

public class BibleTextModel {
    public String bookmarkCode;
    public String book;
    public int chapterNumber;
    public int verseNumber;
    public String verseText;
    public String audio1Url;
    public String audio2Url;
    public String bookMarkColor;
    public String title;
    public List<CrossReference> crossReferences;

    public BibleTextModel(String bookmarkCode, String book, int chapterNumber, int verseNumber, String verseText,
                          String audio1Url, String audio2Url, String bookMarkColor, String title, List<CrossReference> crossReferences) {
        this.bookmarkCode = bookmarkCode;
        this.book = book;
        this.chapterNumber = chapterNumber;
        this.verseNumber = verseNumber;
        this.verseText = verseText;
        this.audio1Url = audio1Url;
        this.audio2Url = audio2Url;
        this.bookMarkColor = bookMarkColor;
        this.title = title;
        this.crossReferences = crossReferences;
    }

    public String getBookmarkCode() {
        return bookmarkCode;
    }

    public String getBook() {
        return book;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public int getVerseNumber() {
        return verseNumber;
    }

    public String getVerseText() {
        return verseText;
    }

    public String getAudio1Url() {
        return audio1Url;
    }

    public String getAudio2Url() {
        return audio2Url;
    }

    public String getBookMarkColor() {
        return bookMarkColor;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this model.
     */
    public List<CrossReference> getCrossReferences() {
        return crossReferences;
    }

    /**
     * Swaps in a new list reference without copying it; this lets cross references be attached
     * after the verse has been built.
     */
    public void setCrossReferences(List<CrossReference> crossReferences) {
        this.crossReferences = crossReferences;
    }
}
