/*
 * Uses the platform's stock spinner layouts for a list of ListSpinnerModel items, with row text
 * from ArrayAdapter's default, each item's toString.
 */
package app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelvatro.dataModels.ListSpinnerModel;

import java.util.List;

/**
 * Spinner adapter that shows each item's title.
 */
public class ListSpinnerAdapter extends ArrayAdapter<ListSpinnerModel> {

    public ListSpinnerAdapter(Context context, List<ListSpinnerModel> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        // The closed spinner uses the compact item layout, while the open list uses the taller
        // dropdown layout set here.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
