/*
 * Robolectric tests of the Bible reader and the screens that open it: the chapter list, deep
 * search, version switching and comparison, fonts and text size, verse selection with sharing,
 * notes and bookmarks, cross-reference links with feedback, the word dictionary, and verse-range
 * formatting. setUp resets the preference, Bible database and request-queue singletons and points
 * Constants.apiUrl at a fresh backend for each test. Helpers lay out verse lists to reach their
 * row holders (row), open John 3:16 the way a deep-search hit does (openJohn316), select a verse
 * by long press (longPress) and fetch the view of the shown dialog fragment (dialogView). Layout
 * and waiting come from NotesTest.laidOut and NotesTest.waitFor. BibleReader.selectedVerses is
 * static, so the tests that select verses depend on it being cleared between steps.
 */
package com.pelvatro.reader;

import com.pelvatro.notes.NotesTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.BibleReader;
import com.pelvatro.Chapters;
import com.pelvatro.DeepSearchResults;
import com.pelvatro.NoteEditor;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.ShareModel;
import com.pelvatro.superenglishandgreekbible.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.adapters.VerseAdapter;
import app.database.BibleDatabase;
import app.database.DataDbHelper;
import app.helpers.ActivityHelper;
import app.prefs.AppPreferences;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * The second-language title of John, sent alongside the English "John" so both panes load the
     * same book.
     */
    static final String GREEK_JOHN = Constants.allBooks[42].getBookTitleTwi();
    Application app;
    StubBackend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each singleton is cleared so that no test sees preferences, an open database or queued
        // requests left by the one before it.
        AppPreferences.instance = null;
        BibleDatabase.instance = null;
        ActivityHelper.requestQueue = null;
        backend = StubBackend.start();
        // Network lookups of the reader (feedback, online dictionary) go to this test's backend.
        Constants.apiUrl = backend.apiUrl();
    }

    @After
    public void tearDown() {
        backend.stop();
    }



    /**
     * Lays the list out first, because findViewHolderForAdapterPosition returns null for rows that
     * haven't been created.
     */
    static VerseAdapter.VerseViewHolder row(RecyclerView list, int position) {
        return (VerseAdapter.VerseViewHolder) NotesTest.laidOut(list).findViewHolderForAdapterPosition(position);
    }

    /** John 3:16 alone, the way a deep-search hit opens the reader. */
    BibleReader openJohn316() {
        // With isDeepSearch set, the reader loads only the verse given in "verses";
        // deepSearchHitOpensOnlyThatVerse checks that one verse is loaded.
        Intent intent = new Intent(app, BibleReader.class)
                .putExtra(Constants.bookTitleEnglishKey, "John")
                .putExtra(Constants.bookTitleTwiKey, GREEK_JOHN)
                .putExtra(Constants.bookChapterKey, 3)
                .putExtra("verses", 16)
                .putExtra("isDeepSearch", true);
        return Robolectric.buildActivity(BibleReader.class, intent).setup().get();
    }

    static void longPress(BibleReader reader, int position) {
        // A long press on the verse text adds that verse to BibleReader.selectedVerses and shows
        // the selection actions.
        row(reader.englishRecycler, position).verseText.performLongClick();
    }

    static View dialogView(BibleReader reader) {
        // Idling first lets the dialog fragment's transaction run; without it findFragmentByTag
        // returns null or a fragment with no view.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    @Test
    public void chapterListOpensJohn3InBothPanesAndPagesBack() throws Exception {
        // Chapters builds its list from these static book fields, so they must be set before the
        // activity is created.
        Constants.setBookTitleEnglish("John");
        Constants.setBookTitleTwi(GREEK_JOHN);
        Constants.setBookNumberOfChapters(21);
        Chapters chapters = Robolectric.buildActivity(Chapters.class).setup().get();
        // Row index 2 is chapter 3.
        NotesTest.laidOut(chapters.chaptersRecycler).getChildAt(2).findViewById(R.id.chapterViewRoot).performClick();
        Intent intent = Shadows.shadowOf(chapters).getNextStartedActivity();
        BibleReader reader = Robolectric.buildActivity(BibleReader.class, intent).setup().get();

        // John 3 has 36 verses, and both panes must load all of them.
        assertEquals(36, reader.englishAdapter.getItemCount());
        assertEquals(36, reader.twiAdapter.getItemCount());
        assertTrue(NotesTest.laidOut(reader.englishRecycler).getChildCount() > 0);
        assertTrue(NotesTest.laidOut(reader.twiRecycler).getChildCount() > 0);
        // The title shows the current chapter over the book's chapter count.
        assertEquals("3 / 21", reader.titleView.getText().toString());

        // The English-only mode hides the two-column grid and shows the single list.
        Shadows.shadowOf(reader).clickMenuItem(R.id.englishOnly);
        assertEquals(View.GONE, reader.gridLayout.getVisibility());
        assertEquals(View.VISIBLE, reader.englishOnlyRecycler.getVisibility());

        reader.findViewById(R.id.backButton).performClick();
        // Loading a chapter is asynchronous, so each Back press is awaited through the title
        // before the next press.
        NotesTest.waitFor(() -> reader.titleView.getText().toString().equals("2 / 21"));
        reader.findViewById(R.id.backButton).performClick();
        NotesTest.waitFor(() -> reader.titleView.getText().toString().equals("1 / 21"));
        // John 1 has 51 verses.
        assertEquals(51, reader.englishAdapter.getItemCount());
        assertEquals(51, reader.twiAdapter.getItemCount());
    }

    @Test
    public void chapterTappedWhileASearchRunsOpensThatChapter() throws Exception {
        Constants.setBookTitleEnglish("John");
        Constants.setBookNumberOfChapters(21);
        Chapters chapters = Robolectric.buildActivity(Chapters.class).setup().get();
        // The third row is taken before filtering, while it still shows chapter 3.
        View third = NotesTest.laidOut(chapters.chaptersRecycler).getChildAt(2);
        // The filter starts while the row still holds chapter 3; the tap must open the chapter the
        // row showed, not a position in the filtered list.
        chapters.filterChapters("2", false);
        third.findViewById(R.id.chapterViewRoot).performClick();
        assertEquals(3, Shadows.shadowOf(chapters).getNextStartedActivity().getIntExtra(Constants.bookChapterKey, 0));

        NotesTest.waitFor(() -> chapters.adapter.getItemCount() == 4);
        // Chapters 1 to 21 whose number contains "2" are 2, 12, 20 and 21.
        assertEquals(Arrays.asList(2, 12, 20, 21), chapters.displayedChapters);
    }

    @Test
    public void deepSearchHitOpensOnlyThatVerse() throws Exception {
        Intent search = new Intent(app, DeepSearchResults.class)
                .putExtra("book", "New").putExtra("keyword", "God so loved").putExtra("language", "niv_english");
        DeepSearchResults results = Robolectric.buildActivity(DeepSearchResults.class, search).setup().get();
        NotesTest.waitFor(() -> results.adapter.getItemCount() == 1);
        NotesTest.laidOut(results.resultsList).getChildAt(0).findViewById(R.id.deepSearchRoot).performClick();
        BibleReader reader = Robolectric.buildActivity(BibleReader.class,
                Shadows.shadowOf(results).getNextStartedActivity()).setup().get();

        // Only the hit is loaded, not the whole chapter, so the title shows chapter and verse and
        // there is no next chapter to page to.
        assertEquals(1, reader.englishVerses.size());
        assertEquals(16, reader.twiVerses.get(0).getVerseNumber());
        assertEquals("3 : 16", reader.titleView.getText().toString());
        assertEquals(View.GONE, reader.findViewById(R.id.nextButton).getVisibility());

        // the ad row sits at position 1: the second match is shown below it
        Intent water = new Intent(app, DeepSearchResults.class)
                .putExtra("book", "Old").putExtra("keyword", "water").putExtra("language", "niv_english");
        DeepSearchResults matches = Robolectric.buildActivity(DeepSearchResults.class, water).setup().get();
        // Waits for more than two items so that adapter position 2 exists after the ad row.
        NotesTest.waitFor(() -> matches.adapter.getItemCount() > 2);
        TextView second = NotesTest.laidOut(matches.resultsList).getChildAt(2).findViewById(R.id.quot);
        assertEquals("  1:6", second.getText().toString());
    }

    @Test
    public void switchesToKjvAndComparesVersions() {
        BibleReader reader = openJohn316();
        // Switching the English version reloads the English pane with KJV wording.
        Shadows.shadowOf(reader).clickMenuItem(R.id.version_kjv);
        assertTrue(reader.englishAdapter.verses.get(0).getVerseText().contains("only begotten Son"));

        longPress(reader, 0);
        // Compare works on the verse selected by the long press above.
        reader.findViewById(R.id.menu_version_compare).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.compare_container).getVisibility());
        RecyclerView compared = reader.findViewById(R.id.compare_version);
        // The compared version is the KJV now selected, while the default pane keeps the reader's
        // default wording.
        assertTrue(((VerseAdapter) compared.getAdapter()).verses.get(0).getVerseText().contains("only begotten Son"));
        RecyclerView current = reader.findViewById(R.id.default_version);
        assertTrue(((VerseAdapter) current.getAdapter()).verses.get(0).getVerseText().contains("only born Son"));
    }

    @Test
    public void fontDialogSavesTheFontAndTheSeekBarSizesTheText() {
        BibleReader reader = openJohn316();
        Shadows.shadowOf(reader).clickMenuItem(R.id.font_style);
        View dialog = dialogView(reader);
        ((RadioGroup) dialog.findViewById(R.id.fonts)).check(R.id.font_2);
        dialog.findViewById(R.id.save).performClick();
        assertEquals("2", AppPreferences.getInstance().getString("default_font"));
        assertEquals(Constants.getFont(reader, "2"), reader.englishAdapter.typeface);

        ((SeekBar) reader.findViewById(R.id.seekbar)).setProgress(24);
        assertEquals(24, reader.englishAdapter.textSize);
        assertEquals(24, reader.twiAdapter.textSize);
    }

    @Test
    public void longPressSelectsAVerseAndSharesIt() {
        BibleReader reader = openJohn316();
        longPress(reader, 0);
        // One verse selected in each pane gives two selected entries.
        row(reader.twiRecycler, 0).verseText.performLongClick();
        assertEquals(2, BibleReader.selectedVerses.size());

        reader.findViewById(R.id.menu_item_share).performClick();
        // The share goes through a chooser, and the ACTION_SEND Intent is wrapped in its
        // EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(reader).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // each verse is labelled with its own language
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("English \n3:16 For God so loved the world"));
        assertTrue(text.contains(app.getString(R.string.local) + "\n3:16 " + reader.twiVerses.get(0).getVerseText()));
        // Sharing clears the static selection, so later selections start empty.
        assertTrue(BibleReader.selectedVerses.isEmpty());
    }

    @Test
    public void addNoteOpensTheEditorWithTheSelectedReference() {
        BibleReader reader = openJohn316();
        longPress(reader, 0);
        reader.findViewById(R.id.add_note).performClick();
        Intent note = Shadows.shadowOf(reader).getNextStartedActivity();
        assertEquals(NoteEditor.class.getName(), note.getComponent().getClassName());
        // The note editor receives the selected verse as a "Book chapter:verse" reference.
        assertEquals("John 3:16", note.getStringExtra("add_from_reader_key"));
    }

    @Test
    public void bookmarkOfSelectedVersesIsSavedThenEdited() throws Exception {
        BibleReader reader = openJohn316();
        longPress(reader, 0);
        reader.findViewById(R.id.menu_item_bookmark).performClick();
        View dialog = dialogView(reader);
        ((EditText) dialog.findViewById(R.id.bookmark_title)).setText("Love");
        // The third colour button; its number is stored as bookMarkColor "3".
        dialog.findViewById(R.id.bk_widget_3).performClick();
        dialog.findViewById(R.id.saveBookmarkButton).performClick();
        SQLiteDatabase data = new DataDbHelper(app).getReadableDatabase();
        // The bookmark is saved asynchronously, so the test waits for the row to appear.
        NotesTest.waitFor(() -> DatabaseRows.count(data, "my_bookmarks") == 1);
        String code;
        try (Cursor c = data.rawQuery("SELECT title, verseNum, bookMarkColor, bookMarkCode FROM my_bookmarks", null)) {
            c.moveToFirst();
            assertEquals(Arrays.asList("Love", "16", "3"), Arrays.asList(c.getString(0), c.getString(1), c.getString(2)));
            code = c.getString(3);
        }
        // The verse model receives the bookmark code after the save, which is again awaited.
        NotesTest.waitFor(() -> !reader.englishVerses.get(0).getBookmarkCode().isEmpty());
        assertEquals(code, reader.englishVerses.get(0).getBookmarkCode());
        assertEquals("3", reader.englishVerses.get(0).getBookMarkColor());

        // selecting the marked verse again edits that bookmark
        longPress(reader, 0);
        // Selecting a verse that is already marked opens the dialog with its title filled in;
        // saving updates that row, so the count stays 1.
        reader.findViewById(R.id.menu_item_bookmark).performClick();
        dialog = dialogView(reader);
        EditText title = dialog.findViewById(R.id.bookmark_title);
        assertEquals("Love", title.getText().toString());
        title.setText("God's love");
        dialog.findViewById(R.id.saveBookmarkButton).performClick();
        NotesTest.waitFor(() -> DatabaseRows.first(data, "SELECT title FROM my_bookmarks").equals("God's love"));
        assertEquals(1, DatabaseRows.count(data, "my_bookmarks"));
        // the Greek verse carries the same mark
        BibleDatabase bible = BibleDatabase.getInstance(app);
        bible.openDatabase();
        assertEquals(code, bible.getGreekChapter(GREEK_JOHN, 3).get(15).getBookmarkCode());
    }

    @Test
    public void crossReferenceLinkListsTheReferencesAndSendsFeedback() throws Exception {
        // A stored user profile is in place before the reader opens, so the feedback step below
        // runs with it.
        AppPreferences.getInstance().putString("user_data_key", "{\"name\":\"Ama\",\"email\":\"a@b.c\",\"mobile\":\"1\","
                + "\"title\":\"Mrs\",\"country\":\"GH\",\"assembly\":\"A\",\"gender\":\"F\",\"user_uid\":\"u1\","
                + "\"church\":\"c1\",\"photo\":\"\",\"player_id\":\"p1\"}");
        BibleReader reader = openJohn316();
        TextView verse = row(reader.englishRecycler, 0).verseText;
        Spanned text = (Spanned) verse.getText();
        // The first clickable span in the verse is the reference link; its onClick is called
        // directly, not through a touch event.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(verse);
        // The reference popup is a dialog fragment, reached after idling the looper.
        View popup = dialogView(reader);

        assertEquals("John 3:16 ~ Refs", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        ViewGroup refs = popup.findViewById(R.id.refs);
        assertEquals(1, refs.getChildCount());
        assertEquals("John 1:14", ((TextView) refs.getChildAt(0).findViewById(R.id.reference_quotation)).getText().toString());
        // the referenced verse is shown in both languages
        assertEquals(1, ((RecyclerView) popup.findViewById(R.id.local_recyclerview)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) popup.findViewById(R.id.foreign_recyclerview)).getAdapter().getItemCount());

        ((EditText) popup.findViewById(R.id.ref_comment)).setText("Good link");
        popup.findViewById(R.id.send_button).performClick();
        String sent = app.getString(R.string.feedback_sent_successfully);
        // Feedback goes to the server, so the confirmation toast is awaited.
        NotesTest.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        // The comment box is emptied once the feedback has been sent.
        assertEquals("", ((EditText) popup.findViewById(R.id.ref_comment)).getText().toString());

        // the Greek verse's link lists the references of the same verse
        TextView greek = row(reader.twiRecycler, 0).verseText;
        Spanned greekText = (Spanned) greek.getText();
        // The Greek verse's own link must list the same references as the English one.
        greekText.getSpans(0, greekText.length(), ClickableSpan.class)[0].onClick(greek);
        ViewGroup greekRefs = dialogView(reader).findViewById(R.id.refs);
        assertEquals(1, greekRefs.getChildCount());
        assertEquals("John 1:14", ((TextView) greekRefs.getChildAt(0).findViewById(R.id.reference_quotation)).getText().toString());
    }

    // the "Reference" link is 8sp: 16 px at density 2
    @Test
    @Config(qualifiers = "xhdpi")
    public void referenceLinkTextIsScaledOnceForTheDensity() {
        TextView verse = row(openJohn316().englishRecycler, 0).verseText;
        Spanned text = (Spanned) verse.getText();
        TextPaint paint = new TextPaint();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].updateDrawState(paint);
        // 8sp at xhdpi density 2 gives 16 px; scaling twice would give 32.
        assertEquals(8 * 2f, paint.getTextSize(), 0.01f);
    }

    @Test
    public void selectedWordIsLookedUpLocallyThenOnline() throws Exception {
        SQLiteDatabase data = new DataDbHelper(app).getWritableDatabase();
        ContentValues word = new ContentValues();
        // Stored with a capital W, while the verse text has "world", so the local lookup has to
        // match despite the case.
        word.put("word", "World");
        word.put("desc", "The earth and its people.");
        data.insert("super_bile_dictionary", null, word);
        BibleReader reader = openJohn316();

        VerseAdapter.VerseViewHolder holder = select(reader, "world");
        NotesTest.waitFor(() -> holder.meaningText.getText().length() > 0);
        assertEquals("The earth and its people.", holder.meaningText.getText().toString());
        assertEquals(View.VISIBLE, holder.dictionaryPanel.getVisibility());

        // not in the local table: the online dictionary answers
        Shadows.shadowOf(reader).clickMenuItem(R.id.version_kjv);
        VerseAdapter.VerseViewHolder again = select(reader, "begotten");
        NotesTest.waitFor(() -> again.meaningText.getText().length() > 0);
        assertTrue(again.meaningText.getText().toString().startsWith("Born of or brought forth"));
        assertEquals(View.GONE, again.spinner.getVisibility());
    }

    /**
     * Clears the meaning first, so a wait on non-empty text sees only the new lookup. It then
     * selects the word in the verse and calls the selection callback's onCreateActionMode
     * directly, which starts the lookup the way a real text selection would. If the word isn't in
     * the verse, indexOf gives -1 and the selection is invalid.
     */
    static VerseAdapter.VerseViewHolder select(BibleReader reader, String word) {
        VerseAdapter.VerseViewHolder holder = row(reader.englishRecycler, 0);
        holder.meaningText.setText("");
        TextView verse = holder.verseText;
        int start = verse.getText().toString().indexOf(word);
        verse.requestFocus();
        Selection.setSelection((Spannable) verse.getText(), start, start + word.length());
        verse.getCustomSelectionActionModeCallback().onCreateActionMode(null, null);
        return holder;
    }

    @Test
    public void verseSelectionIsWrittenAsRangeOrList() {
        // A fresh list, because selectedVerses is static. Verses 3, 4, 4 and 5 collapse to the
        // consecutive run "3-5".
        BibleReader.selectedVerses = new java.util.ArrayList<>();
        for (int verse : new int[]{3, 4, 4, 5}) {
            BibleReader.selectedVerses.add(new ShareModel(true, verse, "", 0, ""));
        }
        assertEquals("3-5", BibleReader.formatVerseSelection(BibleReader.selectedVerses));
        // Removing index 1 twice turns [3,4,4,5] into [3,5]; adding 7 gives [3,5,7], which has
        // gaps and is written as a list.
        BibleReader.selectedVerses.remove(1);
        BibleReader.selectedVerses.remove(1);
        BibleReader.selectedVerses.add(new ShareModel(true, 7, "", 0, ""));
        assertEquals("3,5,7", BibleReader.formatVerseSelection(BibleReader.selectedVerses));
    }

    /**
     * Small SQL helpers. count reads COUNT(*) through first; first returns the first column of the
     * first row, or "" when there are no rows. The table name is concatenated into the SQL.
     */
    static class DatabaseRows {
        static int count(SQLiteDatabase db, String table) {
            return Integer.parseInt(first(db, "SELECT COUNT(*) FROM " + table));
        }

        static String first(SQLiteDatabase db, String sql) {
            try (Cursor c = db.rawQuery(sql, null)) {
                return c.moveToFirst() ? c.getString(0) : "";
            }
        }
    }
}
