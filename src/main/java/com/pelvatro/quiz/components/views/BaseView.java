/*
 * Activity base class that offers a helper asking the system to dispatch window insets to a given
 * view again.
 */
package com.pelvatro.quiz.components.views;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

public class BaseView extends AppCompatActivity {

    /**
     * Delegates inset handling for the view to ViewCompat.requestApplyInsets.
     */
    public void applyInset(View view) {
        ViewCompat.requestApplyInsets(view);
    }

    public void hideNavigationBar() {

    }

    public void setStatus() {

    }
}
