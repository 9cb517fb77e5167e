package app.database;

import android.content.Context;

import f.k.a.a;

/**
 * Opens the bundled "bibleDB.db" at schema version 1 through the base helper.
 */
public class BibleDbHelper extends a {

    public BibleDbHelper(Context context){
        super(context, "bibleDB.db", null, 1);
    }
}
