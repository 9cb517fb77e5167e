/*
 * Shows each book as a row with its English and Twi titles and a check icon, and lets the user
 * toggle books on and off. The selection lives in each Book's own selected flag, which the row's
 * click handler changes in place. Whoever holds the same Book objects therefore sees the choices,
 * and the adapter keeps no separate selection state.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.dataModels.Book;
import com.pelvatro.superenglishandgreekbible.R;

import java.util.Arrays;
import java.util.List;

public class BookSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public Context context;
    public List<Book> books;

    public BookSelectionAdapter(Context context, List<Book> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectionViewHolder selectionViewHolder = (SelectionViewHolder) holder;

        Book book = books.get(selectionViewHolder.getAdapterPosition());

        setCheckHighlight(selectionViewHolder.checkIcon, book.isBookSelected());

        selectionViewHolder.titleText.setText(book.getBookTitleEnglish() + " | " + book.getBookTitleTwi());

        // Flips the flag and recolours only this row's icon without notifying the adapter, so no
        // rebind happens.
        selectionViewHolder.rootLayout.setOnClickListener(v -> {
            if (book.isBookSelected()) {
                book.setBookSelected(false);
            } else {
                book.setBookSelected(true);
            }
            setCheckHighlight(selectionViewHolder.checkIcon, book.isBookSelected());
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflater = LayoutInflater.from(context).inflate(R.layout.books_selection_layout, parent, false);
        return new SelectionViewHolder(inflater);
    }

    /**
     * Wraps the array in a fixed-size list backed by it and does not call notifyDataSetChanged, so
     * the caller must notify for the new books to show.
     */
    public void setBooks(Book[] books) {
        this.books = Arrays.asList(books);
    }

    public class SelectionViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootLayout;
        public TextView titleText;
        public ImageView checkIcon;

        public SelectionViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root);
            titleText = itemView.findViewById(R.id.title);
            checkIcon = itemView.findViewById(R.id.check);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView reuses a holder
     * only for the same position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * A selected icon is tinted with the book_18 colour, an unselected one with the list
     * background colour.
     */
    public final void setCheckHighlight(ImageView check, boolean selected) {
        if (selected) {
            check.setColorFilter(context.getResources().getColor(R.color.book_18));
        } else {
            check.setColorFilter(context.getResources().getColor(R.color.list_background));
        }
    }
}
