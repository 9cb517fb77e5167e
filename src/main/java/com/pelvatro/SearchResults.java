/*
 * Receives a book and a chapter reference through the intent, shows the reference in a toast, and
 * splits a range such as "3:16-18" into chapter and verse numbers.
 */
package com.pelvatro;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvatro.dataModels.Config;
import com.pelvatro.superenglishandgreekbible.R;

public class SearchResults
        extends AppCompatActivity{

    /**
     * Starts empty so that the toast and the contains checks still run when no extras arrive.
     */
    public String chapterText = "";
    public Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_results_layout);

        extras = getIntent().getExtras();

        if(extras != null) {

            if (extras.containsKey("book")) {

                String book = extras.getString("book");

                chapterText = extras.getString("chapter");

            }

        }

        Toast.makeText(SearchResults.this, chapterText, Toast.LENGTH_LONG).show();
        if(chapterText.contains("-")){
            try {
                // For "3:16-18", first is ["3", "16-18"] and second is ["16", "18"], giving
                // chapter 3 and verses 16 to 18. Input with no colon, such as "3-5", throws
                // ArrayIndexOutOfBoundsException at first[1], which is caught and printed.
                String[] first = chapterText.split(":");
                String[] second = first[1].split("-");

                Integer startVerse = Integer.parseInt(second[0]);
                Integer endVerse = Integer.parseInt(second[1]);
                Integer chapterNo = Integer.parseInt(first[0]);

            }catch (NumberFormatException | ArrayIndexOutOfBoundsException e){
                e.printStackTrace();
            }

        }else if(chapterText.contains(",")){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The app language is reapplied on every resume.
        Config.setLanguageForApp(SearchResults.this);
    }
}
