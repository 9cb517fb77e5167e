/*
 * Holds one search hit: a book name, chapter number, verse number and verse text, all set by the
 * constructor. The fields are public, so code can still change them directly despite the
 * getter-only accessors.
 */
package com.pelvatro.dataModels;

public class DeepSearchModel {
    public String book;
    public int chapterNumber;
    public int verseNumber;
    public String verseText;

    public DeepSearchModel(String book, int chapterNumber, int verseNumber, String verseText){
        this.book = book;
        this.chapterNumber = chapterNumber;
        this.verseNumber = verseNumber;
        this.verseText = verseText;
    }

    public String getBook(){return this.book;}
    public int getChapterNumber() {return chapterNumber;}
    public int getVerseNumber() {return verseNumber;}
    public String getVerseText() {return verseText;}
}
