/*
 * Gives access to bibleDB.db, which SQLiteAssetHelper copies from the app's assets, at schema
 * version 1.
 */
package app.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class BibleDbHelper extends SQLiteAssetHelper {

    public BibleDbHelper(Context context){
        super(context, "bibleDB.db", null, 1);
    }
}
