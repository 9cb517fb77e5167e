/*
 * Shows the saved bookmarks in a RecyclerView and lets the user open, delete and sync each one.
 * When the view is created, the fragment opens the helper and builds an adapter with no rows. Each
 * onResume then starts a background thread that adds sync columns to the bookmark, note and
 * voice-note tables, reads the bookmarks and hands them to the UI thread, where the adapter reads
 * them from the shared bookmarks field. Binding a row tints its icons, attaches open and
 * long-press listeners, and, for a signed-in user, sends unsynced bookmarks to the server. A long
 * press shows a confirmation dialog whose yes path deletes the row from the database, may ask the
 * server to delete it, and then removes it from the list.
 */
package app.bookmarks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DataDbHelper;
import app.database.NoteUpdateTask;
import app.database.VoiceCodeUpdateTask;
import app.dialogs.LoadingDialog;
import app.dialogs.MessagePopup;
import app.dialogs.PopupDialogFragment;
import app.prefs.AppPreferences;

import com.pelvatro.BibleReader;
import com.pelvatro.MainActivity;
import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Bookmark;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.dataModels.Note;
import com.pelvatro.dataModels.VoiceNote;
import com.pelvatro.superenglishandgreekbible.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.helpers.ActivityHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment class that creates the list of bookmarks
 */
public class BookmarksFragment extends Fragment {

    /**
     * Shared with the adapter, which reads it for counts and rows. It is null until the first load
     * finishes, which the adapter treats as an empty list, and it is only replaced on the UI
     * thread.
     */
    public List<Bookmark> bookmarks;
    public DataDbHelper database;
    public BookmarkAdapter adapter;
    public Resources res;
    public Context context;
    public View rootView;
    /**
     * Reassigned before each use: opened and closed in onViewCreated, reopened by migrateAndLoad,
     * and reopened then closed by each delete.
     */
    public SQLiteDatabase writableDb;
    public AppPreferences userSession;
    public LinearLayout layout;
    public RecyclerView list;
    public TextView emptyView;
    public LoadingDialog progressDialog;

    /**
     * Returns without effect until onViewCreated has set both adapter and layout. A non-null
     * darkRipple is what makes onBindViewHolder pick the dark row styling, and
     * notifyDataSetChanged rebinds every row so the change shows.
     */
    public void applyDarkMode() {

        if (adapter == null || layout == null) {
            return;
        }

        list.setBackgroundColor(context.getResources().getColor(R.color.toolbarLight));
        adapter.darkRipple = context.getResources().getDrawable(R.drawable.book_list_ripple_dark_mode);
        layout.setBackgroundColor(context.getResources().getColor(R.color.toolbarLight));

        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the inflated view in rootView; all other setup waits for onViewCreated.
        return rootView = inflater.inflate(R.layout.bookmarks_fragment, container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // confirmDialog stays null until the first long press, so both dialogs are checked before
        // dismissing them here.
        if(confirmDialog != null){
            confirmDialog.dismiss();
        }

        if(progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onResume(){
        super.onResume();

        // The migration and the database read run off the UI thread. Their result reaches the list
        // later through runOnUiThread, so the styling below applies to whatever rows exist now.
        new Thread(this::migrateAndLoad).start();

        // Dark mode is on when the stored preference is the string "true" or the global flag is
        // set.
        if(AppPreferences.getInstance().getString("darkModeKey").equals(("true")) || Constants.isDarkModeEnabled){
            applyDarkMode();
        } else{
            // Undoes applyDarkMode: clearing darkRipple makes each rebind use the light ripple and
            // text colour.
            if (adapter != null && layout != null) {

                list.setBackgroundColor(context.getResources().getColor(R.color.listBackground));
                adapter.darkRipple = null;
                layout.setBackgroundColor(getResources().getColor(R.color.listBackground));

                adapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    /**
     * Adds the sync columns to tables made by older versions, then reloads the bookmarks.
     * Each table's migration stops at its first failing statement.
     */
    public void migrateAndLoad() {

        // Runs on the thread started by onResume, so the statements below block only that thread.
        writableDb = database.getWritableDatabase();

        String[] bookmarkQueries = {
                "ALTER TABLE `my_bookmarks` ADD COLUMN `_uid` TEXT NOT NULL DEFAULT ''",
                "ALTER TABLE `my_bookmarks` ADD COLUMN `sync_status` NUMERIC NOT NULL DEFAULT 0",
                "ALTER TABLE `my_bookmarks` ADD COLUMN `user_uid` TEXT NOT NULL DEFAULT ''",
                "ALTER TABLE `my_bookmarks` ADD COLUMN `sync_date` DATETIME NOT NULL DEFAULT ''"};
        // On a table that already has the columns, the first ALTER fails with a duplicate-column
        // SQLException and break skips the rest, so a rerun costs one failed statement.
        for (String q : bookmarkQueries) {
            try {
                writableDb.execSQL(q);
            } catch (SQLException e) {
                e.printStackTrace();
                break;
            }
        }

        String[] noteQueries = {
                "ALTER TABLE `my_notes` ADD COLUMN `_uid` TEXT NOT NULL DEFAULT ''",
                "ALTER TABLE `my_notes` ADD COLUMN `sync_status` NUMERIC NOT NULL DEFAULT 0",
                "ALTER TABLE `my_notes` ADD COLUMN `user_uid` TEXT NOT NULL DEFAULT ''",
                "ALTER TABLE `my_notes` ADD COLUMN `sync_date` DATETIME NOT NULL DEFAULT ''",
                "ALTER TABLE `my_notes` ADD COLUMN `note_code` VARCHAR NOT NULL DEFAULT ''"};
        // Here the try wraps both the loop and the follow-up. The note update tasks are posted
        // only when all five columns were added in this run, and they are skipped whenever any
        // ALTER fails.
        try {
            for (String q : noteQueries) {
                writableDb.execSQL(q);
            }

            List<Note> notes = database.getNotes(writableDb);
            notes.forEach(n -> {

                // Each NoteUpdateTask is queued on the main looper with the same helper and
                // database handle, so the updates run on the UI thread, one per note, in list
                // order.
                new Handler(Looper.getMainLooper()).post(new NoteUpdateTask(database, writableDb, n));
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String[] voiceNoteQueries = {
                "ALTER TABLE `my_voice_notes` ADD COLUMN `_uid` TEXT NOT NULL DEFAULT ''",
                "ALTER TABLE `my_voice_notes` ADD COLUMN `sync_status` NUMERIC NOT NULL DEFAULT 0",
                "ALTER TABLE `my_voice_notes` ADD COLUMN `user_uid` TEXT NOT NULL DEFAULT ''",
                "ALTER TABLE `my_voice_notes` ADD COLUMN `sync_date` DATETIME NOT NULL DEFAULT ''",
                "ALTER TABLE `my_voice_notes` ADD COLUMN `voice_code` VARCHAR NOT NULL DEFAULT ''"};
        // Same pattern as the notes: a VoiceCodeUpdateTask is posted per voice note only when
        // every ALTER here succeeds.
        try {
            for (String q : voiceNoteQueries) {
                writableDb.execSQL(q);
            }

            List<VoiceNote> notes = database.getVoiceNotes(writableDb);
            notes.forEach(n -> {

                new Handler(Looper.getMainLooper()).post(new VoiceCodeUpdateTask(database, writableDb, n));

            });
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The list is read on this background thread; the adapter reads the field directly, so
        // the field is replaced on the UI thread together with the change notification.
        List<Bookmark> loaded = database.getBookmarks(writableDb);
        // getActivity returns null once the fragment is detached. requireNonNull then throws, and
        // the catch drops this load, leaving the previous list in place.
        try {
            Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                bookmarks = loaded;
                adapter.notifyDataSetChanged();
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Posted after the runOnUiThread call, and both land on the main looper's queue. When the
        // activity was present, the empty-state check therefore runs after the field has been
        // replaced.
        new Handler(android.os.Looper.getMainLooper()).post(new EmptyStateUpdater(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Context, helper, dialog and resources are set here; every later method, including the
        // adapter's bind code, relies on them.
        context = getContext();
        database = new DataDbHelper(context);
        writableDb = database.getWritableDatabase();
        progressDialog = new LoadingDialog(context);

        emptyView = view.findViewById(R.id.no_math);
        layout = view.findViewById(R.id.root);
        res = context.getResources();
        userSession = AppPreferences.getInstance();

        // The adapter is still null at this point, so applyDarkMode returns early; onResume, which
        // follows onViewCreated, applies the mode once the adapter exists.
        if(userSession.getString("darkModeKey").equals(("true")) || Constants.isDarkModeEnabled){
            applyDarkMode();
        }

        // Closed before the list is set up; migrateAndLoad and the delete path each call
        // getWritableDatabase again before using the field.
        writableDb.close();

        list = view.findViewById(R.id.bookmarkRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.hasFixedSize();

        // The constructor ignores its argument, so the adapter starts with zero rows and fills
        // when migrateAndLoad replaces the field.
        adapter = new BookmarkAdapter(bookmarks);
        list.setAdapter(adapter);

    }


    public PopupDialogFragment confirmDialog;

    /**
     ***************************************************
     * The BookmarkAdapter class handles list view logic
     ***************************************************
     */
    public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Only whether this is null is read in onBindViewHolder; row backgrounds come from
         * resources, not from this drawable.
         */
        public Drawable darkRipple;
        public final BookmarksFragment fragment = BookmarksFragment.this;

        /**
         ***************************************************
         * The given list is not kept; rows are read from
         * the fragment's bookmarks
         ***************************************************
         */
        public BookmarkAdapter(List<Bookmark> bookmarks) {

        }

        @Override
        public int getItemCount() {

            // A null list, before the first load, counts as empty.
            return (bookmarks == null) ? 0 : bookmarks.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            final View row = LayoutInflater.from(BookmarksFragment.this.context)
                    .inflate(R.layout.bookmark_single_row, parent, false);
            return new BookmarkViewHolder(row);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

            final BookmarkViewHolder viewHolder = (BookmarkViewHolder) holder;
            // Reads the row by the holder's current adapter position rather than the position
            // argument; both index the fragment's bookmarks field.
            final Bookmark bookmark = bookmarks.get(viewHolder.getAdapterPosition());

            Logs.d("bookmark_code", bookmark.getBookmarkCode());
            Logs.d("bookmark_code", bookmark.getVerseNumbers());

            // Computed for every row but used only when the stored colour is neither empty nor the
            // string "null".
            int bookmarkColor = MyApplication.getColorForKey(res, bookmark.getBookmarkColor());

            // The filter is applied only when a colour is stored; a reused row otherwise drops
            // the previous row's filter.
            if (!bookmark.getBookmarkColor().equals("") && !bookmark.getBookmarkColor().equals("null"))
                viewHolder.bookmarkIcon.setColorFilter(bookmarkColor);
            else
                viewHolder.bookmarkIcon.clearColorFilter();

            // Without a signed-in user, the host's updateSyncVisibility is called with true. If
            // the host is not a MainActivity, the cast throws ClassCastException, which is caught.
            if (userSession.getUser() == null) {
                try {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).updateSyncVisibility(true);
                    }

                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            } else {

                // For a signed-in user, the bookmark icon gets a 20 dp left margin and the sync
                // icon is shown.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.bookmarkIcon.getLayoutParams();
                layoutParams.leftMargin = MyApplication.dpToPx(20, context);
                viewHolder.bookmarkIcon.setLayoutParams(layoutParams);
                viewHolder.bookmarkIcon.setLayoutParams(layoutParams);
                viewHolder.syncIcon.setVisibility(ImageView.VISIBLE);

                // A sync status above zero tints the icon with the Genesis colour. Zero or below
                // tints it grey and may start a sync.
                if (bookmark.getSyncStatus() > 0) {
                    viewHolder.syncIcon.setColorFilter(res.getColor(R.color.Genesis));

                } else {
                    viewHolder.syncIcon.setColorFilter(res.getColor(R.color.grey));

                    try {
                        // Only bookmarks with no owner or owned by the current user are sent; one
                        // owned by another uid stays grey and is not synced. When the owner or
                        // _uid is empty, the current user's uid is written into the owner first,
                        // so the request carries it.
                        if (bookmark.getUserUID() == null || bookmark.getUserUID().equals("") || bookmark.getUserUID().equals(userSession.getUser().getUid())) {

                            if (bookmark.getUserUID() == null || bookmark.getUserUID().equals("") || bookmark.get_uid() == null || bookmark.get_uid().equals("")) {
                                bookmark.setUserUID(userSession.getUser().getUid());
                            }

                            // Runs on every bind of such a row, so scrolling it back into view
                            // sends another request while its status is still zero.
                            syncBookmark(bookmark, viewHolder.syncIcon);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            // Captured at bind time for the delete path. deleteBookmark ends with
            // notifyDataSetChanged, which rebinds rows so later listeners receive current indexes.
            final int pos = viewHolder.getAdapterPosition();
            viewHolder.titleView.setText(bookmark.getTitle());
            // With English name A, other name B, chapter 3 and verses "16-18", the text is "A | B
            // 3 : 16-18".
            final String quote = bookmark.getBookEnglish() + " | " + bookmark.getBookTwi() + " " + bookmark.getChapterNumber() +
                    " : " + bookmark.getVerseNumbers();
            viewHolder.quoteView.setText(quote);
            viewHolder.dateView.setText(bookmark.getDateCreated());

            // The listener copies the bookmark's fields now, so a click opens what the row showed
            // when it was bound.
            final OpenBookmarkListener listener = new OpenBookmarkListener(bookmark.getId(), bookmark.getTitle(), bookmark.getBookEnglish(), bookmark.getBookTwi(), bookmark.getChapterNumber(), bookmark.getVerseNumbers());
            viewHolder.bookmarkRoot.setOnClickListener(listener);
            viewHolder.deleteButton.setColorFilter(BookmarksFragment.this.context.getResources().getColor(R.color.colorAccent));

            // Returning true from showDeleteDialog consumes the long press, so the click listener
            // does not also open the bookmark.
            viewHolder.bookmarkRoot.setOnLongClickListener(view -> showDeleteDialog(viewHolder, pos, bookmark, view));

            // Both branches set the background and title colour on every bind. Without this, a
            // recycled row would keep the previous row's styling or the long-press highlight.
            if (darkRipple != null) {
                viewHolder.bookmarkRoot.setBackground(BookmarksFragment.this.res.getDrawable(R.drawable.book_list_ripple_dark_mode));
                viewHolder.titleView.setTextColor(BookmarksFragment.this.res.getColor(R.color.darkModeTwiTextColor));
            } else {

                viewHolder.bookmarkRoot.setBackground(BookmarksFragment.this.res.getDrawable(R.drawable.book_list_ripple));
                viewHolder.titleView.setTextColor(BookmarksFragment.this.res.getColor(R.color.darkColor));
            }
        }


        /**
         * Marks the row with a dark background and white title before showing the dialog; the no
         * button restores the light style.
         */
        public boolean showDeleteDialog(BookmarkViewHolder viewHolder, int position, Bookmark bookmark, View view) {
            viewHolder.bookmarkRoot.setBackgroundColor(BookmarksFragment.this.context.getResources().getColor(R.color.darkLight));
            viewHolder.titleView.setTextColor(BookmarksFragment.this.context.getResources().getColor(R.color.colorWhite));

            // The callback runs when the dialog builds its view. Each button gets its own instance
            // of the same listener class, which tells yes from no by the clicked view's id.
            confirmDialog = PopupDialogFragment.newInstance(R.layout.confirmation_dialog, (dialogLayout, savedInstanceState) -> {

                final Button no = dialogLayout.findViewById(R.id.no);
                final Button yes = dialogLayout.findViewById(R.id.yes);

                // The server-delete option is revealed only for a signed-in user; otherwise its
                // container keeps the layout's visibility.
                if (userSession.getUser() != null) {
                    final View contentView = dialogLayout.findViewById(R.id.checkbox_content);
                    contentView.setVisibility(View.VISIBLE);
                }

                final RadioButton deleteFromServer = dialogLayout.findViewById(R.id.delete_from_server);

                no.setOnClickListener(new DeleteBookmarkListener(position, bookmark, viewHolder, deleteFromServer));
                yes.setOnClickListener(new DeleteBookmarkListener(position, bookmark, viewHolder, deleteFromServer));

            }, R.style.DeleteDialogAnimation);

            if (confirmDialog != null) {

                // Not cancelable, so back or an outside tap cannot close it; the row highlight is
                // reset only through the no button.
                confirmDialog.setCancelable(false);
                // Throws NullPointerException if the fragment is no longer attached to an
                // activity.
                confirmDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "dialog");
            }
            return true;
        }

        /**
         * Holds the row index, bookmark, holder and radio button captured by the long press that
         * built the dialog.
         */
        public class DeleteBookmarkListener implements View.OnClickListener {

            public int position;
            public Bookmark bookmark;
            public BookmarkViewHolder holder;
            public RadioButton deleteFromServerBox;

            public DeleteBookmarkListener(int position, Bookmark bookmark, BookmarkViewHolder holder, RadioButton deleteFromServerBox) {
                this.position = position;
                this.bookmark = bookmark;
                this.holder = holder;
                this.deleteFromServerBox = deleteFromServerBox;
            }

            @Override
            public void onClick(View v) {

                // The no button restores the light row style, only on API 21 and above, and closes
                // the dialog.
                if (v.getId() == R.id.no) {
                    if (BookmarksFragment.this.confirmDialog != null) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            holder.bookmarkRoot.setBackground(Objects.requireNonNull(BookmarksFragment.this.getContext()).getResources().getDrawable(R.drawable.book_list_ripple));
                            holder.titleView.setTextColor(Objects.requireNonNull(BookmarksFragment.this.getContext()).getResources().getColor(R.color.darkColor));
                        }

                        BookmarksFragment.this.confirmDialog.dismiss();
                    }

                } else {

                    // The server delete is requested only when the radio button is checked, and
                    // before the local rows are touched.
                    if (deleteFromServerBox.isChecked()) {
                        Config.deleteFromServer(bookmark.get_uid(), bookmark.getUserUID(), "bookmark");
                    }

                    progressDialog.showMessage("Deleting bookmark...");
                    // Reopened before the helper and the delete use it, then closed again below.
                    BookmarksFragment.this.writableDb = database.getWritableDatabase();

                    database.removeBookmarkFromVerse(context, writableDb, bookmark);

                    Logs.d("verses_wow", database.expandVerses(bookmark.getVerseNumbers()));

                    // Deletes by the row's numeric id. The returned count of removed rows decides
                    // which message deleteBookmark shows.
                    final int deletedRows = BookmarksFragment.this.writableDb.delete("my_bookmarks",
                            "_id=" + bookmark.getId(), null);

                    BookmarksFragment.this.writableDb.close();

                    // The database work has already finished on this thread; the 1.5 s delay only
                    // keeps the progress dialog up before the result. Handler() binds to the click
                    // thread's looper, which is the main one.
                    new Handler().postDelayed(() -> {

                        deleteBookmark(deletedRows);

                    }, 1500);

                }

            }

            /**
             * On success, removes the captured position from the shared list, rebinds and closes
             * the dialog. When zero rows were deleted, the confirmation dialog stays open and the
             * list is unchanged.
             */
            public void deleteBookmark(int deletedRows) {

                progressDialog.dismiss();

                if (deletedRows > 0) {

                    MessagePopup.show(getContext(), getFragmentManager(), "Bookmark deleted", 1);
                    bookmarks.remove(position);
                    adapter.notifyDataSetChanged();

                    confirmDialog.dismiss();
                } else {
                    MessagePopup.show(getContext(), getFragmentManager(), "Unable to delete bookmark", 0);
                }
            }

        }

        /**
         * Serializes the bookmark with Gson, reparses it into a JSONObject under "data" and sends
         * it with the sync action on a new thread; JSONException propagates when a put or the
         * parse fails. The rotation starts before the request, and BookmarkSyncCallback receives
         * the adapter, the icon and the running animation.
         */
        public final void syncBookmark(@NonNull final Bookmark bookmark, @NonNull ImageView syncIcon) throws JSONException {

            final JSONObject json = new JSONObject();
            json.put("action", "documentsync@syncBookmark");
            json.put("data", new JSONObject(new Gson().toJson(bookmark)));

            Animation animation = AnimationUtils.loadAnimation(BookmarksFragment.this.context, R.anim.sync_rotate);
            syncIcon.startAnimation(animation);

            new Thread(() -> ActivityHelper.sendRequest(json, new BookmarkSyncCallback(this, syncIcon, animation))).start();
        }

        /**
         * Looks up each row's views once, at creation, so each bind only sets their content.
         */
        public class BookmarkViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView quoteView;
            public TextView dateView;
            public RelativeLayout bookmarkRoot;
            public CircleImageView deleteButton;
            public ImageView bookmarkIcon;
            public ImageView syncIcon;

            public BookmarkViewHolder(@NonNull View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.title);
                quoteView = itemView.findViewById(R.id.quot);
                dateView = itemView.findViewById(R.id.createdDate);
                bookmarkRoot = itemView.findViewById(R.id.bookmarkRoot);
                deleteButton = itemView.findViewById(R.id.deleteImageView);
                bookmarkIcon = itemView.findViewById(R.id.bookmark_icon);
                syncIcon = itemView.findViewById(R.id.sync_image);
            }
        }

        /**
         * Carries the bookmark fields copied at bind time and passes them as extras to
         * BibleReader.
         */
        public class OpenBookmarkListener implements View.OnClickListener {

            public int bookmarkId;
            public String title;
            public String bookEnglish;
            public String bookTwi;
            public int chapter;
            public String verses;


            public OpenBookmarkListener(int bookmarkId, String title, String bookEnglish, String bookTwi, int chapter, String verses) {
                this.bookmarkId = bookmarkId;
                this.title = title;
                this.bookEnglish = bookEnglish;
                this.bookTwi = bookTwi;
                this.chapter = chapter;
                this.verses = verses;

            }

            @Override
            public void onClick(View v) {

                // Uses plain keys for id, title and verses, and Constants keys for both book names
                // and the chapter.
                Intent intent = new Intent(getContext(), BibleReader.class);
                intent.putExtra("id", bookmarkId);
                intent.putExtra("title", title);
                intent.putExtra(Constants.bookTitleEnglishKey, bookEnglish);
                intent.putExtra(Constants.bookTitleTwiKey, bookTwi);
                intent.putExtra(Constants.bookChapterKey, chapter);
                intent.putExtra("verses", verses);

                // Throws NullPointerException when the fragment has been detached before the
                // click.
                Objects.requireNonNull(getActivity()).startActivity(intent);

            }
        }

    }

}
