package com.pelvatro.quiz.components.views;

import android.view.View;

import e.b.k.j_2;
import e.j.r.p;

public class BaseView extends j_2 {

    /**
     * Delegates inset handling for the view to p.Q.
     */
    public void applyInset(View view) {
        p.Q(view);
    }

    public void hideNavigationBar() {

    }

    public void setStatus() {

    }
}
