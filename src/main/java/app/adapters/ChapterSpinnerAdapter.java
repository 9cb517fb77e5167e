/*
 * Offers chapter numbers in a spinner without a backing list: the chapter count alone sets how
 * many rows exist, and each row's number is its position plus one.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter listing chapters 1..{@link #chapterCount}.
 */
public class ChapterSpinnerAdapter extends BaseAdapter {
    public final Context context;
    public int chapterCount;

    public ChapterSpinnerAdapter(Context context, int chapterCount) {
        this.context = context;
        this.chapterCount = chapterCount;
    }

    @Override
    public int getCount() {
        // A count of 0 gives an empty spinner.
        return chapterCount;
    }

    @Override
    public Object getItem(int position) {
        // Positions start at 0 and chapters at 1, so position 0 yields chapter 1 and position 4
        // yields chapter 5.
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        // The label uses the same plus-one shift as getItem, so the text matches the chapter
        // returned.
        view.setText(String.valueOf(position + 1));
        return view;
    }
}
