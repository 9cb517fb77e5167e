/*
 * Shows the update notes passed in the "message" extra as HTML and sends the user to the app's
 * store page when the button is tapped.
 */
package com.pelvatro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvatro.superenglishandgreekbible.R;

/**
 * Shows what is new in the released version (extra "message") and opens the store to update.
 */
public class AppUpdateActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        String message = getIntent().getStringExtra("message");
        ((TextView) findViewById(R.id.update_message)).setText(Html.fromHtml(message == null ? "" : message));
        findViewById(R.id.update_button).setOnClickListener(view -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                // With no app able to open the market scheme, the same listing is opened as a web
                // page in a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
    }
}
