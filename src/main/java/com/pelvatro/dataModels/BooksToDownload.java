/*
 * Wraps a list of Book so the whole list can go into a Parcel as one object. Each Book is written
 * by its own writeToParcel and read back through Book.CREATOR.
 */
package com.pelvatro.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BooksToDownload implements Parcelable {
    public List<Book> books;

    public BooksToDownload(List<Book> books) {
        this.books = books;
    }

    public List<Book> getBooks() {
        return books;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a -1 count, which createTypedArrayList later reads back as
        // null.
        dest.writeTypedList(books);
    }

    public static final Creator<BooksToDownload> CREATOR = new Creator<BooksToDownload>() {
        @Override
        public BooksToDownload createFromParcel(Parcel in) {
            return new BooksToDownload(in);
        }

        @Override
        public BooksToDownload[] newArray(int size) {
            return new BooksToDownload[size];
        }
    };

    public BooksToDownload(Parcel in) {
        // Builds a fresh ArrayList of Books; each one comes back unselected because Book does not
        // parcel its selection flag.
        books = in.createTypedArrayList(Book.CREATOR);
    }
}
