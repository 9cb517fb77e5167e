/*
 * Launch screen that waits one second, opens the screen the intent asks for, then finishes itself.
 * onCreate first stores the default English language when none is set and logs a JSON array built
 * from the first 39 entries of Constants.allBooks. The delayed task reads the go_to extra. Without
 * that extra, it opens MainActivity when the database already has titles and TitlesDownloader
 * otherwise.
 */
package com.pelvatro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.superenglishandgreekbible.R;

import app.database.BibleDatabase;
import app.prefs.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen

        extends BaseView{

    public AppPreferences preferences;

    /**
     * Recognised values are settings, voice, bookmarks and notes. Any other value starts nothing,
     * yet the splash still finishes.
     */
    public static String GO_TO_KEY = "go_to";

    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.preferences = AppPreferences.getInstance();

        Bundle extras = getIntent().getExtras();

        // An empty stored language is replaced by the default English language string.
        if (preferences.getString("language_settings").equals("")) {
            preferences.putString("language_settings", getResources().getString(R.string.default_english_language));
        }

        try {
            JSONArray jsonArray = new JSONArray();
            // The count of 39 is fixed, so allBooks must hold at least 39 books. Each book becomes
            // an object with number, English title and the getBookTitleTwi name, and the array is
            // only written to the log.
            for(int i=0; i<39; i++) {
                Book bookObj = Constants.allBooks[i];
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("number", bookObj.getBookCode());
                jsonObject.put("english", bookObj.getBookTitleEnglish());
                jsonObject.put("name", bookObj.getBookTitleTwi());
                jsonArray.put(jsonObject);
            }
            Logs.d("response_wowowo", jsonArray.toString());
        } catch (JSONException e) {
            Logs.d("error_json", e.toString());
            e.printStackTrace();
        }

        // The one-second delay runs on the main thread before any navigation; onDestroy cancels it.
        handler.postDelayed(() -> {

            if (extras != null && extras.containsKey(GO_TO_KEY)) {
                String goToKey = extras.getString(GO_TO_KEY);
                Logs.d("bundle_gogo", goToKey+"");

                if(goToKey != null) {
                    switch (goToKey){
                        case "settings":
                            startActivity(new Intent(SplashScreen.this, Settings.class));
                            break;
                        case "voice":
                            startActivity(new Intent(SplashScreen.this, VoiceNotesLists.class));
                            break;
                        case "bookmarks":
                            // Bookmarks are shown by MainActivity, so the same go_to value is
                            // passed on to it.
                            startActivity(new Intent(SplashScreen.this, MainActivity.class).putExtra("go_to", "bookmarks"));
                            break;
                        case "notes":
                            startActivity(new Intent(SplashScreen.this, NotesLists.class));
                            break;
                    }
                } else
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
            } else
                // Until the heading titles are stored, TitlesDownloader offers them first; it opens
                // MainActivity either way.
                startActivity(new Intent(SplashScreen.this, BibleDatabase.getInstance(this).hasTitles() ? MainActivity.class : TitlesDownloader.class));

            // Finishing takes the splash off the back stack, so pressing back on the next screen
            // does not return here.
            finish();
        }, 1 * 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.setLanguageForApp(SplashScreen.this);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
