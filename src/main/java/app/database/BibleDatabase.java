/*
 * Wraps a SQLite database of Bible texts. It holds per-version verse tables (niv_english,
 * kjv_english, greek and any added through insertVersion), a bible_versions catalogue and a
 * cross_references table, all reached through the one shared database field. getInstance makes
 * sure cross_references exists but hands back a closed connection, so callers call openDatabase
 * before any query and close afterwards. Read methods turn cursor rows into BibleTextModel
 * objects, each carrying cross references fetched per verse, while write methods apply downloaded
 * JSON, raw SQL and bookmark colours. Most SQL failures are printed and swallowed, so callers see
 * empty lists, null or false rather than exceptions.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvatro.dataModels.BibleTextModel;
import com.pelvatro.dataModels.BibleVersion;
import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.BookMarkFetchModel;
import com.pelvatro.dataModels.BooksToDownload;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.CrossReference;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.dataModels.Versions;
import com.pelvatro.superenglishandgreekbible.R;

import app.bible.callbacks.OnFinishListener;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BibleDatabase {
    /**
     * Supplies connections. openDatabase takes its writable database and stores it in the database
     * field below.
     */
    public SQLiteOpenHelper helper;
    /**
     * Shared connection used by every query method. It is null until openDatabase first runs and
     * may be left closed by close, executeStatements, hasTitles or getInstance, so each method
     * assumes the caller has opened it.
     */
    public SQLiteDatabase database;

    /**
     * Lazily created singleton. Only the Context from the first getInstance call reaches
     * BibleDbHelper; contexts passed later are ignored.
     */
    public static BibleDatabase instance;
    public BibleDatabase(Context context) {
        helper = new BibleDbHelper(context);
    }

    public static BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        // Opens a connection only long enough to create cross_references when absent, then closes
        // it, so the instance returned is never left open.
        instance.openDatabase();
        instance.database.execSQL("CREATE TABLE IF NOT EXISTS `cross_references`(" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "book TEXT NOT NULL," +
                "chapternum INTEGER NOT NULL," +
                "versenum INTEGER NOT NULL," +
                "reference TEXT NOT NULL)");
        instance.close();
        return instance;
    }

    /**
     * Runs the given setup SQL, then seeds the catalogue when a Context is available. A null
     * context still runs the query but skips seeding. An SQLException from the first query jumps
     * to the outer catch and also skips seeding.
     */
    public void executeSetup(Context context,String query) {
        try {
            database.execSQL(query);

            if (context == null) {
                return;
            }

            AppPreferences appPreferences = AppPreferences.getInstance();
            Resources resources = context.getResources();
            // Each flag is 1 only when the stored version preference equals that version's string
            // resource, ignoring case. Otherwise it is 0, so at most one of the two seeded English
            // rows is marked preferred.
            int isENiv = appPreferences.getString(Constants.prefVersionKey).equalsIgnoreCase(resources.getString(R.string.niv)) ? 1 : 0;
            int isEKjv = appPreferences.getString(Constants.prefVersionKey).equalsIgnoreCase(resources.getString(R.string.kjv)) ? 1 : 0;
            try (Cursor cursor = database.rawQuery("SELECT * FROM bible_versions", null)) {
                // Fewer than three rows counts as unfinished seeding. The delete clears every row,
                // including ones added by insertVersion, before the three built-in rows go back
                // in. The "TWI" row for the greek table is flagged local with no English
                // preference.
                if (cursor != null && cursor.getCount() < 3) {
                    Logs.d("records_", "records_not_created");
                    database.delete("bible_versions", null, null);
                    database.execSQL("INSERT OR REPLACE INTO bible_versions(`title`,`table_name`,`is_in_built`,`is_local_lang`,`is_english_prefered`) VALUES('NIV','niv_english',1,0,"+isENiv+")");
                    database.execSQL("INSERT OR REPLACE INTO bible_versions(`title`,`table_name`,`is_in_built`,`is_local_lang`,`is_english_prefered`) VALUES('KJV','kjv_english',1,0,"+isEKjv+")");
                    database.execSQL("INSERT OR REPLACE INTO bible_versions(`title`,`table_name`,`is_in_built`,`is_local_lang`,`is_english_prefered`) VALUES('TWI','greek',1,1,0)");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a whole chapter from the greek table in verseid order. The book must be the title
     * stored in that table, and the list is empty when nothing matches or any exception occurs.
     */
    public List<BibleTextModel> getGreekChapter(final String book, final int chapter) {
        final List<BibleTextModel> modelList = new ArrayList<>();
        try {
            String query = "SELECT * FROM greek WHERE " +
                    "book=? AND " +
                    "chapternum='" + chapter + "' ORDER BY verseid ASC";

            final Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(book)});
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String mCode = cursor.getString(cursor.getColumnIndex("bookMarkCode"));
                int mChap = cursor.getInt(cursor.getColumnIndex("chapternum"));
                int mVerseNum = cursor.getInt(cursor.getColumnIndex("versenum"));
                String mVerse = cursor.getString(cursor.getColumnIndex("verse"));
                String mAudioUrl1 = cursor.getString(cursor.getColumnIndex("audio1Url"));
                String mAudioUrl2 = cursor.getString(cursor.getColumnIndex("audio2Url"));
                String mBookmarkColor = cursor.getString(cursor.getColumnIndex("bookMarkColor"));
                String mTitles = cursor.getString(cursor.getColumnIndex("titles"));
                // Passing isEnglish=false makes getCrossReferences map the book to its English
                // title first. That is one extra query per verse, so a 30-verse chapter costs 31
                // queries.
                List<CrossReference> references = getCrossReferences(book,chapter, mVerseNum,false);

                modelList.add(new BibleTextModel(mCode, book, mChap, mVerseNum, mVerse, mAudioUrl1, mAudioUrl2, mBookmarkColor,mTitles,references));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modelList;
    }

    /**
     * Tells whether a chapter has audio by looking only at its first verse, the lowest verseid,
     * thanks to ORDER BY with LIMIT 1.
     */
    public boolean hasAudio(String table, String book, int chapter) {
        List<BibleTextModel> models = new ArrayList<>();
        try {
            String query = "SELECT * FROM " + table + " WHERE " +
                    "book=? AND " +
                    "chapternum='" + chapter + "' ORDER BY verseid ASC LIMIT 1";

            final Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(book)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String mCode = cursor.getString(cursor.getColumnIndex("bookMarkCode"));
                int mChap = cursor.getInt(cursor.getColumnIndex("chapternum"));
                int mVerseNum = cursor.getInt(cursor.getColumnIndex("versenum"));
                String mVerse = cursor.getString(cursor.getColumnIndex("verse"));
                String mAudioUrl1 = cursor.getString(cursor.getColumnIndex("audio1Url"));
                String mAudioUrl2 = cursor.getString(cursor.getColumnIndex("audio2Url"));
                String mBookmarkColor = cursor.getString(cursor.getColumnIndex("bookMarkColor"));
                String mTitles = cursor.getString(cursor.getColumnIndex("titles"));
                List<CrossReference> references = getCrossReferences(book,chapter, mVerseNum, table.equals("niv_english") || table.equals("kjv_english"));

                models.add(new BibleTextModel(mCode, book, mChap, mVerseNum, mVerse, mAudioUrl1, mAudioUrl2, mBookmarkColor,mTitles,references));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True only when that first verse's audio1Url is non-null and non-empty. If verse 1 has ""
        // the result is false even when later verses carry audio, and an empty chapter or an error
        // also gives false.
        return models.size() > 0 ? models.get(0).getAudio1Url() != null && !models.get(0).getAudio1Url().equals("") : false;
    }

    /**
     * Same row mapping as getGreekChapter, but for any verse table.
     */
    public List<BibleTextModel> getChapterVerses(String table, String book, int chapter) {
        List<BibleTextModel> models = new ArrayList<>();
        try {
            String query = "SELECT * FROM " + table + " WHERE " +
                    "book=? AND " +
                    "chapternum='" + chapter + "' ORDER BY verseid ASC";

            final Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(book)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String mCode = cursor.getString(cursor.getColumnIndex("bookMarkCode"));
                int mChap = cursor.getInt(cursor.getColumnIndex("chapternum"));
                int mVerseNum = cursor.getInt(cursor.getColumnIndex("versenum"));
                String mVerse = cursor.getString(cursor.getColumnIndex("verse"));
                String mAudioUrl1 = cursor.getString(cursor.getColumnIndex("audio1Url"));
                String mAudioUrl2 = cursor.getString(cursor.getColumnIndex("audio2Url"));
                String mBookmarkColor = cursor.getString(cursor.getColumnIndex("bookMarkColor"));
                String mTitles = cursor.getString(cursor.getColumnIndex("titles"));
                // Cross references are looked up with isEnglish=true, so the book passed in is
                // used unchanged. A greek-table caller must hand in the English title for
                // references to be found.
                List<CrossReference> references = getCrossReferences(book,chapter, mVerseNum, true);

                models.add(new BibleTextModel(mCode, book, mChap, mVerseNum, mVerse, mAudioUrl1, mAudioUrl2, mBookmarkColor,mTitles,references));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // The logged statement inlines the book for readability only; the statement actually
            // run binds it as a parameter.
            Logs.d("error_query",e.toString());
            Logs.d("error_query_string","SELECT * FROM " + table + " WHERE " +
                    "book='" + book + "' AND " +
                    "chapternum='" + chapter + "' ORDER BY verseid ASC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Reads one verse from the greek table.
     */
    public BibleTextModel getGreekVerse(String book, int chapter, int verse) {
        BibleTextModel model = null;
        try {
            String query = "SELECT * FROM greek WHERE " +
                    "book=? AND " +
                    "chapternum=" + chapter +
                    " AND versenum=" + verse +
                    " LIMIT 1";

            final Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(book)});
            Logs.d("cursor_stm",query);
            // When no row matches, reading a column from the empty cursor throws. The generic
            // catch then swallows it and the method returns null.
            cursor.moveToFirst();

            String mCode = cursor.getString(cursor.getColumnIndex("bookMarkCode"));
            String mBook = cursor.getString(cursor.getColumnIndex("book"));
            int mChap = cursor.getInt(cursor.getColumnIndex("chapternum"));
            int mVerseNum = cursor.getInt(cursor.getColumnIndex("versenum"));
            String mVerse = cursor.getString(cursor.getColumnIndex("verse"));
            String mAudioUrl1 = cursor.getString(cursor.getColumnIndex("audio1Url"));
            String mAudioUrl2 = cursor.getString(cursor.getColumnIndex("audio2Url"));
            String mBookmarkColor = cursor.getString(cursor.getColumnIndex("bookMarkColor"));
            String mTitles = cursor.getString(cursor.getColumnIndex("titles"));

            // The model takes the book as stored in the row. The cross-reference lookup uses the
            // caller's book with isEnglish=false, so it is mapped to its English title.
            model = new BibleTextModel(mCode, mBook, mChap, mVerseNum, mVerse, mAudioUrl1, mAudioUrl2, mBookmarkColor,mTitles,getCrossReferences(book,chapter, verse,false));
            cursor.moveToNext();

            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        return model;
    }

    // verseNum may be empty (whole chapter), a single verse, a range ("1-5") or a list ("1,3,7")
    public BookMarkFetchModel queryVerses(String table, String book, int chapter, String verseNum) {
        // success turns true only when the query returns at least one row. Inputs rejected before
        // querying return (false, null); a query with no rows returns (false, empty list).
        boolean success = false;
        String query = "";
        List<BibleTextModel> models = new ArrayList<>();
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(book));
        // Mixed forms such as "1-3,5" are refused outright.
        if (verseNum.contains("-") && verseNum.contains(",")) {
            return new BookMarkFetchModel(success, null);
        }
        if (verseNum.trim().contains("-")) {
            // A range starting or ending with a separator, such as "-5" or "5-", is refused.
            if (isMalformedRange(verseNum)) {
                return new BookMarkFetchModel(success, null);
            }
            // "3-7" binds [book, "3", "7"] to BETWEEN ? and ?, which includes both ends. Only the
            // first two pieces are read, so "1-2-3" passes the check above and queries verses 1 to
            // 2.
            String[] parts = verseNum.split("-");
            if (parts.length > 0) {
                String start = parts[0];
                String end = parts[1];
                args.add(start.trim());
                args.add(end.trim());
                query =
                        new StringBuilder()
                                .append("SELECT * FROM ")
                                .append(table)
                                .append(" WHERE ")
                                .append("book")
                                .append("=?")
                                .append(" and ")
                                .append("chapternum")
                                .append("=")
                                .append(chapter)
                                .append(" and (")
                                .append("versenum")
                                .append(" between ")
                                .append("?")
                                .append(" and ")
                                .append("?")
                                .append(")")
                                .toString();
            }
        } else if (verseNum.trim().contains(",")) {
            if (isMalformedRange(verseNum)) {
                return new BookMarkFetchModel(success, null);
            }
            // "1, 3,7" binds [book, "1", "3", "7"], and placeholders(3) produces "?,?,?" for the
            // IN list.
            String[] parts = verseNum.split(",");
            if (parts.length > 0) {
                for (int i = 0; i < parts.length; i++) {
                    args.add(parts[i].trim());
                }
                query = placeholders(parts.length);
            }
            // At this point query holds only the placeholder list from the line above, and it is
            // wrapped into the full statement here.
            query =
                    new StringBuilder()
                            .append("SELECT * FROM ")
                            .append(table)
                            .append(" WHERE ")
                            .append("book")
                            .append("=?")
                            .append(" and ")
                            .append("chapternum")
                            .append("=")
                            .append(chapter)
                            .append(" and (")
                            .append("versenum")
                            .append(" IN (")
                            .append(query)
                            .append("))")
                            .toString();
        } else {
            // An empty verseNum selects the whole chapter with just the book bound. Any other text
            // is treated as a single verse number.
            if (verseNum.equals("")) {
                query = "SELECT * FROM " + table + " WHERE book=? AND " + "chapternum=" + chapter;
            } else {
                // SQLite column names are case-insensitive, so verseNum matches the versenum
                // column.
                query = "SELECT * FROM " + table + " WHERE book=? AND " + "chapternum=" + chapter + " AND verseNum=?";
                args.add(verseNum.trim());
            }
        }
        try {
            final Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
            if (cursor != null && cursor.getCount() > 0) {
                success = true;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String mCode = cursor.getString(cursor.getColumnIndex("bookMarkCode"));
                    int mChap = cursor.getInt(cursor.getColumnIndex("chapternum"));
                    int mVerseNum = cursor.getInt(cursor.getColumnIndex("versenum"));
                    String mVerse = cursor.getString(cursor.getColumnIndex("verse"));
                    String mAudioUrl1 = cursor.getString(cursor.getColumnIndex("audio1Url"));
                    String mAudioUrl2 = cursor.getString(cursor.getColumnIndex("audio2Url"));
                    String mBookmarkColor = cursor.getString(cursor.getColumnIndex("bookMarkColor"));
                    String mTitles = cursor.getString(cursor.getColumnIndex("titles"));
                    // Only the two English tables use the book unchanged. For any other table the
                    // book is first mapped through getBookTitleTwi to its English title.
                    List<CrossReference> references = getCrossReferences(book, chapter, mVerseNum, table.equals("niv_english") || table.equals("kjv_english"));
                    models.add(new BibleTextModel(mCode, book, mChap, mVerseNum, mVerse, mAudioUrl1, mAudioUrl2, mBookmarkColor, mTitles, references));
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        return new BookMarkFetchModel(success, models);
    }

    /**
     * Lists at most ten verses of one book whose field is NULL or an empty string, each as {book,
     * chapternum, versenum}. The table name and field are inlined into the statement.
     */
    public JSONArray getVersesMissingField(Versions version,String field,String book) {
        JSONArray missedVerses = new JSONArray();
        try {
            String query = "SELECT book,chapternum,versenum FROM "+version.table_name + " WHERE book=? AND " + "( "+field+" is NULL OR "+field+"='')" + " LIMIT 10";

            final Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(book)});

            // No matching rows gives an empty array.
            if (cursor == null || cursor.getCount() <= 0)
                return missedVerses;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JSONObject object = new JSONObject();
                try {
                    object.put("book", cursor.getString(cursor.getColumnIndex("book")));
                    object.put("chapternum", cursor.getInt(cursor.getColumnIndex("chapternum")));
                    object.put("versenum", cursor.getInt(cursor.getColumnIndex("versenum")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If putting one value fails, the object is still added with whatever keys were
                // already set.
                missedVerses.put(object);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return missedVerses;
    }

    /**
     * The stored reference is a JSON array text of objects, each with "book" and "quotation".
     * LIMIT 1 means only one row per verse is read.
     */
    public List<CrossReference> getCrossReferences(String book, final int chapter, final int verse,boolean isEnglish) {
        List<CrossReference> references = new ArrayList<>();

        // cross references are stored under the English book title
        if (!isEnglish){
            // Maps a getBookTitleTwi title to its English title. If no book matches, the name is
            // kept as given.
            for (Book book1:Constants.allBooks){
                if(book1.getBookTitleTwi().equalsIgnoreCase(book)){
                    book = book1.getBookTitleEnglish();
                    break;
                }
            }
        }

        try {
            String query = "SELECT reference FROM " + "cross_references" + " WHERE " +
                    "book=? AND " +
                    "chapternum=" + chapter + " AND " +
                    "versenum=" + verse +
                    " LIMIT 1";

            final Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(book)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String reference = cursor.getString(0);
                    if (reference != null && !reference.equals("")) {
                        // A JSON error part-way through keeps the references parsed before it,
                        // since the catch sits outside the loop.
                        JSONArray array = new JSONArray(reference);
                        int i = 0;
                        while (i < array.length()) {
                            JSONObject object = array.getJSONObject(i);
                            references.add(new CrossReference(
                                    object.getString("book"),
                                    object.getString("quotation")
                            ));
                            i++;
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException | JSONException e) {
            e.printStackTrace();
        }
        return references;
    }


    /**
     * Falls back to NIV in niv_english when no non-local row is marked preferred or the query
     * fails.
     */
    public BibleVersion getDefaultVersion(){
        BibleVersion version = new BibleVersion();
        version.setTablename("niv_english");
        version.setTitle("NIV");
        try (Cursor cursor = database.rawQuery("SELECT table_name,title FROM bible_versions WHERE is_english_prefered=1 AND is_local_lang=0 LIMIT 1", null)) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                version.setTablename(cursor.getString(0));
                version.setTitle(cursor.getString(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return version;
    }
    /**
     * The first statement marks the chosen table, the second clears every other non-local row,
     * leaving at most one preferred. Passing an unknown table clears them all, and
     * getDefaultVersion then falls back to NIV.
     */
    public void setPreferredEnglishVersion(String table_name) {
        try {
            database.execSQL("UPDATE bible_versions SET is_english_prefered=1 WHERE table_name=? AND is_local_lang=0", new Object[]{table_name});
            database.execSQL("UPDATE bible_versions SET is_english_prefered=0 WHERE table_name!=? AND is_local_lang=0", new Object[]{table_name});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Despite the parameter name, true returns only rows with is_local_lang=0, and false returns
     * every row in bible_versions.
     */
    public List<BibleVersion> getVersions(boolean isLocalVersion) {
        String query;
        if (isLocalVersion){
            query = "SELECT title,table_name,is_english_prefered FROM bible_versions WHERE is_local_lang=0";
        } else {
            query = "SELECT title,table_name,is_english_prefered FROM bible_versions ";
        }

        List<BibleVersion> versions = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(query, null)) {
            // An empty catalogue returns an empty list; the try-with-resources closes the cursor
            // either way.
            if (cursor == null || cursor.getCount() <= 0) return versions;
            if (!database.isOpen()){
                openDatabase();
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BibleVersion version = new BibleVersion();
                version.setTitle(cursor.getString(0));
                version.setTablename(cursor.getString(1));
                version.setPreferedEnglishVersion(cursor.getInt(2) == 1);
                versions.add(version);
                cursor.moveToNext();
            }
        } catch (SQLException | IllegalStateException e) {
            e.printStackTrace();
        }
        return versions;
    }

    /**
     * Sets one column of one verse. The table, field, chapter and verse number are inlined, while
     * value and book are bound.
     */
    public void updateVerseField(final String table,final String field,final String value,final String book,final int chapter,final int versenum) {
        // This concatenated statement is only written to the log; the statement executed below
        // binds its values instead.
        String query =
                new StringBuilder()
                        .append("UPDATE `")
                        .append(table)
                        .append("` SET ")
                        .append(field)
                        .append("='")
                        .append(value)
                        .append("' WHERE book='")
                        .append(book)
                        .append("' AND chapternum=")
                        .append(chapter)
                        .append(" AND versenum=")
                        .append(versenum).toString();

        Logs.d("wowowo",query);

        try {
            // Both SQLException and IllegalStateException are ignored, so the caller gets no
            // signal that the update failed.
            database.execSQL("UPDATE "+table+" SET "+field+"=? WHERE book=? AND chapternum="+chapter+" AND versenum="+versenum, new Object[]{value, book});
        } catch (SQLException | IllegalStateException e) { }
    }
    /**
     * Derives a percentage from the shared progress counter using integer division. With
     * progress=50, size=100 and total=200 this gives 50*100/200 = 25, shown as "25%".
     */
    public void updateProgress(int size,final int total, TextView percent,ProgressBar progress){
        int percentage = this.progress * size / total;
        percent.setText(percentage+"%");
        progress.setProgress(percentage);
    }

    /**
     * Counter shared by updateTitles and its posted progress updates. It starts at 1 and is
     * public, so callers can reset it between runs.
     */
    public int progress = 1;
    // writes the section titles into the Greek table, then the second array into both English tables
    public void updateTitles(JSONArray array, final OnFinishListener completionListener, final int total, TextView percent, ProgressBar progressBar, JSONArray journeyTitles){
        // One UPDATE per greek title. An SQL failure posts onFinish(false) and leaves the whole
        // method, while a JSON error on an item only skips that item.
        for (int i = 0;i < array.length(); i++){

            try {
                JSONObject jsonObject = array.getJSONObject(i);
                final String book = jsonObject.getString("book");
                final int chapternumber = jsonObject.getInt("chapter");
                final int versenumber = jsonObject.getInt("verse");
                final String title = jsonObject.getString("title");

                String query = new StringBuilder()
                        .append("UPDATE ")
                        .append("greek")
                        .append(" SET ")
                        .append("titles=")
                        .append("?")
                        .append(" WHERE ")
                        .append("book")
                        .append("=")
                        .append("?")
                        .append(" AND ")
                        .append("chapternum")
                        .append("=").append(chapternumber)
                        .append(" AND ")
                        .append("versenum")
                        .append("=")
                        .append(versenumber).toString();

                try {
                    database.execSQL(query, new Object[]{title, book});
                } catch (SQLException e) {
                    Logs.d("query_error", query);
                    // Listener and view calls are posted to the main looper, so they run on the
                    // main thread whichever thread drives this loop.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            completionListener.onFinish(false);
                        }
                    });
                    return;
                }
                progress++;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable reads progress when it runs, not when it was posted, so
                        // several posts can show the same later value. With progress=51 and
                        // total=200 it shows 51*100/200 = 25%.
                        int percentage = progress *100/total;
                        percent.setText(percentage+"%");
                        progressBar.setProgress(percentage);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //update journey
            if (i == array.length() - 1){
                for (int z = 0; z < journeyTitles.length(); z++){
                    JSONObject jsonObject;
                    try {
                        jsonObject = journeyTitles.getJSONObject(z);
                        final String journeyBook = jsonObject.getString("book");
                        final int journeyChapter = jsonObject.getInt("chapter");
                        final int journeyVerse = jsonObject.getInt("verse");
                        final String journeyTitle = jsonObject.getString("title");

                        String journeyNiv = new StringBuilder()
                                .append("UPDATE ")
                                .append("niv_english")
                                .append(" SET ")
                                .append("titles=")
                                .append("?")
                                .append(" WHERE ")
                                .append("book")
                                .append("=")
                                .append("?")
                                .append(" AND ")
                                .append("chapternum")
                                .append("=").append(journeyChapter)
                                .append(" AND ")
                                .append("versenum")
                                .append("=")
                                .append(journeyVerse).toString();

                        String journeyKJV = new StringBuilder()
                                .append("UPDATE ")
                                .append("kjv_english")
                                .append(" SET ")
                                .append("titles=")
                                .append("?")
                                .append(" WHERE ")
                                .append("book")
                                .append("=")
                                .append("?")
                                .append(" AND ")
                                .append("chapternum")
                                .append("=").append(journeyChapter)
                                .append(" AND ")
                                .append("versenum")
                                .append("=")
                                .append(journeyVerse).toString();

                        try {
                            // The same title goes to both English tables, one statement at a time.
                            // If the KJV update fails after the NIV one succeeded, the NIV change
                            // stays and onFinish(false) is posted.
                            database.execSQL(journeyNiv, new Object[]{journeyTitle, journeyBook});
                            database.execSQL(journeyKJV, new Object[]{journeyTitle, journeyBook});
                        } catch (SQLException e) {
                            Logs.d("query_error", journeyNiv);
                            Logs.d("query_error", journeyKJV);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    completionListener.onFinish(false);
                                }
                            });
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progress++;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // updateProgress with size 100 computes progress*100/total, the same
                            // formula as the greek pass.
                            updateProgress(100, total, percent, progressBar);
                        }
                    });

                    // Success is reported only after the last journey item, even if that item hit
                    // a JSON error. An empty journeyTitles array means onFinish(true) is never
                    // posted.
                    if (z == journeyTitles.length() - 1) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                completionListener.onFinish(true);
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * Runs each SQL string in order. Errors in one statement are printed and the rest still run,
     * but the loop stops as soon as the connection is found closed.
     */
    public void executeStatements(JSONArray statements) {
        for (int i = 0; i < statements.length(); i++) {
            try {
                if (!database.isOpen()){
                    break;
                }
                database.execSQL(statements.getString(i));
            } catch (JSONException | SQLException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Closes the shared connection when done, so later callers must call openDatabase again.
        database.close();
    }
    /**
     * Expects {book, chapter, verse, references[]}. Nothing is inserted unless the book matches an
     * English title.
     */
    public void insertCrossReference(JSONObject object) {
        try {
            Book book = findBookByEnglishTitle(object.getString("book"));
            if (book != null) {
                ContentValues values = new ContentValues();
                values.put("book", book.getBookTitleEnglish());
                values.put("chapternum", object.getInt("chapter"));
                values.put("versenum", object.getInt("verse"));

                // keep only references whose verse exists in the NIV table, under their own book
                JSONArray array = new JSONArray();
                // Each quotation is read as "chapter:verses"; for example "3:16" queries chapter
                // 3, verse "16", and "5:1-3" queries a range. A reference is kept only when
                // queryVerses finds at least one row for it in niv_english.
                for (int i = 0; i < object.getJSONArray("references").length(); i++) {
                    JSONObject object1 = object.getJSONArray("references").getJSONObject(i);
                    String[] parts = object1.getString("quotation").split(":");
                    if (queryVerses("niv_english", object1.getString("book"), Integer.parseInt(parts[0]),parts[1]).getBibleTextModels().size() > 0) {
                        array.put(object1);
                    }
                }

                // The filtered array is stored as JSON text, which is the shape getCrossReferences
                // parses back.
                values.put("reference", array.toString());
                database.insert("cross_references", null, values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Linear, case-insensitive search of Constants.allBooks by getBookTitleTwi title; returns null
     * when none matches.
     */
    public static Book findBookByTwiTitle(String name) {
        Book bk = null;
        for (Book book : Constants.allBooks) {
            if (book.getBookTitleTwi().equalsIgnoreCase(name)) {
                bk = book;
                break;
            }
        }
        return bk;
    }

    /**
     * Same search, but by English title; null when none matches.
     */
    public static Book findBookByEnglishTitle(String name) {
        Book bk = null;
        for (Book book : Constants.allBooks) {
            if (book.getBookTitleEnglish().equalsIgnoreCase(name)) {
                bk = book;
                break;
            }
        }
        return bk;
    }
    /**
     * Applies a bookmark colour and code to the listed verses in every table named in
     * bible_versions. For verses "2, 4" the arguments are [color, code, book, "2", "4"] with IN
     * (?,?).
     */
    public void updateBookmark(String bookCode, String book, int chapter, String verses, String color){
        List<BibleVersion> versions = getVersions(false);
        String[] verseParts = verses.split(",");
        Object[] args = new Object[3 + verseParts.length];
        args[0] = color;
        args[1] = bookCode;
        args[2] = book;
        for (int i = 0; i < verseParts.length; i++) {
            args[3 + i] = verseParts[i].trim();
        }
        Book greekBook = findBookByEnglishTitle(book);
        for (BibleVersion version:versions){
            // the greek table stores the Greek title of the book
            args[2] = version.getTablename().equals("greek") && greekBook != null ? greekBook.getBookTitleTwi() : book;
            try {
                database.execSQL("UPDATE "+version.getTablename()+" SET bookMarkColor=?, bookMarkCode=? WHERE book=? AND chapternum="+chapter+" AND versenum IN ("+placeholders(verseParts.length)+")", args);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds a comma-separated list of "?" for IN clauses: 3 gives "?,?,?" and 0 gives an empty
     * string.
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("?");
        }
        return builder.toString();
    }
    public void openDatabase() {
        // Replaces the shared connection with the helper's writable database, which every other
        // method then uses.
        database = helper.getWritableDatabase();
    }
    public void close() {
        if (database != null) {
            database.close();
        }
    }
    public boolean isOpen() {
        // Assumes openDatabase has run at least once, since the field is null before then.
        return database.isOpen();
    }

    /**
     * Adds a version that is not built in, not local and not preferred. Title and table are bound
     * as parameters.
     */
    public void insertVersion(String title, String table) {
        try {
            database.execSQL("INSERT OR REPLACE INTO bible_versions(`title`,`table_name`,`is_in_built`,`is_local_lang`,`is_english_prefered`) VALUES(?,?,0,0,0)", new Object[]{title, table});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // true when the verse list starts or ends with a separator
    public final boolean isMalformedRange(String range){
        // "1,3," and "-5" give true, "3-7" gives false. queryVerses only calls this when the text
        // holds "-" or ",", so it never receives an empty string there.
        return range.substring(0,1).contains(",") || range.substring(range.length() - 1).contains("-") || range.substring(0,1).contains("-") || range.substring(range.length() - 1).contains(",");
    }

    /**
     * Inserts one verse into the named table, copying the bookmark colour and code from the
     * matching niv_english verse. Both are "" when no such verse exists.
     */
    public void insertVerse(final String version, JSONObject jsonObject){
        try {
            // versenum is read as a string here so queryVerses treats it as a single verse number.
            BookMarkFetchModel verses = queryVerses("niv_english",jsonObject.getString("book"),jsonObject.getInt("chapternum"),jsonObject.getString("versenum"));
            ContentValues values = new ContentValues();

            values.put("versenum",jsonObject.getInt("versenum"));
            values.put("chapternum",jsonObject.getInt("chapternum"));
            values.put("book",jsonObject.getString("book"));
            values.put("verse",jsonObject.getString("verse"));
            values.put("audio1Url",jsonObject.getString("audio1Url"));
            values.put("audio2Url",jsonObject.getString("audio2Url"));
            values.put("bookMarkColor",verses.getBibleTextModels().size() > 0 ? verses.getBibleTextModels().get(0).getBookMarkColor() : "");
            values.put("bookMarkCode",verses.getBibleTextModels().size() > 0 ? verses.getBibleTextModels().get(0).getBookmarkCode() : "");
            values.put("titles",jsonObject.getString("titles"));

            database.insert(version,null,values);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of getChunk. startVerse and endVerse bound the verseid span, and references holds the
     * integer verseids that already have audio, not cross references.
     */
    public class Chunk {
        public int startVerse;
        public int endVerse;
        public JSONArray references;
    }

    public void checkPsalmBooksName() {
        // Renames rows stored under "Psalm" in kjv_english to "Psalms", so lookups using "Psalms"
        // find them.
        database.execSQL("UPDATE kjv_english SET book=? WHERE book=?", new Object[]{"Psalms", "Psalm"});
    }

    /**
     * The verse id range of the chosen books in the version's table and, unless overwriting, the
     * ids in it that already have audio; null when none of the books is in the table.
     */
    public Chunk getChunk(BooksToDownload books, Versions version, boolean overwrite) {
        // English tables match books by English title and track audio1Url; any other table matches
        // by getBookTitleTwi title and tracks audio2Url.
        boolean english = version.table_name.equals("niv_english") || version.table_name.equals("kjv_english");
        String audioColumn = english ? "audio1Url" : "audio2Url";
        List<String> titles = new ArrayList<>();
        for (Book book : books.getBooks()) {
            titles.add(english ? book.getBookTitleEnglish() : book.getBookTitleTwi());
        }
        String where = " WHERE book IN (" + placeholders(titles.size()) + ")";
        String[] args = titles.toArray(new String[0]);
        Chunk chunk = new Chunk();
        chunk.references = new JSONArray();
        try (Cursor cursor = database.rawQuery("SELECT MIN(verseid), MAX(verseid), COUNT(*) FROM " + version.table_name + where, args)) {
            // When no row matches, COUNT(*) is 0 and MIN and MAX are NULL, so null is returned
            // instead of a chunk with zero bounds.
            if (!cursor.moveToFirst() || cursor.getInt(2) == 0) {
                return null;
            }
            chunk.startVerse = cursor.getInt(0);
            chunk.endVerse = cursor.getInt(1);
        }
        if (!overwrite) {
            // A comparison of NULL with <>'' does not yield true, so verses whose audio column is
            // NULL or empty are both treated as missing audio.
            try (Cursor cursor = database.rawQuery("SELECT verseid FROM " + version.table_name + where + " AND " + audioColumn + "<>''", args)) {
                while (cursor.moveToNext()) {
                    chunk.references.put(cursor.getInt(0));
                }
            }
        }
        return chunk;
    }

    // true once heading titles are stored (TitlesDownloader writes them)
    public boolean hasTitles() {
        // Opens the shared connection and, in finally, closes it. A caller that already had the
        // connection open must reopen it after calling this.
        openDatabase();
        // Only niv_english is checked, and rows with NULL titles do not count.
        try (Cursor cursor = database.rawQuery("SELECT 1 FROM niv_english WHERE titles<>'' LIMIT 1", null)) {
            return cursor.moveToFirst();
        } finally {
            close();
        }
    }

    public void resetAudiosForBooks(String bookTitle, String audioColumn, String table) {
        // Clears one audio column for every verse of a book to "", which getChunk and hasAudio
        // both treat as no audio. Table and column are inlined, while the book is bound.
        database.execSQL("UPDATE " + table + " SET " + audioColumn + "='' WHERE book=?", new Object[]{bookTitle});
    }

}
