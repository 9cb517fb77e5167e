/*
 * Opens the reader at a deep-search hit by building an Intent for BibleReader with the hit's book,
 * chapter and verse plus the book title in both English and Twi. The hit's book name counts as the
 * English title when the screen's language is "niv_english" and as the Twi title otherwise. The
 * other title is found by scanning Constants.allBooks for a match.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.pelvatro.BibleReader;
import com.pelvatro.DeepSearchResults;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.DeepSearchModel;

public class BookOpenClickListener implements View.OnClickListener {
    public final DeepSearchModel model;
    public final DeepSearchResults.SearchAdapter adapter;

    public BookOpenClickListener(DeepSearchResults.SearchAdapter adapter, DeepSearchModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        String bookTitleEnglish = "";
        String bookTitleTwi = "";
        Intent bookIntent = new Intent(adapter.activity.context, BibleReader.class);
        bookIntent.putExtra("title", model.getBook());
        // Both titles start as the first book's, so if no entry matches, the paired title stays
        // that of the first book.
        bookTitleEnglish = Constants.allBooks[0].getBookTitleEnglish();
        bookTitleTwi = Constants.allBooks[0].getBookTitleTwi();

        // The loop never breaks, so with duplicate titles the last match wins.
        for (int i = 0; i < Constants.allBooks.length; i++) {
            if (adapter.activity.language.equals("niv_english")) {
                bookTitleEnglish = model.getBook();

                if (bookTitleEnglish.equals(Constants.allBooks[i].getBookTitleEnglish())) {
                    bookTitleTwi = Constants.allBooks[i].getBookTitleTwi();
                }

            } else {
                bookTitleTwi = model.getBook();

                if (bookTitleTwi.equals(Constants.allBooks[i].getBookTitleTwi())) {
                    bookTitleEnglish = Constants.allBooks[i].getBookTitleEnglish();

                }

            }

        }
        bookIntent.putExtra(Constants.bookTitleEnglishKey, bookTitleEnglish);
        bookIntent.putExtra(Constants.bookTitleTwiKey, bookTitleTwi);
        bookIntent.putExtra(Constants.bookChapterKey, model.getChapterNumber());
        bookIntent.putExtra("verses", model.getVerseNumber());
        bookIntent.putExtra("isDeepSearch", true);
        adapter.activity.startActivity(bookIntent);
    }
}
