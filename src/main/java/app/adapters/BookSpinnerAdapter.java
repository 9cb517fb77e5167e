/*
 * Backs a spinner with an array of Book objects, using each book's array position as both its
 * index and its id and showing its English title. The array is read on every call, so a replaced
 * array shows up only after the adapter is notified.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvatro.dataModels.Book;

/**
 * Spinner adapter over a book array; callers swap {@link #books} and call notifyDataSetChanged.
 */
public class BookSpinnerAdapter extends BaseAdapter {
    public final Context context;
    public Book[] books;

    public BookSpinnerAdapter(Context context, Book[] books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        // A null array is not handled here, so callers must set one before the spinner asks for a
        // count.
        return books.length;
    }

    @Override
    public Object getItem(int position) {
        return books[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is stable only while the array keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; otherwise the platform dropdown layout is inflated,
        // whose root is a TextView, which makes the cast hold. BaseAdapter's default
        // getDropDownView calls this method, so the closed spinner and the open list share this
        // row.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        view.setText(books[position].getBookTitleEnglish());
        return view;
    }
}
