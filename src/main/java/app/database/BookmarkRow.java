/*
 * Builds a Bookmark from the current cursor row, taking column 0 as uid and column 1 as user UID.
 */
package app.database;

import android.database.Cursor;

import com.pelvatro.dataModels.Bookmark;

public class BookmarkRow extends Bookmark {

    public final DataDbHelper repository;
    public final Cursor cursor;

    public BookmarkRow(final DataDbHelper repository, final Cursor cursor){
        this.repository = repository;
        this.cursor = cursor;
        set_uid(cursor.getString(0));
        setUserUID(cursor.getString(1));
    }
}
