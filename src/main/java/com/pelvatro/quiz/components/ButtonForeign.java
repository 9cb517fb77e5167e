/*
 * A Button that, from any of its four constructors, stores the context and then sets the
 * button_default background and white text. These two properties are set after the superclass has
 * applied any XML styling, so the values set here win.
 */
package com.pelvatro.quiz.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvatro.superenglishandgreekbible.R;

@SuppressLint("AppCompatCustomView")
public class ButtonForeign extends Button {
    public Context context;

    public ButtonForeign(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Reads resources through the stored context, so each constructor must assign context before
     * calling this.
     */
    private void init() {
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_default));
        setTextColor(context.getResources().getColor(R.color.colorWhite));
    }

    public ButtonForeign(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ButtonForeign(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public ButtonForeign(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

}
