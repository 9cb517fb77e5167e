/*
 * Renders one verse per row with its number, an optional section title and the verse text. Every
 * word containing "jesus" in any case is drawn red, and verses with cross references end in a
 * tappable reference link. A long press adds or removes the verse in the static
 * BibleReader.selectedVerses list, which other adapters share; updateHighlight then paints the row
 * and calls BibleReader.updateFabVisibility after each change. On API 23 and above, selecting text
 * hands off to VerseSelectionCallback, which highlights the selection and starts a dictionary
 * lookup shown in the row's dictionary panel.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.BibleReader;
import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.BibleTextModel;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.CrossReference;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.dataModels.ShareModel;
import com.pelvatro.superenglishandgreekbible.R;

import app.database.BibleDatabase;
import app.prefs.AppPreferences;
import app.reference.ReferencePopup;

import java.util.List;

public class VerseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    public List<BibleTextModel> verses;

    public Typeface typeface;

    public Resources resources;
    /**
     * Passed to TextView.setTextSize(float), which reads it as scaled pixels (sp).
     */
    public int textSize = 16;
    /**
     * 0 means no custom colour, so bookmark colours and the default decide the text colour; any
     * other value is a colour int that also makes selected verses draw black text.
     */
    public int textColor = 0;
    /**
     * Applied as the verse view's alpha only together with a custom textColor, and only on verses
     * without a bookmark colour.
     */
    public float textAlpha = 1.0f;
    public AppPreferences settings;
    /**
     * When true, binds attach no long-press handler and skip the selection highlight.
     */
    public boolean longPressDisabled = false;

    public VerseAdapter(Context context, List<BibleTextModel> verses) {
        this.context = context;
        this.verses = verses;
        resources = context.getResources();
        settings = AppPreferences.getInstance();
    }

    @Override
    public int getItemCount() {
        return verses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VerseViewHolder verseViewHolder = (VerseViewHolder) holder;

        // Reads the verse at the holder's adapter position rather than the position argument.
        final BibleTextModel verse = verses.get(verseViewHolder.getAdapterPosition());

        // 0 stands for no bookmark colour; an empty bookmark key skips the lookup.
        int color = 0;
        if (!verse.getBookMarkColor().equals("")) {
            color = MyApplication.getColorForKey(resources, verse.getBookMarkColor());
        }

        // A title shows only when it is non-null, not blank and shorter than 50 characters, so a
        // 60-character title is hidden. Both else branches clear and hide the title, so a recycled
        // row loses the previous verse's heading.
        if(verse.getTitle() != null){
            if (!verse.getTitle().trim().equals("") && verse.getTitle().length() < 50){
                verseViewHolder.titleText.setText(verse.getTitle());
                verseViewHolder.titleRoot.setVisibility(View.VISIBLE);
            }else {
                verseViewHolder.titleText.setText("");
                verseViewHolder.titleRoot.setVisibility(View.GONE);
            }
        }else {
            verseViewHolder.titleText.setText("");
            verseViewHolder.titleRoot.setVisibility(View.GONE);
        }

        // Only the dark-mode case sets these colours and drawables here.
        if (isDarkMode()) {
            verseViewHolder.titleText.setTextColor(resources.getColor(R.color.colorPrimaryLight2));
            verseViewHolder.verseNumber.setTextColor(resources.getColor(R.color.colorPrimaryLight2));
            verseViewHolder.titleText.setBackground(resources.getDrawable(R.drawable.bible_title_background_dark_mode));
            verseViewHolder.bubbleImage.setColorFilter(resources.getColor(R.color.darkModeEnglish));
        }

        // Builds the spanned verse text and applies the bookmark or default text colour before the
        // size and typeface are set.
        bindVerseText(verse, verseViewHolder);

        verseViewHolder.verseText.setTextSize(textSize);
        verseViewHolder.verseNumber.setText(String.valueOf(verse.getVerseNumber()));

        if (typeface != null) {
            verseViewHolder.verseText.setTypeface(typeface);
            verseViewHolder.verseNumber.setTypeface(typeface);
        } else {
            // Passes "0" to Constants.getFont when no typeface has been set.
            verseViewHolder.verseText.setTypeface(Constants.getFont(context, "0"));
            verseViewHolder.verseNumber.setTypeface(Constants.getFont(context, "0"));
        }

        // Closing the dictionary panel redraws the verse through bindVerseText, which replaces the
        // text with a fresh set of spans and so drops the selection highlight that
        // VerseSelectionCallback added.
        verseViewHolder.closeButton.setOnClickListener(v -> {
            verseViewHolder.verseText.setText(verse.getVerseText());
            verseViewHolder.dictionaryPanel.setVisibility(View.GONE);
            bindVerseText(verse, verseViewHolder);
        });

        // The text-selection callback is attached only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            verseViewHolder.verseText.setCustomSelectionActionModeCallback(
                    new VerseSelectionCallback(this, verseViewHolder, verse)
            );
        }

        final int finalColor = color;
        // The Greek column's verses carry a Greek book title; every other verse is English.
        final boolean isEnglish = BibleDatabase.findBookByTwiTitle(verse.getBook()) == null;
        // found is set when any selected entry has this verse number; it feeds both the highlight
        // below and the custom-colour block at the end. The check matches on verse number alone,
        // so an entry from either column marks this row.
        boolean found = false;
        if (!longPressDisabled) {

            for (int i = 0; i < BibleReader.selectedVerses.size(); i++) {
                if (BibleReader.selectedVerses.get(i).getVersenum() == verse.getVerseNumber()) {
                    found = true;
                }
            }

            // A selected row gets the highlight; otherwise updateHighlight restores the bookmark
            // colour, the custom colour or the default.
            if (found) {
                updateHighlight(verseViewHolder, true, 0);
            } else {
                updateHighlight(verseViewHolder, false, finalColor);
            }

            // Adds the row's current height to a static running total on every bind, including
            // rebinds of the same row; a row not yet laid out adds 0.
            Constants.englishHeight = Constants.englishHeight + verseViewHolder.highlightLayout.getHeight();

            // Every path returns true, so the long press is always consumed.
            verseViewHolder.verseText.setOnLongClickListener(v -> {

                // A long-press toggles the verse: it removes this column's entry for this verse if
                // one is found, otherwise it adds one. The entry stores finalColor so the bookmark
                // colour can be restored later.
                if (BibleReader.selectedVerses.size() >= 1) {

                    // The removal lookup needs both the verse number and the column to match.
                    // Selecting verse 3 in one column and then long-pressing verse 3 in the other
                    // therefore adds a second entry instead of removing the first.
                    int index = -1;
                    for (int i = 0; i < BibleReader.selectedVerses.size(); i++) {
                        if (BibleReader.selectedVerses.get(i).getVersenum() == verse.getVerseNumber()) {
                            if (BibleReader.selectedVerses.get(i).isEnglish() == isEnglish) {
                                index = i;
                                break;
                            }
                        }
                    }

                    if (index > -1) {
                        BibleReader.selectedVerses.remove(index);
                        updateHighlight(verseViewHolder, false, finalColor);
                        return true;
                    }

                    BibleReader.selectedVerses.add(new ShareModel(isEnglish,
                            verse.getVerseNumber(), verse.getVerseText(), finalColor, verse.getBookmarkCode()));
                    updateHighlight(verseViewHolder, true, 0);
                    return true;
                }

                // With an empty list there is nothing to remove, so the verse is added directly.
                BibleReader.selectedVerses.add(new ShareModel(isEnglish, verse.getVerseNumber(),
                            verse.getVerseText(), finalColor, verse.getBookmarkCode()));

                updateHighlight(verseViewHolder, true, 0);
                return true;
            });
        }

        // The custom text colour is applied only to verses with no bookmark colour, so a bookmark
        // colour takes priority; a selected verse keeps the black text of its highlight.
        if (textColor != 0 && finalColor == 0) {
            Logs.d("this_is_me", "this is the guy");
            // A selected verse keeps the black text its highlight set, but the alpha is applied
            // either way.
            if (!found) {
                verseViewHolder.verseText.setTextColor(textColor);
            }
            verseViewHolder.verseText.setAlpha(textAlpha);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, inflated with the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.english_text_reader_single_row,
                parent, false);
        return new VerseViewHolder(view);
    }

    /**
     * Holds one row's views, including the dictionary panel that WordLookupTask fills in.
     */
    public class VerseViewHolder extends RecyclerView.ViewHolder {

        public TextView verseText;
        public TextView verseNumber;
        public LinearLayout highlightLayout;
        public TextView titleText;
        public LinearLayout titleRoot;
        public RelativeLayout dictionaryPanel;
        public TextView wordText;
        public TextView meaningText;
        public ProgressBar spinner;
        public ImageButton closeButton;
        public ImageView bubbleImage;

        public VerseViewHolder(View itemView) {
            super(itemView);
            verseText = itemView.findViewById(R.id.englishText);
            verseNumber = itemView.findViewById(R.id.englishVerse);
            highlightLayout = itemView.findViewById(R.id.englishRoot);
            titleText = itemView.findViewById(R.id.title);
            titleRoot = itemView.findViewById(R.id.title_root);
            dictionaryPanel = itemView.findViewById(R.id.dictionary_content);
            wordText = itemView.findViewById(R.id.word);
            meaningText = itemView.findViewById(R.id.word_meaning);
            spinner = itemView.findViewById(R.id.dictionary_spinner);
            closeButton = itemView.findViewById(R.id.dictionary_close);
            bubbleImage = itemView.findViewById(R.id.bubble_image);
        }
    }

    /**
     * Swaps in the whole list as given and rebinds every row.
     */
    public void setVerses(List<BibleTextModel> verses) {
        this.verses = verses;
        notifyDataSetChanged();
    }

    /**
     * Same effect as setVerses.
     */
    public void replaceVerses(List<BibleTextModel> verse) {
        this.verses = verse;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so all verses switch fonts at once; passing null makes the next bind fall
     * back to Constants.getFont.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        notifyDataSetChanged();
    }

    /**
     * Dark mode is on when the stored darkModeKey value is the string "true" or the static
     * Constants flag is set; with no preferences object it is always off.
     */
    public boolean isDarkMode() {
        boolean isDarkMode = false;
        if (settings != null)  {
            isDarkMode = settings.getString("darkModeKey")
                    .equals("true") || Constants.isDarkModeEnabled;
        }
        return isDarkMode;
    }

    /**
     * show = true paints the highlight background and forces black text only when a custom
     * textColor is set. The color argument is not read in that case, which is why callers pass 0.
     */
    public final void updateHighlight(VerseViewHolder holder, boolean show, int color) {
        if (show) {
            if (textColor == 0) {
                holder.highlightLayout.setBackgroundColor(resources.getColor(R.color.foreign_highlight_color));
            } else {
                holder.highlightLayout.setBackgroundColor(resources.getColor(R.color.foreign_highlight_color));
                holder.verseText.setTextColor(resources.getColor(R.color.black));
            }
        } else {
            // Clearing the highlight makes the text selectable again and picks the text colour:
            // the bookmark colour if non-zero, else the custom textColor, else the default
            // darkLight colour.
            holder.highlightLayout.setBackgroundColor(resources.getColor(android.R.color.transparent));
            holder.verseText.setTextIsSelectable(true);
            if (color != 0) {
                holder.verseText.setTextColor(color);
            } else {
                if (textColor == 0) {
                    holder.verseText.setTextColor(resources.getColor(R.color.darkLight));
                } else {
                    holder.verseText.setTextColor(textColor);
                }
            }
        }
        // Runs after every change, whether the highlight was shown or cleared.
        BibleReader.updateFabVisibility();
    }

    public final void bindVerseText(final BibleTextModel verse, VerseViewHolder verseViewHolder) {

        List<CrossReference> crossReferenceList = verse.getCrossReferences();

        // Verses with at least one cross reference get the suffix " ↷ Reference" and a clickable
        // span ending at the text's end; other verses get plain text with only the red spans.
        if (crossReferenceList != null && verse.getCrossReferences().size() > 0) {
            String text = verse.getVerseText() + " " + "\u21B7" + " Reference";

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The cast requires the adapter's context to be an AppCompatActivity. The last
                    // argument uses the same Greek-title test as the long-press code to tell the
                    // popup whether the verse is English.
                    new ReferencePopup().show((AppCompatActivity) context, verse, BibleDatabase.findBookByTwiTitle(verse.getBook()) == null);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // getDimension already gives the size in pixels.
                    ds.setTextSize(resources.getDimension(R.dimen.sp_8));
                }
            };

            SpannableString ss = new SpannableString(text);
            ss.setSpan(clickableSpan, text.indexOf("Reference"), text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Offsets assume single-space separators, because each word advances position by its
            // length plus one. For "And Jesus wept", position becomes 4 after "And", so "Jesus" is
            // coloured over 4 to 9. A double space yields an empty token that adds 1, which keeps
            // the offsets aligned. Punctuation attached to a word, as in "Jesus,", is coloured
            // with it.
            String[] ref_words = text.split(" ");
            int position = 0;
            for (String word : ref_words) {
                String word_l = word.toLowerCase();
                if (word_l.contains("jesus")) {
                    ss.setSpan(new ForegroundColorSpan(Color.RED), position, position + word.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                position += word.length() + 1;
            }

            // LinkMovementMethod is what lets the clickable span receive taps.
            verseViewHolder.verseText.setMovementMethod(LinkMovementMethod.getInstance());
            verseViewHolder.verseText.setText(ss);
        } else {
            // Same red-word pass as above, without the reference suffix or link handling.
            SpannableString spannableString = new SpannableString(verse.getVerseText());
            int position = 0;
            String[] verseWords = verse.getVerseText().split(" ");
            for (String word : verseWords) {
                String newWord = word.toLowerCase();
                if (newWord.contains("jesus")) {
                    spannableString.setSpan(new ForegroundColorSpan(Color.RED), position, position + word.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                position += word.length() + 1;
            }

            verseViewHolder.verseText.setText(spannableString);
        }

        // A bookmark colour applies when it resolves to non-zero. With no bookmark and no custom
        // colour the default is used; a custom textColor is applied later in onBindViewHolder.
        if (!verse.getBookMarkColor().equals("")) {
            int color = MyApplication.getColorForKey(resources, verse.getBookMarkColor());
            if (color != 0) {
                verseViewHolder.verseText.setTextColor(color);
            }
        } else if (textColor == 0) {
            verseViewHolder.verseText.setTextColor(resources.getColor(R.color.darkLight));
        }
    }

}
