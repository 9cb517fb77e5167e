/*
 * Binds a list of Book objects to rows that show the English title, its first letter in a coloured
 * box, an optional Twi title and the author, and turns a tap on a row into opening that book. A
 * tap runs openBook, which takes one of two paths. With a listener it drives a BibleReader host
 * directly, refilling its chapter lists and switching it from the testament tabs to the chapter
 * list. With no listener it stores the book in static Constants fields and starts the Chapters
 * activity. Row colours depend on whether darkModeDrawable is set.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.BibleReader;
import com.pelvatro.Chapters;
import com.pelvatro.MainActivity;
import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.superenglishandgreekbible.R;

import app.bible.callbacks.BookSelectionListener;

import java.util.ArrayList;
import java.util.Random;

public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    public ArrayList<Book> books;

    public Resources resources;

    /**
     * Only tested for null in onBindViewHolder: any non-null value switches every row bound
     * afterwards to the dark-mode drawables and colours, and the drawable itself is not drawn
     * here.
     */
    public Drawable darkModeDrawable;

    /**
     * Decides which branch openBook takes; null makes openBook start the Chapters activity instead
     * of updating a BibleReader.
     */
    public BookSelectionListener listener;

    public BookListAdapter(Context context, ArrayList<Book> books,
                           BookSelectionListener listener) {
        this.context = context;
        this.books = books;
        // Cached once so each bind can load colours and drawables from it.
        resources = context.getResources();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookViewHolder bookViewHolder = (BookViewHolder) holder;

        // Reads the book at the holder's adapter position rather than the position argument. The
        // English title must be non-empty, because its first character fills the alphabet box,
        // e.g. "Genesis" gives "G".
        final Book book = books.get(bookViewHolder.getAdapterPosition());
        bookViewHolder.titleEnglish.setText(book.getBookTitleEnglish());
        bookViewHolder.alphabetText.setText(book.getBookTitleEnglish().substring(0, 1));

        // Only builds whose package name differs from this literal show the capitalised Twi title.
        // For that one package both the Twi title and its separator are set to empty text, so a
        // recycled row keeps no text from an earlier bind.
        if (!context.getPackageName().equals("com.pelvatro.catholicbible")) {
            bookViewHolder.titleTwi.setText(Constants.capitalize(book.getBookTitleTwi()));
        } else {
            bookViewHolder.separator.setText("");
            bookViewHolder.titleTwi.setText("");
        }
        // Prefixes the author, e.g. an author of "Paul" shows "Book written by: Paul".
        bookViewHolder.authorText.setText(new StringBuilder("Book written by: ").append(book.getBookAuthor()).toString());

        // The row and three of its text views each get the same handler, so a tap on any of them
        // opens this row's book; each lambda captures the book bound now.
        bookViewHolder.rootLayout.setOnClickListener(v -> openBook(book));

        bookViewHolder.titleEnglish.setOnClickListener(v -> openBook(book));

        bookViewHolder.titleTwi.setOnClickListener(v -> openBook(book));

        bookViewHolder.authorText.setOnClickListener(v -> openBook(book));


        Random rand = new Random();
        // nextInt(19) gives 0 to 18, so Constants.bookColors needs at least 19 entries. The
        // colour is picked again on every bind, so a row can change colour when it scrolls back
        // into view.
        int colorRes = rand.nextInt(19);
        MyApplication.setDrawableColor(bookViewHolder.boxLayout.getBackground(),
                ContextCompat.getColor(context, Constants.bookColors[colorRes]));

        // Both branches set the same five properties, so a recycled row never keeps the other
        // mode's look.
        if (darkModeDrawable != null) {
            bookViewHolder.rootLayout.setBackground(resources.getDrawable(R.drawable.book_list_ripple_dark_mode));
            bookViewHolder.titleEnglish.setTextColor(resources.getColor(R.color.darkModeTwiTextColor));
            bookViewHolder.titleTwi.setTextColor(resources.getColor(R.color.darkModeTwiTextColor));
            bookViewHolder.authorText.setBackground(resources.getDrawable(R.drawable.book_written_by_dark_mode_background));
            bookViewHolder.authorText.setTextColor(resources.getColor(R.color.darkModeBookWrittenByTextColor));
        } else {
            bookViewHolder.rootLayout.setBackground(resources.getDrawable(R.drawable.book_list_ripple));
            bookViewHolder.titleEnglish.setTextColor(resources.getColor(R.color.darkColor));
            bookViewHolder.titleTwi.setTextColor(resources.getColor(R.color.darkColor));
            bookViewHolder.authorText.setBackground(resources.getDrawable(R.drawable.book_written_by_background));
            bookViewHolder.authorText.setTextColor(resources.getColor(R.color.sevens));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to the parent itself;
        // every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_testament_single_row,
                parent, false);
        return new BookViewHolder(view);
    }

    /**
     * With a listener set, the listener must be a BibleReader, because the cast throws
     * ClassCastException for any other BookSelectionListener.
     */
    public final void openBook(Book book) {
        // BibleReader branch: swaps the testament pager and tabs for the chapter list inside the
        // same screen.
        if (listener != null) {
            BibleReader bibleReader = (BibleReader) listener;
            bibleReader.testamentPager.setVisibility(View.GONE);
            bibleReader.tabLayout.setVisibility(View.GONE);
            bibleReader.chapterRecycler.setVisibility(View.VISIBLE);

            // Both lists are cleared before refilling, so they hold exactly 1 to n for the new
            // book: a 3-chapter book leaves each as [1, 2, 3], and a 0-chapter book leaves them
            // empty.
            bibleReader.chapterNumbers.clear();
            bibleReader.allChapterNumbers.clear();
            bibleReader.currentBook = book;
            for (int i = 0; i < book.getNumberOfChapters(); i++) {
                bibleReader.allChapterNumbers.add(i + 1);
                bibleReader.chapterNumbers.add(i + 1);
            }

            // The layout animation is set before notifyDataSetChanged so the refreshed chapter
            // list plays it.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(bibleReader,
                    R.anim.chapters_animation_layout);
            bibleReader.chapterRecycler.setLayoutAnimation(controller);
            bibleReader.chapterAdapter.notifyDataSetChanged();
            bibleReader.sheetBackButtonImage.setVisibility(View.VISIBLE);

            // The search field is optional. When it exists it is emptied and switched to number
            // entry for chapter search, and its hint ends with the book name.
            if (bibleReader.searchEditText != null) {
                bibleReader.searchEditText.setText("");
                bibleReader.searchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

                // The Twi title is used only when the stored language_settings value equals the
                // local string resource; any other value picks the English title.
                String lang_settings = bibleReader.prefs.getString("language_settings");
                String local = bibleReader.resources.getString(R.string.local);
                String bookName;
                if (lang_settings.equals(local)) {
                    bookName = book.getBookTitleTwi();
                } else {
                    bookName = book.getBookTitleEnglish();
                }
                bibleReader.searchEditText.setHint(bibleReader.resources.getString(R.string.search_chapter) + " " + bookName);
            }
            // The keyboard is hidden whether or not a search field exists.
            bibleReader.hideKeyboard();
        } else {
            // Intent branch: the book is handed over through static setters on Constants rather
            // than intent extras, and any open search view on MainActivity is closed before the
            // activity starts.
            Intent intent = new Intent(context, Chapters.class);
            Constants.setBookTitleEnglish(book.getBookTitleEnglish());
            Constants.setBookTitleTwi(book.getBookTitleTwi());
            Constants.setBookNumberOfChapters(book.getNumberOfChapters());
            if (MainActivity.searchView != null) {
                MainActivity.searchView.closeSearch();
            }
            context.startActivity(intent);
        }
    }

    /**
     * Holds one row's views, looked up once when the row is inflated so each bind can reuse them.
     */
    public static class BookViewHolder extends RecyclerView.ViewHolder {

        public TextView titleEnglish;
        public TextView titleTwi;
        public TextView separator;
        public LinearLayout boxLayout;
        public TextView alphabetText;
        public ImageView starIcon;
        public TextView authorText;
        public RelativeLayout rootLayout;

        public BookViewHolder(View itemView) {
            super(itemView);
            titleEnglish = itemView.findViewById(R.id.allBooksSingleRowTextView);
            boxLayout = itemView.findViewById(R.id.allTestamentsBookBox);
            alphabetText = itemView.findViewById(R.id.allTestamentsAlphabet);
            titleTwi = itemView.findViewById(R.id.allBooksSingleRowTextTwi);
            starIcon = itemView.findViewById(R.id.iconStar);
            authorText = itemView.findViewById(R.id.bookAuthor);
            rootLayout = itemView.findViewById(R.id.book_list_root);
            separator = itemView.findViewById(R.id.separator);
        }
    }

}
