/*
 * Shows the registration intro screen with a toolbar whose up arrow closes it; tapping the
 * get-started button opens CountryPicker with a "from" extra set to "RegisterationOverview".
 */
package com.pelvatro.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.pelvatro.quiz.CountryPicker;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.superenglishandgreekbible.R;

public class RegistrationOverview extends BaseView {

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_overview);

        final Toolbar topBar = findViewById(R.id.head_on_toolbar);
        // The toolbar has to be installed as the support action bar before getSupportActionBar can
        // return it, which is why the null check follows.
        setSupportActionBar(topBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        findViewById(R.id.get_started).setOnClickListener(view -> {
            Intent intent = new Intent(RegistrationOverview.this, CountryPicker.class);
            intent.putExtra("from", "RegisterationOverview");
            startActivity(intent);
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The up arrow arrives as android.R.id.home; finishing the activity goes back to the
            // previous screen in the back stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
