/*
 * Describes one book of the Bible: a numeric code, English and Twi titles, its chapter count and
 * author, plus a selection flag. It implements Parcelable so it can be passed between components,
 * either alone or inside a list. The selection flag is not written to the parcel, so a rebuilt
 * copy starts unselected.
 */
package com.pelvatro.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class Book implements Parcelable {

    public int bookCode;
    public String bookTitleEnglish;
    public String bookTitleTwi;
    public int numberOfChapters;
    public String bookAuthor;

    /**
     * Only a setter changes this flag; it is not in the constructor or the parcel.
     */
    public boolean isBookSelected;

    public Book(int bookCode, String bookTitleEnglish, String bookTitleTwi, int numberOfChapters, String bookAuthor) {
        this.bookCode = bookCode;
        this.bookTitleEnglish = bookTitleEnglish;
        this.bookTitleTwi = bookTitleTwi;
        this.numberOfChapters = numberOfChapters;
        this.bookAuthor = bookAuthor;
    }

    public int getBookCode() {
        return bookCode;
    }

    public String getBookTitleEnglish() {
        return bookTitleEnglish;
    }

    public String getBookTitleTwi() {
        return bookTitleTwi;
    }

    public int getNumberOfChapters() {
        return numberOfChapters;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public boolean isBookSelected() {
        return isBookSelected;
    }

    public void setBookSelected(boolean bookSelected) {
        isBookSelected = bookSelected;
    }

    // Parcelable methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookCode);
        dest.writeString(bookTitleEnglish);
        dest.writeString(bookTitleTwi);
        dest.writeInt(numberOfChapters);
        dest.writeString(bookAuthor);
    }

    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            return new Book(in);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    /**
     * Mirrors writeToParcel step by step; reordering either side mixes up the two titles or the
     * two ints.
     */
    public Book(Parcel in) {
        bookCode = in.readInt();
        bookTitleEnglish = in.readString();
        bookTitleTwi = in.readString();
        numberOfChapters = in.readInt();
        bookAuthor = in.readString();
    }
}
