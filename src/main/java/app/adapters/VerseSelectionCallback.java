/*
 * Reacts to the start of a text selection in one verse row by turning it into a dictionary lookup
 * instead of a menu. onCreateActionMode reads the selected range and ends the action mode. It then
 * redraws the verse with that range highlighted and the red words kept, opens the dictionary
 * database and runs a WordLookupTask on a new thread. The other callbacks do nothing.
 */
package app.adapters;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvatro.dataModels.BibleTextModel;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.superenglishandgreekbible.R;

import app.database.DataDbHelper;

public class VerseSelectionCallback implements ActionMode.Callback {
    public final VerseAdapter adapter;
    public final VerseAdapter.VerseViewHolder holder;
    public final BibleTextModel verse;

    public VerseSelectionCallback(VerseAdapter verseAdapter,
                                  VerseAdapter.VerseViewHolder verseViewHolder,
                                  BibleTextModel verse) {
        this.adapter = verseAdapter;
        this.holder = verseViewHolder;
        this.verse = verse;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        holder.wordText.setText("");
        holder.meaningText.setText("");

        // Without focus the whole text is taken. With focus the two ends are ordered and clamped:
        // a backwards drag from 12 to 5 gives min 5 and max 12, and a missing selection of -1
        // becomes 0.
        int min = 0;
        int max = holder.verseText.getText().length();
        if (holder.verseText.isFocused()) {
            final int selStart = holder.verseText.getSelectionStart();
            final int selEnd = holder.verseText.getSelectionEnd();

            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }

        final CharSequence selectedText = holder.verseText.getText().subSequence(min, max);

        Logs.d("selected_text", "" + selectedText);

        try {
            // The mode is ended right away; a failure here is only logged and the highlight and
            // lookup still run.
            mode.finish();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        // An empty selection skips both the highlight and the lookup.
        if (selectedText != null && !selectedText.equals("")) {
            try {
                // The highlight is built on the raw verse text. A range that reaches into the
                // reference suffix shown on screen therefore makes setSpan throw, and the catch
                // below skips both the highlight and the lookup.
                SpannableString textToHighlight = new SpannableString(verse.getVerseText());

                int hlColor;
                if (adapter.isDarkMode()) {
                    hlColor = adapter.resources.getColor(R.color.colorPrimary);
                } else {
                    hlColor = Color.YELLOW;
                }

                textToHighlight.setSpan(new BackgroundColorSpan(hlColor), min, max, 0);

                String[] ref_words = verse.getVerseText().split(" ");
                int position = 0;
                for (String word : ref_words) {
                    String word_l = word.toLowerCase();
                    if (word_l.contains("jesus")) {
                        textToHighlight.setSpan(new ForegroundColorSpan(Color.RED), position, position + word.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    position += word.length() + 1;
                }


                holder.verseText.setText(textToHighlight);

                // look the selected word up off the main thread
                DataDbHelper dbHelper = new DataDbHelper(adapter.context);
                // The helper and database are opened here on the calling thread and handed to
                // WordLookupTask, which closes the helper when its query ends.
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                new Thread(new WordLookupTask(adapter, dbHelper, database, selectedText.toString(),
                        holder, verse)).start();
            } catch (IndexOutOfBoundsException ignored) {
            }
        }

        // Returning false aborts the action mode, so no menu appears.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }
}
