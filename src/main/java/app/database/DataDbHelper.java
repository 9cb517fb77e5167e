/*
 * Stores the user's bookmarks, notes, voice notes, notifications and dictionary words in the local
 * data.db SQLite file and turns their rows into model objects. Most methods take a SQLiteDatabase
 * from the caller instead of opening one, so the caller opens and closes it; insertNotification
 * instead closes the handle itself. Bookmark insert, update and removal also rewrite the code and
 * colour on verse rows of the Bible database through BibleDatabase.updateBookmark, after
 * expandVerses turns the stored verse spec into a list of verse numbers. updateNote and
 * updateBookmarkRemote later fill the sync columns, matching rows by their code.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.text.TextUtils;

import com.pelvatro.dataModels.Bookmark;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.dataModels.Note;
import com.pelvatro.dataModels.Notification;
import com.pelvatro.dataModels.VoiceNote;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataDbHelper extends SQLiteOpenHelper {

    /**
     * The file name and schema version are fixed; the file is created or opened on the first
     * getReadableDatabase or getWritableDatabase call, which is when onCreate runs for a new file.
     */
    public DataDbHelper(Context context) {
        super(context, "data.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The bookmark, note and voice note tables each carry _uid, sync_status, user_uid and
        // sync_date, defaulting to empty text or 0 so a row inserted without them is still valid.
        // SQLite does not enforce VARCHAR or CHAR lengths, so the sizes here are not limits;
        // verseNum holds a spec such as 3-5 that expandVerses later expands.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `my_bookmarks` (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR(100) NOT NULL,bookEnglish VARCHAR(30) NOT NULL,bookTwi VARCHAR(30) NOT NULL,chapterNum INTEGER NOT NULL,bookMarkColor CHAR(2) NULL DEFAULT '',bookMarkCode VARCHAR(255) NULL DEFAULT '',verseNum VARCHAR(4) NOT NULL,dateCreated DATETIME NOT NULL,`_uid` TEXT NOT NULL DEFAULT '',`sync_status` NUMERIC NOT NULL DEFAULT 0,`user_uid` TEXT NOT NULL DEFAULT '',`sync_date` DATETIME NOT NULL DEFAULT '')");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `my_notes` (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR(200) NOT NULL,note TEXT NULL DEFAULT NULL,dateCreated DATETIME NOT NULL,`_uid` TEXT NOT NULL DEFAULT '',`sync_status` NUMERIC NOT NULL DEFAULT 0,`user_uid` TEXT NOT NULL DEFAULT '',`sync_date` DATETIME NOT NULL DEFAULT '',`note_code` VARCHAR NOT NULL DEFAULT '')");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `my_voice_notes` (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR(100) NOT NULL,filename TEXT NOT NULL,duration VARCHAR(10) NOT NULL,dateCreated DATETIME NOT NULL,`_uid` TEXT NOT NULL DEFAULT '',`sync_status` NUMERIC NOT NULL DEFAULT 0,`user_uid` TEXT NOT NULL DEFAULT '',`sync_date` DATETIME NOT NULL DEFAULT '',`voice_code` VARCHAR NOT NULL DEFAULT '')");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_notifications`(\n" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "code VARCHAR NOT NULL,\n" +
                "title VARCHAR NOT NULL DEFAULT '',\n" +
                "description TEXT NOT NULL DEFAULT '',\n" +
                "imageurl TEXT NULL DEFAULT '',\n" +
                "buttontext VARCHAR NULL DEFAULT '',\n" +
                "playstoreurl NULL DEFAULT '',\n" +
                "appstoreurl NULL DEFAULT '',\n" +
                "tstamp VARCHAR DEFAULT NULL,\n" +
                "viewed INTEGER NOT NULL DEFAULT 0\n" +
                ")");


        // Holds word and desc pairs; countDictionaryWords and deleteDictionary are the only
        // methods here that use it.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `super_bile_dictionary`(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,word TEXT NOT NULL DEFAULT '',desc TEXT NOT NULL DEFAULT '')");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_notifications`(\n" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "code VARCHAR NOT NULL,\n" +
                "title VARCHAR NOT NULL DEFAULT '',\n" +
                "description TEXT NOT NULL DEFAULT '',\n" +
                "imageurl TEXT NULL DEFAULT '',\n" +
                "buttontext VARCHAR NULL DEFAULT '',\n" +
                "playstoreurl NULL DEFAULT '',\n" +
                "appstoreurl NULL DEFAULT '',\n" +
                "tstamp VARCHAR DEFAULT NULL,\n" +
                "viewed INTEGER NOT NULL DEFAULT 0\n" +
                ")");

    }

    /**
     * SQLiteOpenHelper calls this only when the version passed to the constructor rises above the
     * stored one, so with version 1 it does not run and onCreate defines the whole schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }




    /**
     * Local-time yyyy-MM-dd HH:mm:ss text, suited to the DATETIME columns;
     * android.icu.text.SimpleDateFormat exists only from API 24 (N), so older devices get an empty
     * string.
     */
    public static String currentTimestamp(){
        String timestamp = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timestamp = sdf.format(new Date());
        }
        return timestamp;
    }

    /**
     * Compact stamp of two-digit year, month, day, hour, minute and second followed by the zone
     * offset, such as a trailing +0000 for UTC; like currentTimestamp it is empty below API 24.
     * VoiceCodeUpdateTask writes it into a voice note's voice_code.
     */
    public static String timestampWithZone(){
        String timestamp = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf = new SimpleDateFormat("yyMMddHHmmssZ");
            timestamp = sdf.format(new Date());


        }
        return timestamp;
    }

    /**
     * COUNT(*) always yields exactly one row, so the count is read from column 0 of that row; an
     * SQLException is printed and leaves the result at 0.
     */
    public int countDictionaryWords(SQLiteDatabase database){
        int count = 0;
        try{
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM super_bile_dictionary",null);
            if(null != cursor){
               if(cursor.getCount() > 0){
                   cursor.moveToFirst();
                   count = cursor.getInt(0);
               }
               cursor.close();
            }

        }catch (SQLException e){
            e.printStackTrace();
        }
        return count;
    }



    /**
     * viewed is not set, so new rows start at the column default 0. The method closes the database
     * it was given, so the caller must get a new handle before using it again.
     */
    public void insertNotification(SQLiteDatabase database,Notification notification){

        ContentValues values = new ContentValues();
        values.put("code",notification.getCode());
        values.put("title",notification.getTitle());
        values.put("description",notification.getDescription());
        values.put("imageurl",notification.getImageurl());
        values.put("playstoreurl",notification.getPlaystoreurl());
        values.put("appstoreurl",notification.getAppstoreurl());
        values.put("tstamp",notification.getTimestamp());
        values.put("buttontext",notification.getButtontext());
        database.insert("app_notifications", null, values);
        database.close();

    }

    /**
     * Returns up to ten notifications, newest _id first, starting offset rows into the grouped
     * result, and then marks every notification in the table as viewed. The returned objects still
     * carry the viewed values read before that update.
     */
    public List<Notification>getNotifications(int offset, SQLiteDatabase database){
        List<Notification> notifications = new ArrayList<>();
        try{
            // GROUP BY code keeps one row per distinct code, and LIMIT offset,10 skips offset rows
            // and takes ten, so offset 20 gives the 21st to 30th groups.
            Cursor cursor = database.rawQuery("SELECT * FROM app_notifications GROUP BY code ORDER BY _id DESC LIMIT "+offset+",10",null);
            if(null != cursor){
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();
                    int position = 0;
                    while (!cursor.isAfterLast()){
                        Notification notification = new Notification();
                        notification.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        notification.setCode(cursor.getString(cursor.getColumnIndex("code")));
                        notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        notification.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        notification.setImageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
                        notification.setPlaystoreurl(cursor.getString(cursor.getColumnIndex("playstoreurl")));
                        notification.setAppstoreurl(cursor.getString(cursor.getColumnIndex("appstoreurl")));
                        notification.setTimestamp(cursor.getString(cursor.getColumnIndex("tstamp")));
                        notification.setViewed(cursor.getInt(cursor.getColumnIndex("viewed")));
                        notification.setButtontext(cursor.getString(cursor.getColumnIndex("buttontext")));
                        notifications.add(notification);

                        if(position == 1 ){
                            notifications.add(notification);
                        }
                        cursor.moveToNext();
                        position++;
                    }
                    // Applies to every row in the table, not just the page returned.
                    database.execSQL("UPDATE app_notifications SET viewed=1");
                    cursor.close();
                }
            }
            database.execSQL("UPDATE app_notifications SET viewed=1");
        }catch (SQLException  e){
            e.printStackTrace();
        }
        return notifications;
    }


    /**
     * Being a non-static inner class, each holder needs an enclosing DataDbHelper instance to be
     * created; it keeps only the notification reference.
     */
    public class NotificationHolder{
        public Notification notification;
        public NotificationHolder(Notification notification, int position) {
            this.notification = notification;
        }
    }

    /**
     * Matches on the note's _id and returns how many rows were deleted, 0 when no row has that id.
     */
    public int deleteNote(SQLiteDatabase database, Note note){
        return database.delete("my_notes", "_id=" + note.getId(), null);
    }


    /**
     * Reads every voice note, newest _id first, into VoiceNote objects in the constructor's
     * argument order; an empty table gives an empty list.
     */
    public List<VoiceNote> getVoiceNotes(SQLiteDatabase database) {
        List<VoiceNote> notes = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM my_voice_notes ORDER BY _id DESC", null);

        if(null != cursor ){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    VoiceNote voiceNote = new VoiceNote(
                            cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("voice_code")),
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("filename")),
                            cursor.getString(cursor.getColumnIndex("duration")),
                            cursor.getString(cursor.getColumnIndex("dateCreated")),
                            cursor.getString(cursor.getColumnIndex("_uid")),
                            cursor.getInt(cursor.getColumnIndex("sync_status")),
                            cursor.getString(cursor.getColumnIndex("user_uid")),
                            cursor.getString(cursor.getColumnIndex("sync_date"))
                    );

                    notes.add(voiceNote);
                    cursor.moveToNext();

                }

                cursor.close();
            }

        }

        return notes;
    }



    /**
     * Deletes the row with this _id and returns the number of rows removed.
     */
    public int deleteVoiceNote(SQLiteDatabase database, int voiceId) {
        return database.delete("my_voice_notes", "_id="+voiceId, null);
    }

    /**
     * Copies the note's server uid, sync date, status and user uid onto the row with the same
     * note_code; nothing happens when the database is closed, and SQLite or closed-state errors
     * are printed rather than thrown.
     */
    public static void updateNote(SQLiteDatabase database, Note note) {

        try{
            if (database.isOpen()) {
                String QUERY = "UPDATE my_notes SET " +
                        "_uid=?, " +
                        "sync_date=?,"+
                        "sync_status=?,"+
                        "user_uid=? " +
                        "WHERE note_code=?";

                // String.valueOf turns a null field into the text null rather than SQL NULL, so
                // the WHERE clause then looks for a note_code equal to that text.
                database.execSQL(QUERY, new Object[]{String.valueOf(note.get_uid()), String.valueOf(note.getSyncDate()),
                        note.getSyncStatus(), String.valueOf(note.getUserUID()), String.valueOf(note.getNoteCode())});

            }
        }catch (SQLiteException e){
            e.printStackTrace();
        }catch (IllegalStateException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Runs the same kind of sync update as updateNote, matched by bookmark code, on a new thread
     * and returns before it finishes, so the database must stay open until the thread has run.
     */
    public void updateBookmarkRemote(SQLiteDatabase database, Bookmark bookmark) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try{
                    // SQLite column names ignore case, so bookmarkCode here matches the
                    // bookMarkCode column created in onCreate.
                    String QUERY = "UPDATE my_bookmarks SET " +
                            "_uid=?, " +
                            "sync_date=?,"+
                            "sync_status=?,"+
                            "user_uid=? " +
                            "WHERE bookmarkCode=?";

                    database.execSQL(QUERY, new Object[]{String.valueOf(bookmark.get_uid()), String.valueOf(bookmark.getSyncDate()),
                            bookmark.getSyncStatus(), String.valueOf(bookmark.getUserUID()), String.valueOf(bookmark.getBookmarkCode())});
                }catch (SQLiteException e){
                    e.printStackTrace();

                }
            }
        };


        Thread thread = new Thread(runnable);
        thread.start();

    }


    /**
     * Expands the verse spec, makes sure the Bible database is open, writes the bookmark code and
     * colour onto those verses, and only then inserts the row, returning its rowid or -1 when the
     * insert fails.
     */
    public long insertBookmark(Context context, SQLiteDatabase db,ContentValues values, String bookMarkColor){
        String versesNum = this.expandVerses(values.getAsString("verseNum"));


        BibleDatabase bibleDatabase = BibleDatabase.getInstance(context);
        if(!bibleDatabase.isOpen()){
            bibleDatabase.openDatabase();
        }

        String bookMarkCode = values.getAsString("bookMarkCode");
        String book = values.getAsString("bookEnglish");
        String bookTwi = values.getAsString("bookTwi");
        // getAsInteger returns null when chapterNum is missing, and unboxing that into int throws,
        // so values must contain chapterNum; verseNum must also be present for expandVerses.
        int chapterNum = values.getAsInteger("chapterNum");
        bibleDatabase.updateBookmark(bookMarkCode,book,chapterNum,versesNum,bookMarkColor);

        return db.insert("my_bookmarks", null, values);

    }



    /**
     * Rewrites the verse marks for the given code, book, chapter and verses with the colour from
     * values, closes the Bible database, and then updates the row with this _id from values,
     * returning the number of rows changed.
     */
    public int updateBookmark(Context context, SQLiteDatabase db,ContentValues values, int id, String bookMarkCode, String book, String bookTwi, int chapterNum, String verses ){
        BibleDatabase bibleDatabase = BibleDatabase.getInstance(context);
        if(!bibleDatabase.isOpen()){
            bibleDatabase.openDatabase();
        }

        bibleDatabase.updateBookmark(bookMarkCode,book,chapterNum,this.expandVerses(verses),values.getAsString("bookMarkColor"));
        bibleDatabase.close();
        Logs.d("id_bk",id+"");
        return db.update("my_bookmarks", values, "_id="+id, null);

    }



    /**
     * Reads every bookmark, newest _id first; getSpecificBookmark and fetchNotSyncedBookmarks both
     * filter this full list in memory.
     */
    public List<Bookmark> getBookmarks(SQLiteDatabase database) {
        List<Bookmark> bookmarks = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM my_bookmarks ORDER BY _id DESC", null);

        if(null != cursor ){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    Bookmark bookmark = new Bookmark(
                            cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("bookMarkCode")),
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("bookEnglish")),
                            cursor.getString(cursor.getColumnIndex("bookTwi")),
                            cursor.getInt(cursor.getColumnIndex("chapterNum")),
                            cursor.getString(cursor.getColumnIndex("verseNum")),
                            cursor.getString(cursor.getColumnIndex("dateCreated")),
                            cursor.getString(cursor.getColumnIndex("bookMarkColor")),
                            cursor.getString(cursor.getColumnIndex("_uid")),
                            cursor.getInt(cursor.getColumnIndex("sync_status")),
                            cursor.getString(cursor.getColumnIndex("user_uid")),
                            cursor.getString(cursor.getColumnIndex("sync_date"))
                    );

                    bookmarks.add(bookmark);
                    cursor.moveToNext();

                }

                cursor.close();
            }
        }
        return bookmarks;
    }

    /**
     * Reads every note, newest _id first; fetchNotSyncedNotes filters this list.
     */
    public List<Note> getNotes(SQLiteDatabase database){
        List<Note> notes = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM my_notes ORDER BY _id DESC", null);
        if(null != cursor ){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    Note note = new Note(
                            cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("note_code")),
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("note")),
                            cursor.getString(cursor.getColumnIndex("dateCreated")),
                            cursor.getString(cursor.getColumnIndex("_uid")),
                            cursor.getInt(cursor.getColumnIndex("sync_status")),
                            cursor.getString(cursor.getColumnIndex("user_uid")),
                            cursor.getString(cursor.getColumnIndex("sync_date"))

                    );

                    notes.add(note);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        }
        return notes;
    }


    /**
     * values go in unchanged; returns the new rowid, or -1 when the insert fails.
     */
    public long insertNote(SQLiteDatabase database, ContentValues values) {
        return database.insert("my_notes", null, values);
    }

    /**
     * Scans all bookmarks in order and returns the first whose code equals bookmarkCode, or null;
     * bookmarkCode must not be null since equals is called on it.
     */
    public Bookmark getSpecificBookmark(SQLiteDatabase database, String bookmarkCode) {
        for (Bookmark bookmark : getBookmarks(database)) {
            if (bookmarkCode.equals(bookmark.getBookmarkCode())) {
                return bookmark;
            }
        }
        return null;
    }

    /**
     * Clears the colour and code that the bookmark set on its verses in every version table.
     */
    public void removeBookmarkFromVerse(Context context, SQLiteDatabase database, Bookmark bookmark) {
        BibleDatabase bibleDatabase = BibleDatabase.getInstance(context);
        // Opens the Bible database on every call, unlike insertBookmark which opens it only when
        // closed, and leaves it open afterwards.
        bibleDatabase.openDatabase();
        bibleDatabase.updateBookmark("", bookmark.getBookEnglish(), bookmark.getChapterNumber(), expandVerses(bookmark.getVerseNumbers()), "");
    }

    /**
     * Rows already holding a server uid; the restore sends these uids so the server pages past them.
     */
    public ArrayList<Bookmark> fetchNotSyncedBookmarks(SQLiteDatabase database) {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        for (Bookmark bookmark : getBookmarks(database)) {
            if (!TextUtils.isEmpty(bookmark.get_uid())) {
                bookmarks.add(bookmark);
            }
        }
        return bookmarks;
    }

    /**
     * Same filter as fetchNotSyncedBookmarks: keeps notes whose _uid is non-empty, newest first.
     */
    public ArrayList<Note> fetchNotSyncedNotes(SQLiteDatabase database) {
        ArrayList<Note> notes = new ArrayList<>();
        for (Note note : getNotes(database)) {
            if (!TextUtils.isEmpty(note.get_uid())) {
                notes.add(note);
            }
        }
        return notes;
    }

    /**
     * A null where clause makes delete remove every row in the table, here and in the two methods
     * below.
     */
    public void deleteBookmarks(SQLiteDatabase database) {
        database.delete("my_bookmarks", null, null);
    }

    public void deleteNotes(SQLiteDatabase database) {
        database.delete("my_notes", null, null);
    }

    public void deleteDictionary(SQLiteDatabase database) {
        database.delete("super_bile_dictionary", null, null);
    }

    // Expands "a-b", "a,b,c" or a single number into a comma-separated list; empty means 1..200.
    public String expandVerses(String versesNum){
        int StartNumber, EndNumber;
        List<Integer> verses = new ArrayList<>();
        // A hyphen is checked first, so 3-5 gives 3,4,5, while a mixed spec such as 1-3,5 fails
        // because 3,5 cannot be parsed as an int. A reversed range such as 5-3 adds nothing and
        // yields an empty string.
        if (versesNum.contains("-")) {
            StartNumber = Integer.parseInt(versesNum.substring(0, versesNum.indexOf("-")).trim());
            EndNumber = Integer.parseInt(versesNum.substring(versesNum.indexOf("-") + 1).trim());
            for (int i = StartNumber; i <= EndNumber; i++) {
                verses.add(i);
            }
        } else if (versesNum.contains(",")) {
            // Each comma-separated part is trimmed before parsing, so 2, 7,9 gives 2,7,9; an empty
            // part, as in 2,,9, throws NumberFormatException.
            String[] parts = versesNum.split(",");
            for (String part : parts) {
                int verse = Integer.parseInt(part.trim());
                verses.add(verse);

            }

        } else if(!versesNum.equals("")) {
            // A single number is parsed without trimming, so surrounding spaces throw
            // NumberFormatException.
            int verse = Integer.parseInt(versesNum);
            verses.add(verse);
        }else{
            // An empty spec becomes 1,2,...,200.
            for (int i = 1; i<=200; i++){
                verses.add(i);
            }
        }
        // TextUtils.join with no elements returns an empty string.
        return TextUtils.join(",", verses);
    }
}
