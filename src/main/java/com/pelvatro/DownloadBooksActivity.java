package com.pelvatro;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.BooksToDownload;
import com.pelvatro.dataModels.Versions;
import com.pelvatro.superenglishandgreekbible.R;

import java.util.Collections;

import app.database.BibleDatabase;
import app.helpers.ActivityHelper;
import app.listeners.AudioInstallCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the audio of the books chosen in BulkAudioDownload, book by book and batch by batch;
 * AudioInstallCallback installs each batch and asks for the next one.
 */
public class DownloadBooksActivity extends AppCompatActivity {
    public int retryCount = 0;
    // Verses installed so far, counted by AudioInstallCallback.
    public int installedCount = 0;
    public int currentBookIndex = 0;
    // Verses of the current book already received; -1 before the first request.
    public int offset = -1;
    /**
     * installedCount at the moment the current book began.
     */
    public int bookStartCount = 0;
    /**
     * Verse references the server should leave out for the current book.
     */
    public JSONArray skips = new JSONArray();
    public TextView statusText;
    public ProgressBar progressBar;
    public Resources resources;
    public BibleDatabase database;
    public Versions selectedVersion;
    public BooksToDownload booksToDownload;
    public boolean overwriteAudios;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_books);
        statusText = findViewById(R.id.status_text);
        progressBar = findViewById(R.id.progress_bar);
        resources = getResources();
        selectedVersion = getIntent().getParcelableExtra("selected_version");
        booksToDownload = getIntent().getParcelableExtra("selected_books");
        overwriteAudios = getIntent().getBooleanExtra("overwrite_current_audios", false);
        // With no books ticked there is nothing to download: it ends as an empty download does.
        if (booksToDownload.getBooks().isEmpty()) {
            showCompletion();
            return;
        }
        database = BibleDatabase.getInstance(this);
        // Opened before the first request, because building that request may read the database for
        // verses to skip.
        database.openDatabase();
        postRequest(buildDownloadRequest());
    }

    public void postRequest(JSONObject object) {
        ActivityHelper.sendRequest(object, new AudioInstallCallback(this, object));
    }

    /**
     * The next batch of the current book; a batch that installed nothing ends the book and the
     * request moves on to the next one.
     */
    public JSONObject buildDownloadRequest() {
        // Example: a book that starts at installedCount 50 sends offset 0. If 30 verses are
        // installed, received is 30 and is sent as the next offset. If that batch adds nothing,
        // received stays 30 and equals offset, so the next book starts at offset 0.
        int received = installedCount - bookStartCount;
        if (received == offset) {
            currentBookIndex++;
            bookStartCount = installedCount;
            received = 0;
        }
        // Skips are worked out once per book, on its first batch, and reused for the book's later
        // batches.
        if (offset < 0 || received == 0) {
            Book book = booksToDownload.getBooks().get(currentBookIndex);
            statusText.setText("Downloading " + bookTitle(this, book) + " (" + selectedVersion.book + ")...");
            // Verses that already have audio are left out, as in the size shown before.
            BibleDatabase.Chunk chunk = overwriteAudios ? null
                    : database.getChunk(new BooksToDownload(Collections.singletonList(book)), selectedVersion, false);
            skips = chunk != null ? chunk.references : new JSONArray();
        }
        // The offset sent is the number of this book's verses installed so far.
        offset = received;
        return createDownloadRequest(this);
    }

    public static JSONObject createDownloadRequest(DownloadBooksActivity activity) {
        JSONObject request = new JSONObject();
        try {
            request.put("action", "audioprocessor@getBulkAudio");
            JSONObject data = new JSONObject();
            data.put("tablename", activity.selectedVersion.table_name);
            data.put("book", bookTitle(activity, activity.booksToDownload.getBooks().get(activity.currentBookIndex)));
            data.put("offset", activity.offset);
            data.put("skips", activity.skips);
            request.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    // English tables store English titles, every other table the second title.
    public static String bookTitle(DownloadBooksActivity activity, Book book) {
        String table = activity.selectedVersion.table_name;
        return table.equals("niv_english") || table.equals("kjv_english") ? book.getBookTitleEnglish() : book.getBookTitleTwi();
    }

    /**
     * Touches only views, so it also works on the empty path, where no database is opened.
     */
    public void showCompletion() {
        progressBar.setProgress(100);
        statusText.setText("All downloads completed successfully");
    }

    /**
     * Static and posted to the UI thread, so it can be called from any thread.
     */
    public static void showErrorOnUiThread(DownloadBooksActivity activity) {
        activity.runOnUiThread(() -> {
            activity.statusText.setTextColor(activity.resources.getColor(R.color.colorRed));
            activity.progressBar.setVisibility(View.GONE);
            activity.statusText.setText(activity.resources.getString(R.string.download_failed));
        });
    }
}
