/*
 * Lists recorded voice notes kept in an SQLite table through DataDbHelper, plays them back,
 * deletes them and records new ones into a "recordings" folder under the app's internal files
 * directory. onCreate reads the notes once on the main thread and hands the list to
 * VoiceNotesAdapter; after a deletion, reloadNotes reads again on a worker thread and posts the
 * new list to the adapter. Each row gets a PlayClickListener on its play button and a
 * DeleteClickListener on a long press of the row, and both work through the activity's shared
 * fields such as recordingsPath, mediaPlayer and the dialog references. Recording goes through a
 * permission check, ensureRecordingsDir, showRecordingDialog and startRecording, with the
 * recording, mediaRecorder and clock fields carrying its state across dialog buttons, timer
 * helpers and onDestroy.
 */
package com.pelvatro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.VoiceNote;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.appcompat.app.AppCompatActivity;
import app.helpers.ActivityHelper;

import app.listeners.VoiceNotesScrollListener;
import app.listeners.VoiceTimerTask;
import app.listeners.VoiceNoteDialogBinder;
import app.listeners.CountdownStarter;
import app.prefs.AppPreferences;
import app.database.DataDbHelper;
import app.dialogs.LoadingDialog;
import app.dialogs.PopupDialogFragment;
import app.dialogs.MessagePopup;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity doubles as the shared state holder for its inner listeners and for the helper
 * objects it passes itself to, which is why the fields below are public.
 */
public class VoiceNotesLists extends AppCompatActivity {

    /**
     * recordingsPath starts as getFilesDir() plus "/recordings" in onCreate and is replaced with
     * its absolute form by ensureRecordingsDir; fileName holds the name of the most recent
     * recording started by startRecording.
     */
    public String recordingsPath, minutesText, hoursText, secondsText, fileName;
    public MediaRecorder mediaRecorder;
    public String fileSeparator = File.separator;
    /**
     * Each reference points at the latest dialog of its kind, so onPause can dismiss whatever is
     * still open.
     */
    public PopupDialogFragment recordingDialog, titleDialog, playerDialog, confirmDialog;
    /**
     * True from a successful startRecording until the record button is tapped again, the dialog is
     * cancelled or the activity is destroyed; the dialog buttons and onDestroy read it to decide
     * whether the recorder must be stopped.
     */
    public boolean recording;
    public Context context;
    public Activity activity;
    public Resources resources;
    public RecyclerView recyclerView;
    public VoiceNotesAdapter adapter;
    public DataDbHelper dbHelper;
    public LoadingDialog progressDialog;
    public SQLiteDatabase database;
    public RelativeLayout rootLayout;
    public FloatingActionButton recordButton;
    public Toolbar toolbar;
    public List<VoiceNote> voiceNotes;
    public TextView emptyView;
    public TimerTask timerTask;
    public MediaPlayer mediaPlayer;
    /**
     * Clock of the recording in progress; the cancel button in the recording dialog puts all three
     * back to zero.
     */
    public int hours = 0;
    public int minutes = 0;
    public int seconds = 0;

    /**
     * Starts playback of one note in a dialog, with a countdown driven by the note's stored
     * duration.
     */
    public class PlayClickListener implements View.OnClickListener {
        public VoiceNote voiceNote;
        /**
         * These shadow the activity's clock fields, so inside this class hours, minutes and
         * seconds refer to the duration of this note, not the recording clock.
         */
        public int hours, minutes, seconds;
        /**
         * One Timer per listener, so per row binding; the close button cancels it.
         */
        public Timer timer;
        public final VoiceNotesLists outer = VoiceNotesLists.this;

        /**
         * The clock starts at zero, so a duration that fails to parse leaves no countdown running.
         */
        public PlayClickListener(VoiceNote voiceNote) {
            this.hours = 0;
            this.minutes = 0;
            this.seconds = 0;

            this.voiceNote = voiceNote;
            this.timer = new Timer();
        }

        @Override
        public void onClick(View v) {
            // check if recording exists or else show error message
            File voiceFile = new File(recordingsPath + fileSeparator + this.voiceNote.getVoiceFileName());
            // The file is checked here before the dialog is created, so a missing recording
            // produces only an error popup and no empty player.
            if (!voiceFile.exists()) {
                MessagePopup.show(context, getSupportFragmentManager(),resources.getString(R.string.voice_note_not_found), 0);
                return;
            }

            // The binder lambda receives the dialog's inflated view; it builds a fresh MediaPlayer
            // into the activity-wide mediaPlayer field, which onPause and the close button also
            // use.
            playerDialog = PopupDialogFragment.newInstance(R.layout.player_dialog, (dialogView, savedInstanceState) -> {
                mediaPlayer = new MediaPlayer();
                Button closePlayerDialog = dialogView.findViewById(R.id.closePlayer);
                TextView timerTextView = dialogView.findViewById(R.id.timeReader);
                // The close button is wired before any early return below, so a failed load can
                // still be closed.
                closePlayerDialog.setOnClickListener(closePlayerClick -> {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    try {
                        timer.cancel();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    playerDialog.dismiss();
                });
                // The file is checked again inside the binder; on failure the dialog stays open
                // with only the close button working.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                String fullPath = recordingsPath + fileSeparator + this.voiceNote.getVoiceFileName();
                File recording = new File(fullPath);
                if (! recording.exists()) {
                    MessagePopup.show(getApplicationContext(), getSupportFragmentManager(), resources.getString(R.string.audio_file_not_found), 0);
                    return;
                }

                try {
                    // The duration is expected as three colon-separated numbers, so "0:02:00"
                    // gives hours 0, minutes 2, seconds 0.
                    String[] arrayDuration = this.voiceNote.getDuration().split(":");
                    hours = Integer.valueOf(arrayDuration[0]);
                    minutes = Integer.valueOf(arrayDuration[1]);
                    seconds = Integer.valueOf(arrayDuration[2]);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    Log.d("error_foramt", nfe.getMessage());
                }

                // The countdown thread starts for any non-zero duration, "0:02:00" included.
                if (hours != 0 || minutes != 0 || seconds != 0) {
                    // CountdownStarter gets this listener, so it can read the parsed fields and
                    // the timer, plus the close button and the text view it updates.
                    new Thread(new CountdownStarter(this, closePlayerDialog, timerTextView)).start();
                }

                try {
                    // setDataSource, then prepare, then start is the order MediaPlayer requires;
                    // any failure before start reports an error and returns, leaving the dialog
                    // open with a working close button.
                    mediaPlayer.setDataSource(fullPath);
                } catch (IOException e) {
                    e.printStackTrace();

                    MessagePopup.show(context, getSupportFragmentManager(),resources.getString(R.string.voice_note_not_found), 0);
                    return;
                }

                try {
                    // prepare is synchronous, so playback starts as soon as it returns.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    MessagePopup.show(context, getSupportFragmentManager(),resources.getString(R.string.voice_note_not_found), 0);
                    return;
                }
                mediaPlayer.start();
            }, R.style.DeleteDialogAnimation);
            // With the dialog not cancelable, only the close button ends playback through the
            // release path.
            playerDialog.setCancelable(false);
            playerDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Confirms and performs deletion of one note, both the database row and its audio file, and
     * optionally removes it from the server.
     */
    public class DeleteClickListener implements View.OnLongClickListener {
        public VoiceNote voiceNote;
        public DeleteClickListener(VoiceNote voiceNote) {
            this.voiceNote = voiceNote;
        }

        @Override
        public boolean onLongClick(View v) {
            // show delete confirmation dialog
            confirmDialog = PopupDialogFragment.newInstance(R.layout.confirmation_dialog, (dialogView, savedInstanceState) -> {
                Button noButton = dialogView.findViewById(R.id.no);
                Button yesButton = dialogView.findViewById(R.id.yes);

                noButton.setOnClickListener(view -> confirmDialog.dismiss());
                yesButton.setOnClickListener(view -> {
                    RadioButton deleteFromServer = dialogView.findViewById(R.id.delete_from_server);
                    // The server delete is requested before the local delete and happens whatever
                    // the local result turns out to be.
                    if (deleteFromServer.isChecked()) {
                        Config.deleteFromServer(voiceNote.get_uid(), voiceNote.getUserUID(), "voice");
                    }
                    VoiceNotesLists.this.progressDialog.showMessage("Deleting voice record...");
                    // Handler() binds to the looper of the click's thread, so after 1200 ms the
                    // database work runs on the main thread while the loading message is shown.
                    new Handler().postDelayed(() -> {
                        // delete record from database and file
                        database = dbHelper.getWritableDatabase();
                        int toBeDeletedId = voiceNote.getVoiceId();
                        // deleteVoiceNote returns the number of rows removed, so zero means no row
                        // with this id existed.
                        int affected = dbHelper.deleteVoiceNote(database, toBeDeletedId);
                        // The database is closed on both the success and the failure branch, before
                        // the background reload opens its own handle.
                        database.close();
                        // The file is deleted only once its row is gone, and the confirmation
                        // dialog is dismissed only on success; on failure it stays open for
                        // another try.
                        if (affected > 0) {
                            // confirm voice file exists and delete
                            File voiceFile = new File(recordingsPath + fileSeparator + this.voiceNote.getVoiceFileName());
                            if (voiceFile.exists()) {
                                voiceFile.delete();
                            }
                            confirmDialog.dismiss();
                            MessagePopup.show(context, getSupportFragmentManager(), resources.getString(R.string.voice_note_deleted), 1);
                            reloadNotes();
                        } else {
                            MessagePopup.show(context, getSupportFragmentManager(), resources.getString(R.string.unable_to_delete_voice_note), 0);
                        }
                        progressDialog.dismiss();
                    }, 1200);
                });
            }, R.style.DeleteDialogAnimation);
            confirmDialog.setCancelable(false);
            confirmDialog.show(getSupportFragmentManager(), "dialog");
            // Returns true, so the long press is consumed and no click follows.
            return true;
        }
    }

    /**
     * Binds the list of VoiceNote objects to rows of voice_note_single_row and attaches the play
     * and delete listeners to each row.
     */
    public class VoiceNotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<VoiceNote> notes;

        public VoiceNotesAdapter(List<VoiceNote> notes) {
            this.notes = notes;
        }

        public class NoteViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView, durationView, dateView;
            public CircleImageView playButton;
            public RelativeLayout rootView;
            public ImageView micView;
            public LinearLayout contentLayout;
            public ImageView syncImageView;

            /**
             * The scroll listener argument is not stored; onCreateViewHolder passes null.
             */
            public NoteViewHolder(View view, final VoiceNotesScrollListener scrollListener) {
                super(view);
                titleView = view.findViewById(R.id.title);
                durationView = view.findViewById(R.id.duration);
                dateView = view.findViewById(R.id.dateCreated);
                playButton = view.findViewById(R.id.playButton);
                rootView = view.findViewById(R.id.voiceRoot);
                micView = view.findViewById(R.id.mic);
                syncImageView = view.findViewById(R.id.sync_image);
                contentLayout = view.findViewById(R.id.content);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.voice_note_single_row, parent, false);
            // Every row uses the same layout, so viewType is ignored.
            return new NoteViewHolder(v, null);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            NoteViewHolder holder = (NoteViewHolder) viewHolder;
            // The note is looked up by the holder's adapter position rather than the position
            // argument.
            int rowPosition = holder.getAdapterPosition();
            VoiceNote note = notes.get(rowPosition);

            holder.titleView.setText(note.getVoiceTitle());
            holder.dateView.setText(note.getDateCreated());
            holder.durationView.setText(note.getDuration());
            holder.playButton.setColorFilter(resources.getColor(R.color.listBackground));
            holder.playButton.setOnClickListener(new PlayClickListener(note));
            holder.rootView.setOnLongClickListener(new DeleteClickListener(note));
            // Dark styling applies when either the saved "darkModeKey" string is "true" or the
            // static Constants flag is set; otherwise the row keeps its layout colours.
            if (AppPreferences.getInstance().getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
                Drawable background = resources.getDrawable(R.drawable.voice_note_list_dark_mode_background);
                holder.rootView.setBackground(background);
                holder.titleView.setTextColor(resources.getColor(R.color.darkModeTwiTextColor));
                holder.playButton.setCircleBackgroundColor(resources.getColor(R.color.toolbarLight));
                holder.playButton.setBorderColor(resources.getColor(R.color.toolbarLight));
                holder.playButton.setColorFilter(resources.getColor(R.color.darkModeBookWrittenByBackgroundColor));
                holder.dateView.setBackground(resources.getDrawable(R.drawable.book_written_by_dark_mode_background));
                holder.dateView.setTextColor(resources.getColor(R.color.darkModeBookWrittenByTextColor));
                holder.micView.setColorFilter(resources.getColor(R.color.darkModeBookWrittenByBackgroundColor));
            }
        }

        @Override
        public int getItemCount() {
            return notes.size();
        }

        /**
         * Replaces the backing list without notifying; loadNotes calls notifyDataSetChanged right
         * after.
         */
        public void setNotes(List<VoiceNote> notes) {
            this.notes = notes;
        }
    }

    /**
     * Creates the recordings folder when missing; mkdir creates only the last folder, so its
     * parent, the app files directory, must exist.
     */
    public final void ensureRecordingsDir() {
        // make 'recordings' folder if required before recording begins
        File file = new File(recordingsPath);
        if (!file.exists()) {
            file.mkdir();
        }
        // Stores the absolute form so later paths built from it, such as the recorder's output
        // file, are absolute.
        this.recordingsPath = file.getAbsolutePath();
    }

    /**
     * Reads all notes on the calling thread, then posts the adapter update and the empty-view
     * toggle to the UI thread, where views may be touched.
     */
    public void loadNotes() {
        this.database = this.dbHelper.getWritableDatabase();
        this.voiceNotes = this.dbHelper.getVoiceNotes(this.database);
        // The database is closed inside the posted runnable, so the handle stays open until the UI
        // thread runs it, after the read has finished.
        runOnUiThread(() -> {
            adapter.setNotes(this.voiceNotes);
            this.database.close();
            adapter.notifyDataSetChanged();
            if (this.voiceNotes.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Keeps the database read off the main thread; only the view updates inside loadNotes go back
     * to it.
     */
    void reloadNotes() {
        // load in background
        new Thread(() -> loadNotes()).start();
    }

    /**
     * Sets up the toolbar, the banner, the note list and the record button, then applies dark-mode
     * colours to the window.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_notes_lists_layout);

        this.progressDialog = new LoadingDialog(this);
        AppPreferences.getInstance();
        this.rootLayout = findViewById(R.id.root);
        this.resources = getResources();
        this.toolbar = findViewById(R.id.voiceNoteListsToolbar);
        setSupportActionBar(this.toolbar);
        this.context = this;
        this.activity = this;

        findViewById(R.id.sync_button).setOnClickListener(view -> {
            NotesLists.showSyncDialog(this);
        });

        // set the recordings folder path
        this.recordingsPath = getFilesDir() + fileSeparator + "recordings";
        emptyView = findViewById(R.id.no_math);
        ActivityHelper.loadBanner(this, findViewById(R.id.voiceListAdView));
        // load DB helper class and load notes
        this.dbHelper = new DataDbHelper(this);
        // This first read is synchronous on the main thread, so the adapter below has data as soon
        // as it is attached.
        this.database = this.dbHelper.getWritableDatabase();
        this.voiceNotes = this.dbHelper.getVoiceNotes(this.database);
        this.database.close();

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.recordButton = findViewById(R.id.startRecording);
        this.recyclerView = findViewById(R.id.voiceNoteListRecyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.recyclerView.hasFixedSize();

        // set adapter & scroll listener
        this.adapter = new VoiceNotesAdapter(this.voiceNotes);
        this.recyclerView.setAdapter(this.adapter);
        // With no notes, the empty view is shown instead of a blank list.
        if (this.voiceNotes.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        this.recyclerView.setOnScrollListener(new VoiceNotesScrollListener(this));
        // If any of the three permissions is missing, all three are requested and the click ends;
        // recording then resumes from onRequestPermissionsResult under request code 1.
        this.recordButton.setOnClickListener(view -> {
            // request microphone and storage permissions if not yet granted
            if (ContextCompat.checkSelfPermission(this.context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this.context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // The request order, RECORD_AUDIO, READ, WRITE, fixes the order of grantResults
                // checked in onRequestPermissionsResult.
                androidx.core.app.ActivityCompat.requestPermissions(this.activity,
                        new String[]{
                                "android.permission.RECORD_AUDIO",
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"},
                        1
                );
                return;
            }
            ensureRecordingsDir();
            // show the recording dialog
            showRecordingDialog();

        });

        // Uses the same dark-mode test as the row binding, so screen and rows switch together.
        if (AppPreferences.getInstance().getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist only from Lollipop, so
            // older versions skip the status bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.darkModeStatusBar));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            }
            this.toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarLight));
            this.rootLayout.setBackgroundColor(getResources().getColor(R.color.darkModeEnglish));
        }
    }

    /**
     * The toolbar's up arrow finishes the activity; every item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialogs are dismissed so none is left attached when the activity goes to the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        // ensure all open dialogs are closed
        if (recordingDialog != null) {
            recordingDialog.dismiss();
        }
        if (playerDialog != null) {
            playerDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // check if media player is playing and stop
        if (mediaPlayer != null) {
            // Only a playing player is paused and its reference dropped; a paused or stopped one
            // keeps its reference.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer = null;
            }
        }
    }

    /**
     * timerTask is the activity field, not the Timer that showRecordingDialog creates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause closes the recording dialog but keeps a recording running; it is stopped and
        // released here with its timer task.
        if (recording) {
            timerTask.cancel();
            mediaRecorder.stop();
            mediaRecorder.release();
            recording = false;
        }
    }

    /**
     * Continues the recording flow started by the record button once the permission prompt
     * returns.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // All three grants are required; a cancelled prompt returns an empty array and falls
            // through to the denial message.
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                ensureRecordingsDir();
                showRecordingDialog();
            } else {
                MessagePopup.show(this, getSupportFragmentManager(), resources.getString(R.string.permission_denied_cancel_recording), 0);
            }
        }
    }

    /**
     * The app language is applied again on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Config.setLanguageForApp(this);
    }

    /**
     * Shows the recording dialog, whose round button toggles between starting and stopping, and
     * whose cancel button abandons a recording in progress.
     */
    public final void showRecordingDialog() {
        // This single Timer is shared by VoiceTimerTask and both buttons, so cancelling it from
        // either button stops the displayed clock.
        final Timer timer = new Timer();
        recordingDialog = PopupDialogFragment.newInstance(R.layout.recording_dialog, (dialogView, savedInstanceState) -> {
            CircleImageView recordButton = dialogView.findViewById(R.id.playButton);
            recordButton.setColorFilter(this.context.getResources().getColor(R.color.colorWhite));
            Button cancelButton = dialogView.findViewById(R.id.cancelRecordingButton);
            cancelButton.setOnClickListener(cancelButtonClick -> {
                // A recording in progress is stopped with its timer, the recorder is released and the
                // clock is reset for the next recording.
                if (recording) {
                    timer.cancel();
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    recording = false;
                    hours = minutes = seconds = 0;
                }
                recordingDialog.dismiss();
            });
            TextView watch = dialogView.findViewById(R.id.watch);
            recordButton.setOnClickListener(recordingStartClick -> {
                // begin recording
                if (! recording) {
                    // A failed startRecording leaves recording false and returns, so no timer
                    // thread starts.
                    recording = startRecording();
                    if (! recording) return;
                } else {
                    recording = false;
                }
                // recording is true here only right after a start; a second tap reaches the else
                // branch with recording already set false.
                if (recording) {
                    // start timer
                    new Thread(new VoiceTimerTask(this, recordButton, watch, timer)).start();
                } else {
                    // cancel timer
                    try {
                        // The timer may already be cancelled, which is why IllegalStateException
                        // is ignored here.
                        timer.cancel();
                    } catch (IllegalStateException ise) {}

                    // stop recording
                    mediaRecorder.stop();
                    // By the time the title dialog opens, fileName still holds the new file's
                    // name.
                    recordingDialog.dismiss();
                    recording = false;
                    // prompt user to enter title for the recording
                    titleDialog = PopupDialogFragment.newInstance(R.layout.voice_note_enter_title_dialog, new VoiceNoteDialogBinder(this), R.style.DialogAnimation);
                    titleDialog.setCancelable(false);
                    titleDialog.show(getSupportFragmentManager(), "dialog");
                }
            });
        }, R.style.DeleteDialogAnimation);
        recordingDialog.setCancelable(false);
        recordingDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Builds a MediaRecorder writing AMR narrow-band audio in a 3GP container to a file named from
     * the current time to the second, and returns whether recording began.
     */
    public final boolean startRecording() {
        // generate new file name based on timestamp and start recording

        this.fileName = "super_bible_voice_" +
                new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + ".3gp";
        // A new recorder is created for each recording and stored in the shared mediaRecorder
        // field, which the stop, cancel and onDestroy paths use.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(this.recordingsPath + fileSeparator + this.fileName);
        // MediaRecorder requires the audio source before the output format, and the output format
        // before the encoder, as called here, all before prepare.
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            // A prepare failure releases the recorder, is reported and starts no recording.
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            MessagePopup.show(context, getSupportFragmentManager(), resources.getString(R.string.unable_to_add_voice), 0);
            return false;
        }
        // start follows a successful prepare only; returning true is what sets the recording flag
        // in showRecordingDialog.
        mediaRecorder.start();
        return true;
    }
}
