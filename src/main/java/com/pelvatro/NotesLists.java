/*
 * Shows the notes kept in the local SQLite database as a scrolling list, opens a note in
 * NoteEditor on tap, asks before deleting it on long press, and sends unsynced notes to the server
 * when a user is logged in. Each resume runs loadNotes, which reads every note, builds a fresh
 * NoteListAdapter and then closes the database. Binding a row with an unsynced note starts
 * syncNote, which sends the request on a background thread and posts the reply to the main thread.
 * That reply recolours the row's sync icon, stores the server's copy of the note and fills in the
 * sync panel. The database field is shared: loadNotes opens and closes it, and the sync-success
 * and delete paths reopen it when they need it.
 */
package com.pelvatro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.dataModels.Note;
import com.pelvatro.quiz.CountryPicker;
import com.pelvatro.quiz.RegistrationActivity;
import com.pelvatro.quiz.components.CustomButton;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.gson.Gson;

import app.database.DataDbHelper;
import app.dialogs.MessagePopup;
import app.dialogs.PopupDialogFragment;
import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;

import app.helpers.ActivityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists notes, runs their sync requests and handles the delete confirmation, keeping all of this
 * state in public fields.
 */
public class NotesLists extends AppCompatActivity {

    public Toolbar toolbar;
    public Context context;
    /**
     * Both fields are set from getResources() in onCreate. The adapter styles rows with resources
     * and colours sync icons with appResources.
     */
    public Resources resources, appResources;

    public TextView emptyMessage;

    public LinearLayout rootLayout;

    /**
     * Holds the delete confirmation while it is showing, so the dialog's own buttons can dismiss
     * it and clear the field.
     */
    public PopupDialogFragment dialog;

    /**
     * Replaced by a new list on every loadNotes call, and the adapter is built on that same list.
     */
    public List<Note> notes = new ArrayList<>();
    public RecyclerView recyclerView;

    public DataDbHelper dbHelper;

    public NoteListAdapter adapter;

    /**
     * Opened by loadNotes and closed at its end. Sync success and delete reopen it on demand, so
     * it is often closed between uses.
     */
    public SQLiteDatabase database;


    /**
     * Supplies both the dark-mode flag and the logged-in user. The user decides whether rows show
     * a sync icon and whether server deletion is offered.
     */
    public AppPreferences userSession;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_lists);

        context = this;
        appResources = getResources();

        toolbar = findViewById(R.id.notesToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        resources = getResources();

        rootLayout = findViewById(R.id.root);
        userSession = AppPreferences.getInstance();
        FrameLayout bannerLayout = findViewById(R.id.notelistAdView);

        // Loads an ad banner into the notelistAdView frame.
        ActivityHelper.loadBanner(this, bannerLayout);

        emptyMessage = findViewById(R.id.no_math);

        Button syncButton = findViewById(R.id.sync_button);
        // The sync button opens the same register-or-update dialog that a sync error with code 0
        // also wires up.
        syncButton.setOnClickListener(v -> showSyncDialog(NotesLists.this));


        dbHelper = new DataDbHelper(this);

        recyclerView = findViewById(R.id.noteListsRecyclerView);
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        // Dark mode applies when either the stored "darkModeKey" preference is "true" or the
        // global Constants flag is set. The adapter repeats this test for each row.
        if (userSession.getString("darkModeKey").equals("true") ||
                Constants.isDarkModeEnabled) {

            Logs.d("IsNight", "" + Constants.isNight());

            Window window = this.getWindow();
            // Clears translucency and asks the window to draw the system bar background, without
            // which the status bar colour set below would not show. Both calls are guarded for API
            // 21 and later.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.darkModeStatusBar));
            }

            rootLayout.setBackgroundColor(getResources().getColor(R.color.darkModeEnglish));
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarLight));
        }

    }


    /**
     * Static so it can be called with any Context. With no stored user it offers registration and
     * opens CountryPicker; otherwise it offers an update and opens RegistrationActivity.
     */
    public static void showSyncDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AppPreferences appPreferences = AppPreferences.getInstance();
        Resources res = context.getResources();
        String message;
        String positiveButtonText = res.getString(R.string.alert_sync_doc_pos_button_update);
        if (appPreferences.getUser() == null) {
            message = res.getString(R.string.alert_sync_doc_message_reg);
            positiveButtonText = res.getString(R.string.alert_sync_doc_pos_button_reg);
        } else {
            message = res.getString(R.string.alert_sync_doc_message_update);
        }

        builder.setMessage(message)
                .setPositiveButton(positiveButtonText,
                        (dialog, which) -> {
                            // Closes the dialog before starting the next screen, in both branches.
                            dialog.cancel();
                            Intent intent;
                            if (appPreferences.getUser() == null) {
                                intent = new Intent(context, CountryPicker.class);
                            } else {
                                intent = new Intent(context, RegistrationActivity.class);
                            }
                            context.startActivity(intent);
                        })
                .setNegativeButton(res.getString(R.string.not_now), (dialog, which) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.setTitle(res.getString(R.string.create_a_drive));
        alert.show();
    }


    /**
     * Inner (non-static) class, because rows open activities, show the delete dialog and reach the
     * outer activity's views and database directly.
     */
    public class NoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<Note> notes;

        public NoteListAdapter(List<Note> notes) {
            this.notes = notes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_list_single_row, parent, false);
            return new NoteViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return notes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NoteViewHolder myHolder = (NoteViewHolder) holder;

            // Reads the holder's current adapter position rather than the position passed in.
            int pos = myHolder.getAdapterPosition();

            final Note note = notes.get(pos);

            myHolder.titleView.setText(note.getTitle());

            String dateCreated;
            try {
                // Keeps only the text before the first space, so a date-time value such as "d t"
                // shows "d". A value made only of spaces splits to an empty array, and the catch
                // then shows dashes instead.
                dateCreated = note.getDateCreated().split(" ")[0];
            } catch (ArrayIndexOutOfBoundsException e) {
                dateCreated = "-----";
                e.printStackTrace();
            }

            myHolder.dateView.setText(dateCreated);

            // A tap passes the note's id, title and body to NoteEditor as extras.
            myHolder.itemLayout.setOnClickListener(view -> {
                Intent intent = new Intent(getApplicationContext(), NoteEditor.class);
                intent.putExtra("NoteIdKey", note.getId());
                intent.putExtra("NoteTitleKey", note.getTitle());
                intent.putExtra("NoteNoteKey", note.getNote());
                startActivity(intent);
            });

            myHolder.itemLayout.setOnLongClickListener(view -> {
                showDeleueConfirmation(note);
                // Returning true consumes the long press, so the normal click does not follow.
                return true;
            });

            // Rows are recoloured only when dark mode is on. The light styling comes from the row
            // layout.
            if (userSession.getString("darkModeKey").equals("true") ||
                    Constants.isDarkModeEnabled) {

                myHolder.itemLayout.setBackground(resources.getDrawable(R.drawable.book_list_ripple_dark_mode));

                myHolder.titleView.setTextColor(resources.getColor(R.color.darkModeTwiTextColor));

                myHolder.dateView.setBackground(resources.getDrawable(R.drawable.book_written_by_dark_mode_background));
                myHolder.dateView.setTextColor(resources.getColor(R.color.darkModeBookWrittenByTextColor));
            }


            // A logged-in user gets a sync icon on each row. Otherwise the page-level sync panel
            // is shown as a prompt.
            if (userSession.getUser() != null) {

                if (userSession.getUser() != null) {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            myHolder.noteIcon.getLayoutParams();

                    // Shifts the note icon right by 17 dp and the title by 15 dp to make room for
                    // the sync icon. Both are set, not added, so a reused row keeps its place.
                    params.leftMargin = MyApplication.dpToPx(17, context);

                    myHolder.noteIcon.setLayoutParams(params);

                    myHolder.titleView.setPadding(
                            MyApplication.dpToPx(15, context), myHolder.titleView.getPaddingTop(),
                            myHolder.titleView.getPaddingRight(), myHolder.titleView.getPaddingBottom());

                    myHolder.noteIcon.setLayoutParams(params);
                }

                myHolder.syncIcon.setVisibility(View.VISIBLE);

                // A positive sync status means the server already has the note, so the icon turns
                // the Genesis colour and no request is sent. Any other value greys the icon and
                // starts a sync on every bind.
                if (note.getSyncStatus() > 0) {
                    myHolder.syncIcon.setColorFilter(appResources.getColor(R.color.Genesis));
                } else {
                    myHolder.syncIcon.setColorFilter(appResources.getColor(R.color.grey));


                    try{

                        // If either the owner UID or the note's own _uid is missing, the owner is
                        // set to the current user before the note is sent.
                        if (note.getUserUID() == null || note.getUserUID().equals("")
                                || note.get_uid() == null || note.get_uid().equals("")) {
                            note.setUserUID(userSession.getUser().getUid());
                        }

                        syncNote(note, myHolder.syncIcon);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            } else {
                findViewById(R.id.sync_content).setVisibility(View.VISIBLE);
            }
        }

        /**
         * Sends the whole note, serialised by Gson, as the data of a "documentsync@syncNotes"
         * action. The icon spins until one of the reply tasks stops the animation.
         */
        public final void syncNote(final Note note, final ImageView syncIcon) throws JSONException {

            JSONObject params = new JSONObject();
            params.put("action", "documentsync@syncNotes");
            params.put("data", new JSONObject(new Gson().toJson(note)));

            final Animation animation = AnimationUtils.loadAnimation(context, R.anim.sync_rotate);
            syncIcon.startAnimation(animation);

            // The request is started from a new thread. Its replies are posted back to the main
            // looper, because they touch views.
            Thread thread = new Thread(new SyncRequestTask(params, note, syncIcon, animation));

            thread.start();

        }

        /**
         * Carries the request body, the note, and the row's icon and animation, so the reply can
         * update exactly the row that started the sync.
         */
        public class SyncRequestTask implements Runnable{

            public final JSONObject params;
            public final Note note;
            public final ImageView syncIcon;
            public final Animation animation;

            public SyncRequestTask(final JSONObject params, final Note note, final ImageView syncIcon,
                            final Animation animation){
                this.params = params;
                this.note = note;
                this.syncIcon = syncIcon;
                this.animation = animation;
            }

            @Override
            public void run() {
                JsonResponseListener responseListener = new JsonResponseListener() {
                    @Override
                    public void onFailure(VolleyError error) {

                        new Handler(Looper.getMainLooper()).post(new SyncFailureTask());

                    }

                    @Override
                    public void onSuccess(final JSONObject response) {

                        new Handler(Looper.getMainLooper()).post(new SyncSuccessTask(response));

                    }

                    // Runs on the main thread, where the view and database updates happen.
                    public class SyncSuccessTask implements Runnable{

                        public final JSONObject response;

                        public SyncSuccessTask(final JSONObject response){
                            this.response = response;
                        }

                        @Override
                        public void run() {
                            try {

                                // Success needs a "status" key that is true. A missing key counts
                                // as failure.
                                if(response.has("status") && response.getBoolean("status")){

                                    // A missing or malformed "data" object leaves this null, which
                                    // is shown as a failed sync below.
                                    Note note_ = null;

                                    try{
                                        note_ = new Gson().fromJson(response.getJSONObject("data")
                                                .toString(), Note.class);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }

                                    if(note_ != null){

                                        // loadNotes closes the shared database after each load, so
                                        // it is usually reopened here before the update.
                                        if(!database.isOpen()) database = dbHelper.getReadableDatabase();

                                        dbHelper.updateNote(database, note_);

                                        // Copies the server-assigned identifiers into the
                                        // in-memory note, so that a later server delete from this
                                        // list uses them.
                                        note.setUserUID(note_.getUserUID());
                                        note.set_uid(note_.get_uid());
                                        syncIcon.setColorFilter(appResources.getColor(R.color.Genesis));

                                    }else{
                                        syncIcon.setColorFilter(appResources.getColor(R.color.book_2));
                                    }

                                }else{
                                    syncIcon.setColorFilter(appResources.getColor(R.color.book_2));
                                    // Only a reply that carries "errorCode" changes the sync
                                    // panel. Without it, only the icon colour shows the failure.
                                    if(response.has("errorCode")){
                                        int errorCode = response.getInt("errorCode");

                                        findViewById(R.id.sync_content).setVisibility(View.VISIBLE);

                                        TextView syncMessage = findViewById(R.id.sync_message);
                                        CustomButton syncButton = findViewById(R.id.sync_button);

                                        if(response.has("button_text")) syncButton.setText(response
                                                .getString("button_text"));

                                        // Code 0 makes the panel's button open the sync dialog,
                                        // with the message in the primary colour. Code 1 shows the
                                        // message in red, and other codes keep its current colour.
                                        if(errorCode == 0){

                                            syncButton.setOnClickListener(view -> showSyncDialog(NotesLists.this));

                                            syncMessage.setTextColor(appResources.getColor(R.color.colorPrimary));

                                        }else if(errorCode == 1){
                                            syncMessage.setTextColor(appResources.getColor(R.color.colorRed));
                                        }

                                        syncMessage.setText(response.getString("error_message"));

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                syncIcon.setColorFilter(appResources.getColor(R.color.book_2));
                            }

                            // Reached after success, a reported failure, or a JSON error, so the
                            // spinning always stops once a reply arrives.
                            syncIcon.clearAnimation();
                            animation.cancel();
                        }
                    }

                    // Network failure only stops the spinner and marks the icon with the failure
                    // colour. The sync panel stays as it was.
                    public class SyncFailureTask implements Runnable{

                        @Override
                        public void run() {
                            syncIcon.clearAnimation();
                            animation.cancel();

                            syncIcon.setColorFilter(appResources.getColor(R.color.book_2));
                        }
                    }
                };

                ActivityHelper.sendRequest(params, responseListener);
            }
        }

        public class NoteViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView dateView;
            public RelativeLayout itemLayout;
            public ImageView syncIcon;
            public ImageView noteIcon;

            public NoteViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                dateView = view.findViewById(R.id.dateCreated);
                itemLayout = view.findViewById(R.id.root);
                syncIcon = view.findViewById(R.id.sync_image);
                noteIcon = view.findViewById(R.id.note_icon);
            }
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen. The add action opens NoteEditor without the extras a row tap
        // passes.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_add:
                startActivity(new Intent(this, NoteEditor.class));
                break;
        }

        // Both handled cases still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        super.onResume();
        Config.setLanguageForApp(this);
        loadNotes(true);
    }


    public final void loadNotes(boolean reset) {

        // Detaching the adapter first means the whole list is rebound from the fresh data, which
        // also restarts syncs for rows still unsynced.
        recyclerView.setAdapter(null);

        database = dbHelper.getWritableDatabase();

        notes = dbHelper.getNotes(database);

        adapter = new NoteListAdapter(notes);

        if (reset) {
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notes = notes;
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }


        // An empty table shows the "no notes" message and hides nothing else.
        if (notes.size() > 0) {
            emptyMessage.setVisibility(View.GONE);
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
        }


        database.close();
    }

    /**
     * A non-cancelable popup, so only its Yes or No button closes it. Yes deletes the note
     * locally, and from the server when that option is checked.
     */
    public void showDeleueConfirmation(final Note note) {

        (dialog = PopupDialogFragment.newInstance(R.layout.confirmation_dialog, (view, savedInstanceState) -> {

            final Button cancel = view.findViewById(R.id.no);
            final Button ok = view.findViewById(R.id.yes);

            cancel.setOnClickListener(view1 -> {

                if (NotesLists.this.dialog != null) {
                    NotesLists.this.dialog.dismiss();
                    NotesLists.this.dialog = null;
                }
            });

            // The server-delete choice is shown only to a logged-in user, since server deletion
            // uses the note's user UID.
            if(userSession.getUser() != null){
                view.findViewById(R.id.checkbox_content).setVisibility(View.VISIBLE);
            }

            ok.setOnClickListener(view12 -> {

                // The server call is made before the local delete, with the note's _uid and user
                // UID and the "note" type.
                if(((RadioButton) view.findViewById(R.id.delete_from_server)).isChecked()){
                    Config.deleteFromServer(note.get_uid(), note.getUserUID(), "note");
                }

                database = dbHelper.getReadableDatabase();

                // A negative result from deleteNote is treated as a failed delete.
                if (dbHelper.deleteNote(database, note) < 0) {
                    // If the error popup cannot be shown, the exception is swallowed, so the
                    // dialog still closes and the list still reloads.
                    try {
                        MessagePopup.show(NotesLists.this, getSupportFragmentManager(),
                                "Unable to delete note", 0);
                    } catch (IllegalStateException ignored) {
                    }
                }

                NotesLists.this.dialog.dismiss();
                NotesLists.this.dialog = null;

                // Reloads the list and closes the database that was opened for the delete.
                loadNotes(true);
            });
        }, R.style.DeleteDialogAnimation)).setCancelable(false);

        dialog.show(getSupportFragmentManager(), "dialog");
    }

}
