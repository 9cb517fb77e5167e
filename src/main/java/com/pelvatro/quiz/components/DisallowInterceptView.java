package com.pelvatro.quiz.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Keeps its parent from intercepting touches, so the lists inside the bottom sheet scroll instead
 * of the sheet being dragged.
 */
public class DisallowInterceptView extends LinearLayout {

    public DisallowInterceptView(Context context) {
        super(context);
    }

    public DisallowInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked again on every event, because a parent clears this request at the end of each
        // gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
