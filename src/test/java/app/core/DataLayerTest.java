package app.core;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pelvatro.dataModels.BibleTextModel;
import com.pelvatro.dataModels.Bookmark;
import com.pelvatro.dataModels.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.database.BibleDatabase;
import app.database.DataDbHelper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void bookmarkAndNoteAreStoredAndReadBack() {
        DataDbHelper helper = new DataDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues bookmark = new ContentValues();
        bookmark.put("title", "Light");
        bookmark.put("bookEnglish", "John");
        bookmark.put("bookTwi", "ΚΑΤΑ ΙΩΑΝΝΗΝ");
        bookmark.put("chapterNum", 1);
        bookmark.put("verseNum", "4-5");
        bookmark.put("dateCreated", DataDbHelper.currentTimestamp());
        bookmark.put("bookMarkColor", "2");
        bookmark.put("bookMarkCode", "bk1");
        helper.insertBookmark(RuntimeEnvironment.getApplication(), db, bookmark, "2");
        ContentValues note = new ContentValues();
        note.put("title", "Prologue");
        note.put("note", "In the beginning was the Word");
        note.put("dateCreated", DataDbHelper.currentTimestamp());
        note.put("note_code", "n1");
        helper.insertNote(db, note);

        Bookmark stored = helper.getSpecificBookmark(db, "bk1");
        assertEquals("Light", stored.getTitle());
        assertEquals("4-5", stored.getVerseNumbers());
        List<Note> notes = helper.getNotes(db);
        assertEquals("In the beginning was the Word", notes.get(0).getNote());

        BibleDatabase bible = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        bible.openDatabase();
        List<BibleTextModel> verses = bible.getChapterVerses("kjv_english", "John", 1);
        assertEquals("bk1", verses.get(4).getBookmarkCode());
        assertEquals("", verses.get(5).getBookmarkCode());
        assertEquals("bk1", bible.getGreekChapter("ΚΑΤΑ ΙΩΑΝΝΗΝ", 1).get(4).getBookmarkCode());

        helper.removeBookmarkFromVerse(RuntimeEnvironment.getApplication(), db, stored);
        assertEquals("", bible.getChapterVerses("kjv_english", "John", 1).get(4).getBookmarkCode());
    }

    @Test
    public void verseListsExpandWithTwoDigitVerses() {
        DataDbHelper helper = new DataDbHelper(RuntimeEnvironment.getApplication());
        assertEquals("9,10,11,12", helper.expandVerses("9-12"));
        assertEquals("3,17", helper.expandVerses("3, 17"));
    }
}
